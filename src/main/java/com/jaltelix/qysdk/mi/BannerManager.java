/*
 * Drives one banner ad from the channel's ad SDK. init inflates a banner layout into the given
 * frame, wires a privacy-policy link and starts the first load. Each load destroys the previous ad
 * object and creates a new one. On load success the ad is rendered into the container at once, but
 * the container becomes visible only if mIsBannerOnShow is set. showAdAndRefresh sets that flag
 * and hideAdAndLoadNext clears it, so visibility follows the latest request while loads finish in
 * the background. init must come first, because the other calls use the activity and container it
 * stores.
 */
package com.jaltelix.qysdk.mi;

import android.graphics.PixelFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.jaltelix.moto.mi.R;
import com.jaltelix.qysdk.ad.AdHelper;
import com.jaltelix.qysdk.ad.IBannerManager;
import com.miui.zeus.mimo.sdk.BannerAd;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BannerManager implements IBannerManager,BannerAd.BannerInteractionListener, BannerAd.BannerLoadListener{
    private static final String TAG = "BannerManager";
    private static BannerManager m_instance;
    private Cocos2dxActivity m_activity;
    private BannerAd m_bannerAd;
    private RelativeLayout m_bannerContainer = null;
    /**
     * True from a show request until the next hide. It is read when a load completes to decide
     * whether the new banner is shown.
     */
    private Boolean mIsBannerOnShow = false;

    public static BannerManager getInstance()
    {
        if(m_instance == null)
        {
            m_instance = new BannerManager();
        }
        return m_instance;
    }

    @Override
    public void hideAdAndLoadNext(final String codeId) {
        // Does nothing until init has found the container.
        if(m_bannerContainer != null){
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG,"隐藏Banner广告");

                    mIsBannerOnShow=false;
                    m_bannerContainer.setVisibility(View.GONE);
                    m_bannerAd.destroy();
                    m_bannerAd = null;
                    // The next banner loads hidden and appears only after a later
                    // showAdAndRefresh.
                    loadAd(codeId);
                }
            });
        }

    }

    @Override
    public void init(final Cocos2dxActivity m_activity, final FrameLayout frameLayout, String codeId) {
        this.m_activity = m_activity;
        View view = LayoutInflater.from(this.m_activity).inflate(R.layout.activity_banner, null);
        frameLayout.addView(view);
        // Found through the activity after the inflated view was added to the frame, so the frame
        // must already be in the activity's view hierarchy.
        m_bannerContainer = m_activity.findViewById(R.id.banner_container);
        mIsBannerOnShow=false;
        m_activity.getGLSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
        m_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        AQuery aq = new AQuery(view);
        m_activity.findViewById(R.id.ysxy).setClickable(true);
        aq.id(R.id.ysxy).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG,"点击用户隐私协议");
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run () {
                        // anew true forces the consent popup even if it was accepted before.
                        AdHelper.showPrivacyPolicy(m_activity,frameLayout, true);
                    }
                });
            }
        });
        loadAd(codeId);
    }

    @Override
    public void loadAd(String codeId) {
        Log.e(TAG,"加载Banner广告："+codeId);

        if(m_bannerAd!=null){
            m_bannerAd.destroy();
        }
        m_bannerAd = new BannerAd();
        m_bannerAd.loadAd(codeId,this);
    }

    @Override
    public void onAdClick() {
        Log.d(TAG,"广告点击");
    }

    @Override
    public void onAdDismiss() {
        Log.d(TAG,"广告关闭");
    }

    @Override
    public void onAdLoadFailed(int errorCode, String message) {
        Log.d(TAG,"广告加载失败："+errorCode+"  "+message);
    }

    @Override
    public void onAdShow() {
        Log.d(TAG,"广告显示");

    }

    @Override
    public void onBannerAdLoadSuccess() {
        Log.e(TAG,"广告Banner加载完成");
        // Views from the previous banner are cleared before the new one renders into the same
        // container.
        m_bannerContainer.removeAllViews();
        m_bannerAd.showAd(m_activity, m_bannerContainer,this);
        if(mIsBannerOnShow){
            m_bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRenderFail(int errorCode, String message) {
        Log.d(TAG,"广告渲染失败："+errorCode+"  "+message);
    }

    @Override
    public void onRenderSuccess() {
        Log.d(TAG,"广告渲染成功");
    }

    @Override
    public void showAdAndRefresh(String codeId) {
        Log.e(TAG,"刷新Banner广告："+codeId);

        // Before any load there is no ad object, so the request is dropped without setting the
        // flag.
        if(m_bannerAd!=null) {
            mIsBannerOnShow=true;
            // An empty code id reveals the banner already loaded. Any other id hides the container
            // and reloads; onBannerAdLoadSuccess then shows the new banner because the flag is now
            // true.
            if ("".equals(codeId)) {
                m_bannerContainer.setVisibility(View.VISIBLE);
            } else {
                m_bannerContainer.setVisibility(View.GONE);
                loadAd(codeId);
            }
        }
    }
}
