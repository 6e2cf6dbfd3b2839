/*
 * Wraps an interstitial ad from the channel's ad SDK and reports its lifecycle to the game's
 * script layer. Load success, load failure and closing are each forwarded as a G_NativeAdvMgr call
 * evaluated on the GL thread. Clicks and shows are only logged, and render and video events are
 * ignored. init must run first, since every forwarded callback uses the activity it stores.
 */
package com.jaltelix.qysdk.mi;

import android.util.Log;

import com.jaltelix.qysdk.ad.IInteractionManager;
import com.miui.zeus.mimo.sdk.InterstitialAd;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class InteractionManager implements  IInteractionManager,InterstitialAd.InterstitialAdInteractionListener, InterstitialAd.InterstitialAdLoadListener {
    private static final String TAG = "InteractionManager";
    private static InteractionManager m_instance;
    private Cocos2dxActivity m_activity;
    private InterstitialAd mInterstitialAd;

    public static InteractionManager getInstance() {
        if(m_instance == null)
        {
            m_instance = new InteractionManager();
        }
        return m_instance;
    }

    @Override
    public void init(Cocos2dxActivity activity,String codeId) {
        m_activity = activity;
        loadAd(codeId);
    }
    @Override
    public void loadAd(String codeId) {
        // One ad object is created on first use and reused for every later load.
        if(mInterstitialAd == null){
            mInterstitialAd = new InterstitialAd();
        }
        mInterstitialAd.loadAd(codeId,this);
    }



    @Override
    public void onAdClick() {
        Log.d(TAG,"onAdClick");
    }

    @Override
    public void onAdClosed() {
        Log.d(TAG,"onAdClose");
        // Script evaluation is posted to the GL thread rather than run on the SDK's callback
        // thread.
        m_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("G_NativeAdvMgr.onInteractionClosed();");
            }
        });
    }

    @Override
    public void onAdLoadFailed(int errorCode, String message) {
        // A failed load reaches the script as onInteractionError; no retry is started here.
        m_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("G_NativeAdvMgr.onInteractionError();");
            }
        });
    }

    @Override
    public void onAdLoadSuccess() {
        Log.d(TAG,"onAdReady");
        m_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("G_NativeAdvMgr.onInteractionLoaded();");
            }
        });
    }

    @Override
    public void onAdShow() {
        Log.d(TAG,"onAdShow");

    }

    @Override
    public void onRenderFail(int errorCode, String message) {

    }

    @Override
    public void onVideoEnd() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoResume() {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void showAd() {
        // Shows whatever the last load produced and ignores the call before any load. Closing
        // later reaches the script through onAdClosed.
        if(mInterstitialAd != null){
            mInterstitialAd.show(m_activity, InteractionManager.this);
        }
    }
}
