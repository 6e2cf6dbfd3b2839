/*
 * Manages one rewarded-video ad for the game's JavaScript layer. A singleton loads an ad for an
 * ad-unit id and handles the ad SDK's load and interaction callbacks itself. It reports each
 * outcome to an optional IRewardVideoCallback and to the script object G_NativeAdvMgr through
 * evalString on the GL thread. The _loaded flag links loading to showing: a load success sets it,
 * and a reward, picture end or dismissal clears it, so each loaded ad is shown once. init must run
 * first, because every callback uses m_activity.
 */
package com.jaltelix.qysdk.mi;

import android.util.Log;

import com.jaltelix.qysdk.ad.IRewardVideoCallback;
import com.jaltelix.qysdk.ad.IRewardVideoManager;
import com.miui.zeus.mimo.sdk.RewardVideoAd;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class RewardVideoManagers implements IRewardVideoManager, RewardVideoAd.RewardVideoInteractionListener, RewardVideoAd.RewardVideoLoadListener {
  
    private String lastCodeId;
    private Cocos2dxActivity m_activity;
    private RewardVideoAd mRewardVideoAd;
    private static RewardVideoManagers m_instance = null;
    /**
     * Creates the single instance on first call, without any synchronization.
     */
    public static RewardVideoManagers getInstance() {
        if (m_instance == null) {
            m_instance = new RewardVideoManagers();
        }
        return m_instance;
    }
    private IRewardVideoCallback rewardVideoAdListener;
    private static final String TAG = "RewardVideoManager";
    /**
     * Set only by showAd when no ad is ready, so the next onAdLoadSuccess plays the ad instead of
     * announcing it to the script.
     */
    private boolean loadAdNow = false;
    /**
     * True from a load success until the reward, picture end or close, and checked by both show
     * methods.
     */
    private boolean _loaded = false;

    /**
     * The activity is stored before loading because every later callback posts its script call to
     * this activity's GL thread.
     */
    public void init(final Cocos2dxActivity activity, final String adUnitId)
    {
        m_activity = activity;
        
        loadAd(adUnitId);
    }
    /**
     * Each call builds a fresh RewardVideoAd that replaces any earlier one, and it records the id
     * so that showAd can reload the same unit.
     */
    public void loadAd(final String pTagId)
    {
        lastCodeId = pTagId;
        Log.e(TAG, "加载RewardVideo广告：" + pTagId);

        mRewardVideoAd = new RewardVideoAd();
        mRewardVideoAd.loadAd(lastCodeId, this);
    }
    /**
     * For example, after showAd on an unloaded ad, loadAdNow is true, so the ad plays at once and
     * the script gets no loaded event; otherwise the script is told an ad is ready.
     */
    public void onAdLoadSuccess() {
        Log.e(TAG, "请求视频广告成功.");
        _loaded = true;
        if (loadAdNow)
        {
            showAd();
        }
        else
        {
            // evalString runs JavaScript, so the call is posted to the GL thread, where the cocos
            // script engine runs.
            m_activity.runOnGLThread(new Runnable()
            {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("G_NativeAdvMgr.onRewardVideoLoaded();");
                }
            });
        }
        
    }
    /**
     * The error goes to the callback, if any, and to the script. loadAdNow is left as it was, so a
     * later successful load can still show the ad.
     */
    public void onAdLoadFailed(int code, String msg) {
        Log.e(TAG, "视频加载错误，错误信息=" + msg);
        if (rewardVideoAdListener != null)
        {
            rewardVideoAdListener.onVideoPlayError(msg);
        }
        m_activity.runOnGLThread(new Runnable()
        {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("G_NativeAdvMgr.onRewardVideoError();");
            }
        });
    }
    public void onAdPresent() {

    }
    /**
     * Clearing _loaded forces the next show to load a new ad. The callback hears of the end
     * through onLandingPageClose and the script through onRewardVideoFinished.
     */
    public void onReward() {
        _loaded = false;
        if (rewardVideoAdListener != null)
        {
            rewardVideoAdListener.onLandingPageClose();
        }
        Log.e(TAG, "视频广告播放完成.");
        Log.e(TAG, "给用户发放奖励.");
        m_activity.runOnGLThread(new Runnable()
        {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("G_NativeAdvMgr.onRewardVideoFinished();");
            }
        });
    }
    public void onVideoStart() {
        if (rewardVideoAdListener != null)
        {
            rewardVideoAdListener.onVideoPlayStart();
        }
        Log.e(TAG, "视频开始播放.");
    }
    public void onVideoPause() {

    }
    public void onVideoComplete() {

    }
    /**
     * Handled exactly like onReward, so either end-of-ad signal finishes the reward flow.
     */
    public void onPicAdEnd() {
        _loaded = false;
        if (rewardVideoAdListener != null)
        {
            rewardVideoAdListener.onLandingPageClose();
        }
        Log.e(TAG, "视频广告播放完成.");
        Log.e(TAG, "给用户发放奖励.");
        m_activity.runOnGLThread(new Runnable()
        {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("G_NativeAdvMgr.onRewardVideoFinished();");
            }
        });
    }
    public void onAdRequestSuccess()
    {

    }
    public void onAdFailed(String msg)
    {
        
    }
    /**
     * The callback gets onVideoPlayClose with 0, and the script gets onRewardVideoClosed; _loaded
     * is cleared as at the end of playback.
     */
    public void onAdDismissed() {
        _loaded = false;
        Log.e(TAG, "视频广告被关闭");
        if (rewardVideoAdListener != null)
        {
            rewardVideoAdListener.onVideoPlayClose(0L);
        }
        m_activity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                Cocos2dxJavascriptJavaBridge.evalString("G_NativeAdvMgr.onRewardVideoClosed();");
            }
        });
    }
    public void onAdClick() {
        if (rewardVideoAdListener != null)
        {
            rewardVideoAdListener.onAdClick(0L);
        }
        Log.e(TAG, "视频广告被点击");
    }
    
    /**
     * Dropping the callback means this show's events reach only the script and not a listener left
     * over from showAdWithCallback.
     */
    public void showAd()
    {
        Log.e(TAG, "播放视频广告." + _loaded);
        rewardVideoAdListener = null;
        loadAdNow = false;
        if (_loaded)
        {
            mRewardVideoAd.showAd(m_activity, this);
        }
        else
        {
            loadAdNow = true;
            loadAd(lastCodeId);
        }
    }
    /**
     * The callback receives this show's events. When no ad is ready, it gets onLandingPageClose at
     * once and no new load is started.
     */
    public void showAdWithCallback(IRewardVideoCallback callback)
    {
        rewardVideoAdListener = callback;
        Log.e(TAG, "播放视频广告. isReady:" + _loaded + " listener:" + (rewardVideoAdListener != null));
        if (_loaded)
        {
            mRewardVideoAd.showAd(m_activity, this);
        }
        else
        {
            rewardVideoAdListener.onLandingPageClose();
        }
    }
}
