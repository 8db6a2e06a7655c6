package ru.cynetra.calmingsounds.player

class MixPlayerRemoveSoundRunnable(private val player: MixPlayer, private val soundId: Int) : Runnable {
    override fun run() {
        val mix = player.mix ?: return
        // While the mix is loaded, index i in mix.sounds is also the index of that sound's player in
        // mediaPlayers.
        for ((i, sound) in mix.sounds.withIndex()) {
            if (sound.id != soundId) {
                continue
            } else {
                // Found; a stopped player holds no media players, so only the mix drops it then
                player.mediaPlayers.getOrNull(i)?.let {
                    it.currentPlayer.stop()
                    it.currentPlayer.release()
                    it.nextPlayer.release()
                    // Both lists drop index i so they stay aligned.
                    player.mediaPlayers.removeAt(i)
                }
                // Remove from the mix
                player.mix!!.sounds.removeAt(i)
                // Only the first match is removed; an unknown id changes nothing.
                break
            }
        }
    }
}
