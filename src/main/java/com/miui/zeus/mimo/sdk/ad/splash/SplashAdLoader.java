/*
 * Drives a splash ad from request to display. It clears the host container, requests an ad for the
 * slot id, takes the first ad returned, and makes sure the ad's image is on local storage before
 * handing it to the renderer. A cached path is used at once. Otherwise a download listener is
 * registered with the resource downloader, and the ad is shown when the download for that same URL
 * finishes. The container, listener and pending callback are overwritten by each loadAndShow, and
 * destroy tears down the renderer and unregisters the pending callback.
 */
package com.miui.zeus.mimo.sdk.ad.splash;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.SplashAd;
import com.miui.zeus.mimo.sdk.server.AdRequestCallback;
import com.miui.zeus.mimo.sdk.server.model.AdData;
import com.miui.zeus.mimo.sdk.server.model.AdRequest;
import com.miui.zeus.mimo.sdk.server.download.ResourceDownloader;
import com.miui.zeus.mimo.sdk.server.download.ResourceDownloaderProvider;
import com.miui.zeus.mimo.sdk.server.loader.AdLoader;
import com.miui.zeus.mimo.sdk.utils.LogUtils;
import com.miui.zeus.mimo.sdk.utils.ThreadUtils;
import com.miui.zeus.mimo.sdk.utils.error.AdError;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;

import java.util.List;

public class SplashAdLoader {

    private static final String TAG = "SplashAdLoader";
    private ResourceDownloader resourceCache;
    private SplashAdRenderer renderer = new SplashAdRenderer();
    private ViewGroup container;
    private SplashAd.SplashAdListener listener;
    private SplashResourceCallback currentCallback;

    public SplashAdLoader() {
        resourceCache = ResourceDownloaderProvider.getInstance();
    }

    public static String getTag() {
        return TAG;
    }

    public void loadAndShow(ViewGroup container, String adId, SplashAd.SplashAdListener listener) {
        this.container = container;
        // View removal is posted to the UI thread, and the ad request below starts without waiting
        // for it.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SplashAdLoader.this.container.removeAllViews();
            }
        });
        this.listener = listener;
        AdRequest request = new AdRequest();
        request.adType = 1;
        request.adId = adId;
        request.callback = new AdRequestCallback() {
            @Override
            public void onSuccess(List<AdData> list) {
                LogUtils.i(getTag(), "onLoad() onSuccess()");
                handleAdList(list);
            }

            @Override
            public void onFailure(AdError error) {
                LogUtils.e(getTag(), "loadAndShow onFailure errorCode=" + error.getCode());
                notifyLoadFailed(error);
            }
        };
        AdLoader.getInstance().load(request);
    }

    public void destroy() {
        if (renderer != null) {
            // The renderer's destroy clears the container's views at once and cancels its
            // auto-dismiss timer.
            renderer.destroy();
        }
        // A download still running must not show the ad after destroy.
        resourceCache.removeListener(currentCallback);
        currentCallback = null;
    }

    private void handleAdList(List<AdData> adList) {
        if (adList == null || adList.size() == 0) {
            notifyLoadFailed(new AdError(ErrorCode.ERROR_2001));
        } else {
            AdData adData = adList.get(0);
            loadResource(adData);
        }
    }

    private void loadResource(AdData adData) {
        String imageUrl = adData.getResourceUrl();
        // A null or empty path means the resource is not cached; TextUtils.isEmpty treats both the
        // same.
        String localPath = resourceCache.getCachedPath(imageUrl);
        if (!TextUtils.isEmpty(localPath)) {
            LogUtils.i(TAG, "Resource is cached: ", imageUrl);
            // The renderer decodes the image from this local path, not from the URL.
            adData.setLocalPath(localPath);
            notifySuccess(adData);
        } else {
            LogUtils.i(TAG, "Start download resource: ", imageUrl);
            // Kept in a field so destroy can unregister it; only the latest pending callback is
            // held.
            currentCallback = new SplashResourceCallback(adData);
            // The listener is registered before the download starts, so a download that finishes
            // at once is still heard.
            resourceCache.addListener(currentCallback);
            resourceCache.download(imageUrl);
        }
    }

    /**
     * onAdLoaded fires before rendering starts; the renderer then reports onAdShow or a load
     * failure on its own.
     */
    private void notifySuccess(AdData adData) {
        if (listener != null) {
            listener.onAdLoaded();
        }
        renderer.showAd(adData, container, listener);
    }

    private void notifyLoadFailed(AdError error) {
        LogUtils.e(TAG, "notifyLoadFailed error.code=" + error.getCode() + ",error.msg=" + error.getMessage());
        if (listener != null) {
            listener.onAdLoadFailed(error.getCode(), error.getMessage());
        }
    }

    private void onLoadError(AdError error) {
        notifyLoadFailed(error);
    }

    public class SplashResourceCallback implements ResourceDownloader.DownloadListener {
        private AdData ad;

        private SplashResourceCallback(AdData ad) {
            this.ad = ad;
        }

        @Override
        public void onDownloadSuccess(String resourceUrl) {
            LogUtils.i(getTag(), "Resource download successful: ", resourceUrl);
            // Only events for this ad's URL are acted on. A success for any other URL is ignored
            // and leaves this listener registered, still waiting for its own resource.
            if (ad != null && TextUtils.equals(resourceUrl, ad.getResourceUrl())) {
                // The path is read again from the cache instead of being taken from the event,
                // which carries only the URL.
                ad.setLocalPath(resourceCache.getCachedPath(resourceUrl));
                notifySuccess(ad);
                // Unregistering after handling means a later download of the same URL does not
                // show this ad a second time.
                resourceCache.removeListener(this);
                currentCallback = null;
            }
        }

        @Override
        public void onDownloadFailed(String resourceUrl) {
            LogUtils.e(getTag(), "Resource download failed: " + resourceUrl);
            if (ad != null && TextUtils.equals(resourceUrl, ad.getResourceUrl())) {
                // ERROR_3000 is the same code the renderer uses when an ad reaches it with no
                // local path.
                onLoadError(new AdError(ErrorCode.ERROR_3000));
                resourceCache.removeListener(this);
                currentCallback = null;
            }
        }
    }
}
