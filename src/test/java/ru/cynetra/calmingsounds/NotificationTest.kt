/*
 * Plays the first mix and checks the service's foreground notification: its title is mix_1 and its
 * text counts two sounds. The first action pauses, and the reposted notification then offers Play
 * in that slot. The second action stops playback and ends the service. The last part checks audio
 * focus: a failed request leaves playback stopped, a permanent loss pauses it, and a later failed
 * request keeps it paused.
 */
package ru.cynetra.calmingsounds

import android.app.Notification
import android.app.NotificationManager
import android.media.AudioManager
import android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED
import android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.cynetra.calmingsounds.player.SoundPlayer

/** The foreground notification while playing; its buttons reach the player through MediaButtonReceiver. */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    @Test
    fun notificationShowsMixAndItsButtonsPauseAndStop() {
        val activity = launch()
        activity.item(R.id.mixes, 0).tap()
        val playing = shadowOf(playerService()!!).lastForegroundNotification
        assertEquals(activity.getString(R.string.mix_1), playing.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("2 sounds", playing.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // As the assertions show, actions[0] is play/pause and actions[1] is stop; idle() runs
        // after each send so the delivered intent is processed before the check.
        playing.actions[0].actionIntent.send()
        idle()
        assertEquals(STATE_PAUSED, SoundPlayer.currentState)
        val manager = activity.getSystemService(NotificationManager::class.java)
        val paused = shadowOf(manager).allNotifications.last()
        assertEquals(activity.getString(R.string.play), paused.actions[0].title)

        paused.actions[1].actionIntent.send()
        idle()
        assertEquals(STATE_STOPPED, SoundPlayer.currentState)
        assertNull(playerService())

        // focus that was denied, or lost for good, is asked for again on the next play
        val audio = shadowOf(activity.getSystemService(AudioManager::class.java))
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        activity.item(R.id.mixes, 0).tap()
        SoundPlayer.onPlay()
        idle()
        assertEquals(STATE_STOPPED, SoundPlayer.currentState)
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        SoundPlayer.onPlay()
        idle()
        // Calling the listener stored with the last request stands in for the system taking focus
        // away for good.
        audio.lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertEquals(STATE_PAUSED, SoundPlayer.currentState)
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        SoundPlayer.onPlay()
        idle()
        assertEquals(STATE_PAUSED, SoundPlayer.currentState)
    }
}
