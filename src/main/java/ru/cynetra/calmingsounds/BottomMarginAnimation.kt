/*
 * Animates a view's bottom margin linearly from a start value to a target value by rewriting its
 * ConstraintLayout params on each frame.
 */
package ru.cynetra.calmingsounds

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.constraintlayout.widget.ConstraintLayout

class BottomMarginAnimation(
    private val view: View,
    private val bottomMarginStart: Int,
    private val targetValue: Int
) : Animation() {
    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
        // For example, start 0, target 200 and interpolated time 0.25 give 50; toInt truncates the
        // fraction.
        layoutParams.bottomMargin =
            bottomMarginStart + ((targetValue - bottomMarginStart) * interpolatedTime).toInt()
        view.layoutParams = layoutParams
    }
}
