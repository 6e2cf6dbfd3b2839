/*
 * Splash entry point: loadAndShow passes the container, tag id and listener to one SplashAdLoader
 * in a single step, and destroy goes to the same loader.
 */
package com.miui.zeus.mimo.sdk;

import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.ad.splash.SplashAdLoader;

public class SplashAd {
    private SplashAdLoader loader = new SplashAdLoader();

    public interface SplashAdListener {
        void onAdLoaded();

        void onAdLoadFailed(int code, String message);

        void onAdShow();

        void onAdClick();

        void onAdDismissed();

        void onAdRenderFailed();
    }

    public void loadAndShow(ViewGroup container, String tagId, SplashAdListener listener) {
        loader.loadAndShow(container, tagId, listener);
    }

    public void destroy() {
        loader.destroy();
    }
}
