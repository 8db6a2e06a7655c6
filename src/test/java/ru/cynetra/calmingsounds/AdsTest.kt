/*
 * Checks the interstitial ad path under Robolectric. With Play services installed and the counters
 * preset, launching loads an ad, reports ad_loaded and puts a badge on the settings tab. The first
 * mix tap is taken by the ad, so playback stays stopped and the ad counter rises to 4; the second
 * tap plays. Opening settings then shows PremiumPromo, removes the badge and resets the counter to
 * 0.
 */
package ru.cynetra.calmingsounds

import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.cynetra.calmingsounds.player.SoundPlayer
import ru.cynetra.calmingsounds.ui.dialogs.PremiumPromo

/** Past adv_launch_counter launches a loaded ad takes a gated action's place and is counted; the promo follows. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @Test
    fun loadedAdReplacesAnActionAndPromoFollows() {
        installPlayServices()
        Settings.launchCounter = 2 // this launch is the 3rd, adv_launch_counter
        Settings.adsLaunchCounter = 3 // adv_promo_cfg ads were shown before
        val activity = launch()
        // A paid-event listener must already be set on the loaded ad before it is shown.
        assertNotNull(activity.model.interstitialAd!!.onPaidEventListener)
        assertTrue(FirebaseAnalytics.events.any { it.first == "ad_loaded" })
        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        assertTrue(nav.getBadge(R.id.nav_settings)!!.isVisible)

        activity.item(R.id.mixes, 0).tap()
        assertEquals(STATE_STOPPED, SoundPlayer.currentState)
        // The model drops the shown ad, so the second tap below plays instead.
        assertNull(activity.model.interstitialAd)
        assertTrue(Application.adShown)
        assertEquals(4, Settings.adsLaunchCounter)
        activity.item(R.id.mixes, 0).tap()
        assertEquals(STATE_PLAYING, SoundPlayer.currentState)

        activity.tab(R.id.nav_settings)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("PremiumPromo") as PremiumPromo?)
        assertNull(nav.getBadge(R.id.nav_settings))
        assertEquals(0, Settings.adsLaunchCounter)
    }
}
