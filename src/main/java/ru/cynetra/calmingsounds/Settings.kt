/*
 * Singleton of app preferences stored in the app_settings file, each property delegated so reads
 * and writes go straight to storage. Two properties mirror writes into LiveData, and init posts
 * their stored values so observers start with the current state.
 */
package ru.cynetra.calmingsounds

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import kotlin.properties.ReadWriteProperty

object Settings {
    /**
     * Application.instance must already exist when Settings is first touched, since this runs on
     * first access.
     */
    private val pref = Application.instance.getSharedPreferences("app_settings", MODE_PRIVATE)

    var adEventSent by pref.boolean("ad_event_sent", false, null)

    var adEnabledLive = MutableLiveData<Boolean>()
    var adEnabled by pref.boolean("ad_enabled", true, adEnabledLive)

    /**
     * Nullable String with a null default, so a missing key reads as null.
     */
    var userId by PreferenceProperty<String?>(pref, "user_id", null,
        { key, default -> getString(key, default) },
        { key, value -> putString(key, value) },
        null)

    var firstVersion by pref.int("first_version")
    /**
     * Reads 0 until a launch time has been written.
     */
    var firstLaunchTime by PreferenceProperty<Long>(pref, "first_launch", 0L,
        { key, default -> getLong(key, default) },
        { key, value -> putLong(key, value) },
        null)
    var currentVersion by pref.int("current_version")

    var nightModeLive = MutableLiveData<Int>()
    /**
     * Reads -1 when no mode was ever stored.
     */
    var nightMode by pref.int("nightMode", -1, nightModeLive)

    var dontRateApp by pref.boolean("dont_rate_app", false, null)
    /**
     * Compared against the remote config value adv_promo_cfg in MainActivityModel.
     */
    var adsLaunchCounter by pref.int("ads_launch_counter")
    var launchCounter by pref.int("launch_counter")
    var lastRateAt by pref.int("last_rate_at")

    init {
        // Without these posts the LiveData would stay empty until the first write.
        nightModeLive.postValue(nightMode)
        adEnabledLive.postValue(adEnabled)
    }
}

/**
 * Delegate stored under key, falling back to defaultValue. Unlike int, the caller must always
 * pass data, even as null.
 */
fun SharedPreferences.boolean(key: String, defaultValue: Boolean,
                    data: MutableLiveData<Boolean>?): ReadWriteProperty<Any, Boolean> = 
    PreferenceProperty(this, key, defaultValue, SharedPreferences::getBoolean, SharedPreferences.Editor::putBoolean, data)
/**
 * Int counterpart of boolean with defaults; a never-written counter reads 0, so the first
 * ++Settings.launchCounter stores 1.
 */
fun SharedPreferences.int(key: String, defaultValue: Int = 0,
    data: MutableLiveData<Int>? = null): ReadWriteProperty<Any, Int> = 
    PreferenceProperty(this, key, defaultValue, SharedPreferences::getInt, SharedPreferences.Editor::putInt, data)
