/*
 * Tracks a feedback submission in LiveData, starting at IDLE, and runs the upload on a new thread
 * that later posts DONE or ERROR into the same state.
 */
package ru.cynetra.calmingsounds.ui.dialogs

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.cynetra.calmingsounds.Application
import kotlin.concurrent.thread

class FeedbackModel: ViewModel() {
	var state = MutableLiveData<State>()

	enum class State { IDLE, RUNNING, DONE, ERROR }

	init {
		state.value = State.IDLE
		Application.analytics.logEvent("feedback_dialog", null)
	}

	fun sendFeedback(sendLogs: Boolean, text: String, email: String) {
		// This is set before the thread starts, so observers see RUNNING before any result is
		// posted.
		state.value = State.RUNNING
		thread { SendFeedbackAction(this, sendLogs, email, text).invoke() }
	}

	fun capitalize(str: String?): String {
		if (str == null || str.isEmpty()) {
			return ""
		}

		val firstChar = str[0]
		return if (Character.isUpperCase(firstChar)) {
			str
		} else {
			// Only the first character changes, so "samsung" becomes "Samsung".
			Character.toUpperCase(firstChar).toString() + str.substring(1)
		}
	}
}
