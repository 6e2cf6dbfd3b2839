/*
 * Init with an activity, a layout and a code id, load by code id, then show at an integer
 * position.
 */
package com.jaltelix.qysdk.ad;

import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

public interface INativeInteractionManager {
    void init(Cocos2dxActivity activity, FrameLayout frameLayout, String codeId);

    void loadAd(String codeId);

    void showAd(int position);
}
