/*
 * Collapses the player when its background is clicked. It mutates the shared UI state and then
 * reassigns the same value so that observers receive the change.
 */
package ru.cynetra.calmingsounds

import android.view.View
import ru.cynetra.calmingsounds.player.SoundPlayer

object PlayerBackgroundClick : (View) -> Unit {
    override fun invoke(v: View) {
        log.w("Click on background. Current state: " + SoundPlayer.playerUiState.value!!.playerVisibility, true, "ui")
        with(SoundPlayer.playerUiState){
            this.value!!.playerVisibility = PlayerVisibility.COLLAPSED
            // Reassign to notify observers
            this.value = this.value
        }

    }
}
