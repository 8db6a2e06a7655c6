/*
 * Provides prebuilt click listeners for main screen actions, one instance per action id. The
 * constructor is private, so callers use the companion constants. Clear stops the sound player,
 * play/pause toggles it based on its current playback state, and the three numbered listeners do
 * nothing.
 */
package ru.cynetra.calmingsounds

import android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED
import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import android.view.View
import ru.cynetra.calmingsounds.player.SoundPlayer

class MainActivityClickListener private constructor(private val id: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (id) {
            CLEAR_MIX_ID -> {
                log.d("\"Clear mix\" is clicked", true, "ui")
                SoundPlayer.onStop()
            }
            PLAY_PAUSE_ID -> {
                log.d("\"Play/Pause\" is clicked", true, "ui")
                // A paused player plays and a playing one pauses, so one button toggles. Any other
                // state leaves playback unchanged.
                when (SoundPlayer.currentState) {
                    STATE_PAUSED -> {
                        SoundPlayer.onPlay()
                    }
                    STATE_PLAYING -> {
                        SoundPlayer.onPause()
                    }
                }
            }
            // These three ids are accepted, but a click on them has no effect.
            LISTENER_1_ID -> {}
            LISTENER_2_ID -> {}
            LISTENER_3_ID -> {}
            else -> throw NullPointerException()
        }
    }

    /**
     * The ids are private and each listener is a single shared instance, so the same object may be
     * attached to several views.
     */
    companion object {
        private const val CLEAR_MIX_ID = 0
        private const val LISTENER_1_ID = 1
        private const val LISTENER_2_ID = 2
        private const val LISTENER_3_ID = 3
        private const val PLAY_PAUSE_ID = 4

        val CLEAR_MIX = MainActivityClickListener(CLEAR_MIX_ID)
        val LISTENER_1 = MainActivityClickListener(LISTENER_1_ID)
        val LISTENER_2 = MainActivityClickListener(LISTENER_2_ID)
        val LISTENER_3 = MainActivityClickListener(LISTENER_3_ID)
        val PLAY_PAUSE = MainActivityClickListener(PLAY_PAUSE_ID)
    }
}
