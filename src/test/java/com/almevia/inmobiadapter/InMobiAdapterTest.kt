/*
 * Checks the InMobi adapter against the stub SDK under Robolectric, using the example's init and
 * load helpers and HostListeners. Each test gets a fresh activity, host and adapter, and compares
 * the events the host recorded, with drop(1) leaving out the init event. The expected bids and
 * native texts come from the entries of the ad file that the stub reads. The error strings fix the
 * adapter's message for each kind of failure.
 */
package com.almevia.inmobiadapter

import android.app.Activity
import android.widget.TextView
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdSize
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.NativeAdView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Placement ids are numeric strings because the stub SDK looks ads up by a Long placement id.
 */
private const val BANNER = "1000000001"
private const val NATIVE = "1000000002"
private const val INTERSTITIAL = "1000000003"

@RunWith(RobolectricTestRunner::class)
class InMobiAdapterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val host = HostListeners()
    private val adapter = InMobiAdapter()

    private fun initialized() = assertEquals("init InMobi SUCCESS: Adapter initialized", adapter.init(host, activity, "sample-account"))

    @Test
    fun initReportsFailureForMissingOrUnknownAccount() {
        // An empty or non-string account fails with the generic status message. An unknown string
        // reaches the SDK, whose Error text is passed on.
        assertEquals("init InMobi FAILURE: Adapter initialization failed", adapter.init(host, activity, ""))
        assertEquals("init InMobi FAILURE: Adapter initialization failed", adapter.init(host, activity, 42))
        assertEquals("init InMobi FAILURE: java.lang.Error: Unknown account id: other", adapter.init(host, activity, "other"))
        // Init still succeeds after failed attempts, because the stub's init starts each time by
        // clearing its placements.
        initialized()
    }

    @Test
    fun bannerBidReachesAuctionAndItsImpressionAndClickTheAdListener() {
        initialized()
        val banner = (adapter.load(host, activity, AdFormat.BANNER, BANNER, AdSize(320, 50)) as BannerAdView).view
        assertEquals(320 to 50, banner.layoutParams.width to banner.layoutParams.height)
        activity.setContentView(banner)
        banner.performClick()
        // setContentView attached the banner, giving the impression before the click.
        assertEquals(listOf("loaded BannerAdView for $BANNER, bid 1.5", "impression BANNER", "click BANNER"), host.events.drop(1))

        val unsized = adapter.load(host, activity, AdFormat.BANNER, BANNER, AdSize(320, 0)) as BannerAdView
        // With a height of 0, the banner gets no layout params at all.
        assertNull(unsized.view.layoutParams)
    }

    @Test
    fun nativeAdCarriesTheFieldsAndABoundViewReportsTheClick() {
        initialized()
        val ad = adapter.load(host, activity, AdFormat.NATIVE, NATIVE) as InMobiNativeAd
        assertEquals(
            listOf("Sample native ad", "A native ad from the stand-in", "Install", true),
            listOf(ad.title, ad.body, ad.callToAction, ad.adInfo["isVideo"])
        )
        val body = TextView(activity)
        val view = NativeAdView(activity).apply {
            adBodyView = body
            // Only the body is bound. The media view is added so that attaching the ad view
            // reports the impression.
            addView(ad.mediaView)
        }
        activity.setContentView(view)
        adapter.prepareViewForInteraction(ad, view)
        body.performClick()
        assertEquals(listOf("loaded InMobiNativeAd for $NATIVE, bid 2.25", "impression NATIVE", "click NATIVE"), host.events.drop(1))
    }

    @Test
    fun nativeAdWithoutFieldsGetsEmptyTextsAndNoVideo() {
        val ads = File.createTempFile("ads", ".json")
        ads.writeText("""{"accounts": ["plain"], "placements": {"7": {"bid": 1}}}""")
        // The stub reads the ad file only in init, so the property is needed only around init.
        // Clearing it in finally keeps the other tests on the default file.
        System.setProperty("inmobi.ads", ads.path)
        try {
            adapter.init(host, activity, "plain")
        } finally {
            System.clearProperty("inmobi.ads")
            ads.delete()
        }
        val ad = adapter.load(host, activity, AdFormat.NATIVE, "7") as InMobiNativeAd
        // The entry has no texts and no video flag. The stub gives null for these, and the adapter
        // turns that into empty strings and false.
        assertEquals(listOf("", "", "", false), listOf(ad.title, ad.body, ad.callToAction, ad.adInfo["isVideo"]))
    }

    @Test
    fun interstitialShowReportsImpressionClickAndDismissal() {
        initialized()
        showClickAndDismiss(adapter.load(host, activity, AdFormat.INTERSTITIAL, INTERSTITIAL) as InMobiInterstitialAd, activity)
        // The impression comes from the dialog being shown, before the click and the dismissal.
        assertEquals(
            listOf(
                "loaded InMobiInterstitialAd for $INTERSTITIAL, bid 3.0",
                "impression INTERSTITIAL",
                "click INTERSTITIAL",
                "dismissed INTERSTITIAL"
            ),
            host.events.drop(1)
        )
    }

    @Test
    fun failedLoadsReachTheAuctionAsErrors() {
        adapter.init(host, activity, "other")
        // The init above failed, so this load is refused before any InMobi request. Its message
        // has no "[Adapter: InMobi]" prefix, unlike the no-fill errors.
        adapter.load(host, activity, AdFormat.BANNER, BANNER)
        initialized()
        adapter.load(host, activity, AdFormat.NATIVE, "999")
        // "abc" is not a number. The expected message names placement 0, which the ad file has no
        // entry for.
        adapter.load(host, activity, AdFormat.INTERSTITIAL, "abc")
        adapter.load(host, activity, AdFormat.REWARDED, BANNER)
        // Only error events are compared, since init and success events come in between.
        assertEquals(
            listOf(
                "error for $BANNER: Failed to load Inmobi Banner Ad: Sdk not initialized!",
                "error for 999: [Adapter: InMobi] Failed to load Inmobi native Ad: NO_FILL No ad for placement 999",
                "error for abc: [Adapter: InMobi] Failed to load Inmobi Interstitial Ad: NO_FILL No ad for placement 0",
                "error for $BANNER: Failed to load Inmobi Ad: Unsupported Ad Format: REWARDED"
            ),
            host.events.filter { it.startsWith("error") }
        )
    }

    @Test
    fun destroyedBannerAndNativeAdReportNoClick() {
        initialized()
        val banner = (adapter.load(host, activity, AdFormat.BANNER, BANNER) as BannerAdView).view
        val native = adapter.load(host, activity, AdFormat.NATIVE, NATIVE) as InMobiNativeAd
        val title = TextView(activity)
        adapter.prepareViewForInteraction(native, NativeAdView(activity).apply { adTitleView = title })
        adapter.destroyAd()
        banner.performClick()
        title.performClick()
        // The newest event is still the native load, so neither destroyed ad reported a click, and
        // the title bound without being attached reported no impression.
        assertEquals("loaded InMobiNativeAd for $NATIVE, bid 2.25", host.events.last())
    }
}
