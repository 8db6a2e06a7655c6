// Stand-in for Firebase Remote Config's ktx extensions (not served here).
package com.google.firebase.remoteconfig.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

val Firebase.remoteConfig get() = FirebaseRemoteConfig

operator fun FirebaseRemoteConfig.get(key: String) = all[key] ?: FirebaseRemoteConfigValue("")
