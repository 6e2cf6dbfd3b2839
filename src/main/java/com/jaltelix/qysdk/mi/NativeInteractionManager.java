/*
 * Shows a native ad as a self-built interstitial. The SDK supplies only ad data; this class
 * inflates one of five layouts, fills it and adds it over the game's frame. A successful load
 * stores the data and tells the script it is ready, and showAd later builds the view from that
 * data. Closing removes the view, records the time and tells the script. showAd then refuses
 * another view for 30 seconds after that close.
 */
package com.jaltelix.qysdk.mi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.jaltelix.moto.mi.R;
import com.jaltelix.qysdk.ad.INativeInteractionManager;
import com.miui.zeus.mimo.sdk.NativeAd;
import com.miui.zeus.mimo.sdk.NativeAdData;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class NativeInteractionManager implements INativeInteractionManager,NativeAd.NativeAdInteractionListener, NativeAd.NativeAdLoadListener{
    private static final String TAG = "NativeInteraction";
    @SuppressLint("StaticFieldLeak")
    private static NativeInteractionManager m_instance;
    /**
     * Every layout must contain the view ids that setAdData and showAd look up.
     */
    private final static int[] layout = new int[]{R.layout.native_new_interstitial_layout, R.layout.native_new_interstitial_layout_landscape1, R.layout.native_new_interstitial_layout_landscape2, R.layout.native_new_interstitial_layout_landscape3, R.layout.native_new_interstitial_layout_landscape4};
    /**
     * Recreated for each view built in showAd. setAdData fills the view through it, so it must be
     * set before setAdData runs.
     */
    private AQuery mViewQuery;
    private FrameLayout mframeLayout;
    private NativeAd mNativeAdvanceAd;
    private NativeAdData mINativeAdData;
    /**
     * Milliseconds of the last close. It stays 0 until a close, so the first showAd always passes
     * the 30-second check.
     */
    private long closeTime = 0;
    private Cocos2dxActivity m_activity;

    public static NativeInteractionManager getInstance() {
        if(m_instance == null)
        {
            m_instance = new NativeInteractionManager();
        }
        return m_instance;
    }

    private void setAdData(NativeAdData adData, final View view) {
        if (adData.getImageList() != null && adData.getImageList().size() > 0) {
            showImage(adData.getImageList().get(0), view.findViewById(R.id.native_icon));
        }
        mViewQuery.id(R.id.apptitle).text(adData.getTitle() != null ? adData.getTitle() : "");
        mViewQuery.id(R.id.appdesc).text(adData.getDesc() != null ? adData.getDesc() : "");
        mViewQuery.id(R.id.native_but).text(adData.getButtonText());
        // The close button is revealed two seconds later. The timer thread posts to the UI thread
        // because views may be touched only there.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.findViewById(R.id.right_close_button).setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 2000);
        mViewQuery.id(R.id.right_close_button).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this ad's view is removed; closeTime starts the 30-second pause.
                mframeLayout.removeView(view);
                closeTime = System.currentTimeMillis();
                m_activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("G_NativeAdvMgr.onInteractionClosed();");
                    }
                });
            };

        });
        RelativeLayout adContainer = view.findViewById(R.id.native_ad_container);
        // The SDK receives the container and reports clicks on it to this object.
        mNativeAdvanceAd.registerAdView(adContainer, this);

    }

    private void showImage(String imgUrl, ImageView imageView) {
        ImageLoader.getInstance().displayImage( imgUrl, imageView);
    }

    @Override
    public void init(Cocos2dxActivity m_activity,FrameLayout mframeLayout,String codeId) {
        this.m_activity = m_activity;
        this.mframeLayout=mframeLayout;
        // The image loader must be configured before showImage calls displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this.m_activity));
        loadAd(codeId);
    }

    @Override
    public void loadAd(String codeId){
        Log.e(TAG,"加载插屏广告");
        if(mNativeAdvanceAd == null){
            mNativeAdvanceAd = new NativeAd();
        }
        mNativeAdvanceAd.load(codeId, this);
    }




    @Override
    public void onAdClick() {
        Log.e(TAG,"插屏广告点击");
        // A click is reported to the script with the same onInteractionClosed call as the close
        // button.
        m_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("G_NativeAdvMgr.onInteractionClosed();");
            }
        });
    }

    @Override
    public void onAdLoadFailed(int errorCode, String errorMsg) {
        Log.e(TAG,"插屏广告加载失败"+errorMsg);
        m_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("G_NativeAdvMgr.onInteractionError();");
            }
        });
    }

    @Override
    public void onAdLoadSuccess(NativeAdData nativeAdData) {
        // Null data is dropped without notifying the script, and any earlier data stays in place.
        if (nativeAdData == null) {
            Log.e(TAG, "onAdLoadSuccess nativeAdData is null");
            return;
        }
        Log.e(TAG,"插屏广告加载成功");
        // The data is not cleared after showing, so each showAd until the next successful load
        // reuses it.
        mINativeAdData=nativeAdData;
        m_activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("G_NativeAdvMgr.onInteractionLoaded();");
            }
        });
    }

    @Override
    public void onAdShow() {

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void showAd(final int position ) {
        Log.e(TAG,"展示插屏广告"+(mINativeAdData != null));
        // Example: a close at 100000 ms blocks showAd until after 130000 ms.
        if(System.currentTimeMillis() - closeTime > 30*1000){
            // With no data or no images nothing is shown, and the script is not told.
            if (mINativeAdData != null && !mINativeAdData.getImageList().isEmpty()) {
                LayoutInflater mInflater = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Math.random() lies in [0, 1), so the index is 0..4. For 0.73 it is (int)(0.73*5)
                // = 3, the fourth layout.
                final View view = mInflater.inflate(layout[(int) (Math.random() * layout.length)],null,false);
                mViewQuery = new AQuery(view);
                mframeLayout.addView(view);
                setAdData(mINativeAdData, view);
                Log.e(TAG, position + "showAd");
                if (position == 0) {
                    view.findViewById(R.id.native_close).setVisibility(View.INVISIBLE);
                }
                // This runs after setAdData scheduled the reveal, so the close button shows only
                // when the two-second timer fires.
                view.findViewById(R.id.right_close_button).setVisibility(View.INVISIBLE);
            }
        }else{
            Log.e(TAG,"插屏广告应该间隔30秒");
        }

    }
}
