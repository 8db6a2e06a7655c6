/*
 * Stops and releases both players of each loaded sound, then clears the list so the next play
 * rebuilds them.
 */
package ru.cynetra.calmingsounds.player

class MixPlayerStopRunnable(private val player: MixPlayer) : Runnable {
    override fun run() {
        for (mediaPlayer in player.mediaPlayers) {
            mediaPlayer.currentPlayer.stop()
            mediaPlayer.currentPlayer.release()
            mediaPlayer.nextPlayer.release()
        }
        player.state = MixPlayer.State.STOPPED
        player.mediaPlayers.clear()
    }
}
