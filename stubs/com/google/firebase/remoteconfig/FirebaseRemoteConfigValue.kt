// Stand-in for Firebase Remote Config's value (not served here): a missing or non-numeric value reads as 0.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigValue(private val value: String) {
    fun asString() = value

    fun asLong() = value.trim().toLongOrNull() ?: 0L
}
