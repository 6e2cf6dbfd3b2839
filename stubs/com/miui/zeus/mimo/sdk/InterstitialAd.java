// Stand-in for the ad SDK's interstitial ad (its player is not part of this project): the load
// asks the SDK's AdLoader for the slot's ad, and show plays the ad's callbacks in order.
package com.miui.zeus.mimo.sdk;

import android.app.Activity;

import com.miui.zeus.mimo.sdk.server.AdRequestCallback;
import com.miui.zeus.mimo.sdk.server.loader.AdLoader;
import com.miui.zeus.mimo.sdk.server.model.AdData;
import com.miui.zeus.mimo.sdk.server.model.AdRequest;
import com.miui.zeus.mimo.sdk.utils.error.AdError;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;

import java.util.List;

public class InterstitialAd {
    private AdData ad;

    public interface InterstitialAdLoadListener {
        void onAdLoadSuccess();

        void onAdLoadFailed(int errorCode, String message);
    }

    public interface InterstitialAdInteractionListener {
        void onAdClick();

        void onAdShow();

        void onAdClosed();

        void onRenderFail(int errorCode, String message);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoEnd();
    }

    public void loadAd(String tagId, final InterstitialAdLoadListener listener) {
        AdRequest request = new AdRequest();
        request.adId = tagId;
        request.callback = new AdRequestCallback() {
            @Override
            public void onSuccess(List<AdData> ads) {
                if (ads.isEmpty()) {
                    onFailure(new AdError(ErrorCode.ERROR_2001));
                    return;
                }
                ad = ads.get(0);
                listener.onAdLoadSuccess();
            }

            @Override
            public void onFailure(AdError error) {
                ad = null;
                listener.onAdLoadFailed(error.getCode(), error.getMessage());
            }
        };
        AdLoader.getInstance().load(request);
    }

    /**
     * Nothing is drawn and the activity is ignored. The four callbacks fire at once in a fixed
     * order, unlike the ad SDK, which displays the ad and reports these events as it plays.
     */
    public void show(Activity activity, InterstitialAdInteractionListener listener) {
        if (ad == null) {
            listener.onRenderFail(ErrorCode.ERROR_3001.code, ErrorCode.ERROR_3001.message);
            return;
        }
        ad = null;
        listener.onAdShow();
        listener.onVideoStart();
        listener.onVideoEnd();
        listener.onAdClosed();
    }
}
