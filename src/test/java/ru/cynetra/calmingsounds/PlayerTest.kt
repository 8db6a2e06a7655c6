/*
 * One long run through the player with the first mix. It covers play and pause, dragging the panel
 * open and closed, one sound's volume slider, the system volume popup, the sleep timer, clearing
 * the mix, and sound edits made while not playing. players reads the current list on every access,
 * so each check sees the players of that moment. touch sends one single-pointer MotionEvent whose
 * down time equals its event time, with y set to the view's vertical middle by default.
 */
package ru.cynetra.calmingsounds

import android.media.AudioManager
import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED
import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.android.material.slider.Slider
import com.shawnlin.numberpicker.NumberPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import ru.cynetra.calmingsounds.player.SoundPlayer
import ru.cynetra.calmingsounds.player.SoundRepository

/** Play/pause, the sleep timer, a sound's volume slider and "clear mix". */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val players get() = SoundPlayer.mixPlayer.mediaPlayers

    private fun View.touch(action: Int, x: Float, y: Float = height / 2f) {
        val now = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun playPauseTimerVolumeAndClear() {
        val activity = launch()
        activity.item(R.id.mixes, 0).tap()
        SoundPlayer.onPlay() // a second play, e.g. a headset's play key, starts no second set of players
        idle()
        assertEquals(2, players.size)
        val playPause = activity.findViewById<View>(R.id.playPause)
        playPause.tap()
        assertEquals(STATE_PAUSED, SoundPlayer.currentState)
        assertTrue(players.isNotEmpty() && players.none { it.currentPlayer.isPlaying })
        playPause.tap()
        assertEquals(STATE_PLAYING, SoundPlayer.currentState)
        assertTrue(players.all { it.currentPlayer.isPlaying })

        // dragged up, the player expands; a tap on the dimmed background collapses it
        val panel = activity.findViewById<View>(R.id.soundsRoot)
        val collapsedY = panel.y
        panel.touch(MotionEvent.ACTION_DOWN, 10f, 1000f)
        panel.touch(MotionEvent.ACTION_MOVE, 10f, 0f)
        panel.touch(MotionEvent.ACTION_UP, 10f, 0f)
        idle()
        assertEquals(PlayerVisibility.EXPANDED, SoundPlayer.playerUiState.value!!.playerVisibility)
        assertTrue(panel.y < collapsedY)
        activity.findViewById<View>(R.id.playerBackground).tap()
        assertEquals(PlayerVisibility.COLLAPSED, SoundPlayer.playerUiState.value!!.playerVisibility)
        assertEquals(collapsedY, panel.y)

        // the first sound's slider, dragged by the user to its middle, reaches that sound's players
        val slider = activity.item(R.id.sounds, 0).findViewById<Slider>(R.id.volume)
        // A press at half the width need not land exactly on 50, so any value from 30 to 70 is
        // accepted.
        slider.touch(MotionEvent.ACTION_DOWN, slider.width / 2f)
        slider.touch(MotionEvent.ACTION_UP, slider.width / 2f)
        idle()
        val volume = players[0].volume
        assertTrue(volume != 45f && volume in 30f..70f)
        // Mix volume is a percentage: for example, 50 in the mix becomes 0.5 on the media player's
        // left channel, within 0.001.
        assertEquals(volume / 100f, Shadow.extract<ShadowMediaPlayer>(players[0].currentPlayer).leftVolume, 0.001f)

        // the volume button's popup sets the system's music volume
        activity.findViewById<View>(R.id.volume).tap()
        val popup = activity.volumePopup!!
        assertTrue(popup.window.isShowing)
        val systemVolume = popup.rootView.findViewById<Slider>(R.id.volumeSlider)
        // Pressing one pixel inside the right edge pushes the system slider to its top, so the
        // music stream must reach its maximum.
        systemVolume.touch(MotionEvent.ACTION_DOWN, systemVolume.width - 1f)
        systemVolume.touch(MotionEvent.ACTION_UP, systemVolume.width - 1f)
        assertEquals(popup.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), popup.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        popup.window.dismiss()

        val timer = activity.findViewById<View>(R.id.timer)
        timer.tap()
        // One minute gives a 60-second timer; a second tap on the timer button cancels it, which
        // shows as -1.
        latestDialog().findViewById<NumberPicker>(R.id.minutes_picker).value = 1
        latestDialog().press()
        assertEquals(60, SoundPlayer.playerUiState.value!!.timer)
        timer.tap()
        assertEquals(-1, SoundPlayer.playerUiState.value!!.timer)
        timer.tap()
        latestDialog().findViewById<NumberPicker>(R.id.minutes_picker).value = 1
        latestDialog().press()
        // After 58 seconds of simulated time the label may show 58 or 59 seconds of 01:00; three
        // more seconds pass the minute, playback stops and the player list is empty.
        idle(58_000)
        assertEquals(STATE_PLAYING, SoundPlayer.currentState)
        assertTrue(activity.findViewById<TextView>(R.id.playingTime).text.matches(Regex("00:5[89] / 01:00")))
        idle(3_000)
        assertEquals(STATE_STOPPED, SoundPlayer.currentState)
        assertTrue(players.isEmpty())

        activity.item(R.id.mixes, 0).tap()
        assertEquals(STATE_PLAYING, SoundPlayer.currentState)
        activity.findViewById<View>(R.id.clearMix).tap()
        chooseInLatestPopup(R.id.clear)
        assertEquals(STATE_STOPPED, SoundPlayer.currentState)
        assertFalse(players.any())
        assertEquals(PlayerVisibility.HIDDEN, SoundPlayer.playerUiState.value!!.playerVisibility)

        // sounds changed while stopped or paused join the next play in step with the mix
        val mixPlayer = SoundPlayer.mixPlayer
        // setVolume takes a sound id, not a list position: the 20 set for sound 1 is checked on
        // players[0] because sound 1 comes first in the final list.
        mixPlayer.setVolume(1, 20f)
        mixPlayer.removeSound(6)
        mixPlayer.addSound(SoundRepository.soundsMap[2]!!.copy())
        SoundPlayer.onPlay()
        // The tap right after onPlay pauses, so sound 3 is added while paused.
        playPause.tap()
        mixPlayer.addSound(SoundRepository.soundsMap[3]!!.copy())
        idle()
        assertTrue(players.none { it.currentPlayer.isPlaying })
        playPause.tap()
        assertEquals(listOf(1, 2, 3), mixPlayer.mix!!.sounds.map { it.id })
        // Comparing file names in order shows that no player was left over for the removed sound
        // 6.
        assertEquals(mixPlayer.mix!!.sounds.map { it.fileName }, players.map { it.fileName })
        assertEquals(20f, players[0].volume)
        assertTrue(players.all { it.currentPlayer.isPlaying })
    }
}
