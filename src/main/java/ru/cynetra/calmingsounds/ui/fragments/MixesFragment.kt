/*
 * Shows saved mixes in a grid backed by the adapter shared through SoundPlayer, and routes that
 * adapter's edit and delete requests to dialogs. onViewCreated derives the column count from
 * screen width, then gives the adapter both that count and a listener bound to this fragment's
 * activity. onDestroyView clears the listener and detaches the adapter, so the shared adapter
 * stops pointing at a destroyed view.
 */
package ru.cynetra.calmingsounds.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.android.synthetic.main.frg_mixes.*
import ru.cynetra.calmingsounds.MainActivity
import ru.cynetra.calmingsounds.R
import ru.cynetra.calmingsounds.player.Mix
import ru.cynetra.calmingsounds.player.MixListener
import ru.cynetra.calmingsounds.player.SoundPlayer
import ru.cynetra.calmingsounds.ui.dialogs.DeleteMixDialog
import ru.cynetra.calmingsounds.ui.dialogs.SaveMixDialog

class MixesFragment : BaseFragment(R.layout.frg_mixes) {

    override fun onDestroyView() {
        super.onDestroyView()
        SoundPlayer.mixAdapter.mixListener = null
        mixes.adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val cardWidth = resources.getDimension(R.dimen.mixCardMinWidth)
        val screenWidth = resources.displayMetrics.widthPixels
        // Truncating division, e.g. a 1080 px screen and a 320 px minimum card width give 3.375,
        // so 3 columns.
        val columns = (screenWidth / cardWidth).toInt()
        val layoutManager = GridLayoutManager(requireActivity(), columns)
        mixes.layoutManager = layoutManager

        mixes.adapter = SoundPlayer.mixAdapter.apply {
            this.columns = columns
            mixListener = object : MixListener {
                override fun isActionAllowed() = (requireActivity() as MainActivity).isActionAllowed()

                override fun onMixEdit(mix: Mix) {
                    SaveMixDialog()
                        .apply {
                            arguments =
                                Bundle().apply {
                                    // The dialog gets the mix's id, title and cover as arguments;
                                    // id!! throws if the mix has no id yet.
                                    putLong("id", mix.id!!)
                                    putString("title", mix.title)
                                    putInt("cover", mix.cover)
                                }
                        }
                        .show(parentFragmentManager, SaveMixDialog::class.simpleName)
                }

                override fun onMixDelete(mix: Mix) {
                    DeleteMixDialog()
                        .apply {
                            arguments = Bundle().apply { putLong("id", mix.id!!) }
                        }
                        .show(parentFragmentManager, DeleteMixDialog::class.simpleName)
                }

            }
        }
    }
}
