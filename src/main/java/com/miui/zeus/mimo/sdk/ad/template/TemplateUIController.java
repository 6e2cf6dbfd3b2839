/*
 * Shows an ad's H5 template in a TemplateWebView placed in a caller's container, and records view,
 * click and close events for the ad in a feedback cache. showAd stores the ad, container and
 * listener, then on the UI thread clears the container, drops any earlier web view and builds a
 * new one, or reports a render failure if there is no template. The page's clicks and closes come
 * back through the callback field, which the web view's JS interface calls. release frees the
 * recorder and the web view.
 */
package com.miui.zeus.mimo.sdk.ad.template;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.TemplateAd;
import com.miui.zeus.mimo.sdk.action.FeedbackRecorder;
import com.miui.zeus.mimo.sdk.tracker.FeedbackCache;
import com.miui.zeus.mimo.sdk.server.model.AdData;
import com.miui.zeus.mimo.sdk.utils.AppContext;
import com.miui.zeus.mimo.sdk.utils.LogUtils;
import com.miui.zeus.mimo.sdk.utils.ThreadUtils;
import com.miui.zeus.mimo.sdk.utils.analytics.AdStatistics;
import com.miui.zeus.mimo.sdk.utils.analytics.EventType;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;

public class TemplateUIController {
    private static final String TAG = "TemplateUIController";
    private TemplateWebView templateWebView;
    private ViewGroup container;
    private AdData ad;
    private long loadStartTime;
    private TemplateAd.TemplateAdInteractionListener interactionListener;
    private FeedbackCache<AdData> feedbackStore;
    private FeedbackRecorder<AdData> feedbackRecorder;

    /**
     * Given to every TemplateWebView; it reads the ad and container fields, so it acts on whatever
     * showAd stored last.
     */
    private Callback callback = new Callback() {
        @Override
        public void onClick() {
            LogUtils.info(TAG, "onAdClick");
            feedbackRecorder.record(ad, null);
            notifyAction(EventType.CLICK);
        }

        @Override
        public void onClose() {
            LogUtils.info(TAG, "onAdClose");
            // JavascriptInterface methods run off the main thread, so the view is removed on the
            // UI thread; the field is then nulled, so a later showAd or release does not destroy
            // it.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    container.removeView(templateWebView);
                    templateWebView = null;
                    notifyAction(EventType.CLOSE);
                }
            });
        }
    };

    public TemplateUIController() {
        Context context = AppContext.getContext();
        // The recorder is given this same cache, which notifyAction also writes view, click and
        // close events into.
        feedbackStore = new FeedbackCache<>(context, "mimosdk_adfeedback");
        feedbackRecorder = new FeedbackRecorder<>(context, feedbackStore);
    }

    private void notifyAction(EventType eventType) {
        if (feedbackStore != null) {
            feedbackStore.put(eventType, ad);
        }
    }

    private void notifyViewCreated() {
        LogUtils.info(TAG, "notifyViewCreated");
        notifyAction(EventType.VIEW);
        // Passes loadStartTime, stamped at the start of showAd, so the report spans from that call
        // to the view being added.
        AdStatistics.report(ad.getTagId(), ad, "LOAD", "load_success", loadStartTime, "");
        if (interactionListener != null) {
            interactionListener.onAdShow();
        }
    }

    private void notifyLoadFailed(ErrorCode error) {
        LogUtils.info(TAG, "notifyLoadFailed error.code=" + error.code + ",error.message=" + error.message);
        // ad is null when showAd was given no ad, so the statistics report is skipped, but the
        // listener is still told.
        if (ad != null) {
            AdStatistics.report(ad.getTagId(), ad, "LOAD", "create_view_fail", loadStartTime, "createViewFailed");
        }

        if (interactionListener != null) {
            interactionListener.onAdRenderFailed(error.code, error.message);
        }
    }

    public void showAd(AdData ad, ViewGroup container, TemplateAd.TemplateAdInteractionListener listener) {
        LogUtils.debug(TAG, "showAd");
        // Fields are set before the task is posted, so both the task and the callback read these
        // values.
        loadStartTime = System.currentTimeMillis();
        this.container = container;
        this.ad = ad;
        this.interactionListener = listener;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clearing the container and destroying the old web view first leaves at most
                    // one template view per showAd.
                    TemplateUIController.this.container.removeAllViews();
                    if (templateWebView != null) {
                        templateWebView.destroy();
                        templateWebView = null;
                    }
                    // A missing ad or an empty template ends with ERROR_3008 and an empty
                    // container.
                    if (ad == null || TextUtils.isEmpty(ad.getH5Template())) {
                        LogUtils.info(TAG, "baseAdInfo或H5Template信息为空");
                        notifyLoadFailed(ErrorCode.ERROR_3008);
                        return;
                    }
                    templateWebView = new TemplateWebView(AppContext.getContext());
                    templateWebView.setTemplateAdInteractionListener(listener);
                    templateWebView.setTemplateUIControllerAdListener(callback);
                    templateWebView.loadHtml(ad.getH5Template());
                    TemplateUIController.this.container.addView(templateWebView);
                    // Reported as soon as the view is added, without waiting for the page to
                    // finish loading.
                    notifyViewCreated();
                } catch (Exception e) {
                    // Any exception while building the view reports ERROR_3001 to the listener
                    // instead of escaping the UI task.
                    LogUtils.info(TAG, "exception:", e);
                    if (interactionListener != null) {
                        interactionListener.onAdRenderFailed(ErrorCode.ERROR_3001.code, ErrorCode.ERROR_3001.message);
                    }
                }
            }
        });
    }

    /**
     * Destroys the recorder and the web view and empties the container; the stored ad and listener
     * stay.
     */
    public void release() {
        if (feedbackRecorder != null) {
            feedbackRecorder.release();
        }
        if (container != null) {
            container.removeAllViews();
        }
        if (templateWebView != null) {
            templateWebView.destroy();
            templateWebView = null;
        }
    }

    /**
     * Implemented by the callback field; TemplateJsInterface calls it before it calls the app's
     * listener.
     */
    public interface Callback {
        void onClick();

        void onClose();
    }
}
