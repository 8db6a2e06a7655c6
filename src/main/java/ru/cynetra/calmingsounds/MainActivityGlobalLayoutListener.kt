/*
 * Runs after the main screen's layout pass to place the pager, sound list and player panel
 * according to the stored player visibility. It first applies the current UI state. It then sets
 * the pager's bottom margin, the background alpha and the panel's y position for the collapsed,
 * hidden or expanded case, and records the visibility it used. Finally it unregisters itself and
 * sets initialPlayerSetupDone, so it acts only once.
 */
package ru.cynetra.calmingsounds

import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import ru.cynetra.calmingsounds.player.SoundPlayer

class MainActivityGlobalLayoutListener(private val activity: MainActivity) :
    ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        activity.setupPlayerUi(SoundPlayer.playerUiState.value!!)
        val layout: ConstraintLayout = activity.findViewById(R.id.root)
        // Layout has completed by this point, so the heights and y positions read below are
        // measured values.
        when (SoundPlayer.playerUiState.value!!.playerVisibility) {
            PlayerVisibility.COLLAPSED -> {
                activity.touchHandler.playerVisible = false
                activity.setBackgroundAlpha(0.0f)
                activity.findViewById<ViewPager2>(R.id.viewPager).layoutParams =
                    (activity.findViewById<ViewPager2>(R.id.viewPager).layoutParams as ConstraintLayout.LayoutParams).apply {
                        bottomMargin = activity.playerMinimHeight
                    }
                activity.setupSoundListSize(SoundPlayer.soundsPlayerAdapter.itemCount)
                // The collapsed panel's top sits playerMinimHeight above the nav bar's top. For
                // example, a nav bar at y 1800 with a height of 150 puts the panel at 1650.
                activity.findViewById<LinearLayout>(R.id.soundsRoot).y =
                    activity.findViewById<BottomNavigationView>(R.id.nav_view).y - activity.playerMinimHeight
            }
            PlayerVisibility.HIDDEN -> {
                // When hidden, the pager loses its bottom margin and the panel's top lines up with
                // the nav bar's top.
                activity.findViewById<ViewPager2>(R.id.viewPager).layoutParams =
                    (activity.findViewById<ViewPager2>(R.id.viewPager).layoutParams as ConstraintLayout.LayoutParams).apply {
                        bottomMargin = 0
                    }
                activity.setBackgroundAlpha(0.0f)
                activity.findViewById<LinearLayout>(R.id.soundsRoot).y =
                    activity.findViewById<BottomNavigationView>(R.id.nav_view).y
            }
            PlayerVisibility.EXPANDED -> {
                activity.touchHandler.playerVisible = true
                activity.setBackgroundAlpha(1.0f)
                activity.findViewById<ViewPager2>(R.id.viewPager).layoutParams =
                    (activity.findViewById<ViewPager2>(R.id.viewPager).layoutParams as ConstraintLayout.LayoutParams).apply {
                        bottomMargin = activity.playerMinimHeight
                    }
                activity.setupSoundListSize(SoundPlayer.soundsPlayerAdapter.itemCount)
                // Position the player after the sound list has been laid out
                Application.handler.post {
                    // The panel's bottom ends navHeight above the root's bottom. For example, a
                    // root of 2000, a panel of 600 and a nav height of 150 give y 1250.
                    activity.findViewById<LinearLayout>(R.id.soundsRoot).y =
                        activity.findViewById<ConstraintLayout>(R.id.root).height.toFloat() - (activity.findViewById<LinearLayout>(
                            R.id.soundsRoot
                        ).height + activity.navHeight)
                }
            }
        }
        activity.lastPlayerVisibility = SoundPlayer.playerUiState.value!!.playerVisibility
        // Without this removal, every later layout pass would reposition the panel again and
        // overwrite the positions set by animations.
        layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        activity.initialPlayerSetupDone = true
    }
}
