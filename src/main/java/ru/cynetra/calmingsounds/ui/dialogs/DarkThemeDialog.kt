/*
 * Shows a single-choice dialog of night modes. Tapping a row stores the matching AppCompatDelegate
 * constant in Settings and recreates the host activity. The list of constants maps each row index
 * to its mode value.
 */
package ru.cynetra.calmingsounds.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ru.cynetra.calmingsounds.R
import ru.cynetra.calmingsounds.Settings
import ru.cynetra.calmingsounds.log

class DarkThemeDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Order must match R.array.nightModes
        val modes: List<Int> = listOf(
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
            AppCompatDelegate.MODE_NIGHT_YES,
            AppCompatDelegate.MODE_NIGHT_NO
        )

        // If the stored mode is not one of the three listed, indexOf returns -1, and the dialog
        // opens with no row checked.
        val selectedIndex: Int = modes.indexOf(Settings.nightMode)
        val modesStrings: Array<String> =
            resources.getStringArray(R.array.nightModes)

        val builder: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(requireContext())
        builder
            .setTitle(getString(R.string.darkTheme))
            .setSingleChoiceItems(
                modesStrings,
                selectedIndex
            ) { _, which ->
                log.d("Changed nightMode to \"${modesStrings[which]}\"", tag = "ui")
                // The mode is saved before the activity is recreated, so it is already stored when
                // the activity is rebuilt. For example, tapping row 1 stores MODE_NIGHT_YES.
                Settings.nightMode = modes[which]
                requireActivity().recreate()
            }
            .setNegativeButton(getString(R.string.done), null)

        // Done has a null listener, so it only closes the dialog; the choice was already applied
        // on tap.
        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
