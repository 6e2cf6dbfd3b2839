/*
 * Formats and prints the SDK's log: the short and long named methods all end in log, which
 * prefixes the tag with MimoSdk-.
 */
package com.miui.zeus.mimo.sdk.utils;

import android.util.Log;

/**
 * The SDK's log: each call joins its arguments into one message; a Throwable among them is logged
 * with its stack trace.
 */
public class LogUtils {

    public static void d(String tag, Object... args) {
        log(Log.DEBUG, tag, args);
    }

    public static void i(String tag, Object... args) {
        log(Log.INFO, tag, args);
    }

    public static void e(String tag, Object... args) {
        log(Log.ERROR, tag, args);
    }

    public static void debug(String tag, Object... args) {
        d(tag, args);
    }

    public static void info(String tag, Object... args) {
        i(tag, args);
    }

    public static void error(String tag, Object... args) {
        e(tag, args);
    }

    private static void log(int priority, String tag, Object... args) {
        StringBuilder message = new StringBuilder();
        Throwable throwable = null;
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                // If several Throwables are passed the last one wins; null arguments print as
                // null.
                throwable = (Throwable) arg;
            } else {
                message.append(arg);
            }
        }
        if (throwable != null) {
            // e("AdLoader", "request failed: ", "x", " ", ex) prints "request failed: x " then the
            // stack trace, under tag MimoSdk-AdLoader.
            message.append('\n').append(Log.getStackTraceString(throwable));
        }
        Log.println(priority, "MimoSdk-" + tag, message.toString());
    }
}
