// Stand-in for the InMobi SDK's ads (see com.inmobi.sdk.InMobiSdk): loads are served from the ad file;
// events come from plain triggers (attached to a window, a click, the interstitial's Dialog).
package com.inmobi.ads

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.ads.listeners.NativeAdEventListener
import com.inmobi.sdk.InMobiSdk
import org.json.JSONObject

// The ad file's entry for the loaded placement.
class AdMetaInfo(internal val entry: JSONObject) {
    val bid: Double get() = entry.getDouble("bid")
}

class InMobiAdRequestStatus(val statusCode: StatusCode, val message: String) {
    enum class StatusCode { NO_FILL }
}

class InMobiBanner(context: Context, private val placementId: Long) : FrameLayout(context) {
    private var listener: BannerAdEventListener? = null

    init {
        setOnClickListener { listener?.onAdClicked(this, null) }
    }

    fun setListener(listener: BannerAdEventListener) {
        this.listener = listener
    }

    // The stand-in never refreshes.
    fun setEnableAutoRefresh(enabled: Boolean) {}

    fun setBannerSize(width: Int, height: Int) {
        layoutParams = LayoutParams(width, height)
    }

    fun load() = InMobiSdk.serve(this, placementId, listener)

    /**
     * Only drops the listener, so later clicks and impressions go unreported. The InMobi SDK's
     * destroy also frees the ad's resources.
     */
    fun destroy() {
        listener = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listener?.onAdImpression(this)
    }
}

class InMobiNative(context: Context, private val placementId: Long, private var listener: NativeAdEventListener?) {
    private var info: AdMetaInfo? = null

    val adTitle: String? get() = info?.entry?.optString("title", null)
    val adDescription: String? get() = info?.entry?.optString("description", null)
    val adCtaText: String? get() = info?.entry?.optString("cta", null)
    val isVideo: Boolean? get() = info?.entry?.takeIf { it.has("video") }?.getBoolean("video")

    fun load() = InMobiSdk.serve(this, placementId, listener) { info = it }

    // The ad's image or video: a plain view that reports the impression once it is on screen.
    fun getPrimaryViewOfWidth(context: Context, convertView: View?, parent: ViewGroup, width: Int): View =
        object : View(context) {
            override fun onAttachedToWindow() {
                super.onAttachedToWindow()
                listener?.onAdImpression(this@InMobiNative)
            }
        }

    /**
     * Only tells the listener of the click. The InMobi SDK also opens the ad's landing page, which
     * this stub never does.
     */
    fun reportAdClickAndOpenLandingPage() {
        listener?.onAdClicked(this)
    }

    fun destroy() {
        listener = null
    }
}

class InMobiInterstitial(
    private val context: Context,
    private val placementId: Long,
    private val listener: InterstitialAdEventListener
) {
    private var info: AdMetaInfo? = null

    fun load() = InMobiSdk.serve(this, placementId, listener) { info = it }

    // Opens a plain Dialog: shown is displayed, a click on its view is a click, dismissed is dismissed.
    fun show() {
        val shown = info ?: return
        Dialog(context).apply {
            setContentView(View(context).apply { setOnClickListener { listener.onAdClicked(this@InMobiInterstitial, null) } })
            setOnShowListener { listener.onAdDisplayed(this@InMobiInterstitial, shown) }
            setOnDismissListener { listener.onAdDismissed(this@InMobiInterstitial) }
        }.show()
    }
}
