/*
 * Holds main-screen state that outlives configuration changes: a background colour, whether to
 * offer the ads-free promo, and the interstitial ad state. Its init block runs first-start work
 * once per process, logging launch data and setting the promo from a remote config threshold and
 * Play services availability. LoadAdCallback stores the ad in interstitialAd on success and clears
 * adRequestSent on either outcome.
 */
package ru.cynetra.calmingsounds

import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.ViewModel
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.get
import com.google.firebase.remoteconfig.ktx.remoteConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivityModel: ViewModel() {

    var lastColor = Color.TRANSPARENT
    var needAdsFreePromo = false

    init {
        // firstStart lives in the companion object, so a ViewModel recreated later in the same
        // process skips this block.
        if (firstStart) {
            val dtf = SimpleDateFormat("dd/MM/yyyy H:mm", Locale.getDefault())
            // The prefix ++ writes the incremented counter back through its preference delegate
            // before the message is built, so the log shows the new value.
            log.i(
                "First start at: ${dtf.format(Date(Settings.firstLaunchTime))} " +
                        "Launch counter: ${++Settings.launchCounter}",
                true
            )
            firstStart = false


            val apiAvailability = GoogleApiAvailability.getInstance()
            val isApiAvailable = apiAvailability.isGooglePlayServicesAvailable(Application.instance) == ConnectionResult.SUCCESS

            // Example: adsLaunchCounter 4 and adv_promo_cfg 3 pass this check, and the promo is
            // then wanted only if Play services answered SUCCESS.
            if (Settings.adsLaunchCounter >= Firebase.remoteConfig["adv_promo_cfg"].asLong()) {
                if (isApiAvailable) {
                    needAdsFreePromo = true
                } else {
                    log.w("Google api is missing! AdsFreePromo is not needed", false, null)
                }
            }
        }

        // Runs on every construction, so lastColor never keeps its TRANSPARENT initial value.
        lastColor = Color.parseColor("#FF03324E")
    }

    var interstitialAd: InterstitialAd? = null
    /**
     * True while a load is pending; both callbacks reset it so another request can be sent.
     */
    var adRequestSent = false

    inner class LoadAdCallback : InterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            log.d("Can't load ad. Message: ${adError.message} Code: ${adError.code}", true, "[ AD ]")
            Application.logEvent("ad_fail",
                Bundle().apply {
                    putInt("code", adError.code)
                    putString("message", adError.message)
                }
            )
            // Dropping any earlier ad on failure means interstitialAd is null whenever the last
            // load failed.
            interstitialAd = null
            adRequestSent = false
        }

        override fun onAdLoaded(ad: InterstitialAd) {
            log.d("InterstitialAd was loaded.", true, "[ AD ]")
            Application.logEvent("ad_loaded", null)
            // Each paid event is logged as ad_click with currency, precision type and value in
            // micros.
            ad.onPaidEventListener =
                OnPaidEventListener { adValue ->
                    Application.logEvent("ad_click",
                        Bundle().apply {
                            putString("currencyCode", adValue.currencyCode)
                            putInt("precisionType", adValue.precisionType)
                            putLong("valueMicros", adValue.valueMicros)
                        }
                    )
                    log.d(" onPaidEventListener called. currencyCode:${adValue.currencyCode} precisionType: ${adValue.precisionType} valueMicros: ${adValue.valueMicros}", true, "[ AD ]")
                }
            interstitialAd = ad
            adRequestSent = false
        }
    }

    companion object {
        var firstStart = true
    }
}
