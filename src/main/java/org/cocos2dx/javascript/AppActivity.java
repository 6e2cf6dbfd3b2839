package org.cocos2dx.javascript;

import android.os.Bundle;

import com.jaltelix.qysdk.ad.AdHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: registers the mi channel, starts the ad managers and asks for the player's
 * consent to the privacy policy.
 */
public class AppActivity extends Cocos2dxActivity {
    private static AppActivity sInstance;

    public static AppActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        AdHelper.init("mi");
        AdHelper.getBannerMgr().init(this, mFrameLayout, "YOUR_BANNER_POSITION_ID");
        AdHelper.getInteractionMgr().init(this, "YOUR_INTERSTITIAL_POSITION_ID");
        AdHelper.getNativeInteractionMgr().init(this, mFrameLayout, "YOUR_NATIVE_POSITION_ID");
        AdHelper.getRewardVideoMgr().init(this, "YOUR_REWARD_POSITION_ID");
        // The popup needs the window attached, so it shows after this pass of the main loop.
        mFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                AdHelper.showPrivacyPolicy(AppActivity.this, mFrameLayout, false);
            }
        });
    }
}
