/*
 * Supplies ViewPager2 with three pages, building a new fragment per position: mixes, sounds and
 * settings.
 */
package ru.cynetra.calmingsounds

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import ru.cynetra.calmingsounds.ui.fragments.MixesFragment
import ru.cynetra.calmingsounds.ui.fragments.SettingsFragment
import ru.cynetra.calmingsounds.ui.fragments.SoundsFragment

class PagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    /**
     * Must match the when branches below; raising it without adding a branch would show the mixes
     * page again.
     */
    override fun getItemCount(): Int { return 3 }

    override fun createFragment(position: Int): Fragment {
       // Positions outside 0..2 fall back to the mixes list.
       return when (position) {
            0 -> MixesFragment()
            1 -> SoundsFragment()
            2 -> SettingsFragment()
            else -> MixesFragment()
        }
    }
}
