/*
 * Saves two mixes through the DAO, then works the card menus of the mixes list. Later saves come
 * first, so Second is at position 0 and First at 1; First is tapped to play. Editing Second
 * renames it and picks the image at adapter position 2, and both the stored rows and the card
 * change, while the playing mix keeps its title. Deleting Second moves the selection from 1 to 0
 * and playback continues. Deleting First as well clears the selection, stops playback and leaves
 * MixAdapter.data with 14 entries.
 */
package ru.cynetra.calmingsounds

import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.cynetra.calmingsounds.db.MixDatabase
import ru.cynetra.calmingsounds.player.Mix
import ru.cynetra.calmingsounds.player.MixAdapter
import ru.cynetra.calmingsounds.player.SoundPlayer
import ru.cynetra.calmingsounds.player.SoundRepository

/** A saved mix's card menu edits and deletes it; the selection follows; deleting it while it plays stops. */
@RunWith(RobolectricTestRunner::class)
class EditDeleteMixTest {
    @Test
    fun editsAndDeletesSavedMixes() {
        // Both mixes get the same image and the same sound list, so only their names tell them
        // apart.
        for (name in listOf("First", "Second")) MixDatabase.instance.dao.saveMix(
            Mix(R.drawable.mix_custom_1, name, SoundRepository.getSoundsByIds(intArrayOf(2), floatArrayOf(50f)), -1))
        val activity = launch()
        assertEquals(listOf("Second", "First"), MixAdapter.data.take(2).map { it.title })
        // Position 1 is First, the earlier save; it stays the playing mix through the edit below.
        activity.item(R.id.mixes, 1).tap()

        activity.item(R.id.mixes, 0).findViewById<View>(R.id.menu).tap()
        chooseInLatestPopup(R.id.edit)
        val dialog = latestDialog()
        assertEquals("Second", dialog.findViewById<EditText>(R.id.mixName).text.toString())
        dialog.findViewById<EditText>(R.id.mixName).setText("Renamed")
        dialog.findViewById<RecyclerView>(R.id.mixImageList).findViewHolderForAdapterPosition(2)!!.itemView.tap()
        dialog.press()
        assertEquals(listOf("Renamed|mix_custom_2|2:50.0", "First|mix_custom_1|2:50.0"), storedMixes())
        assertEquals("Renamed", activity.item(R.id.mixes, 0).findViewById<TextView>(R.id.title).text.toString())
        // the playing mix keeps its own title, in the player and in the media session
        assertEquals("First", SoundPlayer.currentMix.title)
        assertEquals("First", SoundPlayer.mediaSession.controller.metadata.description.title)

        // deleting the card above the playing one moves the selection up with it
        activity.item(R.id.mixes, 1).tap()
        activity.item(R.id.mixes, 0).findViewById<View>(R.id.menu).tap()
        chooseInLatestPopup(R.id.delete)
        latestDialog().press()
        assertEquals(listOf("First|mix_custom_1|2:50.0"), storedMixes())
        // The selection moves from 1 to 0 because the card above it was removed.
        assertEquals(0, SoundPlayer.mixAdapter.selected)
        assertEquals(STATE_PLAYING, SoundPlayer.currentState)

        activity.item(R.id.mixes, 0).findViewById<View>(R.id.menu).tap()
        chooseInLatestPopup(R.id.delete)
        latestDialog().press()
        assertEquals(emptyList<String>(), storedMixes())
        assertNull(SoundPlayer.mixAdapter.selected)
        assertEquals(STATE_STOPPED, SoundPlayer.currentState)
        assertEquals(14, MixAdapter.data.size)
    }
}
