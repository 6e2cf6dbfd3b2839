package com.miui.zeus.mimo.sdk.server;

import com.miui.zeus.mimo.sdk.server.model.AdData;
import com.miui.zeus.mimo.sdk.utils.error.AdError;

import java.util.List;

/**
 * Answers an AdRequest on the main thread.
 */
public interface AdRequestCallback {
    void onSuccess(List<AdData> ads);

    void onFailure(AdError error);
}
