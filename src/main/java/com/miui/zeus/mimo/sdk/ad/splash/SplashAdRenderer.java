/*
 * Builds and runs the splash view for one ad whose image is already on disk. On the UI thread it
 * inflates the layout into the host container, decodes the image, fills the text fields, wires the
 * skip and custom-area clicks, fades the container in, and records a view event. From the start of
 * the fade-in, a timeout guard posted on the main handler dismisses the ad automatically unless a
 * skip, click or destroy cancels it first. Skip, click and timeout all end in notifyAdDismissed,
 * which fades the container out, clears it, and reports onAdDismissed. A view created and a view
 * that fails to build are each reported to both the statistics reporter and the listener.
 */
package com.miui.zeus.mimo.sdk.ad.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.SplashAd;
import com.miui.zeus.mimo.sdk.action.FeedbackRecorder;
import com.miui.zeus.mimo.sdk.server.model.AdData;
import com.miui.zeus.mimo.sdk.tracker.FeedbackCache;
import com.miui.zeus.mimo.sdk.utils.AppContext;
import com.miui.zeus.mimo.sdk.utils.LogUtils;
import com.miui.zeus.mimo.sdk.utils.ResourceUtils;
import com.miui.zeus.mimo.sdk.utils.ThreadUtils;
import com.miui.zeus.mimo.sdk.utils.TimeConstants;
import com.miui.zeus.mimo.sdk.utils.analytics.AdStatistics;
import com.miui.zeus.mimo.sdk.utils.analytics.EventType;
import com.miui.zeus.mimo.sdk.utils.task.SafeRunnable;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;
import com.miui.zeus.mimo.sdk.utils.image.BitmapOptionsUtils;
import com.miui.zeus.mimo.sdk.view.EventRecordFrameLayout;

public class SplashAdRenderer {

    private static final String TAG = "SplashAdRenderer";
    /**
     * Integer division: a base of 1000 gives 250, and a base of 1003 also gives 250.
     */
    private static final int fadeDuration = TimeConstants.BASE_TIMEOUT / 4;
    private EventRecordFrameLayout splashView;
    /**
     * Five times the base, which is twenty fade durations when the base divides evenly by four.
     */
    private static final int guardTimeout = TimeConstants.BASE_TIMEOUT * 5;
    /**
     * Set in showAd and passed to every statistics report as the start of the measured interval.
     */
    private long startTime;
    private AdData ad;
    private SplashAd.SplashAdListener listener;
    private FeedbackCache<AdData> feedbackCache;
    private FeedbackRecorder<AdData> feedbackRecorder;
    private LayoutInflater inflater;
    private ViewGroup container;
    // 开屏展示超时后自动关闭
    private Runnable timeoutGuard = new SafeRunnable(TAG, "Splash time guard exception:") {
        @Override
        public void doRun() throws Exception {
            notifyAdDismissed();
        }
    };

    public SplashAdRenderer() {
        Context context = AppContext.getContext();
        feedbackCache = new FeedbackCache<>(context, "mimosdk_adfeedback");
        feedbackRecorder = new FeedbackRecorder<>(context, feedbackCache);
        inflater = LayoutInflater.from(context);
    }

    public static String getTag() {
        return TAG;
    }

    public void showAd(AdData adData, ViewGroup container, SplashAd.SplashAdListener listener) {
        LogUtils.i(TAG, "showAd");
        // Captured before the UI-thread post, so the reported interval includes the wait for the
        // UI thread.
        startTime = System.currentTimeMillis();
        this.listener = listener;
        this.container = container;
        this.ad = adData;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    splashView = (EventRecordFrameLayout) inflater.inflate(ResourceUtils.getLayoutId("mimo_splash_view_ad"), null);
                    // The view is attached before the image checks, so on the early failure
                    // returns below it stays in the container until destroy clears it.
                    SplashAdRenderer.this.container.addView(splashView);
                    String localPath = ad.getLocalPath();
                    // An empty path gives ERROR_3000; a file that exists but does not decode gives
                    // ERROR_3001.
                    if (TextUtils.isEmpty(localPath)) {
                        notifyLoadFailed(ErrorCode.ERROR_3000);
                        return;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(localPath, BitmapOptionsUtils.getOptions());
                    // A missing or corrupt image file decodes to null.
                    if (bitmap == null) {
                        notifyLoadFailed(ErrorCode.ERROR_3001);
                        return;
                    }
                    // Ids are looked up by name at runtime. A missing id makes findViewById return
                    // null, and the call that follows throws into the catch below, which reports
                    // ERROR_3001.
                    ImageView background = splashView.findViewById(ResourceUtils.getId("mimo_splash_background"));
                    background.setImageBitmap(bitmap);
                    TextView tvAdMark = splashView.findViewById(ResourceUtils.getId("mimo_splash_tv_adMark"));
                    tvAdMark.setText(ad.getAdMark());
                    TextView splashTitle = splashView.findViewById(ResourceUtils.getId("mimo_splash_title"));
                    splashTitle.setText(ad.getTitle());
                    TextView splashSummary = splashView.findViewById(ResourceUtils.getId("mimo_splash_summary"));
                    splashSummary.setText(ad.getSummary());
                    // 绑定跳过或关闭按钮的点击事件。
                    View skipView = splashView.findViewById(ResourceUtils.getId("mimo_splash_skip"));
                    // Skip caches a CLOSE event and dismisses; it records no click feedback.
                    skipView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackAdEvent(EventType.CLOSE);
                            notifyAdDismissed();
                        }
                    });

                    // 绑定自定义区域的点击事件
                    View clickableView = splashView.findViewById(ResourceUtils.getId("mimo_splash_custom_area"));
                    // A click caches the event with the layout's recorded touch info, records
                    // feedback, then notifies, and notifyAdClicked also dismisses the splash.
                    clickableView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackAdEvent(EventType.CLICK);
                            feedbackRecorder.record(ad, null);
                            notifyAdClicked();
                        }
                    });
                    fadeInView(SplashAdRenderer.this.container);
                    // The VIEW event and onAdShow come only after every view was found and wired
                    // without an exception.
                    trackAdEvent(EventType.VIEW);
                    notifyViewCreated();
                } catch (Exception e) {
                    LogUtils.e(getTag(), "showAd Exception:", e);
                    notifyLoadFailed(ErrorCode.ERROR_3001);
                    if (SplashAdRenderer.this.listener != null) {
                        SplashAdRenderer.this.listener.onAdRenderFailed();
                    }
                }
            }
        });
    }

    /**
     * Removes views at once with no fade and no onAdDismissed, and cancels the guard so it cannot
     * fire afterwards.
     */
    public void destroy() {
        if (feedbackRecorder != null) {
            feedbackRecorder.release();
        }
        if (container != null) {
            container.removeAllViews();
        }
        cancelTimeout();
    }

    private void fadeInView(View view) {
        // The guard starts with the fade-in, so the automatic close is measured from when the ad
        // first appears.
        scheduleTimeout();
        // fadeOutAndRemove leaves the container GONE, so it must be made visible again for the
        // next ad.
        container.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(fadeDuration);
        view.startAnimation(alphaAnimation);
    }

    private void notifyLoadFailed(ErrorCode error) {
        LogUtils.e(TAG, "notifyLoadFailed error.code=" + error.code + ",error.msg=" + error.message);
        // ad was set before the UI post, so it is available here even when the view failed to
        // build.
        AdStatistics.report(ad.getTagId(), ad,
                "LOAD", "create_view_fail", startTime, "createViewFailed");
        if (listener != null) {
            listener.onAdLoadFailed(error.code, error.message);
        }
    }

    private void trackAdEvent(EventType eventType) {
        if (eventType == EventType.CLICK) {
            // Only clicks carry the view event info recorded by the splash layout; other events
            // store just the ad.
            feedbackCache.put(eventType, ad, splashView.getViewEventInfo());
        } else {
            feedbackCache.put(eventType, ad);
        }
    }

    private void fadeOutAndRemove() {
        // Cancelling first keeps the guard from triggering a second dismissal after a skip or
        // click.
        cancelTimeout();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(fadeDuration);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The container is cleared and hidden only when the fade-out ends, not when the
                // dismissal is reported.
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        container.startAnimation(alphaAnimation);
    }

    private void cancelTimeout() {
        AppContext.getMainHandler().removeCallbacks(timeoutGuard);
    }

    private void notifyAdClicked() {
        LogUtils.i(TAG, "notifyAdClicked");
        if (listener != null) {
            listener.onAdClick();
        }
        // A click always ends the splash, so the listener gets onAdClick followed by
        // onAdDismissed.
        notifyAdDismissed();
    }

    private void notifyAdDismissed() {
        LogUtils.i(TAG, "notifyAdViewDismiss");
        fadeOutAndRemove();
        if (listener != null) {
            // The listener hears onAdDismissed right away, while the fade-out is still running.
            listener.onAdDismissed();
        }
    }

    private void scheduleTimeout() {
        AppContext.getMainHandler().postDelayed(timeoutGuard, guardTimeout);
    }

    private void notifyViewCreated() {
        LogUtils.i(TAG, "notifyCreateViewSuccess");
        // A successful view is reported with an empty message, unlike the failure report.
        AdStatistics.report(ad.getTagId(), ad,
                "LOAD", "load_success", startTime, "");
        if (listener != null) {
            listener.onAdShow();
        }
    }
}
