// Stand-in for the InMobi SDK's ad listeners (see com.inmobi.sdk.InMobiSdk).
package com.inmobi.ads.listeners

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.InMobiNative

/**
 * These listeners declare only some of the callbacks that the InMobi SDK's ad event listeners
 * have.
 */
abstract class AdEventListener<T> {
    open fun onAdLoadSucceeded(ad: T, adMetaInfo: AdMetaInfo) {}
    open fun onAdLoadFailed(ad: T, status: InMobiAdRequestStatus) {}
}

abstract class BannerAdEventListener : AdEventListener<InMobiBanner>() {
    open fun onAdImpression(ad: InMobiBanner) {}
    open fun onAdClicked(ad: InMobiBanner, params: MutableMap<Any, Any>?) {}
}

abstract class NativeAdEventListener : AdEventListener<InMobiNative>() {
    open fun onAdImpression(ad: InMobiNative) {}
    open fun onAdClicked(ad: InMobiNative) {}
}

abstract class InterstitialAdEventListener : AdEventListener<InMobiInterstitial>() {
    open fun onAdDisplayed(ad: InMobiInterstitial, adMetaInfo: AdMetaInfo) {}
    open fun onAdClicked(ad: InMobiInterstitial, params: MutableMap<Any, Any>?) {}
    open fun onAdDismissed(ad: InMobiInterstitial) {}
}
