/*
 * Wraps a loaded InMobiInterstitial so that the framework's show call displays it through InMobi.
 */
package com.almevia.inmobiadapter

import android.app.Activity

import com.inmobi.ads.InMobiInterstitial
import com.almevia.msp.api.InterstitialAd

class InMobiInterstitialAd (adapter: InMobiAdapter, private val interstitialAd: InMobiInterstitial) : InterstitialAd (adapter) {
    override fun show(activity: Activity) {
        interstitialAd.show()
    }
}
