/*
 * Adapts a Kotlin lambda to View.OnClickListener, passing each clicked view through unchanged.
 */
package ru.cynetra.calmingsounds

import android.view.View

class OnClickListenerWrapper(
  private val function: (v: View?) -> Unit
) : View.OnClickListener {
  override fun onClick(v: View?) {
    function.invoke(v)
  }
}
