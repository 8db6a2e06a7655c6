/*
 * With Play services installed and a launch count of 4, the settings tab shows the premium block.
 * A plain tap on the buy button leaves ads on and the block visible. With
 * BillingClient.purchaseNextFlow set, the next tap completes a purchase, turns ads off, shows the
 * thank-you toast and hides the block.
 */
package ru.cynetra.calmingsounds

import android.view.View
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Buying ad-free ends unpaid by default; a purchase the test allows is acknowledged and turns ads off. */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    @Test
    fun purchaseTurnsAdsOffOnlyWhenPaid() {
        installPlayServices()
        Settings.launchCounter = 4
        val activity = launch()
        activity.tab(R.id.nav_settings)
        val block = activity.findViewById<View>(R.id.buyPremiumBlock)
        assertEquals(View.VISIBLE, block.visibility)

        activity.findViewById<View>(R.id.buyPremium).tap()
        assertTrue(Settings.adEnabled)
        assertEquals(View.VISIBLE, block.visibility)

        BillingClient.purchaseNextFlow = true
        activity.findViewById<View>(R.id.buyPremium).tap()
        assertEquals(false, Settings.adEnabled)
        assertEquals(activity.getString(R.string.thank_for_purchase), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, block.visibility)
    }
}
