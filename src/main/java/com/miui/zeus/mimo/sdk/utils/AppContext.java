/*
 * Static holder set by init; getContext returns null until init runs, and ResourceUtils and the
 * resource cache read it from there.
 */
package com.miui.zeus.mimo.sdk.utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The application context the SDK was started with, and the main thread's handler.
 */
public class AppContext {
    private static Context sContext;
    private static Handler sMainHandler;

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so an activity passed in is not
        // held.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static Application getApplication() {
        // Null when the kept context is not an Application.
        return sContext instanceof Application ? (Application) sContext : null;
    }

    /**
     * Created on first use and bound to the main looper, whatever thread asks first.
     */
    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
