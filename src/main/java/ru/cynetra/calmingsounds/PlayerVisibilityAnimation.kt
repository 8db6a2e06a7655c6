/*
 * Moves a view's y position linearly from a start value to a target value over the animation. At
 * half time, going from 0 to 400 gives 200.
 */
package ru.cynetra.calmingsounds

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class PlayerVisibilityAnimation(private val view: View, private val startValue: Float, private val targetValue: Float) : Animation(){
    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        view.y = startValue + ((targetValue - startValue) * interpolatedTime)
    }
}
