/*
 * Shows a dialog for naming a mix and choosing its cover, then applies the result either to an
 * existing mix or to the mix that is playing. onCreateDialog reads an optional id, title and cover
 * from the arguments, fills in the name field and preselects the cover in the inner
 * MixCoverAdapter. The save handler reads the adapter's selectedItem back when the user saves.
 * That handler is attached only after the dialog is shown, so an empty name keeps the dialog open.
 * A valid save updates shared SoundPlayer state, storage and the media session, then shows a toast
 * and closes the dialog.
 */
package ru.cynetra.calmingsounds.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import es.dmoral.toasty.Toasty
import ru.cynetra.calmingsounds.Application
import ru.cynetra.calmingsounds.R
import ru.cynetra.calmingsounds.db.MixDao_Impl
import ru.cynetra.calmingsounds.db.MixDatabase
import ru.cynetra.calmingsounds.log
import ru.cynetra.calmingsounds.player.MixAdapter
import ru.cynetra.calmingsounds.player.SoundPlayer

class SaveMixDialog : DialogFragment() {
    /**
     * Holds the positive button; it is null until the show listener assigns it.
     */
    var saveBtn : Button? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.apply {
            // Asks for the keyboard to be visible when the dialog window appears, so the name can
            // be typed at once.
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // id is null only when the fragment has no arguments, and a null id selects the new-mix
        // branch on save.
        val id = arguments?.getLong("id")
        val oldTitle = arguments?.getString("title")
        // A drawable resource id, matched against MixCoverAdapter.data to find the preselected
        // position.
        val oldCover = arguments?.getInt("cover")

        val rootView = layoutInflater.inflate(R.layout.dlg_save_mix, null)
        val mixNameView = rootView.findViewById<EditText>(R.id.mixName)
        val imageList = rootView.findViewById<RecyclerView>(R.id.mixImageList).apply {
            this.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        }
        val adapter = MixCoverAdapter().apply {
            if (oldCover != null) {
                // If the cover is not in the list, indexOf gives -1 and the selection stays at
                // position 0, the first image.
                val pos = this.data.indexOf(oldCover)
                if (pos != -1) selectedItem = pos
            }
        }
        oldTitle?.let {
            mixNameView.setText(it)
            // Selecting the old title lets typing replace it in one step.
            mixNameView.selectAll()
        }
        imageList.adapter = adapter
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(getString(R.string.save_mix))
        builder.setView(rootView)
        // The button gets no click listener here because the builder's listener would always
        // dismiss the dialog; the real handler is set in the show listener.
        builder.setPositiveButton(getString(R.string.save), null)
        builder.setNegativeButton(getString(R.string.cancel), null)

        val dialog = builder.create()
        dialog.setOnShowListener {
            // getButton returns the button only once the dialog is shown, which is why this runs
            // in the show listener.
            saveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            mixNameView.requestFocus()
            requireContext().getSystemService(InputMethodManager::class.java)!!.apply {
                showSoftInput(mixNameView, 0)
            }
            // Scrolls the horizontal list so a preselected cover further along is visible.
            imageList.scrollToPosition(adapter.selectedItem)
            saveBtn!!.setOnClickListener {
                // An empty name shows an inline error and returns without dismissing.
                if (mixNameView.text.isEmpty()) {
                    mixNameView.error = getString(R.string.enter_mix_name)
                } else {
                    val title = mixNameView.text.toString()
                    // The position index maps to a drawable id, for example selectedItem 1 gives
                    // mix_custom_9.
                    val cover = adapter.data[adapter.selectedItem]
                    if (id != null) {
                        // Existing mix: update its title and cover
                        val mixAdapter = SoundPlayer.mixAdapter
                        // With -1 the mix is not in the list and nothing is changed, though the
                        // success toast still shows below.
                        val position = mixAdapter.getMixPositionById(id)
                        if (position != -1) {
                            val mix = MixAdapter.data[position]
                            mix.cover = cover
                            mix.title = title
                            mixAdapter.notifyDataSetChanged()
                            // The in-memory list, the database and, for the playing mix, the media
                            // session metadata are each updated so that the list, storage and
                            // notification show the same title and cover.
                            MixDao_Impl.updateMix(MixDatabase.instance.dao as MixDao_Impl, id, title, cover)
                            // Only the mix that is currently playing needs its notification and
                            // session metadata refreshed.
                            if (SoundPlayer.currentMix.id == id) {
                                SoundPlayer.mediaSession.setMetadata(mix.getMetadata())
                                SoundPlayer.currentMix.title = title
                                SoundPlayer.refreshNotificationAndForegroundStatus(SoundPlayer.currentState)
                            }
                        }
                    } else {
                        // New mix: save the currently playing one and put it on top of the list
                        val mix = SoundPlayer.mixPlayer.mix
                        // A null mix means nothing is playing to save, so only an error is logged.
                        if (mix != null) {
                            mix.title = title
                            mix.cover = cover
                            MixDatabase.instance.dao.saveMix(mix)
                            val mixAdapter = SoundPlayer.mixAdapter
                            MixAdapter.data.add(0, mix)
                            // Inserting at 0 moves every row down one, so the stored selection is
                            // shifted to keep pointing at the same mix.
                            mixAdapter.selected?.let { mixAdapter.selected = it + 1 }
                            mixAdapter.clearSelection(false)
                            // The new mix becomes the playing and selected row at position 0.
                            mix.playing = true
                            mixAdapter.selected = 0
                            mixAdapter.notifyDataSetChanged()
                            SoundPlayer.playerUiState.value!!.mixName = title
                            // Assigning the value back to itself publishes the in-place change to
                            // mixName.
                            SoundPlayer.playerUiState.value = SoundPlayer.playerUiState.value
                            SoundPlayer.mediaSession.setMetadata(mix.getMetadata())
                            SoundPlayer.refreshNotificationAndForegroundStatus(SoundPlayer.currentState)
                        } else {
                            log.e("Attempt to save NULL mix", true)
                        }
                    }
                    // Runs after either branch, whether or not anything was updated.
                    Toasty.success(requireContext(), getString(R.string.mix_saved)).show()
                    dialog.dismiss()
                }
            }
        }

        return dialog
    }

    inner class MixCoverAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The order fixes the positions that selectedItem and the preselection lookup refer to.
         */
        val data = listOf(
            R.drawable.mix_custom_1,
            R.drawable.mix_custom_9,
            R.drawable.mix_custom_2,
            R.drawable.mix_custom_3,
            R.drawable.mix_custom_4,
            R.drawable.mix_custom_5,
            R.drawable.mix_custom_6,
            R.drawable.mix_custom_7,
            R.drawable.mix_custom_8,
            R.drawable.mix_custom_10
        )
        /**
         * Crops each image, then rounds its corners by the dimension resource, truncated to whole
         * pixels.
         */
        val requestOptions = RequestOptions()
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(Application.instance.resources.getDimension(R.dimen.mixCardImageCorner).toInt())))
        /**
         * Index into data of the checked cover; starts at 0 when no saved cover matches.
         */
        var selectedItem: Int = 0

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.apply {
                val imageId = data[position]
                // Only the row whose position equals selectedItem shows the check icon.
                val checkIcon = selectedItem == position

                itemView.findViewById<ImageView>(R.id.check).visibility = if (checkIcon) View.VISIBLE else View.GONE

                Glide.with(itemView)
                    .load(imageId)
                    .apply(requestOptions)
                    .into(itemView.findViewById(R.id.cover))
                itemView.setOnClickListener {
                    val pos = selectedItem
                    if (position != pos) {
                        selectedItem = position
                        // Rebinding both the old and new rows moves the check icon from one to the
                        // other.
                        notifyItemChanged(pos)
                        notifyItemChanged(selectedItem)
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return MixCoverViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mix_cover, parent, false))
        }

        inner class MixCoverViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }
}
