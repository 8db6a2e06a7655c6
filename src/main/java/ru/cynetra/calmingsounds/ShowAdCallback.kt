package ru.cynetra.calmingsounds

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class ShowAdCallback(
  private val mainActivity: MainActivity
) : FullScreenContentCallback() {

  override fun onAdDismissedFullScreenContent() {
    log.d("Ad was dismissed.", true, "[ AD ]")
    // Don't forget to set the ad reference to null so you
    // don't show the ad a second time.
    mainActivity.model.interstitialAd?.fullScreenContentCallback = null
    mainActivity.model.interstitialAd = null
  }

  override fun onAdFailedToShowFullScreenContent(adError: AdError) {
    log.d("Ad failed to show.", true, "[ AD ]")
    // Don't forget to set the ad reference to null so you
    // don't show the ad a second time.
    mainActivity.model.interstitialAd?.fullScreenContentCallback = null
    mainActivity.model.interstitialAd = null
  }

  override fun onAdShowedFullScreenContent() {
    log.d("Ad showed fullscreen content.", true, "[ AD ]")
    // Set the ad reference to null so you don't show the ad a second time.
    mainActivity.model.interstitialAd?.fullScreenContentCallback = null
    mainActivity.model.interstitialAd = null
    Application.adShown = true
    Settings.adsLaunchCounter++
  }
}
