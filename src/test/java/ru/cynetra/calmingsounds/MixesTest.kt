/*
 * Taps the second mix card and checks that its two sounds play at their stored volumes, 40 and 80.
 * It also checks that only that card shows the selection frame and that the player is collapsed
 * and titled with mix_2.
 */
package ru.cynetra.calmingsounds

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.cynetra.calmingsounds.player.SoundPlayer

/** A tap on a mix plays it, marks it and shows the collapsed player with its title. */
@RunWith(RobolectricTestRunner::class)
class MixesTest {
    @Test
    fun tapOnMixPlaysItsSounds() {
        val activity = launch()
        activity.item(R.id.mixes, 1).tap()

        // mediaPlayers holds one entry per sound in the mix's order, which the file and volume
        // lists compare against.
        val players = SoundPlayer.mixPlayer.mediaPlayers
        assertEquals(listOf("sounds/animals/frogs.ogg", "sounds/animals/mosquito-1.ogg"), players.map { it.fileName })
        assertEquals(listOf(40f, 80f), players.map { it.volume })
        assertTrue(players.all { it.currentPlayer.isPlaying })
        assertEquals(View.VISIBLE, activity.item(R.id.mixes, 1).findViewById<View>(R.id.frameSelected).visibility)
        assertEquals(View.GONE, activity.item(R.id.mixes, 0).findViewById<View>(R.id.frameSelected).visibility)
        assertEquals(PlayerVisibility.COLLAPSED, SoundPlayer.playerUiState.value!!.playerVisibility)
        assertEquals(activity.getString(R.string.mix_2), activity.findViewById<TextView>(R.id.mixTitle).text.toString())
    }
}
