// Stand-in for Firebase Crashlytics (not served here): keeps the custom keys in memory, sends nothing.
package com.google.firebase.crashlytics

object FirebaseCrashlytics {
    val keys = HashMap<String, Any>()

    fun getInstance() = this

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {}

    fun setCustomKey(key: String, value: Boolean) {
        keys[key] = value
    }
}
