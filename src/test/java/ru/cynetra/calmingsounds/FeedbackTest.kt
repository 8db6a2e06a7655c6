/*
 * Drives the feedback dialog against FeedbackServer on a local port, whose uploads land in the
 * temporary folder. The nested send taps Send and waits while the model's state is RUNNING.
 * Invalid input keeps the state IDLE and sets a field error. A port with no listener gives ERROR
 * and leaves Send enabled. The live server gives DONE, closes the dialog and shows a toast, and it
 * stores the email, the text with device details, and a zip holding app.log.
 */
package ru.cynetra.calmingsounds

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.cynetra.calmingsounds.feedback.FeedbackServer
import ru.cynetra.calmingsounds.ui.dialogs.FeedbackDialog
import ru.cynetra.calmingsounds.ui.dialogs.FeedbackModel.State
import java.net.ServerSocket
import java.util.zip.ZipFile

/** Feedback is checked, sent to a local server with the log bundle, and ends in DONE or ERROR. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    @get:Rule
    val folder = TemporaryFolder()

    @After
    fun stopServer() = FeedbackServer.stop()

    @Test
    fun feedbackIsValidatedAndSent() {
        // The server is started on port 0, and the value returned is the port used for the upload
        // below.
        val port = FeedbackServer.start(0, folder.root)
        val activity = launch()
        activity.tab(R.id.nav_settings)
        activity.findViewById<View>(R.id.feedback).tap()
        val dialog = activity.supportFragmentManager.findFragmentByTag("FeedbackDialog") as FeedbackDialog
        val view = latestDialog()
        val email = view.findViewById<EditText>(R.id.email)
        val text = view.findViewById<EditText>(R.id.text)
        fun send(): State? {
            view.findViewById<View>(R.id.send).tap()
            // 200 rounds of 50 ms cap the wait at about 10 seconds of real time; idle(50) runs
            // each round so work posted to the main thread goes on.
            for (i in 1..200) {
                if (dialog.model.state.value != State.RUNNING) break
                Thread.sleep(50)
                idle(50)
            }
            return dialog.model.state.value
        }

        email.setText("not an email")
        text.setText("Lovely rain")
        assertEquals(State.IDLE, send())
        assertNotNull(email.error)
        email.setText("")
        text.setText("")
        assertEquals(State.IDLE, send())
        assertNotNull(text.error)

        // Binding a ServerSocket to port 0 and closing it yields a port with no listener right
        // after, so the upload fails to connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        // Each send is pointed at its address through this system property.
        System.setProperty("calmingsounds.feedbackUrl", "http://127.0.0.1:$closedPort/upload")
        text.setText("Lovely rain")
        assertEquals(State.ERROR, send())
        assertTrue(view.findViewById<View>(R.id.send).isEnabled)

        System.setProperty("calmingsounds.feedbackUrl", "http://127.0.0.1:$port/upload")
        email.setText("me@example.com")
        view.findViewById<CheckBox>(R.id.addLogs).isChecked = true
        assertEquals(State.DONE, send())
        assertFalse(view.isShowing)
        assertEquals(activity.getString(R.string.thanks_for_feedback), ShadowToast.getTextOfLatestToast())
        // The only upload that reached the server is expected in subfolder 1, one file per field.
        val got = folder.root.resolve("1")
        assertEquals("me@example.com", got.resolve("email.txt").readText())
        assertTrue(got.resolve("text.txt").readText().startsWith("Lovely rain\n\nAdditional information:\nDevice: "))
        val bundle = got.listFiles()!!.single { it.name.endsWith(".zip") }
        ZipFile(bundle).use { zip -> assertTrue(zip.getInputStream(zip.getEntry("app.log")).reader().readText().contains("Send feedback")) }
    }
}
