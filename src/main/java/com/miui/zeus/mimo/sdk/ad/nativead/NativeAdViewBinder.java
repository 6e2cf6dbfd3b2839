/*
 * Wires tracking onto a caller's ad container. A click listener records a click event and
 * feedback, and an exposure checker run through a main-looper handler records a view event when it
 * reports exposure. Events are written to a feedback cache against whichever ad setAd stored last,
 * so setAd should come before bind. Each bind replaces the earlier checker and click listener, and
 * release cancels the current checker and releases the recorder.
 */
package com.miui.zeus.mimo.sdk.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.miui.zeus.mimo.sdk.NativeAd;
import com.miui.zeus.mimo.sdk.action.FeedbackRecorder;
import com.miui.zeus.mimo.sdk.server.model.AdData;
import com.miui.zeus.mimo.sdk.tracker.FeedbackCache;
import com.miui.zeus.mimo.sdk.utils.AppContext;
import com.miui.zeus.mimo.sdk.utils.LogUtils;
import com.miui.zeus.mimo.sdk.utils.analytics.EventType;
import com.miui.zeus.mimo.sdk.view.ExposureChecker;

public class NativeAdViewBinder {
    private static final String TAG = "NativeAdViewBinder";
    private Handler handler;
    private AdData ad;
    private NativeAd.NativeAdInteractionListener listener;
    private FeedbackCache<AdData> feedbackCache;
    private FeedbackRecorder<AdData> feedbackRecorder;
    private ExposureChecker exposureChecker;
    private View view;

    public NativeAdViewBinder() {
        Context context = AppContext.getContext();
        // The recorder is built on this same cache instance, so click feedback and tracked events
        // go to one store.
        feedbackCache = new FeedbackCache<>(context, "mimosdk_adfeedback");
        feedbackRecorder = new FeedbackRecorder<>(context, feedbackCache);
        handler = new Handler(Looper.getMainLooper());
    }

    public void release() {
        if (feedbackRecorder != null) {
            feedbackRecorder.release();
        }
        if (exposureChecker != null) {
            handler.removeCallbacks(exposureChecker);
        }
    }

    public void bind(View adContainer, NativeAd.NativeAdInteractionListener listener) {
        this.view = adContainer;
        this.listener = listener;
        bindClick();
        // Cancel the previous checker before replacing it, so rebinding to a new container stops
        // the old one from reporting exposure. On the first bind the field is still null.
        handler.removeCallbacks(exposureChecker);
        exposureChecker = new ExposureChecker(handler, adContainer, new ExposureChecker.ExposureListener() {
            @Override
            public void onExposed() {
                notifyAdShown();
            }
        });
        // Posting instead of running directly makes the first check run on the main thread,
        // whichever thread called bind.
        handler.post(exposureChecker);
    }

    public void setAd(AdData ad) {
        this.ad = ad;
    }

    private void trackAdEvent(EventType eventType) {
        LogUtils.i(TAG, "trackAdEvent:", eventType.name());
        // The event is stored against the ad from the last setAd call; before any setAd this field
        // holds no ad.
        feedbackCache.put(eventType, ad);
    }

    private void notifyAdShown() {
        trackAdEvent(EventType.VIEW);
        if (listener != null) {
            listener.onAdShow();
        }
    }

    // 绑定点击事件
    private void bindClick() {
        // With a null container no click listener is set, but bind still creates and posts an
        // exposure checker for it.
        if (view == null) {
            return;
        }
        view.requestFocus();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click caches the event first, then records feedback, then notifies the
                // listener.
                trackAdEvent(EventType.CLICK);
                feedbackRecorder.record(ad, null);
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });
    }
}
