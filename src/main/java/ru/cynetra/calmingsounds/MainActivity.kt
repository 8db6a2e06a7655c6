/*
 * Hosts a three-page ViewPager2 switched only from a bottom navigation bar, a draggable player
 * panel (soundsRoot) that sits above that bar, interstitial ads that can stand in for player
 * actions, and a Google Play Billing purchase that turns ads off. SoundPlayer.playerUiState drives
 * the panel: each state refreshes the player's texts and buttons, and a change of PlayerVisibility
 * moves the panel and the pager's bottom margin. TouchHandler also moves the panel directly while
 * the user drags it, and calcPositions gives both it and the animations the expanded and collapsed
 * Y. Page changes animate the root background through the currentBackgroundColor LiveData. Billing
 * runs as a chain: startPurchaseAdFree connects, PurchaseAdsFreeListener queries the SKU and
 * launches the flow, and onPurchasesUpdated acknowledges the purchase and clears
 * Settings.adEnabled.
 */
package ru.cynetra.calmingsounds

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.Transformation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.animation.ArgbEvaluatorCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.get
import com.google.firebase.remoteconfig.ktx.remoteConfig

import es.dmoral.toasty.Toasty

import java.util.concurrent.TimeUnit

import kotlin.math.max

import org.apache.commons.lang3.StringUtils
import org.apache.commons.lang3.time.DurationFormatUtils

import ru.cynetra.calmingsounds.player.PlayerUiState
import ru.cynetra.calmingsounds.player.SoundPlayer
import ru.cynetra.calmingsounds.player.SoundsAdapterListener
import ru.cynetra.calmingsounds.ui.dialogs.PremiumPromo
import ru.cynetra.calmingsounds.ui.dialogs.RateUsDialog
import ru.cynetra.calmingsounds.ui.views.CheckableView

/**
 * Implements PurchasesUpdatedListener because startPurchaseAdFree registers this activity as the
 * billing client's listener, so purchase results arrive in onPurchasesUpdated.
 */
class MainActivity : AppCompatActivity(), PurchasesUpdatedListener {
    /**
     * The ViewModel outlives configuration changes, so the loaded ad, the pending-request flag,
     * the promo flag and the last page color survive a recreated activity.
     */
    val model: MainActivityModel by viewModels()
    /**
     * Null until startPurchaseAdFree runs; each call ends the old client and replaces it with a
     * new one.
     */
    private var billingClient: BillingClient? = null
    /**
     * Read from the application object because the field initializers below run while the activity
     * is being constructed, before its own context is attached.
     */
    private val res = Application.instance.resources

    // heights
    val playerMinimHeight: Int = res.getDimension(R.dimen.playerMinimHeight).toInt()
    /**
     * Dimension values are truncated to whole pixels; setupSoundListSize subtracts them from the
     * space above the nav bar.
     */
    private val playerFooterHeight: Int = res.getDimension(R.dimen.playerFooter).toInt()
    private val soundItemHeight: Int = res.getDimension(R.dimen.soundItemHeight).toInt()
    /**
     * Subtracted in calcPositions and in the EXPANDED placement so the panel always ends above the
     * bottom navigation bar.
     */
    val navHeight = convertDpToPixel(56).toInt() // nav view 56dp

    /**
     * Assigned in onCreate before the playerUiState observer is registered, because that observer
     * writes touchHandler.playerVisible.
     */
    lateinit var touchHandler: TouchHandler
    /**
     * Dismissed in onDestroy when set, so the popup window is not left on screen after the
     * activity is gone.
     */
    var volumePopup: VolumePopup? = null

    /**
     * Drags the given view vertically between the expanded and collapsed Y from calcPositions,
     * converting its place into a 0–100 visibility that also sets the background alpha, then snaps
     * it to one end on release.
     */
    inner class TouchHandler(val view: View) : View.OnTouchListener {
        val activity: MainActivity get() = this@MainActivity
        /**
         * Offset between the view's top and the finger at press time; adding it back on each move
         * keeps the grabbed point under the finger instead of jumping the view's top to it.
         */
        private var dY: Float = 0f
        /**
         * Derived from the current Y: 100 at the expanded Y and 0 at the collapsed Y, updated both
         * while dragging and on every animation frame.
         */
        private var playerVisibility: Float = 0f // 0 - minimized, 100 expanded
        /**
         * Snap state at the last release; it chooses which threshold applies on the next release
         * and is also set by the playerUiState observer.
         */
        var playerVisible = false

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            // Every branch returns false, so the view's own touch handling, including the click
            // listener set after collapsing, still runs.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    dY = this.view.y - event.rawY
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    // Bounds are recomputed on each event because the panel and root heights
                    // change as the sound list is resized.
                    val positions = calcPositions()
                    val minY = positions.first // expanded
                    val maxY = positions.second // collapsed

                    // Applies the alpha of the release point; the snap animation's update listener
                    // then carries it to 0 or 1.
                    setBackgroundAlpha(playerVisibility / 100f)

                    // Thresholds differ by starting state: an expanded panel collapses unless it
                    // stays at 90 or more, while a collapsed panel expands once pulled to 10 or
                    // more. For example, a collapsed panel released at 15 expands, and an expanded
                    // panel released at 85 collapses.
                    when {
                        playerVisible -> when {
                            playerVisibility >= 90 -> {
                                startYAnimation(minY, PlayerVisibility.EXPANDED)
                            }
                            else -> {
                                startYAnimation(maxY, PlayerVisibility.COLLAPSED)
                                playerVisible = false
                            }
                        }
                        else -> {
                            when {
                                playerVisibility >= 10 -> {
                                    startYAnimation(minY, PlayerVisibility.EXPANDED)
                                    playerVisible = true
                                }
                                else -> startYAnimation(maxY, PlayerVisibility.COLLAPSED)
                            }
                        }
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // Raw screen Y plus the press offset gives the new top of the view.
                    var newPos = event.rawY + dY

                    val positions = calcPositions()
                    val minY = positions.first
                    val maxY = positions.second

                    // Clamped so the panel can never be dragged below the collapsed Y or above the
                    // expanded Y.
                    if (newPos > maxY) {
                        newPos = maxY
                    }

                    if (newPos < minY) {
                        newPos = minY
                    }

                    // With expanded Y 200, collapsed Y 1000 and the view at 600, visibility is 100
                    // − 400/800 × 100 = 50, giving background alpha 0.5.
                    playerVisibility = 100f - (newPos - minY) / (maxY - minY) * 100f
                    setBackgroundAlpha(playerVisibility / 100f)

                    this.view.y = newPos
                }
                else -> return false
            }
            return false
        }

        /**
         * Animates the view's Y from where it is to finalY over 150 ms with deceleration,
         * recomputing visibility and alpha every frame, then swaps the click behavior according to
         * the target state.
         */
        private fun startYAnimation(finalY: Float, pos: PlayerVisibility) {
            val positions = calcPositions()
            val minY = positions.first
            val maxY = positions.second

            // The "Y" property name makes ObjectAnimator call the view's setY on each frame.
            val anim: ObjectAnimator = ObjectAnimator
                .ofFloat(view, "Y", view.y, finalY)
            anim.interpolator = DecelerateInterpolator()
            anim.duration = 150
            // Reads view.y, which the animator has just set, so the visibility matches the frame
            // being drawn.
            anim.addUpdateListener { animation ->
                val curY = view.y
                playerVisibility = 100f - (curY - minY) / (maxY - minY) * 100f
                setBackgroundAlpha(playerVisibility / 100f)
            }

            anim.addListener(TouchHandlerAnimatorListener(this, minY, maxY, pos))
            anim.addListener(object : Animator.AnimatorListener {
                // After collapsing, a tap on the panel expands it; after expanding, the tap
                // handler is removed so taps inside the open panel do nothing extra.
                override fun onAnimationEnd(animation: Animator) {
                    when (pos) {
                        PlayerVisibility.COLLAPSED -> {
                            view.setOnClickListener{
                                // When an ad is shown instead, the tap leaves the panel collapsed
                                // and a new tap is needed.
                                if (isActionAllowed()) {
                                    playerVisible = true
                                    startYAnimation(minY, PlayerVisibility.EXPANDED)
                                }
                            }
                        }
                        PlayerVisibility.EXPANDED -> {
                            // setOnClickListener marks the view clickable even for a null
                            // listener, so clickability is switched off after it.
                            view.setOnClickListener(null)
                            view.isClickable = false
                        }
                        else -> {
                        }
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
            anim.start()
        }
    }

    /**
     * Uses a view Animation whose per-frame callback rewrites bottomMargin from its starting value
     * to newMargin over 200 ms; reassigning layoutParams each frame requests a new layout.
     * Example: 0 to 160 is 80 at interpolated time 0.5.
     */
    private fun animateBottomMargin(view: View, newMargin: Int) {
        val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
        val startMargin = layoutParams.bottomMargin
        val bottomMarginAnimation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                val params = view.layoutParams as ConstraintLayout.LayoutParams
                params.bottomMargin = (startMargin + (newMargin - startMargin) * interpolatedTime).toInt()
                view.layoutParams = params
            }
        }
        bottomMarginAnimation.duration = 200
        bottomMarginAnimation.interpolator = DecelerateInterpolator()
        view.startAnimation(bottomMarginAnimation)
    }

    /**
     * Moves the view's Y from its current value to newY over 200 ms by setting y inside the
     * Animation's transformation callback; starting a new one on the same view replaces any
     * running one.
     */
    private fun animatePlayerVisibility(view: View, newY: Float) {
        val startY = view.y
        val playerVisibilityAnim = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                view.y = startY + (newY - startY) * interpolatedTime
            }
        }
        playerVisibilityAnim.duration = 200
        playerVisibilityAnim.interpolator = DecelerateInterpolator()
        view.startAnimation(playerVisibilityAnim)
    }

    /**
     * The playerUiState observer skips every state while this is false.
     */
    var initialPlayerSetupDone = false
    /**
     * Last visibility applied to the layout; the observer moves the panel only when a new state
     * differs from it, so states with the same visibility only refresh the texts.
     */
    var lastPlayerVisibility = PlayerVisibility.HIDDEN

    // returns Pair of expaned Y and minimized Y
    private fun calcPositions(): Pair<Float, Float> {
        // Expanded Y is root height minus the whole panel height minus the nav height, clamped to
        // 0 when the panel is taller; collapsed Y leaves only the minimized strip above the nav
        // bar. With root 2000, panel 900, nav 147 and strip 160: expanded 953, collapsed 1693.
        val maxY = findViewById<ConstraintLayout>(R.id.root).height
            .toFloat() - (findViewById<LinearLayout>(R.id.soundsRoot).height).toFloat() - navHeight

        return Pair(if (maxY < 0) 0f else maxY, findViewById<ConstraintLayout>(R.id.root).height
            .toFloat() - (playerMinimHeight).toFloat() - navHeight)

    }

    // collapses the expanded player
    private val onPlayerBackgroundClick: (View) -> Unit = {
        val playerUiState = SoundPlayer.playerUiState
        playerUiState.value?.let { state ->
            state.playerVisibility = PlayerVisibility.COLLAPSED
            // Assigning the same mutated object back to value is what notifies observers; changing
            // the field alone would not move the panel.
            playerUiState.value = state
        }
    }

    /**
     * Animation frames post colors here and the observer in onCreate paints the root with them;
     * onCreate seeds it with model.lastColor.
     */
    val currentBackgroundColor = MutableLiveData<Int>()
    /**
     * The page-change color animation in flight; it is cancelled before a new one starts and in
     * onDestroy.
     */
    private var colorAnim: ValueAnimator? = null

    private class AdFullScreenCallback(
        private val activity: MainActivity
    ) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.model.interstitialAd = null
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.model.interstitialAd = null
        }

        override fun onAdShowedFullScreenContent() {
        }
    }

    private class AdLoadCallback : InterstitialAdLoadCallback {

        private var model: MainActivityModel

        constructor(m: MainActivityModel) : super() {
            model = m
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            log.e("Error loading ad! $loadAdError", true, fnName = "[ AD ]")
            model.adRequestSent = false
        }

        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            model.interstitialAd = interstitialAd
            log.d("onAdLoaded", true, "[ AD ]")
            model.adRequestSent = false
        }
    }

    /**
     * Only exactly 1 (fully expanded) makes a background tap collapse the player; any smaller
     * alpha, including every drag frame below the top, removes that handler.
     */
    fun setBackgroundAlpha(alpha: Float) {
        if (alpha == 1f) {
            findViewById<View>(R.id.playerBackground).setOnClickListener(onPlayerBackgroundClick)
        } else {
            // setOnClickListener still marks the view clickable even with null, so clickability is
            // turned off explicitly.
            findViewById<View>(R.id.playerBackground).setOnClickListener(null)
            findViewById<View>(R.id.playerBackground).isClickable = false
        }

        findViewById<View>(R.id.playerBackground).alpha = alpha
    }


    /**
     * Renders the state into the player's views only; position changes are handled by the observer
     * in onCreate.
     */
    fun setupPlayerUi(newState: PlayerUiState) {
        findViewById<ImageView>(R.id.mixEdited).visibility = when {
            newState.mixEdited -> View.VISIBLE
            else -> View.GONE
        }

        // An empty mixName falls back to the string resource in mixNameRes.
        when (newState.mixName.isEmpty()) {
            true -> findViewById<TextView>(R.id.mixTitle).setText(newState.mixNameRes)
            else -> findViewById<TextView>(R.id.mixTitle).text = (newState.mixName)
        }

        findViewById<CheckableView>(R.id.playPause).setChecked(newState.playing)

        // The pattern is chosen from the larger of playing time and timer so both halves share it:
        // playing 125 s with a 3600 s timer uses "HH:mm:ss" and shows "00:02:05 / 01:00:00". A
        // timer of -1 never wins the max.
        val maxSeconds = max(newState.playingTime, newState.timer)
        val formatPattern = when (maxSeconds >= TimeUnit.HOURS.toSeconds(1)) {
            true -> "HH:mm:ss"
            else -> "mm:ss"
        }

        val seconds = newState.playingTime
        // Values are seconds, so they are multiplied to milliseconds for DurationFormatUtils.
        val playingTime = DurationFormatUtils.formatDuration(seconds * 1000L, formatPattern)

        // -1 means the timer is off
        when (newState.timer != -1) {
            // While a timer runs the icon switches to ic_timer_off and the timer length follows
            // the playing time after a slash.
            true -> {
                findViewById<ImageView>(R.id.timer).setImageResource(R.drawable.ic_timer_off)
                findViewById<TextView>(R.id.playingTime).text = playingTime + " / " +
                        DurationFormatUtils.formatDuration(newState.timer * 1000L, formatPattern)

            }
            false -> {
                findViewById<ImageView>(R.id.timer).setImageResource(R.drawable.ic_timer)
                findViewById<TextView>(R.id.playingTime).text = playingTime
            }
        }
    }

    /**
     * Sizes the sound list so the expanded panel fits between the status bar and the top of the
     * nav bar; returns true when the list keeps WRAP_CONTENT. Example: nav top 1800, strip 160,
     * footer 100, status 60: five rows of 120 (600) leave 880, so it wraps; fifteen rows (1800) do
     * not, so the height becomes 1800 − 320 = 1480.
     */
    fun setupSoundListSize(len: Int): Boolean {
        var soundsListNewHeight: Int

        val navTopY = findViewById<BottomNavigationView>(R.id.nav_view).y

        // full sounds list height
        val soundsListWrapContentHeight = len * soundItemHeight

        // The top stable inset is subtracted because the window is laid out under the status bar.
        val statusBarHeight = this.findViewById<ConstraintLayout>(R.id.root)
            .rootWindowInsets.stableInsetTop

        if (navTopY - (soundsListWrapContentHeight + playerMinimHeight + playerFooterHeight + statusBarHeight) > 0) {
            // list height less than max height
            soundsListNewHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            // list height more than max height
            val maxHeight = navTopY - (playerMinimHeight + playerFooterHeight + statusBarHeight)
            soundsListNewHeight = maxHeight.toInt()
        }

        val soundsList = findViewById<RecyclerView>(R.id.sounds)
        // The cast requires the list's parent to be a LinearLayout.
        val params = soundsList.layoutParams as LinearLayout.LayoutParams
        params.height = soundsListNewHeight
        soundsList.layoutParams = params

        // The comparison is strict, so an exact fit counts as capped and returns false.
        return soundsListNewHeight == ViewGroup.LayoutParams.WRAP_CONTENT
    }

    // shows a loaded ad instead of the action; returns true when the action may go on
    fun isActionAllowed(): Boolean {
        // Only when an ad is loaded and ads are enabled: ShowAdCallback is attached, the ad is
        // shown and false tells the caller to drop its action, so the user taps again afterwards.
        return when (model.interstitialAd != null && Settings.adEnabled) {
            true -> {
                model.interstitialAd?.fullScreenContentCallback = ShowAdCallback(this)
                model.interstitialAd?.show(this)
                false
            }
            false -> true
        }
    }

    /**
     * Refits the list whenever the adapter's size changes; the adapter comes from SoundPlayer
     * rather than this activity, so onDestroy removes this listener.
     */
    private val soundsAdapterListener = object : SoundsAdapterListener {
        override fun onSoundVolumeChanged(position: Int, volume: Float) {
            // do nothing
        }

        override fun onSoundSizeChanged(newSize: Int) {
            setupSoundListSize(newSize)
        }

        override fun onSoundRemoved(position: Int, newSize: Int) {
            // Only while the list still wraps content and is not empty: the panel shrank by one
            // row, so its Y is moved down by one row height to keep its bottom in place.
            if (setupSoundListSize(newSize) && newSize > 0) {
                animatePlayerVisibility(
                    findViewById(R.id.soundsRoot),
                    findViewById<LinearLayout>(R.id.soundsRoot).y + soundItemHeight
                )
            }
        }
    }

    /**
     * The theme is set before super.onCreate so it applies when the window and views are created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.ActivityTheme)

        super.onCreate(savedInstanceState)

        // Applies the saved night mode to this activity only, through its AppCompat delegate.
        this.delegate.localNightMode = Settings.nightMode
        // The layout flags let content draw under the status bar, which is why setupSoundListSize
        // subtracts the top inset.
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility + (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        setContentView(R.layout.activity_main)

        // The same shared adapter gets the size listener here and is attached to the RecyclerView
        // further down.
        val adapter = SoundPlayer.soundsPlayerAdapter
        adapter.listeners.add(soundsAdapterListener)

        // Setup notifications
        SoundPlayer.simpleNotification.observe(this, {
            it.getContentIfNotHandled()?.let { msgID ->
                Toasty.custom(this, msgID, R.drawable.ic_info_outline_white_24dp,
                    R.color.infoColor, Toast.LENGTH_SHORT, true, true).show()
            }
        })

        findViewById<Button>(R.id.debug_1).setOnClickListener{
        }

        findViewById<Button>(R.id.debug_2).setOnClickListener{
        }

        findViewById<Button>(R.id.debug_3).setOnClickListener{
        }

        findViewById<ViewPager2>(R.id.viewPager).apply {
            this.adapter = PagerAdapter(
                this@MainActivity
            )
        }
        // Swiping is disabled, so pages change only through the bottom navigation bar.
        findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false
        findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {

            // The first onPageSelected call skips the collapse step; later page changes collapse
            // an expanded player.
            private var initialCall = true

            override fun onPageSelected(position: Int) {
                when {
                    initialCall -> initialCall = false
                    else -> {
                        val playerUiState =
                            SoundPlayer.playerUiState.value!!
                        if (playerUiState.playerVisibility == PlayerVisibility.EXPANDED) {
                            SoundPlayer.playerUiState.value!!
                                .playerVisibility = PlayerVisibility.COLLAPSED
                            // Reassigning the value notifies the playerUiState observer, which
                            // animates the panel down.
                            SoundPlayer.playerUiState.value = SoundPlayer.playerUiState.value
                        }
                    }
                }

                // Setting selectedItemId runs the navigation listener, which calls setCurrentItem
                // for the page already shown; ViewPager2 ignores that when no scroll is under way.
                // A position outside 0..2 throws.
                findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = when (position) {
                    0 -> {
                        log.d("New screen is \"Mixes\"", true, "ui")
                        // The color is kept in the ViewModel so a recreated activity starts from
                        // the last page's background.
                        model.lastColor = Color.parseColor("#FF03324E")
                        R.id.nav_mixes
                    }
                    1 -> {
                        log.d("New screen is \"Sounds\"", true, "ui")
                        model.lastColor = Color.parseColor("#FF146E67")
                        R.id.nav_sounds
                    }
                    2 -> {
                        log.d("New screen is \"Settings\"", true, "ui")
                        model.lastColor = Color.parseColor("#FF1E2F64")
                        R.id.nav_settings
                    }
                    else -> throw Exception("wtf?")
                }

                // animate background color
                colorAnim?.removeAllUpdateListeners()
                // Listeners are removed before cancelling so the old animator posts no more colors
                // that would fight the new one.
                colorAnim?.cancel()
                // Starts from the color currently shown, so a page change during a running
                // animation continues from the mid-way color.
                colorAnim = ValueAnimator.ofObject(
                    ArgbEvaluatorCompat(),
                    currentBackgroundColor.value,
                    model.lastColor
                )
                colorAnim?.duration = 300
                // postValue is used from the animator callback; the observer then repaints the
                // root.
                colorAnim?.addUpdateListener { animator ->
                    currentBackgroundColor.postValue(animator.animatedValue as Int)
                }
                colorAnim?.start()
            }
        })

        findViewById<BottomNavigationView>(R.id.nav_view)
            .setOnNavigationItemSelectedListener(object :
                BottomNavigationView.OnNavigationItemSelectedListener {
                override fun onNavigationItemSelected(item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.nav_mixes -> {
                            findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(0, true)
                        }
                        R.id.nav_sounds -> {
                            findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(1, true)
                        }
                        R.id.nav_settings -> {
                            // The promo dialog appears on one settings visit per flag: the flag is
                            // cleared, adsLaunchCounter is reset and the badge removed, and the
                            // page switch still happens.
                            if (model.needAdsFreePromo) {
                                model.needAdsFreePromo = false
                                Settings.adsLaunchCounter = 0

                                // clear badge
                                findViewById<BottomNavigationView>(R.id.nav_view).removeBadge(R.id.nav_settings)

                                // show dialog
                                val premiumPromo = PremiumPromo()
                                premiumPromo.show(supportFragmentManager, PremiumPromo::class.simpleName)
                            }

                            findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(2, true)
                        }
                    }
                    return true
                }
            })

        // No item animator runs, so list changes are not animated; onSoundRemoved shifts the panel
        // instead.
        with(findViewById<RecyclerView>(R.id.sounds)) {
            itemAnimator = null
            this.adapter = adapter
        }

        touchHandler = TouchHandler(findViewById(R.id.soundsRoot))
        findViewById<LinearLayout>(R.id.soundsRoot).setOnTouchListener(touchHandler)

        // setup initial player sounds list visibility
        findViewById<ConstraintLayout>(R.id.root).viewTreeObserver
            .addOnGlobalLayoutListener(MainActivityGlobalLayoutListener(this))

        // Ignored until initialPlayerSetupDone; afterwards every state refreshes the player texts,
        // and only a changed visibility moves the panel and the pager margin.
        SoundPlayer.playerUiState.observe(this, { newState ->
            when (initialPlayerSetupDone) {
                false -> Unit
                true -> {
                    setupPlayerUi(newState)

                    if (lastPlayerVisibility != newState.playerVisibility) {
                        // visibility changed -> update player position
                        log.d("Player visibility to ${newState.playerVisibility}",
                            true, fnName = "ui")

                        when (newState.playerVisibility) {
                            // EXPANDED is placed at once, without animation, at root height minus
                            // panel height minus nav height; the pager keeps a bottom margin of
                            // the strip height so its content is not hidden.
                            PlayerVisibility.EXPANDED -> {
                                touchHandler.playerVisible = true
                                setBackgroundAlpha(1f)

                                // The list is refitted for the current item count before the panel
                                // is placed.
                                setupSoundListSize(SoundPlayer.soundsPlayerAdapter.itemCount)

                                val viewPager = findViewById<ViewPager2>(R.id.viewPager)
                                val params = viewPager.layoutParams as ConstraintLayout.LayoutParams
                                params.bottomMargin = playerMinimHeight
                                viewPager.layoutParams = params

                                findViewById<LinearLayout>(R.id.soundsRoot).y =
                                    findViewById<ConstraintLayout>(R.id.root).height.toFloat() -
                                            findViewById<LinearLayout>(R.id.soundsRoot).height
                                                .toFloat() - navHeight
                            }
                            // COLLAPSED animates the panel so only the minimized strip shows above
                            // the nav bar, and the pager's margin to the strip height.
                            PlayerVisibility.COLLAPSED -> {
                                touchHandler.playerVisible = false

                                setBackgroundAlpha(0f)
                                setupSoundListSize(SoundPlayer.soundsPlayerAdapter.itemCount)

                                animateBottomMargin(findViewById(R.id.viewPager), playerMinimHeight)
                                animatePlayerVisibility(
                                    findViewById(R.id.soundsRoot),
                                    findViewById<BottomNavigationView>(R.id.nav_view).y - playerMinimHeight
                                )
                            }
                            // HIDDEN first stops any running panel animation, then slides the
                            // panel's top to the nav bar's top and gives the pager its full height
                            // with a zero margin.
                            PlayerVisibility.HIDDEN -> {
                                touchHandler.playerVisible = false
                                findViewById<LinearLayout>(R.id.soundsRoot).clearAnimation()

                                setBackgroundAlpha(0f)
                                animateBottomMargin(findViewById(R.id.viewPager), 0)
                                animatePlayerVisibility(
                                    findViewById(R.id.soundsRoot),
                                    findViewById<BottomNavigationView>(R.id.nav_view).y
                                )
                            }
                        }

                        // Recorded only after the layout changes are started, so the next state is
                        // compared with what is shown.
                        lastPlayerVisibility = newState.playerVisibility
                    }
                }
            }
        })

        // Play/pause is not ad-gated, unlike timer, volume and save below.
        findViewById<CheckableView>(R.id.playPause).setOnClickListener { button ->
            MainActivityClickListener.PLAY_PAUSE.onClick(button)
        }

        findViewById<ImageView>(R.id.timer).setOnClickListener { button ->
            if (isActionAllowed()) {
                MainActivityActionListener(MainActivityActionListener.TIMER_ID, this).onClick(button)
            }
        }

        findViewById<ImageView>(R.id.volume).setOnClickListener { button ->
            if (isActionAllowed()) {
                MainActivityActionListener(MainActivityActionListener.VOLUME_ID, this).onClick(button)
            }
        }

        findViewById<Button>(R.id.saveMix).setOnClickListener { button ->
            if (isActionAllowed()) {
                MainActivityActionListener(MainActivityActionListener.SAVE_MIX_ID, this).onClick(button)
            }
        }

        findViewById<Button>(R.id.clearMix).setOnClickListener { button ->
            PopupMenu(button.context, button).apply {
                setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        MainActivityClickListener.CLEAR_MIX.onClick(button)
                        return true
                    }
                })
                menuInflater.inflate(R.menu.main_menu, menu)
            }.show()
        }

        currentBackgroundColor.observe(this, { newColor ->
            this.findViewById<ConstraintLayout>(R.id.root).setBackgroundColor(newColor)
        })

        // rate us dialog
        var rateDialogMode = RateDialogMode.NO_DIALOG

        // No dialog when the user opted out. From ten launches, a first prompt uses the regular
        // dialog while lastRateAt is 0; later, five launches since lastRateAt bring the checkbox
        // variant. With launchCounter 12: lastRateAt 6 gives the checkbox, lastRateAt 9 gives
        // none.
        if (!Settings.dontRateApp) {
            Settings.let {
                if (it.launchCounter >= 10 && it.lastRateAt == 0) {
                    rateDialogMode = RateDialogMode.REGULAR_MODE
                } else if (it.launchCounter >= 10 && it.launchCounter - it.lastRateAt >= 5) {
                    rateDialogMode = RateDialogMode.CHECKBOX_MODE
                }
            }
        }

        when(rateDialogMode) {
            RateDialogMode.REGULAR_MODE -> {
                RateUsDialog().show(supportFragmentManager, null)
            }
            RateDialogMode.CHECKBOX_MODE -> {
                RateUsDialog().apply {
                    val bundle = Bundle()
                    // The checkbox mode reaches RateUsDialog as the show_checkbox fragment
                    // argument.
                    bundle.putBoolean("show_checkbox", true)
                    arguments = bundle
                }.show(supportFragmentManager, null)
            }
            else -> {

            }
        }

        // set initial background
        currentBackgroundColor.value = model.lastColor

        // Ad loading runs only when no ad has been shown in this process yet, the launch count has
        // reached the remote config value adv_launch_counter, and ads are enabled.
        if (!(Application.adShown
                    || Settings.launchCounter < Firebase.remoteConfig["adv_launch_counter"].asLong()
                    || !Settings.adEnabled)
        ) {
            // The settings badge shows while needAdsFreePromo is set; visiting settings clears it.
            if (model.needAdsFreePromo) {
                // add notification badge to settings nav button
                val badge = findViewById<BottomNavigationView>(R.id.nav_view).getOrCreateBadge(R.id.nav_settings)
                badge.setVisible(true)
            }

            // adRequestSent stops a second load while one is pending, for example after the
            // activity is recreated; the load callbacks clear it.
            if (model.adRequestSent) {
                log.w("AdRequest already sent. Waiting for response...", true, fnName = "[ AD ]")
            } else {
                // The analytics event is sent only while Settings.adEventSent is false and sets it
                // to true afterwards.
                if (!Settings.adEventSent) {
                    // Milliseconds since the first launch; when not positive, the event is sent
                    // without a time value.
                    val t = System.currentTimeMillis() - Settings.firstLaunchTime

                    val bundle = Bundle()

                    if (t > 0) {
                        // For 2 h 5 min 1 s this yields " 0 days 2 hours 5 minutes 1 seconds",
                        // each element led by a space.
                        val timeStr = DurationFormatUtils
                            .formatDuration(t, " d' days 'H' hours 'm' minutes 's' seconds'")

                        // Deletes the first " 0 <suffix>"; comparing lengths returns the original
                        // when nothing was removed.
                        fun removeZero(timeStr: String, suffix: String): String {
                            val one =
                                StringUtils.replaceOnce(
                                    timeStr,
                                    " 0 $suffix",
                                    ""
                                )
                            return when (one.length == timeStr.length) {
                                true -> timeStr
                                false -> one
                            }
                        }

                        // Turns " 1 hours" into " 1 hour" by dropping the suffix's last letter;
                        // the leading space keeps " 11 hours" from matching.
                        fun removeOne(timeStr: String, suffix: String): String {
                            val one =
                                StringUtils.replaceOnce(
                                    timeStr,
                                    " 1 $suffix",
                                    " 1 ${suffix.substring(0, suffix.length - 1)}"
                                )
                            return when (one.length == timeStr.length) {
                                true -> timeStr
                                false -> one
                            }
                        }

                        // zero elements are dropped only while they lead
                        var result = removeZero(timeStr, "days")
                        // Hours are tested only after days were dropped, and minutes only after
                        // hours, so " 0 days 0 hours 3 minutes 0 seconds" becomes " 3 minutes 0
                        // seconds" while a zero inside, as in "2 hours 0 minutes", stays.
                        if (result.length != timeStr.length) {
                            val withoutHours = removeZero(result, "hours")
                            if (withoutHours.length != result.length) {
                                result = removeZero(withoutHours, "minutes")
                            }
                        }

                        result = when {
                            result.isEmpty() -> { result }
                            else -> " " + result.substring(1)
                        }

                        // Each unit is made singular for a count of one, so " 2 hours 5 minutes 1
                        // seconds" ends as " 2 hours 5 minutes 1 second".
                        result = removeOne(result, "days")
                        result = removeOne(result, "hours")
                        result = removeOne(result, "minutes")
                        result = removeOne(result, "seconds")
                        // Trimming drops the leading space, giving "2 hours 5 minutes 1 second"
                        // under the time key.
                        result = result.trim()

                        bundle.putCharSequence("time", result)
                    }

                    Application.logEvent("ad_started", bundle)
                    Settings.adEventSent = true
                }

                log.d("Loading ad ... ", true, fnName = "[ AD ]")
                // Set before the load starts so re-entering onCreate meanwhile does not request
                // again.
                model.adRequestSent = true
                val adRequest = AdRequest.Builder().build()
                // Loads with the application context and a callback owned by the ViewModel, so the
                // result is stored in the model even if this activity is recreated.
                InterstitialAd.load(
                    Application.instance, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                    model.LoadAdCallback()
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaching the adapter releases the destroyed RecyclerView from the adapter SoundPlayer
        // keeps.
        findViewById<RecyclerView>(R.id.sounds).adapter = null

        colorAnim?.removeAllUpdateListeners()
        colorAnim?.cancel()

        volumePopup?.window?.dismiss()

        SoundPlayer.soundsPlayerAdapter.listeners.remove(soundsAdapterListener)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Reported visible on resume and hidden only on stop, so the paused-but-visible time still
        // counts as visible.
        Application.setActivityVisible(true)
    }

    override fun onStop() {
        super.onStop()
        Application.setActivityVisible(false)
    }

    /**
     * Only an OK result is handled: each purchase in the PURCHASED state is acknowledged, and a
     * successful acknowledgement shows a thank-you toast and turns ads off. Pending purchases are
     * skipped, and other result codes are only logged above.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        log.i("onPurchasesUpdated(${hashCode().toString(16)}) ${result.dump()}", true, fnName = "[ billing ]")
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            purchases?.let {
                purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.forEach {
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(it.purchaseToken)
                            .build()
                    // The safe call skips acknowledgement when no billing client exists.
                    billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { acknowledgeResult ->
                        if (acknowledgeResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            log.i("Payment successful. Disabling ad...")
                            Toasty.success(this,
                                getString(R.string.thank_for_purchase),
                                Toast.LENGTH_LONG,
                                true).show()

                            Settings.adEnabled = false
                        } else {
                            log.e("acknowledgePurchase() failed! ${acknowledgeResult.dump()}",
                                true, fnName = "[ billing ]")
                        }
                    }
                }
            }
                ?: log.e("purchaseList is null!", true, fnName = "[ billing ]")
        }
    }

    /**
     * Timeouts and an unavailable service ask the user to check the connection, missing billing
     * gets its own message, and any other code shows a generic error with the result dump.
     */
    fun showBillingErrorMessage(result: BillingResult) {
        val failureMsg = when (result.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                getString(R.string.check_connection)
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                getString(R.string.billing_unavailable_error)
            }
            else -> {
                "${getString(R.string.unknown_error)} (${result.dump()})"
            }
        }
        Toasty.error(this, failureMsg, Toast.LENGTH_SHORT, true).show()
    }

    /**
     * Whatever the history query returns, it is only logged; the listener then queries details for
     * the ads_disable in-app SKU and launches the purchase flow with the first detail returned.
     */
    private class PurchaseAdsFreeListener(
        private val activity: MainActivity
    ) : PurchaseHistoryResponseListener {
        override fun onPurchaseHistoryResponse(billingResult: BillingResult, purchaseHistoryRecordList: MutableList<PurchaseHistoryRecord>?) {
            log.d(
                "PurchaseAdsFreeListener.onPurchaseHistoryResponse(): result is ${billingResult.dump()}",
                true,
                fnName = "[ billing ]"
            )
            val skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(listOf("ads_disable"))
                .setType(BillingClient.SkuType.INAPP)
                .build()

            activity.billingClient?.querySkuDetailsAsync(skuDetailsParams
            ) { billingResult, skuDetailsList ->
                log.d(
                    "SkuDetailsResponseListener.onSkuDetailsResponse(): result is ${billingResult.dump()}",
                    true,
                    fnName = "[ billing ]")
                // Any non-OK result of the SKU query is shown to the user as a billing error.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val flowPurchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList!![0])
                        .build()
                    val responseCode = activity.billingClient
                        ?.launchBillingFlow(activity, flowPurchaseParams)?.responseCode

                    // On OK nothing more happens here; the outcome of the purchase arrives in
                    // onPurchasesUpdated.
                    when (responseCode) {
                        BillingClient.BillingResponseCode.OK -> {

                        }
                        else -> {
                            log.e("Purchase process failed: ${billingResult.dump()}",
                                true, fnName = "[ billing ]")
                            activity.showBillingErrorMessage(billingResult)
                        }
                    }
                } else {
                    activity.showBillingErrorMessage(billingResult)
                }
            }
        }
    }

    /**
     * Starts the ads-free purchase from scratch: the previous client is ended and a new one is
     * built with pending purchases enabled and this activity as its listener, then connected.
     */
    fun startPurchaseAdFree() {
        billingClient?.endConnection()

        billingClient = BillingClient
            .newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        // After a successful setup the chain continues in PurchaseAdsFreeListener via the purchase
        // history query; a failed setup shows the billing error.
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    log.d("Client setup finished", true, fnName = "[ billing ]")
                    billingClient?.queryPurchaseHistoryAsync(
                        BillingClient.SkuType.INAPP,
                        PurchaseAdsFreeListener(this@MainActivity)
                    )
                } else {
                    log.e("Client setup failed. ${billingResult.dump()}",
                        true, fnName = "[ billing ]")
                    showBillingErrorMessage(billingResult)
                }
            }
            // Disconnects are only logged; the next startPurchaseAdFree call builds and connects a
            // fresh client.
            override fun onBillingServiceDisconnected() {
                log.d("Client disconnected", true, fnName = "[ billing ]")
            }
        })
    }
}
