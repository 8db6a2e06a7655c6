/*
 * Pauses each loaded media player and sets PAUSE, so a later play resumes them.
 */
package ru.cynetra.calmingsounds.player

class MixPlayerPauseRunnable(private val player: MixPlayer) : Runnable {
    override fun run() {
        for (mediaPlayer in player.mediaPlayers) {
            mediaPlayer.currentPlayer.pause()
        }
        player.state = MixPlayer.State.PAUSE
    }
}
