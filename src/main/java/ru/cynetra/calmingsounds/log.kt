/*
 * Sends app messages to Logcat and, when asked, appends them to app.log in the files folder; it
 * can also pack that file into a zip for sharing. Every level method funnels into one synchronized
 * write, which puts the optional function name in front of the message and falls back to a fixed
 * tag. The file copy of a line also gets a timestamp. createLogBundle takes the same lock, so no
 * line is appended while the file is being copied.
 */
package ru.cynetra.calmingsounds

import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Writes each line to Logcat; when toFile is true, also appends it to the app's log file.
 */
@Suppress("ClassName")
object log {
    private const val TAG = "CalmingSounds"
    private val logFile get() = File(Application.instance.filesDir, "app.log")
    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the synchronized write.
     * Locale.US keeps the digits Western whatever the device locale.
     */
    private val timeFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS", Locale.US)

    fun v(message: String, toFile: Boolean = false, fnName: String? = null, tag: String? = null) =
        write(Log.VERBOSE, message, toFile, fnName, tag)

    fun d(message: String, toFile: Boolean = false, fnName: String? = null, tag: String? = null) =
        write(Log.DEBUG, message, toFile, fnName, tag)

    fun i(message: String, toFile: Boolean = false, fnName: String? = null, tag: String? = null) =
        write(Log.INFO, message, toFile, fnName, tag)

    fun w(message: String, toFile: Boolean = false, fnName: String? = null, tag: String? = null) =
        write(Log.WARN, message, toFile, fnName, tag)

    fun e(message: String, toFile: Boolean = false, fnName: String? = null, tag: String? = null) =
        write(Log.ERROR, message, toFile, fnName, tag)

    fun e(message: String, throwable: Throwable, toFile: Boolean = false) =
        write(Log.ERROR, message + "\n" + Log.getStackTraceString(throwable), toFile, null, null)

    @Synchronized
    private fun write(priority: Int, message: String, toFile: Boolean, fnName: String?, tag: String?) {
        // For example, fnName "onPlay" and message "start" give "onPlay start"; a null fnName
        // leaves the message unchanged.
        val line = if (fnName == null) message else "$fnName $message"
        Log.println(priority, tag ?: TAG, line)
        if (toFile) logFile.appendText("${timeFormat.format(Date())} ${tag ?: TAG}: $line\n")
    }

    /**
     * Zips the log file into a new file in the cache folder; the caller deletes it after use.
     */
    @Synchronized
    fun createLogBundle(): File {
        val bundle = File(Application.instance.cacheDir, "logs_${System.currentTimeMillis()}.zip")
        ZipOutputStream(bundle.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry(logFile.name))
            // When no log file exists yet, the zip still holds an empty app.log entry.
            if (logFile.exists()) logFile.inputStream().use { it.copyTo(zip) }
            zip.closeEntry()
        }
        return bundle
    }
}
