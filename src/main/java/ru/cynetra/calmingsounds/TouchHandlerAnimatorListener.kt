/*
 * Listens to the player panel's animator. When the animation ends, it commits the target
 * visibility to the shared player UI state. It then sets the background fully opaque for expanded
 * or fully transparent for collapsed.
 */
package ru.cynetra.calmingsounds

import android.animation.Animator
import ru.cynetra.calmingsounds.player.SoundPlayer

class TouchHandlerAnimatorListener(
    private val handler: MainActivity.TouchHandler,
    topPositionY: Float,
    bottomPositionY: Float,
    private val targetState: PlayerVisibility
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {
        with(SoundPlayer.playerUiState) {
            this.value!!.playerVisibility = targetState
            // Reassign to notify observers
            this.value = this.value
        }
        // A hidden target leaves the background alpha at whatever value the animation frames last
        // set.
        when (targetState) {
            PlayerVisibility.EXPANDED -> {
                handler.activity.setBackgroundAlpha(1.0f)
            }
            PlayerVisibility.COLLAPSED -> {
                handler.activity.setBackgroundAlpha(0.0f)
            }
            else ->{}
        }
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}

}
