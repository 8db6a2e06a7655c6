/*
 * Handles clicks on the main screen's timer, volume and save-mix controls, picking the action from
 * the id fixed at construction. The timer control toggles: it opens a picker when no timer is set
 * and otherwise writes -1 back. Saving a mix that already has an id writes it to the database,
 * copies its sounds into the matching adapter entry and shows a toast. A mix without an id goes to
 * the save dialog instead.
 */
package ru.cynetra.calmingsounds

import android.view.View
import android.widget.ImageView
import es.dmoral.toasty.Toasty
import ru.cynetra.calmingsounds.db.MixDatabase
import ru.cynetra.calmingsounds.player.MixAdapter
import ru.cynetra.calmingsounds.player.SoundPlayer
import ru.cynetra.calmingsounds.ui.dialogs.SaveMixDialog
import ru.cynetra.calmingsounds.ui.dialogs.TimerPicker

class MainActivityActionListener(private val id: Int, private val activity: MainActivity) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        when (id) {
            TIMER_ID -> {
                log.d("\"Set timer\" is clicked", true, "ui")
                // -1 is the value treated here as no timer being set.
                if (SoundPlayer.playerUiState.value!!.timer == -1) {
                    TimerPicker().show(activity.supportFragmentManager, TimerPicker::class.simpleName)
                } else {
                    SoundPlayer.setTimer(-1)
                }
            }
            VOLUME_ID -> {
                log.d("\"Set volume\" is clicked", true, "ui")
                val view = activity.findViewById<ImageView>(R.id.volume)
                // A new popup is built on every click and replaces any popup reference the
                // activity held before.
                activity.volumePopup = VolumePopup(view)
                activity.volumePopup?.apply {
                    // A negative y offset of anchor height plus popup height puts the popup above
                    // the icon. For example, an anchor of 48 and a popup of 200 give -248.
                    window.showAsDropDown(anchorView, 0, -(anchorView.height + height))
                }
            }
            SAVE_MIX_ID -> {
                val mix = SoundPlayer.mixPlayer.mix
                // Only a mix that already has a database id is saved directly; any other case
                // opens the naming dialog.
                if (mix?.id != null) {
                    mix?.let {
                        MixDatabase.instance.dao.saveMix(it)
                        // Keep the adapter's copy of the mix in sync with the saved sounds
                        MixAdapter.data.find { aMix ->
                            aMix.id?.let { aMixId ->
                                mix.id?.let { aMixId == it }
                            } ?: false
                        }?.sounds =
                            mix.sounds
                    } ?: log.e("Attempt to save NULL mix", true, null)
                    Toasty.success(
                        activity,
                        activity.getString(R.string.changes_saved)
                    ).show()

                } else {
                    SaveMixDialog().show(
                        activity.supportFragmentManager,
                        SaveMixDialog::class.simpleName
                    )
                }
            }
            else -> throw NullPointerException()
        }
    }

    /**
     * These are the ids accepted by the constructor; any other id makes onClick throw
     * NullPointerException.
     */
    companion object {
        const val TIMER_ID = 0
        const val VOLUME_ID = 1
        const val SAVE_MIX_ID = 2

    }
}
