/*
 * Receives click and close calls from the template page's script and forwards each one. The
 * controller's Callback gets it first, so the event is recorded, and then the app's interaction
 * listener gets it.
 */
package com.miui.zeus.mimo.sdk.ad.template;

import android.webkit.JavascriptInterface;

import com.miui.zeus.mimo.sdk.TemplateAd;
import com.miui.zeus.mimo.sdk.utils.LogUtils;
import com.miui.zeus.mimo.sdk.view.BaseJsInterface;

public class TemplateJsInterface extends BaseJsInterface {
    private static final String TAG = "TemplateJsInterface";
    private TemplateAd.TemplateAdInteractionListener interactionListener;
    private TemplateUIController.Callback controllerListener;

    public TemplateJsInterface(TemplateAd.TemplateAdInteractionListener interactionListener, TemplateUIController.Callback controllerListener) {
        this.interactionListener = interactionListener;
        this.controllerListener = controllerListener;
    }

    @Override
    @JavascriptInterface
    public void onClick() {
        LogUtils.info(TAG, "H5 ad onClick");
        if (controllerListener != null) {
            controllerListener.onClick();
        }

        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    @Override
    @JavascriptInterface
    public void onClose() {
        LogUtils.info(TAG, "H5 ad onClose");
        if (controllerListener != null) {
            controllerListener.onClose();
        }

        if (interactionListener != null) {
            interactionListener.onAdDismissed();
        }
    }

}
