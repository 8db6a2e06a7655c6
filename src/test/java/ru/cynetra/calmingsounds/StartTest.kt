/*
 * Launches the app once and checks its first state. Settings must hold a launch counter of 1 and a
 * 16-character user id, and the player notification channel must exist. The navigation must show
 * three tabs, and the mix list fourteen titles, which are printed to standard output. The test
 * then switches tabs and checks that the ViewPager2 page follows each selection.
 */
package ru.cynetra.calmingsounds

import android.app.NotificationManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's start command: starts the app and prints what its first screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startsWithThreeTabsThatTheNavigationSwitches() {
        val activity = launch()
        // Each Robolectric test starts with fresh app storage, so a single launch yields a count
        // of 1.
        assertEquals(1, Settings.launchCounter)
        assertEquals(16, Settings.userId!!.length)
        // The channel is looked up by the enum constant's name, so the channel id the app
        // registers must equal Chanel.PLAYER_NOTIFICATION.name.
        assertNotNull(activity.getSystemService(NotificationManager::class.java)
            .getNotificationChannel(Chanel.PLAYER_NOTIFICATION.name))

        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        val tabs = (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() }
        assertEquals(listOf("Mixes", "Sounds", "Settings"), tabs)
        val mixes = activity.findViewById<RecyclerView>(R.id.mixes)
        // Titles are read from bound item views, not from adapter data. item() lays out the list
        // and scrolls to each position, so even rows below the screen get a view holder.
        val titles = (0 until mixes.adapter!!.itemCount).map {
            activity.item(R.id.mixes, it).findViewById<TextView>(R.id.title).text.toString()
        }
        assertEquals(14, titles.size)
        println("Tabs: ${tabs.joinToString(" | ")}\nMixes:\n  ${titles.joinToString("\n  ")}")

        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        // Setting selectedItemId is what moves the pager, and menu order matches page index: Mixes
        // 0, Sounds 1, Settings 2.
        activity.tab(R.id.nav_settings)
        assertEquals(2, pager.currentItem)
        activity.tab(R.id.nav_sounds)
        assertEquals(1, pager.currentItem)
        // On the Sounds page the root's background is expected to be a solid ColorDrawable of
        // exactly this color.
        val background = activity.findViewById<View>(R.id.root).background as ColorDrawable
        assertEquals(Color.parseColor("#FF146E67"), background.color)
        activity.tab(R.id.nav_mixes)
        assertEquals(0, pager.currentItem)
    }
}
