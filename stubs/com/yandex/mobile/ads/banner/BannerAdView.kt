// Stand-in for the Yandex Mobile Ads banner (not served here): a plain, empty View.
package com.yandex.mobile.ads.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View

class BannerAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
