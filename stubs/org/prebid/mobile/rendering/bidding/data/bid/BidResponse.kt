// Stand-in for Prebid's BidResponse, which the adapter only passes on to the host.
package org.prebid.mobile.rendering.bidding.data.bid

/**
 * Empty here, unlike Prebid's BidResponse, which holds the bids of a parsed response.
 */
class BidResponse
