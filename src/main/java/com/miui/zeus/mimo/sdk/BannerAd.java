/*
 * Public banner entry point: every call goes to the one BannerAdManager this instance owns, which
 * loads by tag id, shows into a container and reports through the two listener interfaces below.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.ad.banner.BannerAdManager;

public class BannerAd {
    private BannerAdManager manager = new BannerAdManager();

    public interface BannerLoadListener {
        void onBannerAdLoadSuccess();

        void onAdLoadFailed(int errorCode, String message);
    }

    public interface BannerInteractionListener {
        void onAdClick();

        void onAdShow();

        void onAdDismiss();

        void onRenderSuccess();

        void onRenderFail(int errorCode, String message);
    }

    public void loadAd(String tagId, BannerLoadListener listener) {
        manager.loadAd(tagId, listener);
    }

    /**
     * Draws into the caller's container rather than building its own view; results arrive on the
     * interaction listener.
     */
    public void showAd(Activity activity, ViewGroup container, BannerInteractionListener listener) {
        manager.showAd(activity, container, listener);
    }

    public void destroy() {
        manager.destroy();
    }
}
