/*
 * Loads one template ad and hands it to a TemplateUIController for display. load keeps the load
 * listener and sends an AdRequest. The request's callback reports either the first returned AdData
 * or an error to that listener. show passes the stored ad to the controller, and the ad stays null
 * until a load succeeds. destroy releases the controller.
 */
package com.miui.zeus.mimo.sdk.ad.template;

import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.TemplateAd;
import com.miui.zeus.mimo.sdk.server.AdRequestCallback;
import com.miui.zeus.mimo.sdk.server.loader.AdLoader;
import com.miui.zeus.mimo.sdk.server.model.AdData;
import com.miui.zeus.mimo.sdk.server.model.AdRequest;
import com.miui.zeus.mimo.sdk.utils.LogUtils;
import com.miui.zeus.mimo.sdk.utils.error.AdError;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;

import java.util.List;

public class TemplateAdLoader {
    private static final String TAG = "TemplateAdLoader";

    private TemplateAd.TemplateAdLoadListener loadListener;
    private TemplateAd.TemplateAdInteractionListener interactionListener;
    private TemplateUIController controller = new TemplateUIController();
    /**
     * Set only by a successful load; if show runs before then, the controller gets null and
     * reports a render failure.
     */
    private AdData ad;

    private void handleLoaded(AdData ad) {
        this.ad = ad;
        if (loadListener != null) {
            loadListener.onAdLoaded();
        }
    }

    private void handleLoadFailed(AdError error) {
        LogUtils.info(TAG, "notifyLoadFailed error.code=" + error.getCode() + ",error.msg=" + error.getMessage());
        if (this.loadListener != null) {
            this.loadListener.onAdLoadFailed(error.getCode(), error.getMessage());
        }
    }

    public void show(ViewGroup container, TemplateAd.TemplateAdInteractionListener listener) {
        this.interactionListener = listener;
        controller.showAd(ad, container, listener);
    }

    public void load(String adId, TemplateAd.TemplateAdLoadListener loadListener) {
        // Kept in a field because the request callback reports through handleLoaded and
        // handleLoadFailed, which read it later.
        this.loadListener = loadListener;
        AdRequest adRequest = new AdRequest();
        adRequest.adType = 1;
        adRequest.adId = adId;
        adRequest.callback = new AdRequestCallback() {
            @Override
            public void onFailure(AdError e) {
                LogUtils.info(TAG, "loadAndShow onFailure errorCode=" + e.getCode());
                handleLoadFailed(e);
            }

            @Override
            public void onSuccess(List<AdData> adDataList) {
                // A null or empty list becomes an ERROR_2001 failure, so onAdLoaded is never sent
                // without an ad to show.
                if (adDataList == null || adDataList.size() == 0) {
                    handleLoadFailed(new AdError(ErrorCode.ERROR_2001));
                    return;
                }
                LogUtils.debug(TAG, "onLoad() onSuccess()");
                // Only the first ad is kept; any further ads in the list are ignored.
                handleLoaded(adDataList.get(0));
            }
        };
        AdLoader.getInstance().load(adRequest);
    }

    public void destroy() {
        if (controller != null) {
            controller.release();
        }
    }
}
