// Stand-in for Firebase Remote Config (not served here): no server, so the values are the defaults read from the app's XML.
package com.google.firebase.remoteconfig

import android.app.ActivityThread
import org.xmlpull.v1.XmlPullParser

object FirebaseRemoteConfig {
    val all = HashMap<String, FirebaseRemoteConfigValue>()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) {}

    /** Reads `<defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>`. */
    fun setDefaultsAsync(xmlResId: Int) {
        val xml = ActivityThread.currentApplication().resources.getXml(xmlResId)
        var key = ""
        var text = ""
        var event = xml.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> text = ""
                XmlPullParser.TEXT -> text = xml.text
                XmlPullParser.END_TAG -> when (xml.name) {
                    "key" -> key = text
                    "value" -> all[key] = FirebaseRemoteConfigValue(text)
                }
            }
            event = xml.next()
        }
        xml.close()
    }

    fun fetchAndActivate() {}
}
