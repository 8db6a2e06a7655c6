/*
 * Started, unbound service that ties its lifetime to SoundPlayer. It registers itself on create,
 * passes null on destroy, and hands each start intent to the player's media session.
 */
package ru.cynetra.calmingsounds

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.media.session.MediaButtonReceiver
import ru.cynetra.calmingsounds.player.SoundPlayer

class PlayerService : Service() {

    override fun onCreate() {
        super.onCreate()
        log.i("Service created. hashCode=${Integer.toHexString(this.hashCode())}", true, "lifecycle")
        SoundPlayer.registerPlayerService(this)
    }

    override fun onBind(intent: Intent): IBinder? {
        // Returning null means no client can bind; the service only runs as a started service.
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null tells SoundPlayer that no service instance is live any more.
        SoundPlayer.registerPlayerService(null)
        log.i("Service destroyed. hashCode=${Integer.toHexString(this.hashCode())}", true, "lifecycle")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        log.i("Service started. hashCode=${Integer.toHexString(this.hashCode())}", true, "lifecycle")
        // Media-button intents from the notification go on to the player's media session.
        MediaButtonReceiver.handleIntent(SoundPlayer.mediaSession, intent)
        // The start mode returned is the base Service default.
        return super.onStartCommand(intent, flags, startId)
    }
}
