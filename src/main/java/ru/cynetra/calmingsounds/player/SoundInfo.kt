package ru.cynetra.calmingsounds.player

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class SoundInfo(
    val id: Int,
    @StringRes val title: Int,
    @DrawableRes val icon: Int,
    val fileName: String,
    val soundType: SoundType,
    var volume: Float = -1F,

    ) {
    /**
     * @property [checked] UI property, used to show the state in a checkbox list
     */
    var checked: Boolean = false
}
