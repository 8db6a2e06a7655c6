/*
 * Shows a dialog built from the premium layout, with a close button and a buy button. Opening the
 * dialog logs a view event. Tapping buy hands off to the host activity's purchase flow and logs a
 * click event.
 */
package ru.cynetra.calmingsounds.ui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ru.cynetra.calmingsounds.Application
import ru.cynetra.calmingsounds.MainActivity
import ru.cynetra.calmingsounds.R

class PremiumPromo: DialogFragment() {
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		Application.analytics.logEvent("premium_dialog", null)
		val layoutInflater = LayoutInflater.from(requireContext())
		val view = layoutInflater.inflate(R.layout.dialog_goto_premium, null)

		// The buy handler casts the host activity to MainActivity to start the purchase.
		val builder = MaterialAlertDialogBuilder(requireContext())
			.setView(view)
			.setNegativeButton(getString(R.string.close), null)
			.setPositiveButton(getString(R.string.buy)) { _: DialogInterface, _: Int ->
				(requireActivity() as MainActivity).startPurchaseAdFree()
				Application.analytics.logEvent("premium_dialog_click", null)
			}

		return builder.create()
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
