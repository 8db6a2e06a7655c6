/*
 * Drives the save button through the UI with the first mix playing. The first tap opens a naming
 * dialog that refuses an empty name, then stores the mix on top of the list and selects it. A
 * second tap, after a sound is removed, updates that same row instead of adding another.
 */
package ru.cynetra.calmingsounds

import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.cynetra.calmingsounds.player.MixAdapter

/** The save button stores a new mix through SaveMixDialog, then saves changes in place. */
@RunWith(RobolectricTestRunner::class)
class SaveMixTest {
    @Test
    fun savesNewMixOnTopThenUpdatesItInPlace() {
        val activity = launch()
        // Tapping the first mix makes it the playing mix, and its sounds are what the save stores.
        activity.item(R.id.mixes, 0).tap()
        val save = activity.findViewById<View>(R.id.saveMix)
        save.tap()
        latestDialog().press()
        // Pressing OK with an empty name sets an error on the field, keeps the dialog open and
        // writes no row.
        assertNotNull(latestDialog().findViewById<EditText>(R.id.mixName).error)
        assertTrue(latestDialog().isShowing && storedMixes().isEmpty())

        latestDialog().findViewById<EditText>(R.id.mixName).setText("Evening")
        latestDialog().press()
        assertEquals(listOf("Evening|mix_custom_1|1:45.0;6:65.0"), storedMixes())
        // Fifteen is the fourteen mixes before the save plus the new one.
        assertEquals(15, MixAdapter.data.size)
        assertEquals("Evening", activity.item(R.id.mixes, 0).findViewById<TextView>(R.id.title).text.toString())
        assertEquals(View.VISIBLE, activity.item(R.id.mixes, 0).findViewById<View>(R.id.frameSelected).visibility)
        assertEquals("Evening", activity.findViewById<TextView>(R.id.mixTitle).text.toString())

        // Removing the player's first sound row (id 1) makes the mix differ from its stored row.
        // The second save then shows a toast instead of the dialog and rewrites the same row with
        // only 6:65.0.
        activity.item(R.id.sounds, 0).findViewById<View>(R.id.delete).tap()
        save.tap()
        assertEquals(activity.getString(R.string.changes_saved), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Evening|mix_custom_1|6:65.0"), storedMixes())
        assertEquals(1, MixAdapter.data[0].sounds.size)
    }
}
