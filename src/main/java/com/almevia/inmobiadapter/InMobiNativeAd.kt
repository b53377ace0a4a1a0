/*
 * The private constructor makes Builder the only way to create one. Each builder method sets the
 * NativeAd field of the same name and returns the builder for chaining.
 */
package com.almevia.inmobiadapter

import android.view.View

import com.almevia.msp.api.NativeAd

/**
 * The host's native ad for an InMobi native ad, filled by the adapter through [Builder].
 */
class InMobiNativeAd private constructor(adapter: InMobiAdapter) : NativeAd(adapter) {
    class Builder(adapter: InMobiAdapter) {
        private val ad = InMobiNativeAd(adapter)

        fun title(title: String) = apply { ad.title = title }

        fun body(body: String) = apply { ad.body = body }

        fun callToAction(callToAction: String) = apply { ad.callToAction = callToAction }

        fun mediaView(mediaView: View) = apply { ad.mediaView = mediaView }

        /**
         * Returns the one ad the builder created, so calling build twice gives the same object.
         */
        fun build() = ad
    }
}
