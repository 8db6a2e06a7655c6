// The view lookups that Kotlin Android Extensions generated for frg_mixes.xml.
package kotlinx.android.synthetic.main.frg_mixes

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import ru.cynetra.calmingsounds.R

val Fragment.mixes: RecyclerView get() = requireView().findViewById(R.id.mixes)
