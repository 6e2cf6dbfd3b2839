/*
 * Loads a native ad by tag id through its own NativeAdLoader; the load listener receives the
 * NativeAdData to draw, and registerAdView then hands the caller's container back to that same
 * loader.
 */
package com.miui.zeus.mimo.sdk;

import android.view.View;

import com.miui.zeus.mimo.sdk.ad.nativead.NativeAdLoader;

public class NativeAd {
    private NativeAdLoader loader = new NativeAdLoader();

    public interface NativeAdLoadListener {
        void onAdLoadSuccess(NativeAdData nativeAdData);

        void onAdLoadFailed(int errorCode, String errorMsg);
    }

    public interface NativeAdInteractionListener {
        void onAdClick();

        void onAdShow();
    }

    public void load(String tagId, NativeAdLoadListener listener) {
        loader.loadAd(tagId, listener);
    }

    /**
     * Tracks the container's exposure and clicks for the loaded ad.
     */
    public void registerAdView(View adContainer, NativeAdInteractionListener listener) {
        loader.bindView(adContainer, listener);
    }
}
