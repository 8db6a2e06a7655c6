/*
 * Callbacks for a removed sound, a changed sound count, and a changed volume.
 */
package ru.cynetra.calmingsounds.player

interface SoundsAdapterListener {
    fun onSoundRemoved(adapterPosition: Int, soundsCount: Int)
    fun onSoundSizeChanged(soundsCount: Int)
    fun onSoundVolumeChanged(adapterPosition: Int, volume: Float)
}
