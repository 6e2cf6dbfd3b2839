/*
 * Stores each ad event as a JSON string in a private SharedPreferences file: put builds the record
 * from the event name, the current time, the ad's ids and the touch points, and saves it under a
 * new key. Errors inside put are logged and not thrown to the caller.
 */
package com.miui.zeus.mimo.sdk.tracker;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.zeus.mimo.sdk.event.TouchInfo;
import com.miui.zeus.mimo.sdk.server.model.AdData;
import com.miui.zeus.mimo.sdk.utils.LogUtils;
import com.miui.zeus.mimo.sdk.utils.analytics.EventType;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps ad events, one entry each, in the SharedPreferences file it is named after.
 */
public class FeedbackCache<T extends AdData> {
    private static final String TAG = "FeedbackCache";
    /**
     * Shared by all caches in the process, so keys differ even between two events of the same
     * millisecond.
     */
    private static final AtomicLong sequence = new AtomicLong();
    private final SharedPreferences preferences;

    public FeedbackCache(Context context, String prefsName) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void put(EventType type, T ad) {
        put(type, ad, null);
    }

    public void put(EventType type, T ad, TouchInfo touchInfo) {
        try {
            JSONObject event = new JSONObject();
            event.put("event", type.name());
            event.put("time", System.currentTimeMillis());
            // A null ad or touch leaves those fields out rather than failing.
            if (ad != null) {
                event.put("adId", ad.getId());
                event.put("tagId", ad.getTagId());
            }
            if (touchInfo != null) {
                event.put("downX", touchInfo.downX);
                event.put("downY", touchInfo.downY);
                event.put("upX", touchInfo.upX);
                event.put("upY", touchInfo.upY);
                event.put("viewWidth", touchInfo.viewWidth);
                event.put("viewHeight", touchInfo.viewHeight);
            }
            // The key is time, underscore, sequence: two events at time T give T_7 then T_8.
            String key = System.currentTimeMillis() + "_" + sequence.incrementAndGet();
            // apply saves in the background and does not report write errors.
            preferences.edit().putString(key, event.toString()).apply();
        } catch (Exception e) {
            LogUtils.e(TAG, "put event failed ", e);
        }
    }
}
