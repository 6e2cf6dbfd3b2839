package com.miui.zeus.mimo.sdk.utils.task;

import com.miui.zeus.mimo.sdk.utils.LogUtils;

/**
 * A Runnable whose exceptions are logged with the given message instead of thrown.
 */
public abstract class SafeRunnable implements Runnable {
    private final String tag;
    private final String message;

    public SafeRunnable(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            doRun();
        } catch (Exception e) {
            LogUtils.e(tag, message, e);
        }
    }

    public abstract void doRun() throws Exception;
}
