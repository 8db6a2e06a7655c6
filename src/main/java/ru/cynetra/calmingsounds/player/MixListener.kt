/*
 * Callbacks the mix grid uses for card menu actions and for allowing taps.
 */
package ru.cynetra.calmingsounds.player

interface MixListener {
    fun onMixDelete(mix: Mix)
    fun onMixEdit(mix: Mix)
    fun isActionAllowed(): Boolean
}
