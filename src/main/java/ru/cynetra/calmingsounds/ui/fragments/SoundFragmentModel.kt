/*
 * Holds the chosen sound category through configuration changes, starting at NATURE.
 */
package ru.cynetra.calmingsounds.ui.fragments

import androidx.lifecycle.ViewModel
import ru.cynetra.calmingsounds.player.SoundType

class SoundFragmentModel : ViewModel() {
    var selectedSoundType = SoundType.NATURE
}
