// The view lookups that Kotlin Android Extensions generated for frg_settings.xml.
package kotlinx.android.synthetic.main.frg_settings

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import ru.cynetra.calmingsounds.R

/**
 * Each getter looks the view up again on every read through requireView(), so it throws
 * IllegalStateException when the fragment has no view yet or any more.
 */
val Fragment.appVersion: TextView get() = requireView().findViewById(R.id.appVersion)
val Fragment.appVersionItem: View get() = requireView().findViewById(R.id.appVersionItem)
val Fragment.feedback: View get() = requireView().findViewById(R.id.feedback)
val Fragment.darkTheme: View get() = requireView().findViewById(R.id.darkTheme)
/**
 * In the tests this label reads "Follow system" or "Dark".
 */
val Fragment.darkThemeState: TextView get() = requireView().findViewById(R.id.darkThemeState)
val Fragment.buyPremiumBlock: View get() = requireView().findViewById(R.id.buyPremiumBlock)
val Fragment.buyPremium: View get() = requireView().findViewById(R.id.buyPremium)
val Fragment.debugBlock: View get() = requireView().findViewById(R.id.debugBlock)
