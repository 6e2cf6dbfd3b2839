/*
 * Builds and manages the on-screen view of one feed ad. createView inflates a layout holding a
 * FeedVideoView and an EventRecordFrameLayout, wires clicks and video events to the host's
 * FeedInteractionListener, and records a VIEW event. showInContainer stores the activity,
 * container and listener, registers activity lifecycle callbacks for video ads, and posts an
 * ExposureChecker; when it fires, the show callback runs and statistics are reported. Click, view
 * and close events go to a FeedbackCache, and clicks also pass through a FeedbackRecorder. release
 * undoes the lifecycle registration and the pending exposure check.
 */
package com.miui.zeus.mimo.sdk.ad.feed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.FeedAd;
import com.miui.zeus.mimo.sdk.R;
import com.miui.zeus.mimo.sdk.action.FeedbackRecorder;
import com.miui.zeus.mimo.sdk.server.model.AdData;
import com.miui.zeus.mimo.sdk.tracker.FeedbackCache;
import com.miui.zeus.mimo.sdk.utils.AppContext;
import com.miui.zeus.mimo.sdk.utils.LogUtils;
import com.miui.zeus.mimo.sdk.utils.ResourceUtils;
import com.miui.zeus.mimo.sdk.utils.analytics.AdStatistics;
import com.miui.zeus.mimo.sdk.utils.analytics.EventType;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;
import com.miui.zeus.mimo.sdk.video.feed.FeedVideoView;
import com.miui.zeus.mimo.sdk.view.EventRecordFrameLayout;
import com.miui.zeus.mimo.sdk.view.ExposureChecker;

public class FeedAdView {
    private static final String TAG = "FeedAdView";
    private AdData adInfo;
    private FeedVideoView videoView;
    private View rootView;
    private EventRecordFrameLayout eventRecordLayout;
    /**
     * Set only by showInContainer, so callbacks that fire before it see null; every use checks for
     * null.
     */
    private FeedAd.FeedInteractionListener interactionListener;
    private Activity activity;
    private ViewGroup container;
    private FeedbackCache<AdData> feedbackStore;
    private FeedbackRecorder<AdData> feedbackRecorder;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Prevents registering the lifecycle callbacks twice, which would pause and resume the video
     * twice per activity event.
     */
    private boolean lifecycleRegistered = false;
    /**
     * Bound to the main looper, so the exposure check runs on the main thread whichever thread
     * calls showInContainer.
     */
    private Handler mainHandler;
    private ExposureChecker exposureChecker;

    public FeedAdView() {
        Context context = AppContext.getContext();
        this.feedbackStore = new FeedbackCache<>(context, "mimosdk_adfeedback");
        this.feedbackRecorder = new FeedbackRecorder<>(context, feedbackStore);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only clicks carry the view event info from the event-record layout, so a CLICK report needs
     * setupView to have run first; other events send just the ad.
     */
    private void reportEvent(EventType type) {
        if (type == EventType.CLICK) {
            feedbackStore.put(type, adInfo, eventRecordLayout.getViewEventInfo());
        } else {
            feedbackStore.put(type, adInfo);
        }
    }

    private void setupView() {
        // Inflated with no parent, so the view gets no layout parameters from the container it is
        // later added to.
        rootView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.mimo_feed_video, null);
        videoView = rootView.findViewById(ResourceUtils.getId("mimo_feed_video"));
        videoView.setAdInfo(adInfo);
        eventRecordLayout = rootView.findViewById(ResourceUtils.getId("mimo_feed_erlayout"));

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAdClicked();
            }
        });

        // Video callbacks are forwarded to the host listener, and a dismiss from the video view
        // runs the full close path.
        videoView.setInteractionListener(new FeedVideoView.VideoInteractionListener() {
            @Override
            public void onDismiss() {
                handleAdDismiss();
            }

            @Override
            public void onVideoStart() {
                if (interactionListener != null) {
                    interactionListener.onVideoStart();
                }
            }

            @Override
            public void onVideoPause() {
                if (interactionListener != null) {
                    interactionListener.onVideoPause();
                }
            }

            @Override
            public void onVideoResume() {
                if (interactionListener != null) {
                    interactionListener.onVideoResume();
                }
            }
        });
    }

    private void notifyViewShown() {
        LogUtils.i(TAG, "notifyViewShown");

        if (interactionListener != null) {
            interactionListener.onAdShow();
        }

        // Reported when the ExposureChecker fires, not when the view is created, with the current
        // time as the event time.
        AdStatistics.report(adInfo.getTagId(), adInfo, "LOAD", "load_success", System.currentTimeMillis(), "");
    }

    private void handleAdClicked() {
        LogUtils.i(TAG, "onAdClicked");
        feedbackRecorder.record(adInfo, null);
        reportEvent(EventType.CLICK);
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    private void handleAdDismiss() {
        LogUtils.i(TAG, "onAdDismiss");
        if (interactionListener != null) {
            interactionListener.onAdClosed();
        }

        // The container is emptied before release drops the activity, the exposure check and the
        // lifecycle callbacks. adInfo is kept, so the CLOSE report still has the ad.
        if (container != null) {
            container.removeAllViews();
        }

        reportEvent(EventType.CLOSE);
        release();
    }

    private void notifyRenderFailed() {
        if (interactionListener != null) {
            interactionListener.onRenderFail(ErrorCode.ERROR_3001.code, ErrorCode.ERROR_3001.message);
        }
    }

    // Pauses and resumes the video with the hosting activity; only needed for video ads.
    private void registerLifecycleCallbacks() {
        if (lifecycleRegistered) {
            return;
        }
        if (adInfo != null) {
            if (!adInfo.hasVideo()) {
                return;
            }
        }
        // The flag is set before the application check, so if no application is available, later
        // calls also return early.
        lifecycleRegistered = true;
        Application app = AppContext.getApplication();
        if (app == null) {
            LogUtils.e(TAG, "registerActivityLifecycleCallbacks application == null");
            return;
        }
        // Activities are matched by canonical class name, so another instance of the same activity
        // class also pauses, resumes or releases this ad.
        final String activityName = activity.getClass().getCanonicalName();
        // An existing callback object is reused; unregisterLifecycleCallbacks clears it, so a
        // later registration builds a new one around the current activity name.
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (TextUtils.equals(activityName, activity.getClass().getCanonicalName())) {
                        if (videoView != null && adInfo.hasVideo()) {
                            videoView.resume();
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (TextUtils.equals(activityName, activity.getClass().getCanonicalName())) {
                        if (videoView != null && adInfo.hasVideo()) {
                            videoView.pause();
                        }
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Destroying the host activity releases this view, which also unregisters
                    // these callbacks.
                    if (TextUtils.equals(activityName, activity.getClass().getCanonicalName())) {
                        release();
                    }
                }
            };
        }
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * A null ad reports a render failure and returns null. If setup throws, the failure is
     * reported but rootView is still returned, which may be a partly set-up view or one left by an
     * earlier call. The VIEW event is recorded only when setup completes.
     */
    public View createView(AdData adData) {
        if (adData == null) {
            LogUtils.e(TAG, "adinfo is null");
            notifyRenderFailed();
            return null;
        }
        try {
            adInfo = adData;
            setupView();
            reportEvent(EventType.VIEW);
        } catch (Exception e) {
            LogUtils.e(TAG, "show() exception:", e);
            notifyRenderFailed();
        }
        return rootView;
    }

    public void unregisterLifecycleCallbacks() {
        Application app = AppContext.getApplication();
        if (app == null) {
            LogUtils.e(TAG, "unRegisterActivityLifecycleCallbacks application == null");
            return;
        }
        // The registered flag is cleared only when callbacks existed, which lets a later
        // showInContainer register again.
        if (lifecycleCallbacks != null) {
            app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
            lifecycleRegistered = false;
        }
    }

    public void showInContainer(Activity activity, ViewGroup container, AdData ad, FeedAd.FeedInteractionListener listener) {
        this.adInfo = ad;
        this.activity = activity;
        this.container = container;
        this.interactionListener = listener;
        registerLifecycleCallbacks();
        // Removing the previous checker first stops an earlier show from still reporting exposure
        // after the ad is shown in a new container.
        mainHandler.removeCallbacks(exposureChecker);
        exposureChecker = new ExposureChecker(mainHandler, container, new ExposureChecker.ExposureListener() {
            @Override
            public void onExposed() {
                notifyViewShown();
            }
        });
        mainHandler.post(exposureChecker);
    }

    /**
     * Reached from a close, from destruction of the host activity, or from the loader's release.
     * It stops the pending exposure check and unregisters the callbacks before dropping the
     * activity reference.
     */
    public void release() {
        if (feedbackRecorder != null) {
            feedbackRecorder.release();
        }

        if (exposureChecker != null) {
            mainHandler.removeCallbacks(exposureChecker);
        }
        unregisterLifecycleCallbacks();
        activity = null;
    }
}
