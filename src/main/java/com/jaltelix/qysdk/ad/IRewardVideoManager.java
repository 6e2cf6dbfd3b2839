/*
 * Init and load by ad unit id, then show plainly or with an IRewardVideoCallback that hears the
 * playback events.
 */
package com.jaltelix.qysdk.ad;

import org.cocos2dx.lib.Cocos2dxActivity;

public interface IRewardVideoManager {
    void init(Cocos2dxActivity activity, String adUnitId);

    void loadAd(String adUnitId);

    void showAd();

    void showAdWithCallback(IRewardVideoCallback callback);
}
