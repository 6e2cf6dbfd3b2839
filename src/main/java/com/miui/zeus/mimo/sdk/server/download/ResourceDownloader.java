/*
 * Caches ad resources by url: download fetches on the shared executor into a file named by the
 * url's MD5 digest, writes first to a .part file and renames it when done, then calls each
 * registered listener on the main thread with the outcome. getCachedPath answers from the same
 * file name, so callers check it before downloading and otherwise wait for a listener call.
 */
package com.miui.zeus.mimo.sdk.server.download;

import com.miui.zeus.mimo.sdk.utils.AppContext;
import com.miui.zeus.mimo.sdk.utils.LogUtils;
import com.miui.zeus.mimo.sdk.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads ad resources into the app's cache and tells every listener on the main thread, where
 * the loaders keep their state.
 */
public class ResourceDownloader {
    private static final String TAG = "ResourceDownloader";
    /**
     * Copy-on-write, so listeners may add or remove themselves while a callback loop runs.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    public interface DownloadListener {
        void onDownloadSuccess(String url);

        void onDownloadFailed(String url);
    }

    public void addListener(DownloadListener listener) {
        // Null and duplicates are ignored, so a listener is called once per finished download.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * The cached file of the url, or null while it has not been downloaded.
     */
    public String getCachedPath(String url) {
        File file = cacheFile(url);
        return file != null && file.isFile() ? file.getAbsolutePath() : null;
    }

    public void download(final String url) {
        ThreadUtils.EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                final boolean success = save(url);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every listener hears every url, so each must check the url against the
                        // one it waits for.
                        for (DownloadListener listener : listeners) {
                            if (success) {
                                listener.onDownloadSuccess(url);
                            } else {
                                listener.onDownloadFailed(url);
                            }
                        }
                    }
                });
            }
        });
    }

    private boolean save(String url) {
        File file = cacheFile(url);
        if (file == null) {
            return false;
        }
        // Writing to a side file keeps a half-written download from being seen by getCachedPath,
        // which only checks that the final name is a file.
        File part = new File(file.getPath() + ".part");
        try {
            file.getParentFile().mkdirs();
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            // A failed rename reports failure, the same as a read error.
            return part.renameTo(file);
        } catch (Exception e) {
            LogUtils.e(TAG, "download failed: ", url, " ", e);
            // Removes the partial file so a retry starts from nothing.
            part.delete();
            return false;
        }
    }

    private File cacheFile(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // BigInteger with sign 1 reads the 16 digest bytes as a positive number; %032x pads to
            // 32 hex digits, so a digest that starts with zero bytes keeps its full length.
            String name = String.format("%032x", new BigInteger(1, digest));
            return new File(new File(AppContext.getContext().getCacheDir(), "mimo_resources"), name);
        } catch (Exception e) {
            return null;
        }
    }
}
