/*
 * Checks MainActivity.setupSoundListSize. For 2 rows it must return true and leave the list at
 * WRAP_CONTENT. For 8 rows it must return false and give the list a fixed height that ends at the
 * navigation's top.
 */
package ru.cynetra.calmingsounds

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The player's sound list wraps its rows while they fit above the navigation, else it is capped there. */
@RunWith(RobolectricTestRunner::class)
class SoundListSizeTest {
    @Test
    fun soundListWrapsUntilItReachesTheNavigation() {
        val activity = launch()
        val list = activity.findViewById<RecyclerView>(R.id.sounds)
        assertEquals(true, activity.setupSoundListSize(2))
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, list.layoutParams.height)

        assertEquals(false, activity.setupSoundListSize(8))
        val navTop = activity.findViewById<BottomNavigationView>(R.id.nav_view).y
        val chrome = activity.resources.getDimension(R.dimen.playerMinimHeight).toInt() +
            activity.resources.getDimension(R.dimen.playerFooter).toInt() +
            list.rootWindowInsets.stableInsetTop
        // The capped height is the navigation's top y minus the player's minimum height, its
        // footer and the stable top inset, each dimension truncated to Int before summing. For
        // example, a top of 1800 with 600 of chrome gives 1200.
        assertEquals((navTop - chrome).toInt(), list.layoutParams.height)
    }
}
