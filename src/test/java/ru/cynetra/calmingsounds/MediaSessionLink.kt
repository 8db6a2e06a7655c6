/*
 * Robolectric shadows that join a media session to its controllers for the tests. Setting metadata
 * on a session records that session and the metadata in shared companion fields. Every shadowed
 * controller returns that metadata, and it turns a media-button event into a call to the recorded
 * session's postToCallback. The fields are static, so the session that last set metadata is the
 * one that gets all button events.
 */
package ru.cynetra.calmingsounds

import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager.RemoteUserInfo
import android.os.Bundle
import android.view.KeyEvent
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import org.robolectric.util.ReflectionHelpers.callInstanceMethod
import org.robolectric.util.ReflectionHelpers.getStaticField

// Host set-up (named in robolectric.properties): the system joins a media session to its controllers;
// Robolectric doesn't, so these hand the session's metadata and the media-button events across.

@Implements(MediaSession::class)
class LinkedMediaSession : ShadowMediaSession() {
    @RealObject
    lateinit var session: MediaSession

    @Implementation
    fun setMetadata(metadata: MediaMetadata?) {
        linked = session
        LinkedMediaSession.metadata = metadata
    }

    companion object {
        var linked: MediaSession? = null
        var metadata: MediaMetadata? = null
    }
}

@Implements(MediaController::class)
class LinkedMediaController : ShadowMediaController() {
    @Implementation
    override fun getMetadata(): MediaMetadata? = LinkedMediaSession.metadata

    @Implementation
    fun dispatchMediaButtonEvent(event: KeyEvent): Boolean {
        // CallbackMessageHandler is a private nested class of MediaSession, so it is loaded by
        // name to read its MSG_MEDIA_BUTTON code by reflection.
        val handler = MediaSession::class.java.classLoader!!.loadClass("android.media.session.MediaSession\$CallbackMessageHandler")
        // linked is null until some session has set metadata, so a button event before that throws
        // NullPointerException. The event travels as an ACTION_MEDIA_BUTTON intent, sent as from
        // package android with pid and uid 0.
        callInstanceMethod<Unit>(LinkedMediaSession.linked!!, "postToCallback",
            from(RemoteUserInfo::class.java, RemoteUserInfo("android", 0, 0)),
            from(Int::class.java, getStaticField<Int>(handler, "MSG_MEDIA_BUTTON")),
            from(Any::class.java, Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event)),
            from(Bundle::class.java, null))
        return true
    }
}
