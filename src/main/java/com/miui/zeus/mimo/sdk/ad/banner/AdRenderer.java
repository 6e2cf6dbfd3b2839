/*
 * Draws a banner ad: showAd stores the container and listener, then render builds a BannerView,
 * wires its callbacks, swaps it in for any earlier view and binds the data. Clicks, shows and
 * closes are written to the FeedbackCache and reported to the listener; clicks also open the
 * landing page through a FeedbackRecorder made from the same context. updateAd renders again on
 * the main thread for a refreshed ad, reusing the stored container and listener.
 */
package com.miui.zeus.mimo.sdk.ad.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.BannerAd;
import com.miui.zeus.mimo.sdk.action.FeedbackRecorder;
import com.miui.zeus.mimo.sdk.event.TouchInfo;
import com.miui.zeus.mimo.sdk.server.model.AdData;
import com.miui.zeus.mimo.sdk.tracker.FeedbackCache;
import com.miui.zeus.mimo.sdk.utils.ThreadUtils;
import com.miui.zeus.mimo.sdk.utils.analytics.EventType;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;

/**
 * Puts a BannerView for the ad into the container and turns its callbacks into the listener's
 * calls and kept events.
 */
public class AdRenderer {
    private Context context;
    private FeedbackCache<AdData> feedbackCache;
    private FeedbackRecorder<AdData> feedbackRecorder;
    private ViewGroup container;
    private BannerAd.BannerInteractionListener listener;
    private BannerView bannerView;

    public AdRenderer(Context context, FeedbackCache<AdData> feedbackCache) {
        this.context = context;
        this.feedbackCache = feedbackCache;
        this.feedbackRecorder = new FeedbackRecorder<>(context, feedbackCache);
    }

    /**
     * Must come before updateAd: render returns early while no container is stored.
     */
    public void showAd(AdData adData, ViewGroup container, BannerAd.BannerInteractionListener listener) {
        this.container = container;
        this.listener = listener;
        render(adData);
    }

    /**
     * Replaces the shown banner with a new ad; may be called from any thread.
     */
    public void updateAd(final AdData adData) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                render(adData);
            }
        });
    }

    public View getAdView() {
        return bannerView;
    }

    /**
     * Clears the listener first so the destroyed view's callbacks no longer reach the game.
     */
    public void destroy() {
        if (bannerView != null) {
            bannerView.setListener(null);
            bannerView.destroy();
        }
    }

    private void render(final AdData adData) {
        // Null data, or no showAd call yet, leaves the current banner as it is.
        if (container == null || adData == null) {
            return;
        }
        final BannerView view = new BannerView(context);
        view.setListener(new BannerView.BannerListener() {
            @Override
            public void onAdClick(TouchInfo touchInfo) {
                feedbackCache.put(EventType.CLICK, adData, touchInfo);
                feedbackRecorder.record(adData, touchInfo);
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onCreateFailed() {
                // A failed view is taken out of the container before the failure is reported.
                container.removeView(view);
                if (listener != null) {
                    listener.onRenderFail(ErrorCode.ERROR_3001.code, ErrorCode.ERROR_3001.message);
                }
            }

            @Override
            public void onCreateSuccess(BannerView bannerView) {
                if (listener != null) {
                    listener.onRenderSuccess();
                }
                // The VIEW event is kept between the two listener calls, so it is stored even when
                // listener is null.
                feedbackCache.put(EventType.VIEW, adData);
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onClose() {
                feedbackCache.put(EventType.CLOSE, adData);
                container.removeView(view);
                if (listener != null) {
                    listener.onAdDismiss();
                }
            }
        });
        // The earlier banner is destroyed and removed before the new one is added, so the
        // container holds one banner at a time.
        if (bannerView != null) {
            bannerView.destroy();
            container.removeView(bannerView);
        }
        bannerView = view;
        container.addView(view);
        // Data is bound after the view is attached; its listener is already set, so creation
        // results reach it.
        view.bindAdData(adData);
    }
}
