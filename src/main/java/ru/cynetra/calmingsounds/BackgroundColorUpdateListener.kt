/*
 * Feeds each animation frame's Int color into mainActivity.currentBackgroundColor, so the
 * background value follows the animator.
 */
package ru.cynetra.calmingsounds

import android.animation.ValueAnimator

class BackgroundColorUpdateListener(
  private val mainActivity: MainActivity
) : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animation: ValueAnimator) {
    mainActivity.currentBackgroundColor.value = animation.animatedValue as Int
  }
}
