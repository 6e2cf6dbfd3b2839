// Stand-in for the ad SDK's reward video (its player is not part of this project): the load asks
// the SDK's AdLoader for the slot's ad, and show plays the ad's callbacks in order.
package com.miui.zeus.mimo.sdk;

import android.app.Activity;

import com.miui.zeus.mimo.sdk.server.AdRequestCallback;
import com.miui.zeus.mimo.sdk.server.loader.AdLoader;
import com.miui.zeus.mimo.sdk.server.model.AdData;
import com.miui.zeus.mimo.sdk.server.model.AdRequest;
import com.miui.zeus.mimo.sdk.utils.error.AdError;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;

import java.util.List;

public class RewardVideoAd {
    private AdData ad;

    public interface RewardVideoLoadListener {
        void onAdLoadSuccess();

        void onAdLoadFailed(int code, String message);
    }

    public interface RewardVideoInteractionListener {
        void onAdPresent();

        void onVideoStart();

        void onVideoComplete();

        void onReward();

        void onAdDismissed();
    }

    public void loadAd(String tagId, final RewardVideoLoadListener listener) {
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
                listener.onAdLoadFailed(error.getCode(), error.getMessage());
            }
        };
        AdLoader.getInstance().load(request);
    }

    /**
     * Nothing is shown and the activity is ignored. A loaded ad fires all five callbacks at once,
     * reward included, unlike the ad SDK, which plays the video before reporting them.
     */
    public void showAd(Activity activity, RewardVideoInteractionListener listener) {
        if (ad == null) {
            return;
        }
        ad = null;
        listener.onAdPresent();
        listener.onVideoStart();
        listener.onVideoComplete();
        listener.onReward();
        listener.onAdDismissed();
    }
}
