package com.miui.zeus.mimo.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    // Background work of the SDK: ad responses, image decoding
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Always posts, even from the main thread, so the runnable runs after the current message.
     */
    public static void runOnUiThread(Runnable runnable) {
        AppContext.getMainHandler().post(runnable);
    }
}
