/*
 * Shows a rate-the-app dialog that opens this package's store page. It tries the market scheme
 * first, then the web store page, and shows an error toast if both fail. Showing the dialog
 * records the current launch count in Settings.lastRateAt. Rating, or ticking the optional
 * checkbox, sets Settings.dontRateApp.
 */
package ru.cynetra.calmingsounds.ui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import es.dmoral.toasty.Toasty
import ru.cynetra.calmingsounds.Application
import ru.cynetra.calmingsounds.R
import ru.cynetra.calmingsounds.Settings
import ru.cynetra.calmingsounds.log

class RateUsDialog: DialogFragment() {
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		Application.analytics.logEvent("app_rate_dialog", null)
		val layoutInflater = LayoutInflater.from(requireContext())
		val view = layoutInflater.inflate(R.layout.dialog_rate_us, null)

		// The checkbox appears only when the caller passes show_checkbox as true, and missing
		// arguments hide it.
		val showCheckbox = arguments?.getBoolean("show_checkbox", false) ?: false
		val cbDontShowAgain = view.findViewById<CheckBox>(R.id.dontShowAgain)
		cbDontShowAgain.visibility = if (showCheckbox) View.VISIBLE else View.GONE
		// Unticking sets dontRateApp back to false, so the box toggles the setting both ways.
		cbDontShowAgain.setOnCheckedChangeListener { _, isChecked ->
			Settings.dontRateApp = isChecked
		}

		val builder = MaterialAlertDialogBuilder(requireContext())
			.setView(view)
			.setPositiveButton(getString(R.string.rate_now)) { _: DialogInterface, _: Int ->
				val activity = requireActivity()
				val packageName = activity.packageName
				val intent = Intent(Intent.ACTION_VIEW).apply {
					data = Uri.parse("market://details?id=${packageName}")
				}

				try {
					activity.startActivity(intent)
				} catch (e: Exception) {
					log.e("Can't open google play app page", e, true)

					// This is the fallback for when no app on the device handles the market
					// scheme.
					try {
						val webIntent = Intent(Intent.ACTION_VIEW).apply {
							data = Uri.parse("http://play.google.com/store/apps/details?id=${packageName}")
						}
						activity.startActivity(webIntent)
					} catch (e: Exception) {
						Toasty.error(activity, activity.getString(R.string.cant_open_google_play), Toast.LENGTH_SHORT, true).show()
						log.e("Can't open google play app in the browser", e, true)
					}
				}

				Application.analytics.logEvent("app_rate_dialog_click", null)
				// This is set after either outcome, even when neither page opened.
				Settings.dontRateApp = true
			}
			.setNegativeButton(getString(R.string.rate_later), null)

		// This runs each time the dialog is created, including when it is re-created after a
		// configuration change.
		Settings.lastRateAt = Settings.launchCounter

		return builder.create()
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
