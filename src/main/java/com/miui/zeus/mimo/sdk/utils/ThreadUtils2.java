package com.miui.zeus.mimo.sdk.utils;

public class ThreadUtils2 {

    /**
     * Always posts, even from the main thread, so the runnable runs after the current message.
     */
    public static void runOnUiThread(Runnable runnable) {
        AppContext.getMainHandler().post(runnable);
    }
}
