/*
 * Loads one banner ad for a slot, makes sure its resource is stored locally, then renders it into
 * a caller's container and refreshes it on a timer. loadAd sends a one-ad request. The first
 * result goes through handleAdResponse and loadAdResource, which use the cached path or wait for
 * ResourceDownloadCallback, then report success to the load listener on the UI thread. showAd
 * hands loadedAd to the renderer and registers lifecycle callbacks, and InteractionProxy.onAdShow
 * sets the refresh budget and posts RefreshTask on the main handler. Each refresh goes through
 * updateLoadAd, downloadAdResource and updateAdView, and onRenderSuccess then makes the new ad the
 * loaded one.
 */
package com.miui.zeus.mimo.sdk.ad.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.BannerAd;
import com.miui.zeus.mimo.sdk.server.AdRequestCallback;
import com.miui.zeus.mimo.sdk.server.model.AdData;
import com.miui.zeus.mimo.sdk.server.model.AdRequest;
import com.miui.zeus.mimo.sdk.server.download.ResourceDownloader;
import com.miui.zeus.mimo.sdk.server.download.ResourceDownloaderProvider;
import com.miui.zeus.mimo.sdk.server.loader.AdLoader;
import com.miui.zeus.mimo.sdk.tracker.FeedbackCache;
import com.miui.zeus.mimo.sdk.utils.AppContext;
import com.miui.zeus.mimo.sdk.utils.LogUtils;
import com.miui.zeus.mimo.sdk.utils.ThreadUtils;
import com.miui.zeus.mimo.sdk.utils.ViewUtils;
import com.miui.zeus.mimo.sdk.utils.error.AdError;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;

public class BannerAdManager {
    private static final String TAG = "BannerAdManager";

    /**
     * Set by showAd and passed straight to the renderer.
     */
    private ViewGroup adContainer;
    private AdRenderer adRenderer;
    private BannerAd.BannerLoadListener loadListener;
    /**
     * Shared downloader from the provider; listeners are added per URL and each removes itself
     * once its own URL succeeds or fails.
     */
    private ResourceDownloader resourceCache;
    /**
     * Callback for the current initial-load download, kept so destroy can unregister it; reset to
     * null once its URL finishes either way.
     */
    private ResourceDownloadCallback downloadCallback;
    // 上次加载的广告
    private AdData loadedAd;
    // 上次渲染的广告
    private AdData renderedAd;
    /**
     * Backed by the "mimosdk_adfeedback" store and shared with the renderer.
     */
    private FeedbackCache<AdData> feedbackStore;
    // 交互事件监听器
    private InteractionProxy interactionProxy;
    /**
     * Main-thread handler from AppContext; every refresh post and removal goes through it.
     */
    private Handler handler;
    /**
     * A single instance, so one removeCallbacks(refreshTask) cancels every pending refresh.
     */
    private RefreshTask refreshTask;
    private String slotId;
    /**
     * Delay in milliseconds handed to postDelayed; zero or less disables refreshing.
     */
    private long refreshInterval;
    /**
     * Refreshes still allowed; lowered only when a refresh request is actually sent.
     */
    private int refreshCount;
    /**
     * True until the first onAdShow, which is the only call that reads the refresh interval.
     */
    private boolean resumed = true;
    // 生命周期
    private Activity activity;
    /**
     * Keeps a second showAd from registering the lifecycle callbacks again.
     */
    private boolean lifecycleRegistered = false;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * False while the tracked activity is paused; RefreshTask reschedules itself only when this is
     * true.
     */
    private boolean active = true;

    public static String getTag() {
        return TAG;
    }

    /**
     * Needs AppContext to already hold a context and main handler, since the store, renderer and
     * handler are built from it.
     */
    public BannerAdManager() {
        Context context = AppContext.getContext();
        feedbackStore = new FeedbackCache<>(context, "mimosdk_adfeedback");
        adRenderer = new AdRenderer(context, feedbackStore);
        resourceCache = ResourceDownloaderProvider.getInstance();
        handler = AppContext.getMainHandler();
        refreshTask = new RefreshTask();
    }

    /**
     * Passes the ad's DSP weight to the load listener by reflection, but only when the listener's
     * class string contains the adapter name. A null weight returns early, and any reflection
     * exception is logged and swallowed, so loading goes on either way.
     */
    private void setDspWeight(AdData adData) {
        if (adData.getDspWeight() == null) {
            LogUtils.debug(TAG, "callBackDataToMediation:  jsonArray is null");
            return;
        }
        try {
            if (loadListener.getClass().toString().contains("MiMoAdBannerNewAdapter")) {
                Class cls = Class.forName("com.xiaomi.ad.mediation.mimo.MediationBannerAdLoadListener");
                Method method = cls.getMethod("setDspWeight", JSONArray.class);
                method.setAccessible(true);
                method.invoke(loadListener, adData.getDspWeight());
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "callBackDataToMediation:", e);
        }
    }

    // 广告加载请求结果
    private void handleAdResponse(final List<AdData> ads) {
        // Runs on ThreadUtils.EXECUTOR, so the cache lookup and download start happen off the
        // caller's thread. A null or empty list posts ERROR_2001 to the UI thread, and only the
        // first ad is ever used.
        ThreadUtils.EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(getTag(), "handleAdResponse");
                if (ads == null || ads.size() == 0) {
                    postLoadFailed(new AdError(ErrorCode.ERROR_2001));
                    return;
                }
                setDspWeight(ads.get(0));
                loadAdResource(ads.get(0));
            }
        });
    }

    // 资源下载成功或使用已缓存的资源，通知加载监听器
    private void notifyAdLoaded(AdData adData) {
        // Set on the current thread before the success callback is posted, so the listener's
        // onBannerAdLoadSuccess can already call showAd with this ad.
        loadedAd = adData;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadListener.onBannerAdLoadSuccess();
            }
        });
    }

    // 回调加载失败（中途失败）
    private void postLoadFailed(final AdError error) {
        // Moves the failure onto the UI thread; notifyLoadFailed itself runs on whatever thread
        // calls it and does nothing when no listener is set.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyLoadFailed(error);
            }
        });
    }

    // 回调加载失败
    private void notifyLoadFailed(AdError error) {
        LogUtils.error(TAG, "notifyLoadFailed" + "errorCode=" + error.getCode() + ",errorMsg=" + error.getMessage());
        if (loadListener != null) {
            loadListener.onAdLoadFailed(error.getCode(), error.getMessage());
        }
    }

    // 使用已缓存的资源或开始下载资源，就绪后通知加载成功
    private void loadAdResource(AdData adData) {
        // Initial-load path. A non-empty cached path means the resource is ready, so the local
        // path is set and success is posted without a download. Otherwise a
        // ResourceDownloadCallback bound to this ad is registered before the download is started.
        String url = adData.getResourceUrl();
        String url_cached = resourceCache.getCachedPath(url);
        if (!TextUtils.isEmpty(url_cached)) {
            LogUtils.debug(TAG, "Resource is cached: ", url);
            adData.setLocalPath(url_cached);
            notifyAdLoaded(adData);
        } else {
            LogUtils.debug(TAG, "Start download resource: ", url);
            downloadCallback = new ResourceDownloadCallback(adData);
            resourceCache.addListener(downloadCallback);
            resourceCache.download(url);
        }
    }

    // 资源下载成功或使用已缓存的资源，做广告展示
    private void downloadAdResource(final AdData adData) {
        // Refresh path with the same cache check, but a ready resource is rendered through
        // updateAdView instead of being reported to the load listener. A failed download is only
        // logged, so the banner already on screen stays.
        final String url = adData.getResourceUrl();
        String url_cached = resourceCache.getCachedPath(url);
        if (!TextUtils.isEmpty(url_cached)) {
            LogUtils.debug(TAG, "Resource is cached: ", url);
            adData.setLocalPath(url_cached);
            updateAdView(adData);
        } else {
            LogUtils.debug(TAG, "Start download resource: ", url);
            downloadCallback = new ResourceDownloadCallback(adData);
            resourceCache.addListener(new ResourceDownloader.DownloadListener() {
                @Override
                public void onDownloadSuccess(String downloadedUrl) {
                    // The shared downloader reports every URL to every listener, so events for
                    // other URLs are ignored here.
                    if (TextUtils.equals(url, downloadedUrl)) {
                        adData.setLocalPath(resourceCache.getCachedPath(url));
                        updateAdView(adData);
                        resourceCache.removeListener(this);
                    }
                }

                @Override
                public void onDownloadFailed(String failedUrl) {
                    LogUtils.debug(getTag(), "handleUpdateResource onResourceDownloadFailed ", failedUrl);
                    if (TextUtils.equals(url, failedUrl)) {
                        resourceCache.removeListener(this);
                    }
                }
            });
            resourceCache.download(url);
        }
    }

    private void updateAdView(AdData adData) {
        LogUtils.debug(TAG, "updateAdView");
        // Recorded before the renderer updates; onRenderSuccess later promotes it to loadedAd.
        renderedAd = adData;
        adRenderer.updateAd(adData);
    }

    // 判断广告视图是否达到了阈值
    private boolean isViewableEnough() {
        // Gate for RefreshTask, computed by ViewUtils.isVisible on the renderer's current view
        // with the fixed value 0.2.
        return ViewUtils.isVisible(adRenderer.getAdView(), 0.2);
    }

    // 刷新广告
    private void updateLoadAd() {
        LogUtils.debug(TAG, "updateLoadAd");
        // Requests one new ad for the same slot that loadAd stored. An empty result or a failure
        // is only logged, and the load listener is not told.
        AdRequest adRequest = new AdRequest();
        adRequest.adCount = 1;
        adRequest.adId = this.slotId;
        adRequest.callback = new AdRequestCallback() {
            @Override
            public void onSuccess(final List<AdData> ads) {
                ThreadUtils.EXECUTOR.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (ads == null || ads.size() == 0) {
                            LogUtils.debug(getTag(), "updateLoadAd no ad ");
                            return;
                        }
                        downloadAdResource(ads.get(0));
                    }
                });
            }

            @Override
            public void onFailure(AdError error) {
                LogUtils.debug(getTag(), "updateLoadAd error ", error.getCode(), " code ",
                        error.getCode());
            }
        };
        AdLoader.getInstance().load(adRequest);
    }

    private void scheduleRefresh() {
        // Posts nothing until an ad has loaded and both the count and the interval are positive.
        // With an interval of 30000 and a count of 2, RefreshTask runs 30 seconds later.
        if (loadedAd != null && refreshCount > 0 && refreshInterval > 0) {
            handler.postDelayed(refreshTask, refreshInterval);
        }
    }

    private void registerLifecycleCallbacks() {
        if (lifecycleRegistered) {
            return;
        }
        lifecycleRegistered = true;
        Application application = AppContext.getApplication();
        if (application == null) {
            LogUtils.error(TAG, "registerActivityLifecycleCallbacks application == null");
            return;
        }
        // Captured once. The callbacks compare canonical class names, so any instance of the same
        // activity class triggers them.
        final String activityName = activity.getClass().getCanonicalName();
        // Built once and reused, so unregisterLifecycleCallbacks removes the same object that was
        // registered.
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
                        LogUtils.debug(getTag(), activityName + "onActivityResumed");
                        active = true;
                        // Resuming restarts the refresh chain, which pausing cancels below.
                        scheduleRefresh();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (TextUtils.equals(activityName, activity.getClass().getCanonicalName())) {
                        LogUtils.debug(getTag(), activityName + "onActivityPaused");
                        active = false;
                        handler.removeCallbacks(refreshTask);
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
                    if (TextUtils.equals(activityName, activity.getClass().getCanonicalName())) {
                        // Destroying the matching activity tears down the renderer, the callbacks,
                        // the pending refresh and the download listener.
                        destroy();
                    }
                }
            };
        }
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void unregisterLifecycleCallbacks() {
        Application application = AppContext.getApplication();
        if (application == null) {
            LogUtils.error(TAG, "unRegisterActivityLifecycleCallbacks application == null");
            return;
        }
        if (lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Renders whatever loadedAd holds at call time, so it is meant to follow a successful loadAd.
     * Lifecycle callbacks are registered after the renderer is handed the ad.
     */
    public void showAd(Activity activity, ViewGroup adContainer, BannerAd.BannerInteractionListener listener) {
        if (adContainer == null) {
            LogUtils.error(TAG, "showAd failed, container can not be null");
        }
        LogUtils.debug(TAG, "showAd");
        this.activity = activity;
        this.adContainer = adContainer;
        interactionProxy = new InteractionProxy(listener);
        adRenderer.showAd(loadedAd, this.adContainer, interactionProxy);
        registerLifecycleCallbacks();
    }

    /**
     * The listener and slot stored here are reused later by setDspWeight, notifyAdLoaded and every
     * refresh request. A request failure reaches notifyLoadFailed directly, without the UI-thread
     * hop used for later failures.
     */
    public void loadAd(String slotId, BannerAd.BannerLoadListener listener) {
        LogUtils.debug(TAG, "load ad");
        this.loadListener = listener;
        this.slotId = slotId;
        AdRequest adRequest = new AdRequest();
        adRequest.adCount = 1;
        adRequest.adId = this.slotId;
        adRequest.callback = new AdRequestCallback() {
            @Override
            public void onSuccess(List<AdData> ads) {
                handleAdResponse(ads);
            }

            @Override
            public void onFailure(AdError error) {
                notifyLoadFailed(error);
            }
        };
        AdLoader.getInstance().load(adRequest);
    }

    public void destroy() {
        // Cleanup order: the renderer, then the lifecycle callbacks, the pending refresh and
        // finally the initial-load download listener.
        adRenderer.destroy();
        unregisterLifecycleCallbacks();
        handler.removeCallbacks(refreshTask);
        resourceCache.removeListener(downloadCallback);
    }

    // 广告交互事件代理（拦截部分回调处理后再回调应用层Listener）
    public class InteractionProxy implements BannerAd.BannerInteractionListener {
        public BannerAd.BannerInteractionListener listener;

        public InteractionProxy(BannerAd.BannerInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdShow() {
            LogUtils.debug(getTag(), "");
            if (listener != null) {
                listener.onAdShow();
            }
            // The first show takes both interval and count from loadedAd. Later shows only reset
            // the count from renderedAd, so each newly rendered ad restarts the budget while the
            // interval stays fixed.
            if (resumed) {
                resumed = false;
                if (loadedAd != null) {
                    refreshInterval = loadedAd.getRefreshInterval();
                    refreshCount = loadedAd.getRefreshCount();
                }
            } else {
                if (renderedAd != null) {
                    refreshCount = renderedAd.getRefreshCount();
                }
            }
            scheduleRefresh();
        }

        @Override
        public void onAdClick() {
            LogUtils.debug(getTag(), "");
            if (listener != null) {
                listener.onAdClick();
            }
        }

        @Override
        public void onAdDismiss() {
            LogUtils.debug(getTag(), "onAdDismiss");
            if (listener != null) {
                listener.onAdDismiss();
            }
        }

        @Override
        public void onRenderSuccess() {
            LogUtils.debug(getTag(), "onRenderSuccess");
            // A refreshed ad becomes the loaded ad only after it renders, so a failed render keeps
            // the previous one.
            if (renderedAd != null) {
                loadedAd = renderedAd;
            }
            if (listener != null) {
                listener.onRenderSuccess();
            }
        }

        @Override
        public void onRenderFail(int code, String msg) {
            LogUtils.error(getTag(), "onRenderFail code=" + code + ",errorMsg=" + msg);
            if (listener != null) {
                listener.onRenderFail(code, msg);
            }
        }
    }

    // 刷新广告线程
    public class RefreshTask implements Runnable {
        @Override
        public void run() {
            try {
                // Clears any other pending copy, for example one posted by onAdShow, so only one
                // refresh stays queued.
                handler.removeCallbacks(this);
                if (refreshCount <= 0 || refreshInterval <= 0) {
                    return;
                }
                if (isViewableEnough()) {
                    LogUtils.debug(getTag(), "need updateLoadAd");
                    updateLoadAd();
                    refreshCount--;
                } else {
                    LogUtils.debug(getTag(), "not need updateLoadAd");
                }
                if (active) {
                    scheduleRefresh();
                }
            } catch (Exception ignored) {
            }
        }
    }

    // 监听资源下载结果
    public class ResourceDownloadCallback implements ResourceDownloader.DownloadListener {
        private AdData adData;

        private ResourceDownloadCallback(AdData adData) {
            this.adData = adData;
        }

        @Override
        public void onDownloadSuccess(String url) {
            LogUtils.debug(getTag(), "Resource download successful: ", url);
            if (adData != null && TextUtils.equals(url, adData.getResourceUrl())) {
                adData.setLocalPath(resourceCache.getCachedPath(url));
                notifyAdLoaded(adData);
                resourceCache.removeListener(this);
                downloadCallback = null;
            }
        }

        @Override
        public void onDownloadFailed(String url) {
            LogUtils.error(getTag(), "Resource download failed: " + url);
            if (adData != null && TextUtils.equals(url, adData.getResourceUrl())) {
                postLoadFailed(new AdError(ErrorCode.ERROR_3000));
                resourceCache.removeListener(this);
                downloadCallback = null;
            }
        }
    }
}
