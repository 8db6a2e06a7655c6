package ru.cynetra.calmingsounds

import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit.DAYS
import java.util.concurrent.TimeUnit.HOURS
import java.util.concurrent.TimeUnit.MINUTES
import java.util.concurrent.TimeUnit.SECONDS

/** The "ad_started" event tells the time since the first launch in words: leading zero parts dropped, singulars for one. */
@RunWith(RobolectricTestRunner::class)
class AdStartedTimeTest {
    private fun timeSinceFirstLaunch(ms: Long): String? {
        Settings.adEventSent = false
        Settings.firstLaunchTime = System.currentTimeMillis() - ms - 100
        FirebaseAnalytics.events.clear()
        launch()
        return FirebaseAnalytics.events.single { it.first == "ad_started" }.second!!.getCharSequence("time")?.toString()
    }

    @Test
    fun adStartedTimeInWords() {
        Settings.launchCounter = 5
        launch() // the first start loads the classes, so the launches timed below are quick
        assertEquals("1 day 0 hours 1 minute 5 seconds", timeSinceFirstLaunch(DAYS.toMillis(1) + MINUTES.toMillis(1) + 5_000))
        assertEquals("2 hours 0 minutes 1 second", timeSinceFirstLaunch(HOURS.toMillis(2) + 1_000))
        assertEquals("3 minutes 0 seconds", timeSinceFirstLaunch(MINUTES.toMillis(3)))
        assertEquals("7 seconds", timeSinceFirstLaunch(SECONDS.toMillis(7)))
        assertEquals(true, Settings.adEventSent)
    }
}
