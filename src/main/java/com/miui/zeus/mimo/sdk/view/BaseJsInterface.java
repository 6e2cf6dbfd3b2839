package com.miui.zeus.mimo.sdk.view;

import android.webkit.JavascriptInterface;

/**
 * What an ad page can call on the SDK.
 */
public abstract class BaseJsInterface {

    @JavascriptInterface
    public abstract void onClick();

    @JavascriptInterface
    public abstract void onClose();
}
