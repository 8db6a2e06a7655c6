package ru.cynetra.calmingsounds.player

import ru.cynetra.calmingsounds.R

class MixPlayerAddSoundRunnable(
    private val player: MixPlayer,
    private val soundInfo: SoundInfo,
) : Runnable {

    override fun run() {

        // With no mix yet, an untitled empty mix is created and stored so the sound has somewhere
        // to go.
        val mix = player.mix
            ?: Mix(R.drawable.mix_untitled, "", mutableListOf(), R.string.untitled)
                .also { player.mix = it }

        mix.sounds.add(soundInfo)
        // A stopped player loads every sound of the mix on its next play.
        if (player.state == MixPlayer.State.STOPPED) return

        val mediaPlayer = LoopMediaPlayer(soundInfo.fileName, soundInfo.volume)
        // Appended in step with mix.sounds so the indexes keep matching. A paused one starts with
        // the others on the next play.
        player.mediaPlayers.add(mediaPlayer)
        if (player.state == MixPlayer.State.PLAYING) mediaPlayer.currentPlayer.start()
    }

}
