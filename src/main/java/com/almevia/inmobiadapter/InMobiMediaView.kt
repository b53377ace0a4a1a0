/*
 * Holds at most one child: each setNativeAd clears the frame and adds the ad's primary view,
 * requested at the full screen width from the display metrics.
 */
package com.almevia.inmobiadapter

import android.content.Context
import android.widget.FrameLayout

import com.inmobi.ads.InMobiNative

/**
 * Shows the primary view (image or video) of the InMobi native ad it is given.
 */
class InMobiMediaView(context: Context) : FrameLayout(context) {
    fun setNativeAd(nativeAd: InMobiNative) {
        removeAllViews()
        addView(nativeAd.getPrimaryViewOfWidth(context, null, this, resources.displayMetrics.widthPixels))
    }
}
