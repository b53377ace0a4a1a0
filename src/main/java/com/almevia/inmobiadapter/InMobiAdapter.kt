/*
 * Connects the InMobi SDK to the mediation adapter framework. initialize checks for an account id,
 * then on an IO coroutine builds a consent JSON object, sets age restriction, starts the SDK and
 * reports the outcome to the init listener. loadAdCreative sends each request by ad format to one
 * of three loaders. Each loader stops if the SDK is not initialized, turns the placement id into a
 * long, and creates an InMobi ad object whose listener forwards load results to the auction
 * listener and impressions, clicks and dismissals to the ad listener. The latest banner, native
 * and interstitial objects stay in fields, so destroyAd can release them and
 * prepareViewForInteraction can wire clicks to the native ad.
 */
package com.almevia.inmobiadapter

import android.content.Context

import androidx.annotation.Keep

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.InMobiNative
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.ads.listeners.NativeAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdNetworkAdapter
import com.almevia.msp.adapter.AdapterInitListener
import com.almevia.msp.adapter.AdapterInitStatus
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.NativeAd
import com.almevia.msp.api.NativeAdView
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.auction.BidderInfo
import com.almevia.msp.util.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.internal.toLongOrDefault

import org.json.JSONException
import org.json.JSONObject
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

@Keep
class InMobiAdapter : AdNetworkAdapter() {
    /**
     * Holds the banner from the latest loadBannerAd call; each banner load replaces it, and
     * destroyAd destroys and clears it.
     */
    private var bannerAd: InMobiBanner? = null
    /**
     * Holds the native ad from the latest loadNativeAd call, and prepareViewForInteraction reads
     * it; that call's own NativeAd argument is not used.
     */
    private var nativeAd: InMobiNative? = null
    /**
     * Holds the interstitial from the latest load; destroyAd only drops this reference and calls
     * no destroy method on it.
     */
    private var interstitialAd: InMobiInterstitial? = null
    /**
     * Starts every log line from this adapter, and also the error text that the listener failure
     * paths pass to handleAdLoadError.
     */
    internal val tagPrefix = "[Adapter: InMobi]"

    override val adNetworkName: String = "inmobi"

    /**
     * After this, all three fields are null, so a later prepareViewForInteraction returns early
     * without wiring any clicks.
     */
    override fun destroyAd() {
        bannerAd?.destroy()
        bannerAd = null

        nativeAd?.destroy()
        nativeAd = null

        interstitialAd = null
    }

    /**
     * Reports FAILURE synchronously when the account id is missing. Otherwise it returns at once,
     * and the result comes later from the SDK callback, possibly on another thread.
     */
    override fun initialize(
        initParams: InitializationParameters,
        adapterInitListener: AdapterInitListener,
        context: Context
    ) {
        super.initialize(initParams, adapterInitListener, context)
        // The safe cast gives null when the key is absent or the value is not a String; both cases
        // take the failure path below.
        val accountId = initParams.parameters["inmobi_account_id"] as? String
        if (accountId.isNullOrEmpty()) {
            Logger.info("$tagPrefix InMobiAdapter initialize failed: Account Id not found")
            adapterInitListener.onComplete(
                AdNetwork.InMobi,
                AdapterInitStatus.FAILURE,
                AdapterInitStatus.FAILURE.message
            )
            return
        }

        // SDK setup runs on the IO dispatcher in a scope that is not stored, so nothing here can
        // cancel it.
        CoroutineScope(Dispatchers.IO).launch {

            if (initParams.isInTestMode) {
                InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG)
            }

            // Keys are added one at a time; if a put throws, the object keeps the keys added so
            // far and is still passed to init.
            val consentObject = JSONObject()
            try {
                consentObject.apply {
                    put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, initParams.hasUserConsent())
                    // This key is set to the fixed string "0" whatever hasUserConsent returns.
                    put("gdpr", "0")
                    put(
                        InMobiSdk.IM_GDPR_CONSENT_IAB,
                        initParams.consentString
                    )
                }
            } catch (e: JSONException) {
                Logger.warning("$tagPrefix create InMobi consent json object failed: $e")
            }
            // Applied in the same coroutine before InMobiSdk.init is called.
            InMobiSdk.setIsAgeRestricted(initParams.isAgeRestrictedUser)
            InMobiSdk.init(context, accountId, consentObject, object : SdkInitializationListener {
                // A non-null error means failure and its toString becomes the message; null means
                // success.
                override fun onInitializationComplete(error: Error?) {
                    if (error != null) {
                        Logger.info("$tagPrefix InMobi init failed: $error")
                        adapterInitListener.onComplete(
                            AdNetwork.InMobi,
                            AdapterInitStatus.FAILURE,
                            error.toString(),
                        )
                    } else {
                        adapterInitListener.onComplete(
                            AdNetwork.InMobi,
                            AdapterInitStatus.SUCCESS,
                            AdapterInitStatus.SUCCESS.message
                        )
                    }
                }
            })
        }

    }

    /**
     * The base class sees every request first. Then the ad format picks a loader, and any format
     * other than banner, native or interstitial is reported straight to the auction listener as a
     * load error.
     */
    override fun loadAdCreative(
        bidResponse: BidResponse?,
        auctionBidListener: AuctionBidListener,
        context: Context,
        adRequest: AdRequest,
        adListener: AdListener,
        bidderPlacementId: String,
        bidderInfo: BidderInfo
    ) {
        super.loadAdCreative(
            bidResponse,
            auctionBidListener,
            context,
            adRequest,
            adListener,
            bidderPlacementId,
            bidderInfo
        )

        when (adRequest.adFormat) {
            AdFormat.BANNER -> {
                loadBannerAd(
                    context,
                    bidderPlacementId,
                    auctionBidListener,
                    adRequest,
                    adListener
                )
            }
            AdFormat.NATIVE -> {
                loadNativeAd(
                    context,
                    bidderPlacementId,
                    auctionBidListener,
                    adRequest,
                    adListener
                )
            }
            AdFormat.INTERSTITIAL -> {
                loadInterstitialAd(
                    context,
                    bidderPlacementId,
                    auctionBidListener,
                    adRequest,
                    adListener
                )
            }
            else -> {
                handleAdLoadError(
                    auctionBidListener,
                    bidderPlacementId,
                    "Failed to load Inmobi Ad: Unsupported Ad Format: ${adRequest.adFormat}"
                )
            }
        }
    }

    /**
     * Loads one banner. On success it wraps the InMobiBanner in a BannerAdView and passes the bid
     * from AdMetaInfo to handleAdLoaded; impressions and clicks go to the ad listener for this
     * request.
     */
    private fun loadBannerAd(
        context: Context,
        bidderPlacementId: String,
        auctionBidListener: AuctionBidListener,
        adRequest: AdRequest,
        adListener: AdListener
    ) {
        Logger.info("$tagPrefix start to load inmobi banner ads: $bidderPlacementId")

        // An uninitialized SDK fails the load at once, and no InMobi object is created, so
        // bannerAd keeps its old value.
        if (!InMobiSdk.isSDKInitialized()) {
            handleAdLoadError(
                auctionBidListener,
                bidderPlacementId,
                "Failed to load Inmobi Banner Ad: Sdk not initialized!",
            )
            return;
        }

        // A non-numeric id becomes 0 and the load still goes ahead; for example "1234" gives 1234
        // and "abc" gives 0.
        val placementId =
            bidderPlacementId.toLongOrDefault(0L)

        val bannerAdEventListener = object : BannerAdEventListener() {
            override fun onAdLoadFailed(
                inMobiBanner: InMobiBanner,
                inMobiAdRequestStatus: InMobiAdRequestStatus
            ) {
                // The text holds the prefix, then InMobi's status code and message, and goes to
                // the auction listener.
                val errMsg =
                    "$tagPrefix Failed to load Inmobi Banner Ad: ${inMobiAdRequestStatus.statusCode} ${inMobiAdRequestStatus.message}"
                Logger.info("$tagPrefix Failed to load Inmobi Banner Ad ...")
                handleAdLoadError(
                    auctionBidListener,
                    bidderPlacementId,
                    errMsg
                )
            }

            override fun onAdLoadSucceeded(inMobiBanner: InMobiBanner, adMetaInfo: AdMetaInfo) {
                Logger.info("$tagPrefix successfully loaded inmobi banner ads ...")

                val mspAd = BannerAdView(inMobiBanner, this@InMobiAdapter)
                // The placement id fills both id arguments of handleAdLoaded.
                handleAdLoaded(
                    mspAd,
                    auctionBidListener,
                    bidderPlacementId,
                    bidderPlacementId,
                    adMetaInfo.bid
                )
            }

            override fun onAdImpression(inMobiBanner: InMobiBanner) {
                handleAdImpression(adListener, adRequest)
            }

            override fun onAdClicked(inMobiBanner: InMobiBanner, params: MutableMap<Any, Any>?) {
                handleAdClicked(adListener, adRequest)
            }
        }
        bannerAd = InMobiBanner(context, placementId).apply {
            val adSize = adRequest.adSize
            // setBannerSize runs only when both sides are positive; for example 320x50 is applied,
            // while 0x50 or a null size is skipped.
            if (adSize != null && adSize.width > 0 && adSize.height > 0) {
                setBannerSize(adSize.width, adSize.height)
            }

            setEnableAutoRefresh(false)
            // The listener is attached before load, so the load callbacks reach it.
            setListener(bannerAdEventListener)
            load()
        }
    }

    /**
     * On success, builds an InMobiNativeAd from the title, description and call-to-action text,
     * using an empty string for any null, plus an InMobiMediaView bound to the native object.
     */
    private fun loadNativeAd(
        context: Context,
        bidderPlacementId: String,
        auctionBidListener: AuctionBidListener,
        adRequest: AdRequest,
        adListener: AdListener
    ) {
        Logger.info("$tagPrefix start to load inmobi native ads: $bidderPlacementId")

        if (!InMobiSdk.isSDKInitialized()) {
            handleAdLoadError(
                auctionBidListener,
                bidderPlacementId,
                "Failed to load Inmobi Native Ad: Sdk not initialized!",
            )
            return;
        }

        val placementId =
            bidderPlacementId.toLongOrDefault(0L)
        val nativeAdEventListener = object : NativeAdEventListener() {
            override fun onAdLoadFailed(
                inMobiNative: InMobiNative,
                inMobiAdRequestStatus: InMobiAdRequestStatus
            ) {
                val errMsg =
                    "$tagPrefix Failed to load Inmobi native Ad: ${inMobiAdRequestStatus.statusCode} ${inMobiAdRequestStatus.message}"
                handleAdLoadError(
                    auctionBidListener,
                    bidderPlacementId,
                    errMsg
                )
            }

            override fun onAdLoadSucceeded(inMobiNative: InMobiNative, adMetaInfo: AdMetaInfo) {
                Logger.info("$tagPrefix successfully loaded inmobi native ads ...")

                val mspAd = InMobiNativeAd.Builder(this@InMobiAdapter)
                    .title(inMobiNative.adTitle ?: "")
                    .body(inMobiNative.adDescription ?: "")
                    .callToAction(inMobiNative.adCtaText ?: "")
                    .mediaView(InMobiMediaView(context).apply {
                        setNativeAd(inMobiNative)
                    })
                    .build().apply {
                        // Comparing with true turns a null isVideo into false.
                        adInfo["isVideo"] = inMobiNative.isVideo == true
                    }

                handleAdLoaded(
                    mspAd,
                    auctionBidListener,
                    bidderPlacementId,
                    bidderPlacementId,
                    adMetaInfo.bid
                )
            }

            override fun onAdImpression(inMobiNative: InMobiNative) {
                handleAdImpression(adListener, adRequest)
            }

            override fun onAdClicked(inMobiNative: InMobiNative) {
                handleAdClicked(adListener, adRequest)
            }
        }
        // Unlike the banner, the listener goes into the constructor, so it is attached before load
        // runs.
        nativeAd = InMobiNative(context, placementId, nativeAdEventListener).apply {
            load()
        }
    }

    /**
     * On success, wraps the InMobiInterstitial in InMobiInterstitialAd so it can be shown later;
     * display, click and dismiss events go to the ad listener.
     */
    private fun loadInterstitialAd(
        context: Context,
        bidderPlacementId: String,
        auctionBidListener: AuctionBidListener,
        adRequest: AdRequest,
        adListener: AdListener
    ) {
        Logger.info("$tagPrefix start to load inmobi interstitial ads: $bidderPlacementId")

        if (!InMobiSdk.isSDKInitialized()) {
            handleAdLoadError(
                auctionBidListener,
                bidderPlacementId,
                "Failed to load Inmobi Interstitial Ad: Sdk not initialized!",
            )
            return;
        }

        val placementId =
            bidderPlacementId.toLongOrDefault(0L)
        val interstitialAdEventListener = object : InterstitialAdEventListener() {
            override fun onAdLoadFailed(
                inMobiInterstitial: InMobiInterstitial,
                inMobiAdRequestStatus: InMobiAdRequestStatus
            ) {
                val errMsg =
                    "$tagPrefix Failed to load Inmobi Interstitial Ad: ${inMobiAdRequestStatus.statusCode} ${inMobiAdRequestStatus.message}"
                Logger.info("$tagPrefix Failed to load Inmobi Interstitial Ad ...")
                handleAdLoadError(
                    auctionBidListener,
                    bidderPlacementId,
                    errMsg
                )
            }

            override fun onAdLoadSucceeded(
                inMobiInterstitial: InMobiInterstitial,
                adMetaInfo: AdMetaInfo
            ) {
                Logger.info("$tagPrefix successfully loaded inmobi interstitial ads ...")

                val mspAd = InMobiInterstitialAd(this@InMobiAdapter, inMobiInterstitial)
                handleAdLoaded(
                    mspAd,
                    auctionBidListener,
                    bidderPlacementId,
                    bidderPlacementId,
                    adMetaInfo.bid
                )
            }

            // For interstitials, the impression is reported when the ad is displayed.
            override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
                handleAdImpression(adListener, adRequest)
            }

            override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, params: MutableMap<Any, Any>?) {
                handleAdClicked(adListener, adRequest)
            }

            override fun onAdDismissed(inMobiInterstitial: InMobiInterstitial) {
                handleAdDismissed(adListener, adRequest)
            }
        }

        interstitialAd = InMobiInterstitial(
            context,
            placementId,
            interstitialAdEventListener,
        ).apply {
            load()
        }
    }

    /**
     * Does nothing unless the view is a NativeAdView and a native ad is held.
     */
    override fun prepareViewForInteraction(nativeAd: NativeAd, nativeAdView: Any) {
        if (nativeAdView !is NativeAdView) {
            return
        }

        // Captured once, so these click listeners keep using this InMobiNative even if the field
        // is replaced or cleared later.
        val ad = this.nativeAd ?: return
        // listOfNotNull skips views the layout left null. Each remaining view gets a click
        // listener that reports the click and opens the landing page.
        listOfNotNull(
            nativeAdView.adTitleView,
            nativeAdView.adBodyView,
            nativeAdView.advertiserView,
            nativeAdView.adCallToActionView,
            nativeAdView.adMediaView
        ).forEach { view ->
            view.setOnClickListener {
                ad.reportAdClickAndOpenLandingPage()
            }
        }
    }
}
