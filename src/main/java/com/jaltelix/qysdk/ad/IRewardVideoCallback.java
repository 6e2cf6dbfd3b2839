package com.jaltelix.qysdk.ad;

/**
 * What the game hears of one reward video shown by showAdWithCallback.
 */
public interface IRewardVideoCallback {
    void onVideoPlayStart();

    void onVideoPlayError(String message);

    void onAdClick(long time);

    void onLandingPageClose();

    void onVideoPlayClose(long time);
}
