/*
 * The text and images of a loaded native ad, which the caller lays out itself.
 */
package com.miui.zeus.mimo.sdk;

import java.util.List;

public interface NativeAdData {
    List<String> getImageList();

    String getTitle();

    String getDesc();

    String getButtonText();
}
