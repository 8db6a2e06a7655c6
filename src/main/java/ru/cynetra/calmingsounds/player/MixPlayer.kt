package ru.cynetra.calmingsounds.player

import ru.cynetra.calmingsounds.Application

class MixPlayer {

    enum class State { PLAYING, PAUSE, STOPPED }

    var mix: Mix? = null
    var state: State = State.STOPPED

    /**
     * Kept index-aligned with mix.sounds; remove and volume runnables rely on this.
     */
    val mediaPlayers = mutableListOf<LoopMediaPlayer>()

    val worker = Application.worker

}
