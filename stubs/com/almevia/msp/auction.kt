// Stand-in for the host mediation SDK's auction types (com.almevia.msp.auction), which no registry serves.
package com.almevia.msp.auction

interface AuctionBidListener {
    fun onBidLoaded(ad: Any, placementId: String, bidderPlacementId: String, price: Double)
    fun onBidError(placementId: String, message: String)
}

class BidderInfo
