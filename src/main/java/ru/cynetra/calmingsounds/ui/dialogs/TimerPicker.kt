/*
 * Shows a dialog with hour and minute pickers and starts the SoundPlayer sleep timer when the user
 * confirms. onCreateDialog builds the pickers and registers the fragment as their value listener.
 * onValueChange enables the Start button only when the total time is above zero. The button is
 * captured in the show listener, so changes made before the dialog is shown do not touch it.
 */
package ru.cynetra.calmingsounds.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.shawnlin.numberpicker.NumberPicker
import es.dmoral.toasty.Toasty
import java.util.concurrent.TimeUnit
import ru.cynetra.calmingsounds.R
import ru.cynetra.calmingsounds.player.SoundPlayer

class TimerPicker : DialogFragment(), NumberPicker.OnValueChangeListener {
    var startBtn: Button? = null
    /**
     * Assigned in onCreateDialog before any value-change callback can run.
     */
    lateinit var hours: NumberPicker
    lateinit var minutes: NumberPicker

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val rootView = layoutInflater.inflate(R.layout.dlg_timer, null)

        hours = rootView.findViewById<NumberPicker>(R.id.hours_picker).apply { setOnValueChangedListener(this@TimerPicker) }
        minutes = rootView.findViewById<NumberPicker>(R.id.minutes_picker).apply { setOnValueChangedListener(this@TimerPicker) }

        val builder = MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.timer)
            .setView(rootView)
            .setPositiveButton(getString(R.string.start)) { _, _ ->
                val hours = rootView.findViewById<NumberPicker>(R.id.hours_picker).value
                val minutes = rootView.findViewById<NumberPicker>(R.id.minutes_picker).value
                // The timer takes whole seconds: 1 hour and 30 minutes gives 3600 + 1800 = 5400.
                SoundPlayer.setTimer((TimeUnit.HOURS.toSeconds(hours.toLong()) + TimeUnit.MINUTES.toSeconds(minutes.toLong())).toInt())
                Toasty.success(requireContext(), getString(R.string.timer_started)).show()
            }

        val dlg = builder.create()
        dlg.setOnShowListener {
            // The button exists only once the dialog is shown, so onValueChange does nothing until
            // then.
            startBtn = dlg.getButton(AlertDialog.BUTTON_POSITIVE)
        }
        return dlg
    }

    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        startBtn?.let {
            // Disables Start when both pickers are 0, so a zero-length timer cannot be started
            // after a value change.
            it.isEnabled = hours.value + minutes.value > 0
        }
    }
}
