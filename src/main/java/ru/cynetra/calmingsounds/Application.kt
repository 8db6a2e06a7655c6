/*
 * Sets up process-wide state when the app process starts: crash logging, a main-thread handler, a
 * background worker handler, stored user and version settings, analytics, the player notification
 * channel and remote config. The companion's lateinit fields can only be used after onCreate
 * assigns them. A screen broadcast receiver keeps a Crashlytics key in step with the screen state.
 * onCreate blocks until remote config holds a known default key, then logs every config entry.
 */
package ru.cynetra.calmingsounds

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.PowerManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.ktx.remoteConfig
import org.apache.commons.lang3.RandomStringUtils
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

class Application : android.app.Application() {
    companion object {
        lateinit var instance: Application
        lateinit var handler: Handler
        lateinit var worker: Handler
        lateinit var analytics: FirebaseAnalytics
        var adShown = false
        private val timeFormat =
            SimpleDateFormat("HH:mm:ss dd-MM-yyyy", Locale.getDefault())

        fun logEvent(event:String, bundle:Bundle?){
            analytics.logEvent(event, bundle)
        }

        fun setActivityVisible(isVisible: Boolean) {
            log.d("Activity is ${if (isVisible) "visible" else "not visible"}", true, "ui")
        }
    }

    override fun onCreate() {
        super.onCreate()
        val fc =FirebaseCrashlytics.getInstance()
        registerReceiver(screenOnOffReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
        });
        fc.setCrashlyticsCollectionEnabled(true)

        // Log the crash, then hand it over to the previous handler
        Thread.getDefaultUncaughtExceptionHandler().apply {
            // Inside apply, this is the handler that was installed before, captured before it is
            // replaced. The crash is logged first and then passed on to that handler, or the
            // process exits with status 2 if there was none.
            Thread.setDefaultUncaughtExceptionHandler { t, e ->
                log.e("Crash", e)
                if (this != null) {
                    uncaughtException(t, e)
                } else System.exit(2)
            }
        }
        instance = this

        // With no looper argument, Handler binds to the current thread's looper, which is the main
        // thread in onCreate.
        handler = Handler()

        val workerThread = HandlerThread("WorkerForSounds")
        // The thread must be started before its looper is read to build the worker Handler.
        workerThread.start()
        worker = Handler(workerThread.looper)

        log.i("Application started. Version: 1.4 (5) ", true)
        fc.setCustomKey("screenEnabled", (getSystemService(POWER_SERVICE) as PowerManager).isInteractive)

        // The user id is generated only once: 16 random characters drawn from hex digits, kept in
        // Settings.
        if (Settings.userId == null) Settings.userId = RandomStringUtils.random(16, "abcdef0123456789")
        if (Settings.firstVersion == 0) {
            log.i("First launch", true)
            Settings.firstVersion = 5
        }
        // A stored value of 3 logs an upgrade from 3 to 5 and stores 5. A stored 0 (fresh install)
        // stores 5 without logging. A value of 5 or more is left unchanged.
        Settings.currentVersion.let { old ->
            if(5 > old) {
                if (old > 0) log.i("The application upgraded from $old to 5")
                Settings.currentVersion = 5
            }
        }
        if (Settings.firstLaunchTime == 0L)
            Settings.firstLaunchTime = System.currentTimeMillis()

        analytics = FirebaseAnalytics.getInstance(this)
        analytics.setUserId(Settings.userId)

        with (res) {
            // Notification channels exist only from API 26. The enum constant's name is used as
            // the channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nm.createNotificationChannel(NotificationChannel(Chanel.PLAYER_NOTIFICATION.name, instance.getString(R.string.notif_player_chanel),
                    NotificationManager.IMPORTANCE_LOW).apply { description = instance.getString(R.string.notif_player_chanel_descr) })
            }
        }

        Firebase.remoteConfig.let {config ->
            with(FirebaseRemoteConfigSettings.Builder()) {
                minimumFetchIntervalInSeconds = TimeUnit.MINUTES.toSeconds(1)
                config.setConfigSettingsAsync(this.build()) }
            config.setDefaultsAsync(R.xml.remote_config_defaults)
            config.fetchAndActivate()
        }
        // Wait until the defaults are loaded into the remote config
        while (true) {
            // Spins on the calling thread, logging on every pass, until the all map contains
            // adv_launch_counter, which setDefaultsAsync loads from the XML defaults.
            if (Firebase.remoteConfig.all.containsKey("adv_launch_counter")) break
            else {
                log.e("Waiting for remoteConfig ... ")
            }
        }
        var s = ""
        Firebase.remoteConfig.all.forEach {
            // Each key is left-aligned and padded to 35 characters, one entry per line.
            s += "\n%-35s: ${it.value.asString()}".format(it.key)
        }
        log.d(" $s", true, "* Remote configuration *") }

    var screenOnOffReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any action other than SCREEN_ON counts as off. The receiver is registered only for
            // the on and off actions.
            val enabled = intent.action == Intent.ACTION_SCREEN_ON
            log.v("Screen state is ${if (enabled) "ON" else "OFF"}", true,"Screen")
            FirebaseCrashlytics.getInstance().setCustomKey("screenEnabled", enabled)
        }
    }
}
