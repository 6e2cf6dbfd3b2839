/*
 * Shows a splash ad in a full-screen container before starting the game's AppActivity. onCreate
 * inflates the layout and asks SplashAd to load and show into the container. The listener then
 * decides when to move on: a dismissal or a load failure starts AppActivity and finishes this
 * activity. While the container is visible the back key is swallowed, and onDestroy releases the
 * ad.
 */
package com.jaltelix.qysdk.mi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelix.moto.mi.R;
import com.miui.zeus.mimo.sdk.SplashAd;

import org.cocos2dx.javascript.AppActivity;

public class SplashActivity extends BaseActivity
{

    private static final String TAG = "VerticalSplash";

    private static final String POSITION_ID = "YOUR_SPLASH_POSITION_ID";
    private SplashAd mSplashAd;
    private ViewGroup mContainer;
    private SplashAd.SplashAdListener mSplashAdListener = new SplashAd.SplashAdListener()
    {

        @Override
        public void onAdLoaded() {
            Log.e(TAG, "onAdLoaded");
        }

        @Override
        public void onAdLoadFailed(int code, String message) {
            Log.e(TAG, "onAdLoadFailed errorCode=" + code + ",errorMessage=" + message);
            // Hiding the container also re-enables the back key (see dispatchKeyEvent). Without an
            // ad the game starts at once, as after onAdDismissed.
            dismissContainer();
            goMainActivity();
        }

        @Override
        public void onAdShow() {
            Log.e(TAG, "onAdShow");
        }

        @Override
        public void onAdClick() {
            Log.e(TAG, "onAdClick");
        }

        @Override
        public void onAdDismissed() {
            Log.e(TAG, "onAdDismissed");
            goMainActivity();
        }

        @Override
        public void onAdRenderFailed() {
            // This only hides the container, which frees the back key; unlike a load failure, it
            // does not start AppActivity itself.
            Log.e(TAG, "onAdRenderFailed");
            
            dismissContainer();
        }
    };

    private void dismissContainer() {
        // Posted with runOnUiThread so the view changes on the UI thread, whichever thread the
        // listener is called on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {// 控制back键,不能后退.
        // The key is swallowed only while the container is shown; once dismissContainer hides it,
        // back falls through to the normal handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mContainer.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void goMainActivity() {
        Intent intent = new Intent(SplashActivity.this, AppActivity.class);
        startActivity(intent);
        // Finishing removes the splash, so pressing back in the game does not return to it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "开屏广告");
        setContentView(R.layout.activity_splash);

        // The container must be found before loadAndShow and before any key arrives, because
        // dispatchKeyEvent reads its visibility.
        mContainer = findViewById(R.id.splash_container);
        // 请求广告
        mSplashAd = new SplashAd();
        mSplashAd.loadAndShow(mContainer, POSITION_ID, mSplashAdListener);
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs before the ad is destroyed, and any exception from either is logged
        // so that teardown does not crash.
        try {
            super.onDestroy();
            if (mSplashAd != null) {
                mSplashAd.destroy();
            }
        } catch (Exception e) {
            Log.e(TAG, "onDestroy Exception:" + e.getMessage());
        }
    }
}
