/*
 * Loads one feed ad and gets its media ready before the view is built. loadAd sends a request
 * through AdLoader and keeps the first AdData returned. It then fires the request-success callback
 * and either finds the cover image and the video (video ads only) in the download cache or
 * downloads them. Two flags track the two resources, and the inner DownloadCallback sets them as
 * downloads finish; once both are set, the resource-cached callback is posted. showAd and
 * getAdView then pass the stored AdData to FeedAdView.
 */
package com.miui.zeus.mimo.sdk.ad.feed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.FeedAd;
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

public class FeedAdLoader {
    private static final String TAG = "FeedAdLoader";
    /**
     * Set when the cover has a local path or the ad has no cover. secondaryResourceReady plays the
     * same role for the video, and loadAd resets both.
     */
    private boolean mainResourceReady = false;
    private boolean secondaryResourceReady = false;

    private ResourceDownloader downloader;
    /**
     * Created on the first download and detached once loading completes, fails, or release runs,
     * so a load never registers a second listener while one is attached.
     */
    private DownloadCallback downloadListener;
    private FeedAd.FeedLoadListener listener;
    private FeedAdView feedView;
    private AdData adInfo;

    public FeedAdLoader() {
        this.downloader = ResourceDownloaderProvider.getInstance();
        this.feedView = new FeedAdView();
    }

    /**
     * The ad is stored first because the download callbacks read adInfo to match finished URLs
     * against this ad.
     */
    private void handleAdLoaded(AdData adData) {
        this.adInfo = adData;
        dispatchRequestSuccess();
        prepareResources(adData);
    }

    private void postLoadFailure(final AdError error) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyLoadFailed(error);
            }
        });
    }

    /**
     * The listener is registered only once even when both cover and video need fetching, so one
     * callback object receives both results.
     */
    private void startDownload(String resource) {
        if (downloadListener == null) {
            downloadListener = new DownloadCallback();
            downloader.addListener(downloadListener);
        }
        downloader.download(resource);
    }

    /**
     * An empty cover URL or a cached copy marks the cover ready at once, and the video is handled
     * the same way. Example: with the cover cached and the video not, mainResourceReady is true
     * and secondaryResourceReady false, so the final check does nothing until the video download
     * succeeds.
     */
    private void prepareResources(AdData adData) {
        String cover = adData.getResourceUrl();

        if (!TextUtils.isEmpty(cover)) {
            String coverPath = downloader.getCachedPath(cover);

            if (TextUtils.isEmpty(coverPath)) {
                LogUtils.i(TAG, "Start download resource: ", cover);
                startDownload(cover);
            } else {
                LogUtils.i(TAG, "Resource is cached: ", cover);
                adData.setLocalPath(coverPath);
                mainResourceReady = true;
            }
        } else {
            mainResourceReady = true;
        }

        if (adData.hasVideo()) {
            String video = adData.getVideoUrl();
            String videoPath = downloader.getCachedPath(video);

            if (TextUtils.isEmpty(videoPath)) {
                LogUtils.i(TAG, "Start download resource: ", video);
                startDownload(video);
            } else {
                LogUtils.i(TAG, "Resource is cached: ", video);
                adData.setVideoPath(videoPath);
                secondaryResourceReady = true;
            }
        } else {
            secondaryResourceReady = true;
        }

        // Covers the case where nothing had to be downloaded; without this call, an ad with
        // everything cached would never report its resources as cached.
        completeLoadIfReady();
    }

    private void completeLoadIfReady() {
        if (mainResourceReady && secondaryResourceReady) {
            // The listener is detached after this, so later downloader results no longer change
            // this ad's flags.
            postResourceCached();
            downloader.removeListener(downloadListener);
            downloadListener = null;
        }
    }

    private void notifyLoadFailed(AdError error) {
        if (listener != null) {
            listener.onAdLoadFailed(error.getCode(), error.getMessage());
        }
    }

    private void postResourceCached() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatchResourceCached();
            }
        });
    }

    private void dispatchRequestSuccess() {
        if (listener != null) {
            listener.onAdRequestSuccess();
        }
    }

    private void dispatchResourceCached() {
        if (listener != null) {
            listener.onAdResourceCached();
        }
    }

    public void showAd(Activity activity, ViewGroup container, FeedAd.FeedInteractionListener listener) {
        feedView.showInContainer(activity, container, adInfo, listener);
    }

    /**
     * The flags are reset so a new load does not inherit readiness from the previous ad.
     */
    public void loadAd(String slotId, FeedAd.FeedLoadListener loadListener) {
        listener = loadListener;
        mainResourceReady = false;
        secondaryResourceReady = false;

        AdRequest request = new AdRequest();
        request.adType = 1;
        request.adId = slotId;
        request.callback = new AdRequestCallback() {
            @Override
            public void onFailure(AdError error) {
                LogUtils.e(TAG, "loadAndShow onFailure errorCode=" + error.getCode());
                notifyLoadFailed(error);
            }

            @Override
            public void onSuccess(List<AdData> adList) {
                // Only the first ad in the list is used; a null or empty list is reported as
                // ERROR_2001.
                if (adList != null && !adList.isEmpty()) {
                    LogUtils.i(TAG, "onLoad() onSuccess()");
                    handleAdLoaded(adList.get(0));
                } else {
                    notifyLoadFailed(new AdError(ErrorCode.ERROR_2001));
                }
            }
        };
        AdLoader.getInstance().load(request);
    }

    public View getAdView() {
        if (feedView != null) {
            return feedView.createView(adInfo);
        } else {
            return null;
        }
    }

    public void release() {
        if (feedView != null) {
            feedView.release();
        }
        downloader.removeListener(downloadListener);
        downloadListener = null;
    }

    public class DownloadCallback implements ResourceDownloader.DownloadListener {
        @Override
        public void onDownloadSuccess(String resource) {
            LogUtils.i(TAG, "Resource download successful: ", resource);

            // Matching is by URL, and the cover URL is checked first, so if it equals the video
            // URL only mainResourceReady is set. A URL matching neither leaves the flags
            // unchanged.
            if (adInfo != null) {
                if (TextUtils.equals(resource, adInfo.getResourceUrl())) {
                    mainResourceReady = true;
                    adInfo.setLocalPath(downloader.getCachedPath(resource));
                } else if (TextUtils.equals(resource, adInfo.getVideoUrl())) {
                    secondaryResourceReady = true;
                    adInfo.setVideoPath(downloader.getCachedPath(resource));
                }
            }

            completeLoadIfReady();
        }

        @Override
        public void onDownloadFailed(String resource) {
            LogUtils.e(TAG, "Resource download failed: " + resource);

            if (adInfo != null) {
                // A failure for either resource fails the whole load with ERROR_3000 and detaches
                // this callback, so the flags stay unset and the resource-cached callback is never
                // posted for this ad.
                if (TextUtils.equals(resource, adInfo.getResourceUrl()) ||
                        TextUtils.equals(resource, adInfo.getVideoUrl())) {
                    postLoadFailure(new AdError(ErrorCode.ERROR_3000));
                    downloader.removeListener(this);
                    downloadListener = null;
                }
            }
        }
    }
}
