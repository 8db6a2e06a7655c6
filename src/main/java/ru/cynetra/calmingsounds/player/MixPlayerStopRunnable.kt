package ru.cynetra.calmingsounds.player

import ru.cynetra.calmingsounds.Application

class MixPlayerStopRunnable(private val player: MixPlayer) : Runnable {
    override fun run() {

        val mainhandler = Application.worker

        for (mediaPlayer in player.mediaPlayers) {
            mediaPlayer.currentPlayer.stop()
            mediaPlayer.currentPlayer.release()
            mediaPlayer.nextPlayer.release()
        }
        player.state = MixPlayer.State.STOPPED
        // Cleared after release, so a later play() from STOPPED builds fresh players.
        player.mediaPlayers.clear()
    }
}
