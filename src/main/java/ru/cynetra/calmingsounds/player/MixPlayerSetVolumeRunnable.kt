package ru.cynetra.calmingsounds.player

class MixPlayerSetVolumeRunnable(
    private val player: MixPlayer,
    private val soundId: Int,
    private val volume: Float
) : Runnable {
    override fun run() {

        val mix = player.mix ?: return
        for ((i, sound) in mix.sounds.withIndex()) {
            // An unknown id leaves players and mix untouched.
            if (sound.id != soundId) continue
            else {
                // Found it; a stopped player holds no media players, so only the mix takes it
                player.mediaPlayers.getOrNull(i)?.let {
                    // Divided by 100 for MediaPlayer's 0..1 range, so 50 becomes 0.5.
                    val v = volume / 100
                    it.currentPlayer.setVolume(v, v)
                    // Both players get the level, so it doesn't depend on which one is playing.
                    it.nextPlayer.setVolume(v,v)
                    // Remember final volume
                    it.volume = volume
                }
                // Assign volume to the mix
                player.mix!!.sounds[i].volume = volume
                break
            }
        }

    }
}
