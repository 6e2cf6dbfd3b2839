/*
 * Holds only the two listener interfaces for feed ads: load results, split into request success
 * and resource cached, and show, click, close, render and video events.
 */
package com.miui.zeus.mimo.sdk;

public class FeedAd {

    public interface FeedLoadListener {
        void onAdRequestSuccess();

        void onAdResourceCached();

        void onAdLoadFailed(int errorCode, String message);
    }

    public interface FeedInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClosed();

        void onRenderFail(int errorCode, String message);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();
    }
}
