package ru.cynetra.calmingsounds

import android.view.View
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.cynetra.calmingsounds.ui.dialogs.RateUsDialog

/** The rate-us dialog from the 10th launch, with the checkbox 5 launches after the last one; "rate now" ends it. */
@RunWith(RobolectricTestRunner::class)
class RateUsTest {
    /** The checkbox's visibility in the rate-us dialog a new MainActivity shows, or null without one. */
    private fun launchAt(launches: Int): Int? {
        Settings.launchCounter = launches
        val activity = launch()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<RateUsDialog>().singleOrNull()
        return dialog?.dialog?.findViewById<View>(R.id.dontShowAgain)?.visibility
    }

    @Test
    fun rateDialogFollowsTheLaunchCounter() {
        assertEquals(null, launchAt(8)) // the first start counts this launch: 9
        assertEquals(View.GONE, launchAt(10))
        assertEquals(10, Settings.lastRateAt)
        latestDialog().press(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(null, launchAt(14))
        assertEquals(View.VISIBLE, launchAt(15))
        latestDialog().press()
        assertEquals("market://details?id=ru.cynetra.calmingsounds", shadowOf(controller.get()).nextStartedActivity.dataString)
        assertEquals(true, Settings.dontRateApp)
        assertEquals(null, launchAt(30))
    }
}
