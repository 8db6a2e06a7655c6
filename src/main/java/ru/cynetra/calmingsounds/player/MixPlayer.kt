/*
 * Holds the current mix, its play state and the looping media players of the loaded sounds. Each
 * control method only posts a runnable to Application.worker, and that runnable later changes this
 * state.
 */
package ru.cynetra.calmingsounds.player

import ru.cynetra.calmingsounds.Application

class MixPlayer {

    enum class State { PLAYING, PAUSE, STOPPED }

    var mix: Mix? = null
    var state: State = State.STOPPED

    /**
     * Empty while stopped; otherwise entry i belongs to the sound at index i of mix.sounds.
     */
    val mediaPlayers = mutableListOf<LoopMediaPlayer>()

    val worker = Application.worker

    fun play(mix: Mix) { worker.post(MixPlayerPlayRunnable(this, mix)) }

    fun pause() { worker.post(MixPlayerPauseRunnable(this)) }

    fun stop() { worker.post(MixPlayerStopRunnable(this)) }

    fun addSound(soundInfo: SoundInfo) { worker.post(MixPlayerAddSoundRunnable(this, soundInfo)) }

    fun removeSound(soundId: Int) { worker.post(MixPlayerRemoveSoundRunnable(this, soundId)) }

    fun setVolume(soundId: Int, volume: Float) { worker.post(MixPlayerSetVolumeRunnable(this, soundId, volume)) }
}
