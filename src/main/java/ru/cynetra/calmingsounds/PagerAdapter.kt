package ru.cynetra.calmingsounds

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class PagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    /**
     * This must match the positions handled in createFragment.
     */
    override fun getItemCount(): Int { return 3 }

    override fun createFragment(position: Int): Fragment {
       // Positions outside 0..2 fall back to the ambience list.
       return when (position) {
            0 -> AmbienceListFragment()
            1 -> ObservableFragment()
            2 -> AboutFragment()
            else -> AmbienceListFragment()
        }
    }
}
