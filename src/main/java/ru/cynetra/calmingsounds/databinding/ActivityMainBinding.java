/*
 * Holds final references to twenty-one widgets of one screen, such as an ad banner, bottom
 * navigation, a sound list, a pager, mix buttons and player controls. The constructor sets all of
 * them once, and callers read them straight from the public fields; nothing here checks the
 * arguments, so a null passed in stays null in its field.
 */
package ru.cynetra.calmingsounds.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.yandex.mobile.ads.banner.BannerAdView;

import ru.cynetra.calmingsounds.ui.views.CheckableView;

public final class ActivityMainBinding {
    public final BannerAdView adContainerView;
    public final FrameLayout adViewFrame;
    public final Button clearMix;
    public final Button debug1;
    public final Button debug2;
    public final Button debug3;
    public final ImageView mixEdited;
    public final TextView mixTitle;
    public final BottomNavigationView navView;
    /**
     * playPause is typed as the app's own CheckableView rather than a plain Button.
     */
    public final CheckableView playPause;
    public final View playerBackground;
    public final TextView playingTime;
    public final ConstraintLayout root;
    public final Button saveMix;
    public final RecyclerView sounds;
    public final LinearLayout soundsRoot;
    public final ImageView timer;
    public final FrameLayout titleBlock;
    public final View view;
    public final ViewPager2 viewPager;
    public final ImageView volume;

    /**
     * Parameters follow the same alphabetical order as the fields. Several share a type, such as
     * the Buttons clearMix, debug1 to debug3 and saveMix, or the ImageViews mixEdited, timer and
     * volume, so swapping two of them still compiles and call sites must keep this exact order.
     */
    public ActivityMainBinding(BannerAdView adContainerView, FrameLayout adViewFrame, Button clearMix, Button debug1, Button debug2, Button debug3, ImageView mixEdited, TextView mixTitle, BottomNavigationView navView, CheckableView playPause, View playerBackground, TextView playingTime, ConstraintLayout root, Button saveMix, RecyclerView sounds, LinearLayout soundsRoot, ImageView timer, FrameLayout titleBlock, View view, ViewPager2 viewPager, ImageView volume) {
        // root is assigned first, but the order has no effect because each field is written once
        // from its own parameter.
        this.root = root;
        this.adContainerView = adContainerView;
        this.adViewFrame = adViewFrame;
        this.clearMix = clearMix;
        this.debug1 = debug1;
        this.debug2 = debug2;
        this.debug3 = debug3;
        this.mixEdited = mixEdited;
        this.mixTitle = mixTitle;
        this.navView = navView;
        this.playPause = playPause;
        this.playerBackground = playerBackground;
        this.playingTime = playingTime;
        this.saveMix = saveMix;
        this.sounds = sounds;
        this.soundsRoot = soundsRoot;
        this.timer = timer;
        this.titleBlock = titleBlock;
        this.view = view;
        this.viewPager = viewPager;
        this.volume = volume;
    }
}
