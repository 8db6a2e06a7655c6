package ru.cynetra.calmingsounds

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import kotlin.properties.ReadWriteProperty

/**
 * Delegate stored under key, falling back to defaultValue. Unlike int_, the caller must always
 * pass data, even as null.
 */
fun SharedPreferences.boolean_(key: String, defaultValue: Boolean,
                    data: MutableLiveData<Boolean>?): ReadWriteProperty<Any, Boolean> = 
    PreferenceProperty(this, key, defaultValue, SharedPreferences::getBoolean, SharedPreferences.Editor::putBoolean, data)
/**
 * Omitted arguments default to 0 and no LiveData.
 */
fun SharedPreferences.int_(key: String, defaultValue: Int = 0,
    data: MutableLiveData<Int>? = null): ReadWriteProperty<Any, Int> = 
    PreferenceProperty(this, key, defaultValue, SharedPreferences::getInt, SharedPreferences.Editor::putInt, data)
