package com.miui.zeus.mimo.sdk.view;

import android.os.Handler;
import android.view.View;

import com.miui.zeus.mimo.sdk.utils.ViewUtils;

/**
 * Checks the view again and again until half of it is on screen, then tells the listener once.
 */
public class ExposureChecker implements Runnable {
    private static final long CHECK_INTERVAL = 200;
    private final Handler handler;
    private final View view;
    private final ExposureListener listener;

    public interface ExposureListener {
        void onExposed();
    }

    public ExposureChecker(Handler handler, View view, ExposureListener listener) {
        this.handler = handler;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (ViewUtils.isVisible(view, 0.5)) {
            listener.onExposed();
        } else {
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    }
}
