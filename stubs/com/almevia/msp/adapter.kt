// Stand-in for the host mediation SDK's adapter types (com.almevia.msp.adapter), which no registry
// serves: only what the InMobi adapter calls. Each handle... method passes its event to the listener given.
package com.almevia.msp.adapter

import android.content.Context
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.NativeAd
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.auction.BidderInfo
import com.almevia.msp.util.Logger
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

/**
 * Defines the types an ad network adapter builds on: an init listener that receives an
 * AdNetworkAdapterInitStatus, and init parameters whose consent flag is read only through
 * hasUserConsent. In AdNetworkAdapter, initialize and loadAdCreative only log through Logger,
 * prepareViewForInteraction does nothing, and subclasses must supply adNetworkName and destroyAd.
 */
enum class AdNetwork { InMobi }

enum class AdapterInitStatus(val message: String) {
    SUCCESS("Adapter initialized"),
    FAILURE("Adapter initialization failed")
}

interface AdapterInitListener {
    fun onComplete(adNetwork: AdNetwork, status: AdapterInitStatus, message: String)
}

class InitializationParameters(
    val parameters: Map<String, Any?>,
    val isInTestMode: Boolean = false,
    val consentString: String? = null,
    val isAgeRestrictedUser: Boolean = false,
    private val userConsent: Boolean = false
) {
    fun hasUserConsent() = userConsent
}

abstract class AdNetworkAdapter {
    abstract val adNetworkName: String

    abstract fun destroyAd()

    open fun initialize(
        initParams: InitializationParameters,
        adapterInitListener: AdapterInitListener,
        context: Context
    ) {
        Logger.info("initializing $adNetworkName")
    }

    open fun loadAdCreative(
        bidResponse: BidResponse?,
        auctionBidListener: AuctionBidListener,
        context: Context,
        adRequest: AdRequest,
        adListener: AdListener,
        bidderPlacementId: String,
        bidderInfo: BidderInfo
    ) {
        Logger.info("$adNetworkName loads ${adRequest.adFormat} for $bidderPlacementId")
    }

    open fun prepareViewForInteraction(nativeAd: NativeAd, nativeAdView: Any) {}

    protected fun handleAdLoaded(
        ad: Any,
        auctionBidListener: AuctionBidListener,
        placementId: String,
        bidderPlacementId: String,
        price: Double
    ) = auctionBidListener.onBidLoaded(ad, placementId, bidderPlacementId, price)

    protected fun handleAdLoadError(auctionBidListener: AuctionBidListener, placementId: String, message: String) =
        auctionBidListener.onBidError(placementId, message)

    protected fun handleAdImpression(adListener: AdListener, adRequest: AdRequest) = adListener.onAdImpression(adRequest)

    protected fun handleAdClicked(adListener: AdListener, adRequest: AdRequest) = adListener.onAdClicked(adRequest)

    protected fun handleAdDismissed(adListener: AdListener, adRequest: AdRequest) = adListener.onAdDismissed(adRequest)
}
