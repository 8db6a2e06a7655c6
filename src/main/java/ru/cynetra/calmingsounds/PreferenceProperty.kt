/*
 * Property delegate that reads and writes one SharedPreferences key through supplied getter and
 * setter lambdas, optionally mirroring writes into LiveData.
 */
package ru.cynetra.calmingsounds

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PreferenceProperty<T>(
    private val sharedPreferences: SharedPreferences,
    private val key: String,
    private val defaultValue: T,
    private val getter: SharedPreferences.(String, T) -> T,
    private val setter: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor,
    private val liveData: MutableLiveData<T>? = null,
) : ReadWriteProperty<Any, T> {


    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        // Reads storage on every access with no cache; an absent key yields defaultValue.
        return sharedPreferences.getter(key, defaultValue)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        // Observers get the value asynchronously via postValue, and apply saves without blocking
        // the caller.
        liveData?.postValue(value)
        sharedPreferences.edit().setter(key, value).apply()
    }
}
