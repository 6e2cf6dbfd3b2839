/*
 * Init with an activity and a code id, load by code id, then show.
 */
package com.jaltelix.qysdk.ad;

import org.cocos2dx.lib.Cocos2dxActivity;

public interface IInteractionManager {
    void init(Cocos2dxActivity activity, String codeId);

    void loadAd(String codeId);

    void showAd();
}
