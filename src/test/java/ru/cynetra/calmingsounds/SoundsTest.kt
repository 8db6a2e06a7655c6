/*
 * Exercises the sounds tab. Category chips set the grid adapter's data, and taps on grid cells add
 * or remove sounds in the playing mix, read back as the file names of SoundPlayer.mixPlayer's
 * players. The first tap starts an untitled mix, and a ninth sound is refused with a toast.
 */
package ru.cynetra.calmingsounds

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.cynetra.calmingsounds.player.SoundPlayer
import ru.cynetra.calmingsounds.player.SoundsAdapter

/** The chips filter the grid; taps add and remove sounds of the playing mix, up to 8. */
@RunWith(RobolectricTestRunner::class)
class SoundsTest {
    @Test
    fun chipsFilterAndTapsAddAndRemoveSounds() {
        val activity = launch()
        activity.tab(R.id.nav_sounds)
        val grid = activity.findViewById<RecyclerView>(R.id.soundsList)
        activity.findViewById<Chip>(R.id.typeCity).tap()
        assertEquals(listOf(30, 36, 37, 38, 48, 55), (grid.adapter as SoundsAdapter).data.map { it.id })
        activity.findViewById<Chip>(R.id.typeRain).tap()
        // After the rain chip the list holds none of the city ids, so the second chip's filter
        // replaces the first instead of adding to it.
        assertEquals((0..8).toList(), (grid.adapter as SoundsAdapter).data.map { it.id })

        // Only the part after the last '/' is compared, so the checks do not depend on the asset
        // folder path.
        fun playing() = SoundPlayer.mixPlayer.mediaPlayers.map { it.fileName.substringAfterLast('/') }
        activity.item(R.id.soundsList, 2).tap()
        assertEquals(listOf("rain.ogg"), playing())
        assertEquals(activity.getString(R.string.untitled), SoundPlayer.currentMix.getMixTitle())
        activity.item(R.id.soundsList, 0).tap()
        assertEquals(listOf("rain.ogg", "distant-rumbling-strong-thunder.ogg"), playing())
        // A second tap on the same cell removes that sound from the mix, leaving only rain.ogg.
        activity.item(R.id.soundsList, 0).tap()
        assertEquals(listOf("rain.ogg"), playing())

        // These seven taps plus rain.ogg, already playing from position 2, make eight sounds.
        // Position 8 is then the ninth and must be refused: both the players and the player's list
        // adapter stay at 8, and the too_many_sounds toast shows.
        for (i in listOf(0, 1, 3, 4, 5, 6, 7)) activity.item(R.id.soundsList, i).tap()
        assertEquals(8, playing().size)
        activity.item(R.id.soundsList, 8).tap()
        assertEquals(8, playing().size)
        assertEquals(8, SoundPlayer.soundsPlayerAdapter.itemCount)
        assertEquals(activity.getString(R.string.too_many_sounds), ShadowToast.getTextOfLatestToast())
    }
}
