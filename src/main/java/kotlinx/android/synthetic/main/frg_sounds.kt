// The view lookups that Kotlin Android Extensions generated for frg_sounds.xml.
package kotlinx.android.synthetic.main.frg_sounds

import android.widget.HorizontalScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import ru.cynetra.calmingsounds.R

/**
 * As with the settings lookups, every read calls requireView() and findViewById again, so it
 * throws when the fragment has no view and searches the tree each time.
 */
val Fragment.soundsList: RecyclerView get() = requireView().findViewById(R.id.soundsList)
val Fragment.soundTypeGroup: ChipGroup get() = requireView().findViewById(R.id.soundTypeGroup)
val Fragment.chipGroupScroll: HorizontalScrollView get() = requireView().findViewById(R.id.chipGroupScroll)
