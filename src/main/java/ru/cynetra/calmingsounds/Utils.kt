/*
 * Process-wide helpers built from the Application singleton: resources, the vibrator, the
 * notification manager, dp-to-pixel conversion and a billing result formatter.
 */
package ru.cynetra.calmingsounds

import android.content.res.Resources
import android.os.Vibrator
import androidx.core.app.NotificationManagerCompat
import com.android.billingclient.api.BillingResult

val res: Resources = Application.instance.resources

private val vibrator: Vibrator = Application.instance.getSystemService(Vibrator::class.java)!!

val nm: NotificationManagerCompat = NotificationManagerCompat.from(Application.instance)
/**
 * Truncates toward zero, so 50 dp at density 2.75 gives 137 px.
 */
fun convertDpToPixel(dp: Int): Int =
    (dp * res.displayMetrics.density).toInt()

/**
 * The response code and debug message, for logs and error toasts.
 */
fun BillingResult.dump(): String = "code: $responseCode, message: \"$debugMessage\""
