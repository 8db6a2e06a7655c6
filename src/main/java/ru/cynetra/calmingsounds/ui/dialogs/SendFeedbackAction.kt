/*
 * Runs on a background thread to upload feedback as a multipart form. The form holds the email,
 * the user's text with device, Android release, build and user id appended, and optionally a
 * zipped log bundle. The result goes back to FeedbackModel.state through postValue: DONE for a 2xx
 * status, and ERROR for any other status or exception. The bundle file is deleted afterwards.
 */
package ru.cynetra.calmingsounds.ui.dialogs

import android.os.Build
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import ru.cynetra.calmingsounds.Settings
import ru.cynetra.calmingsounds.log

class SendFeedbackAction(private val model: FeedbackModel, private val sendLogs: Boolean, private val email: String, private val text: String): (() -> Unit) {
	override fun invoke() {
		// If the log bundle can't be built, only the attachment is dropped and the feedback is
		// still sent.
		val logBundle = try {
			if (sendLogs) {
				log.createLogBundle()
			} else {
				null
			}
		} catch (e: Exception) {
			log.e("Can't attach log file", e)
			null
		}

		val addInfo = StringBuilder()

		val manufacturer = model.capitalize(Build.MANUFACTURER)
		val deviceModel = model.capitalize(Build.MODEL)
		// This avoids repeating the maker's name. "Google" with "Google Pixel" gives "Google
		// Pixel", while "Samsung" with "SM-G99" gives "Samsung SM-G99".
		val deviceName = if (deviceModel.startsWith(manufacturer)) deviceModel else "$manufacturer $deviceModel"

		addInfo.append("Device: ").append(deviceName)
			.append(" (Android ").append(Build.VERSION.RELEASE).append(")\n")
			.append("Application build: 1.4\n")
			.append("Id: ").append(Settings.userId)

		val body = MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("email", email)
			.addFormDataPart("text", "$text\n\nAdditional information:\n$addInfo")

		if (logBundle != null) {
			body.addFormDataPart("logfile", logBundle.name, logBundle.asRequestBody("application/zip".toMediaTypeOrNull()))
		}

		// A calmingsounds.feedbackUrl system property overrides the built-in upload address.
		val request = Request.Builder()
			.url(System.getProperty("calmingsounds.feedbackUrl") ?: "https://app.example/calmingsounds/feedback/upload.php")
			.post(body.build())
			.build()

		val client = OkHttpClient()
		val call = client.newCall(request)

		try {
			val response = call.execute()
			// Only the status line is read, so the body is closed at once.
			response.close()

			if (response.code in 200..299) {
				model.state.postValue(FeedbackModel.State.DONE)
			} else {
				log.e("Can't send feedback. Response: \"${response.message}\" Code: ${response.code}")
				model.state.postValue(FeedbackModel.State.ERROR)
			}
		} catch (e: Exception) {
			log.e("Can't send feedback", e)
			model.state.postValue(FeedbackModel.State.ERROR)
		}

		logBundle?.delete()
	}
}
