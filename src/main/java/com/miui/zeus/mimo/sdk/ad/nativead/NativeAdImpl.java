/*
 * Adapts a server AdData to NativeAdData; setAd must run first, as every getter reads the stored
 * ad.
 */
package com.miui.zeus.mimo.sdk.ad.nativead;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.NativeAdData;
import com.miui.zeus.mimo.sdk.server.model.AdData;

import java.util.ArrayList;
import java.util.List;

/**
 * The caller's view of a loaded native ad.
 */
public class NativeAdImpl implements NativeAdData {
    private AdData ad;

    public void setAd(AdData ad) {
        this.ad = ad;
    }

    @Override
    public List<String> getImageList() {
        // A new list on each call, holding the resource url when present, so it has zero or one
        // image.
        List<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(ad.getResourceUrl())) {
            images.add(ad.getResourceUrl());
        }
        return images;
    }

    @Override
    public String getTitle() {
        return ad.getTitle();
    }

    @Override
    public String getDesc() {
        // The description comes from the ad's summary field.
        return ad.getSummary();
    }

    @Override
    public String getButtonText() {
        return ad.getButtonText();
    }
}
