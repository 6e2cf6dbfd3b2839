package com.miui.zeus.mimo.sdk.utils.analytics;

import com.miui.zeus.mimo.sdk.server.model.AdData;
import com.miui.zeus.mimo.sdk.utils.LogUtils;

public class AdStatistics {
    private static final String TAG = "AdStatistics";

    /**
     * Writes one statistics record to the SDK's log, with the time passed since startTime.
     */
    public static void report(String tagId, AdData adData, String category, String action, long startTime, String extra) {
        LogUtils.i(TAG, category, " ", action, " tagId=", tagId, " adId=", adData == null ? null : adData.getId(),
                " cost=", System.currentTimeMillis() - startTime, "ms ", extra);
    }
}
