// Stand-in for the InMobi SDK, an ad service that can't be had here: it serves the ads of a JSON file,
// stubs/inmobi-ads.json or the file that -Dinmobi.ads names:
// {"accounts": [ids], "placements": {"<id>": {"bid": 1.5, "title": .., "description": .., "cta": .., "video": true}}}
package com.inmobi.sdk

import android.content.Context
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.listeners.AdEventListener
import java.io.File
import org.json.JSONObject

interface SdkInitializationListener {
    fun onInitializationComplete(error: Error?)
}

object InMobiSdk {
    const val IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available"
    const val IM_GDPR_CONSENT_IAB = "gdpr_consent"

    enum class LogLevel { NONE, DEBUG }

    private var logLevel = LogLevel.NONE
    private var ageRestricted = false

    // The placements of the account that init accepted; null while the SDK is not initialised.
    @Volatile
    private var placements: JSONObject? = null

    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }

    fun setIsAgeRestricted(restricted: Boolean) {
        ageRestricted = restricted
    }

    fun isSDKInitialized() = placements != null

    fun init(context: Context, accountId: String, consent: JSONObject?, listener: SdkInitializationListener?) {
        placements = null
        val error = try {
            // The account is checked against a local file, whereas the InMobi SDK checks it with
            // its own servers.
            val ads = JSONObject(File(System.getProperty("inmobi.ads") ?: "stubs/inmobi-ads.json").readText())
            val accounts = ads.getJSONArray("accounts")
            if ((0 until accounts.length()).any { accounts.getString(it) == accountId }) {
                placements = ads.getJSONObject("placements")
                null
            } else {
                Error("Unknown account id: $accountId")
            }
        } catch (e: Exception) {
            Error("Ad file not readable: $e")
        }
        if (logLevel == LogLevel.DEBUG) {
            println("[InMobi] init $accountId, consent $consent, age restricted $ageRestricted: ${error ?: "done"}")
        }
        listener?.onInitializationComplete(error)
    }

    // Loads the placement's ad: [keep] gets it before the listener hears of the success.
    internal fun <T> serve(ad: T, placementId: Long, listener: AdEventListener<T>?, keep: (AdMetaInfo) -> Unit = {}) {
        // The listener hears the result before serve returns, so callers see it at once. The
        // InMobi SDK reports ad loads asynchronously, after load() has returned.
        val entry = placements?.optJSONObject(placementId.toString())
        if (entry == null) {
            val status = InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL, "No ad for placement $placementId")
            listener?.onAdLoadFailed(ad, status)
        } else {
            val info = AdMetaInfo(entry).also(keep)
            listener?.onAdLoadSucceeded(ad, info)
        }
    }
}
