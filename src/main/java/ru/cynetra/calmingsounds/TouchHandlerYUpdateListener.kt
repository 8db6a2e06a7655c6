/*
 * On every animator frame, sets the background alpha from where the handler's view sits between
 * the top and bottom positions.
 */
package ru.cynetra.calmingsounds

import android.animation.ValueAnimator

class TouchHandlerYUpdateListener(
    private val handler: MainActivity.TouchHandler,
    private val topPositionY: Float,
    private val bottomPositionY: Float,
    visibility: PlayerVisibility
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val full = 100f
        val currentOffset = handler.view.y - topPositionY
        val fullOffset = bottomPositionY - topPositionY

        // The top position gives 1 and the bottom gives 0. For example, with a top of 100, a
        // bottom of 500 and the view at 200, the result is 100 - 25 = 75, so alpha is 0.75.
        var newAlpha = full - ((currentOffset / fullOffset) * full)
        handler.activity.setBackgroundAlpha(newAlpha / full)
    }
}
