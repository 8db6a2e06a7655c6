/*
 * Adds a checked flag to an image view and shows it as android:state_checked in the drawable
 * state, so state-list drawables can draw it.
 */
package ru.cynetra.calmingsounds.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView whose checked state is part of its drawable state, so a selector shows it.
 */
class CheckableView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs), Checkable {
    private var checked = false

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    override fun toggle() = setChecked(!checked)

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for one extra slot because mergeDrawableStates needs room in the array; setChecked
        // refreshes only when the value changes.
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (checked) mergeDrawableStates(state, intArrayOf(android.R.attr.state_checked))
        return state
    }
}
