// Stand-in for the host mediation SDK's ad types (com.almevia.msp.api), which no registry serves:
// only what the InMobi adapter and its own classes use.
package com.almevia.msp.api

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.almevia.msp.adapter.AdNetworkAdapter

// One format more than the adapter serves.
enum class AdFormat { BANNER, NATIVE, INTERSTITIAL, REWARDED }

class AdSize(val width: Int, val height: Int)

class AdRequest(val adFormat: AdFormat, val adSize: AdSize? = null)

interface AdListener {
    fun onAdImpression(adRequest: AdRequest)
    fun onAdClicked(adRequest: AdRequest)
    fun onAdDismissed(adRequest: AdRequest)
}

class BannerAdView(val view: View, val adapter: AdNetworkAdapter)

open class NativeAd(val adapter: AdNetworkAdapter) {
    var title: String? = null
    var body: String? = null
    var callToAction: String? = null
    var mediaView: View? = null
    val adInfo = mutableMapOf<String, Any>()
}

class NativeAdView(context: Context) : FrameLayout(context) {
    var adTitleView: View? = null
    var adBodyView: View? = null
    var advertiserView: View? = null
    var adCallToActionView: View? = null
    var adMediaView: View? = null
}

abstract class InterstitialAd(val adapter: AdNetworkAdapter) {
    abstract fun show(activity: Activity)
}
