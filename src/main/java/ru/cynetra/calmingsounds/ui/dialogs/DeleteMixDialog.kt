/*
 * Asks the user to confirm deleting the mix whose id arrives in the fragment arguments under "id".
 * On confirm, it removes the mix from the shared adapter list and from the database, and it stops
 * playback if the player holds that mix. Cancel only closes the dialog.
 */
package ru.cynetra.calmingsounds.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ru.cynetra.calmingsounds.R
import ru.cynetra.calmingsounds.db.MixDatabase
import ru.cynetra.calmingsounds.log
import ru.cynetra.calmingsounds.player.Mix
import ru.cynetra.calmingsounds.player.MixAdapter
import ru.cynetra.calmingsounds.player.SoundPlayer

class DeleteMixDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder
            .setTitle(requireContext().getString(R.string.delete_dlg_title))
            .setMessage(requireContext().getString(R.string.delete_dlg_message))
            .setPositiveButton(requireContext().getString(R.string.delete)) { _, _ ->
                val mixId = arguments?.getLong("id", -1L) ?: -1L
                if (mixId == -1L) return@setPositiveButton
                log.i("Click on delete for mix $mixId", tag = "ui")

                val mixAdapter = SoundPlayer.mixAdapter
                val position: Int = mixAdapter.getMixPositionById(mixId)
                // -1 means the adapter has no mix with this id, so neither the list nor the
                // database is touched.
                if (position == -1) return@setPositiveButton

                // This keeps the selected index on the same mix after removal. With selected at 3,
                // deleting position 1 makes it 2, deleting 3 clears it, and deleting 5 leaves it
                // at 3.
                if (mixAdapter.selected != null) {
                    if (position < mixAdapter.selected!!) {
                        mixAdapter.selected = mixAdapter.selected!! - 1
                    } else if (position == mixAdapter.selected) {
                        mixAdapter.selected = null
                    }
                }
                // The row leaves the list before notifyDataSetChanged, so the adapter redraws
                // without it.
                MixAdapter.data.removeAt(position)
                mixAdapter.notifyDataSetChanged()
                MixDatabase.instance.dao.removeMix(mixId)

                val playerMix: Mix? = SoundPlayer.mixPlayer.mix
                // Playback stops only when the deleted mix is the one currently held by the
                // player.
                if (playerMix?.id != null && mixId == playerMix.id) {
                    SoundPlayer.onStop()
                }
            }
            .setNegativeButton(requireContext().getString(R.string.cancel), null)

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
