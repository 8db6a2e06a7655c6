/*
 * Shows a feedback form with an optional email, a required message and a checkbox for attaching
 * logs, and passes valid input to FeedbackModel.sendFeedback. The dialog then follows the model's
 * state. RUNNING shows a progress bar and disables every control; IDLE and ERROR hide it and
 * enable them again. DONE dismisses the dialog and shows a thank-you toast.
 */
package ru.cynetra.calmingsounds.ui.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import es.dmoral.toasty.Toasty
import ru.cynetra.calmingsounds.R
import ru.cynetra.calmingsounds.log

class FeedbackDialog : DialogFragment() {

    /**
     * Because it comes from viewModels, the model is scoped to this fragment and keeps its state
     * across configuration changes.
     */
    val model: FeedbackModel by viewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater: LayoutInflater = LayoutInflater.from(requireContext())
        @SuppressLint("InflateParams") val dialogView: View =
            inflater.inflate(R.layout.dialog_feedback, null)

        val cancelBtn: Button = dialogView.findViewById(R.id.cancel)
        val sendBtn: Button = dialogView.findViewById(R.id.send)
        val emailEdit: EditText = dialogView.findViewById(R.id.email)
        val messageEdit: EditText = dialogView.findViewById(R.id.text)
        val sendLogsCheckBox: CheckBox = dialogView.findViewById(R.id.addLogs)
        val sendLogsLayout: LinearLayout = dialogView.findViewById(R.id.addLogsText)
        val sendLogsTextView: TextView = dialogView.findViewById(R.id.addLogsTextTitle)

        // These are collected so each state change can enable or disable all inputs together.
        val allControls = listOf(
            cancelBtn,
            sendBtn,
            emailEdit,
            messageEdit,
            sendLogsCheckBox,
            sendLogsLayout,
            sendLogsTextView
        )

        cancelBtn.setOnClickListener {
            log.d("\"Close feedback dialog\" is clicked", true, "ui")
            dismiss()
        }

        sendBtn.setOnClickListener {
            log.d("\"Send feedback\" is clicked", true, "ui")
            val email = emailEdit.text.toString()
            // The email may stay blank. Only a non-empty value must match Patterns.EMAIL_ADDRESS;
            // for example, "abc" fails and shows an error without sending.
            if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailEdit.error = requireContext().getString(R.string.invalid_email)
                return@setOnClickListener
            }
            val text = messageEdit.text.toString()
            // The message is required; an empty one sets an error on the field, and nothing is
            // sent.
            if (text.isEmpty()) {
                messageEdit.error = requireContext().getString(R.string.no_text_message)
                return@setOnClickListener
            }

            model.sendFeedback(sendLogsCheckBox.isChecked, text, email)
        }

        // Tapping the label row also toggles the checkbox, so the whole row acts as one target.
        sendLogsLayout.setOnClickListener {
            sendLogsCheckBox.toggle()
        }

        // The fragment is the lifecycle owner here, and null states are skipped.
        model.state.observe(this) {
            if (it == null) return@observe
            when (it) {
                FeedbackModel.State.IDLE -> {
                    dialogView.findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.GONE
                    allControls.forEach { control -> control.setEnabled(true) }
                }
                FeedbackModel.State.RUNNING -> {
                    dialogView.findViewById<ProgressBar>(R.id.progressBar)
                        .visibility = View.VISIBLE
                    // Disabling every control while a send is running keeps Send from being
                    // pressed again.
                    allControls.forEach { control -> control.isEnabled = false }
                }
                FeedbackModel.State.DONE -> {
                    // The dialog is dismissed first; the toast is then shown on the activity
                    // rather than on this dialog.
                    dismiss()
                    Toasty.success(
                        requireActivity(),
                        getString(R.string.thanks_for_feedback)
                    ).show()
                }
                FeedbackModel.State.ERROR -> {
                    Toasty.error(
                        requireActivity(),
                        getString(R.string.wtf_error)
                    ).show()
                    dialogView.findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.GONE
                    // Re-enabling the form after an error lets the user correct the input and
                    // retry.
                    allControls.forEach { control -> control.isEnabled = true }
                }
            }
        }

        // The builder sets no buttons, because Cancel and Send come from the inflated layout.
        val alertDialog = MaterialAlertDialogBuilder(requireContext())
        alertDialog
            .setTitle(R.string.feedback)
            .setView(dialogView)
        return alertDialog.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
