/*
 * Turns a clicked ad into an ACTION_VIEW intent for its landing page url and starts it from the
 * stored context; release clears that context, after which record returns at once.
 */
package com.miui.zeus.mimo.sdk.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.event.TouchInfo;
import com.miui.zeus.mimo.sdk.server.model.AdData;
import com.miui.zeus.mimo.sdk.tracker.FeedbackCache;
import com.miui.zeus.mimo.sdk.utils.LogUtils;

/**
 * Carries out a click on an ad: opens the ad's landing page. Does nothing once released.
 */
public class FeedbackRecorder<T extends AdData> {
    private static final String TAG = "FeedbackRecorder";
    private Context context;

    public FeedbackRecorder(Context context, FeedbackCache<T> feedbackCache) {
        this.context = context;
    }

    /**
     * Returns without acting for a null ad or an empty landing page url.
     */
    public void record(T ad, TouchInfo touchInfo) {
        if (context == null || ad == null || TextUtils.isEmpty(ad.getLandingPageUrl())) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLandingPageUrl()));
            // NEW_TASK is required when the context is not an Activity, as with an application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "open landing page failed ", e);
        }
    }

    public void release() {
        context = null;
    }
}
