/*
 * Requests native ads for a slot id through the shared ad loader. It passes the first ad returned
 * to two places: a view binder, which later tracks clicks and exposure on the caller's container,
 * and the load listener, as a new wrapped ad object. Callers load first, bind a view after
 * success, and release when done. One binder is reused for every load made by this loader.
 */
package com.miui.zeus.mimo.sdk.ad.nativead;

import android.view.View;

import com.miui.zeus.mimo.sdk.NativeAd;
import com.miui.zeus.mimo.sdk.server.AdRequestCallback;
import com.miui.zeus.mimo.sdk.server.model.AdData;
import com.miui.zeus.mimo.sdk.server.model.AdRequest;
import com.miui.zeus.mimo.sdk.server.loader.AdLoader;
import com.miui.zeus.mimo.sdk.utils.error.AdError;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;

import java.util.List;

public class NativeAdLoader {
    private NativeAdViewBinder binder;
    private NativeAd.NativeAdLoadListener listener;

    public NativeAdLoader() {
        this.binder = new NativeAdViewBinder();
    }

    public void loadAd(String adId, NativeAd.NativeAdLoadListener listener) {
        this.listener = listener;
        AdRequest request = new AdRequest();
        request.adType = 1;
        request.adId = adId;
        request.callback = new AdRequestCallback() {
            @Override
            public void onSuccess(List<AdData> list) {
                handleAdList(list);
            }

            @Override
            public void onFailure(AdError error) {
                onLoadError(error);
            }
        };
        AdLoader.getInstance().load(request);
    }

    public void bindView(View adContainer, NativeAd.NativeAdInteractionListener listener) {
        binder.bind(adContainer, listener);
    }

    public void release() {
        if (binder != null) {
            binder.release();
        }
    }

    /**
     * Null or empty results become ERROR_2001. Otherwise only index 0 is used, so a list of three
     * ads binds and reports just the first.
     */
    private void handleAdList(List<AdData> adList) {
        if (adList == null || adList.size() == 0) {
            onLoadError(new AdError(ErrorCode.ERROR_2001));
        } else {
            AdData adData = adList.get(0);
            // The binder gets the ad before the listener is called, so a bindView made inside
            // onAdLoadSuccess already sees it.
            binder.setAd(adData);
            NativeAdImpl ad = new NativeAdImpl();
            ad.setAd(adData);
            if (listener != null) {
                listener.onAdLoadSuccess(ad);
            }
        }
    }

    /**
     * With no listener set, a failure is dropped without any other report.
     */
    private void onLoadError(AdError error) {
        if (listener != null) {
            listener.onAdLoadFailed(error.getCode(), error.getMessage());
        }
    }
}
