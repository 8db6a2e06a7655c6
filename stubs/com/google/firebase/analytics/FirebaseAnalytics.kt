// Stand-in for Firebase Analytics (not served here): keeps the logged events in memory, sends nothing.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

object FirebaseAnalytics {
    /** Every logged event, oldest first. */
    val events = mutableListOf<Pair<String, Bundle?>>()
    var userId: String? = null
        private set

    fun getInstance(context: Context) = this

    fun logEvent(name: String, params: Bundle?) {
        events += name to params
    }

    fun setUserId(id: String?) {
        userId = id
    }
}
