/*
 * Lazily creates the one shared ResourceDownloader; synchronized so concurrent first calls get the
 * same instance.
 */
package com.miui.zeus.mimo.sdk.server.download;

public class ResourceDownloaderProvider {
    private static ResourceDownloader sInstance;

    public static synchronized ResourceDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new ResourceDownloader();
        }
        return sInstance;
    }
}
