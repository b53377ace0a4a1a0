/*
 * Runs the InMobi adapter as a host app would, inside a Robolectric activity. It initialises the
 * adapter, then loads, shows and clicks a banner, a native and an interstitial ad in turn, and
 * finally destroys the ads and clicks the banner again. HostListeners acts as the adapter's init,
 * auction and ad listener all at once, so every callback lands in one printed event list. The init
 * and load helpers read that shared state as soon as the adapter call returns. Account and
 * placement ids come from system properties, with sample defaults.
 */
package com.almevia.inmobiadapter

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdapterInitListener
import com.almevia.msp.adapter.AdapterInitStatus
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.AdSize
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.NativeAdView
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.auction.BidderInfo
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The host's part, run under Robolectric: `mvn -q test -Dtest=InMobiAdapterExample` with
 * -Daccount= -Dbanner= -Dnative= -Dinterstitial= and -Dinmobi.ads=FILE (defaults: the sample ad file).
 */
@RunWith(RobolectricTestRunner::class)
class InMobiAdapterExample {
    @Test
    fun run() {
        // setup() takes the activity through create, start and resume, so views placed in its
        // content get attached to a window, which is when the stub's ad views report impressions.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        activity.setContentView(page)
        val host = HostListeners()
        val adapter = InMobiAdapter()
        // The init answer is not checked here. After a failed init, the loads below report errors
        // and return null.
        adapter.init(host, activity, property("account", "sample-account"))

        val banner = adapter.load(host, activity, AdFormat.BANNER, property("banner", "1000000001"), AdSize(320, 50))
        // If the ad is null or of another type, the cast throws inside step, which prints "banner:
        // not done" and goes on to the next format.
        step("banner") {
            val view = (banner as BannerAdView).view
            page.addView(view)
            view.performClick()
        }

        val native = adapter.load(host, activity, AdFormat.NATIVE, property("native", "1000000002"))
        step("native") {
            native as InMobiNativeAd
            println("native: title=${native.title} body=${native.body} cta=${native.callToAction} isVideo=${native.adInfo["isVideo"]}")
            val title = TextView(activity).apply { text = native.title }
            val view = NativeAdView(activity).apply {
                adTitleView = title
                adBodyView = TextView(activity).apply { text = native.body }
                adCallToActionView = Button(activity).apply { text = native.callToAction }
                adMediaView = native.mediaView
                listOf(adMediaView, adTitleView, adBodyView, adCallToActionView).forEach { addView(it) }
            }
            page.addView(view)
            // Binding comes after the views are in place. The test shows that a click on a bound
            // view is then reported as a NATIVE click.
            adapter.prepareViewForInteraction(native, view)
            title.performClick()
        }

        val interstitial = adapter.load(host, activity, AdFormat.INTERSTITIAL, property("interstitial", "1000000003"))
        step("interstitial") { showClickAndDismiss(interstitial as InMobiInterstitialAd, activity) }

        // The test shows that after destroyAd neither the banner nor the native ad reports clicks,
        // so this click should add no event.
        adapter.destroyAd()
        step("banner click after destroyAd") { (banner as BannerAdView).view.performClick() }
    }

    /**
     * -Dname= with nothing after it gives an empty string rather than null, so the default is not
     * used. The test shows that an empty account makes init fail.
     */
    private fun property(name: String, default: String) = System.getProperty(name) ?: default

    /**
     * Only Exception is caught, so a failed cast or a missing dialog ends just that step. Errors
     * still end the test.
     */
    private fun step(name: String, block: () -> Unit) =
        try {
            block()
        } catch (e: Exception) {
            println("$name: not done ($e)")
        }
}

/** The host's listeners: each call they receive is printed and kept in [events]. */
class HostListeners : AdapterInitListener, AuctionBidListener, AdListener {
    val events = mutableListOf<String>()
    /**
     * The semaphore starts with no permits. Each onComplete adds one and each init takes one, so
     * an init waits for its own answer as long as every initialize ends in exactly one onComplete.
     */
    val initDone = Semaphore(0)
    /**
     * Set only by onBidLoaded and cleared by load before each request, so null means no ad
     * arrived.
     */
    var ad: Any? = null

    private fun record(event: String) {
        println("host: $event")
        events += event
    }

    override fun onComplete(adNetwork: AdNetwork, status: AdapterInitStatus, message: String) {
        record("init $adNetwork $status: $message")
        initDone.release()
    }

    override fun onBidLoaded(ad: Any, placementId: String, bidderPlacementId: String, price: Double) {
        this.ad = ad
        record("loaded ${ad.javaClass.simpleName} for $placementId, bid $price")
    }

    override fun onBidError(placementId: String, message: String) = record("error for $placementId: $message")

    override fun onAdImpression(adRequest: AdRequest) = record("impression ${adRequest.adFormat}")

    override fun onAdClicked(adRequest: AdRequest) = record("click ${adRequest.adFormat}")

    override fun onAdDismissed(adRequest: AdRequest) = record("dismissed ${adRequest.adFormat}")
}

/** Initialises the adapter as the host does and waits for its answer, which it returns. */
fun InMobiAdapter.init(host: HostListeners, context: Context, accountId: Any?): String {
    // accountId is typed Any? so the tests can also pass a non-string such as 42.
    initialize(InitializationParameters(mapOf("inmobi_account_id" to accountId), isInTestMode = true), host, context)
    host.initDone.tryAcquire(10, TimeUnit.SECONDS)
    // Waits at most 10 seconds and does not look at tryAcquire's result. It returns the newest
    // event, which is the init answer when onComplete has run.
    return host.events.last()
}

/** Loads an ad as the host's auction does; returns the loaded ad, or null. */
fun InMobiAdapter.load(host: HostListeners, context: Context, format: AdFormat, placementId: String, size: AdSize? = null): Any? {
    host.ad = null
    loadAdCreative(null, host, context, AdRequest(format, size), host, placementId, BidderInfo())
    // This relies on the listener having been called before loadAdCreative returns, which holds
    // with the stub SDK because serve calls the listener directly.
    return host.ad
}

/** Shows the interstitial, clicks its view and dismisses it. */
fun showClickAndDismiss(interstitial: InMobiInterstitialAd, activity: Activity) {
    interstitial.show(activity)
    // Dialog delivers its show and dismiss listeners through posted messages, so the main looper
    // must be idled before onAdDisplayed and onAdDismissed reach the adapter.
    shadowOf(Looper.getMainLooper()).idle()
    val dialog = ShadowDialog.getLatestDialog()
    // The content frame's first child is the view the stub interstitial set on its Dialog. That
    // view's click listener reports the click.
    dialog.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
    dialog.dismiss()
    shadowOf(Looper.getMainLooper()).idle()
}
