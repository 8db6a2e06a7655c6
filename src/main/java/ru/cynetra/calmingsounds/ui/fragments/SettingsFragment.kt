/*
 * Builds the settings screen: a fixed version label, dialogs for feedback and dark theme, a label
 * that follows the current night mode, and an ad-free purchase offer. The purchase block starts
 * visible only when Google Play services are available, the launch counter has reached the
 * remote-config threshold and ads are still enabled. After that, an adEnabledLive value of false
 * hides it. The debug block is always hidden.
 */
package ru.cynetra.calmingsounds.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.get
import com.google.firebase.remoteconfig.ktx.remoteConfig
import kotlinx.android.synthetic.main.frg_settings.*
import ru.cynetra.calmingsounds.Application
import ru.cynetra.calmingsounds.MainActivity
import ru.cynetra.calmingsounds.R
import ru.cynetra.calmingsounds.Settings
import ru.cynetra.calmingsounds.log
import ru.cynetra.calmingsounds.ui.dialogs.DarkThemeDialog
import ru.cynetra.calmingsounds.ui.dialogs.FeedbackDialog

class SettingsFragment : BaseFragment(R.layout.frg_settings) {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        appVersion.text = "1.4"

        appVersionItem.setOnClickListener {

        }

        feedback.setOnClickListener {
            FeedbackDialog()
                .show(parentFragmentManager, FeedbackDialog::class.java.simpleName)
        }

        darkTheme.setOnClickListener {
            DarkThemeDialog()
                .show(parentFragmentManager, DarkThemeDialog::class.simpleName)
        }

        // Index 0 is follow-system, 1 is dark (yes) and 2 is light (no), so the array needs at
        // least three entries.
        resources
            .getStringArray(R.array.nightModes)
            .also { modes ->
                Settings.nightModeLive.observe(viewLifecycleOwner) {
                    darkThemeState.text =
                        when (it) {
                            AppCompatDelegate.MODE_NIGHT_YES -> modes[1]
                            AppCompatDelegate.MODE_NIGHT_NO -> modes[2]
                            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> modes[0]
                            else -> "Wrong state ❌"
                        }
                }
            }

        Settings.adEnabledLive.observe(viewLifecycleOwner) {
            // This only hides the block and never shows it again; showing is decided once below.
            if (!it) buyPremiumBlock.isGone = true
        }

        if (
            GoogleApiAvailability
                .getInstance()
                .isGooglePlayServicesAvailable(Application.instance)
            == ConnectionResult.SUCCESS
        ) {
            // For example, a launch counter of 5 with a threshold of 3 and ads enabled shows the
            // block, while a counter of 2 keeps it hidden.
            buyPremiumBlock.isVisible =
                Settings.launchCounter >= Firebase.remoteConfig["adv_launch_counter"].asLong()
                        && Settings.adEnabled

            buyPremium.setOnClickListener {
                (requireActivity() as MainActivity).startPurchaseAdFree()
            }
        } else {
            buyPremiumBlock.isGone = true

            log.w("Google play services are not available. Hide disableAds button")
        }

        debugBlock.isGone = true
    }
}
