/*
 * Opens settings, picks the item at position 1 in the dark-theme dialog, and checks that
 * Settings.nightMode becomes MODE_NIGHT_YES. Then it checks that the activity the controller now
 * holds applies that mode locally and labels it Dark.
 */
package ru.cynetra.calmingsounds

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The dark theme choice is stored and the recreated activity applies it. */
@RunWith(RobolectricTestRunner::class)
class DarkThemeTest {
    @Test
    fun darkThemeChoiceIsStoredAndApplied() {
        launch().tab(R.id.nav_settings)
        // The controller is read again at the end because the choice recreates the activity; this
        // is the instance from before.
        val activity = controller.get() as MainActivity
        assertEquals("Follow system", activity.findViewById<TextView>(R.id.darkThemeState).text.toString())
        activity.findViewById<View>(R.id.darkTheme).tap()
        (latestDialog() as AlertDialog).listView.let { it.performItemClick(it, 1, 1) }
        idle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, Settings.nightMode)

        val recreated = controller.get() as MainActivity
        recreated.tab(R.id.nav_settings)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, recreated.delegate.localNightMode)
        assertEquals("Dark", recreated.findViewById<TextView>(R.id.darkThemeState).text.toString())
    }
}
