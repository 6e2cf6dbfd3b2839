/*
 * Holds only the listener interfaces for template ads: one for the load outcome, one for show,
 * click, dismiss and render failure.
 */
package com.miui.zeus.mimo.sdk;

public class TemplateAd {

    public interface TemplateAdLoadListener {
        void onAdLoaded();

        void onAdLoadFailed(int errorCode, String message);
    }

    public interface TemplateAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdDismissed();

        void onAdRenderFailed(int errorCode, String message);
    }
}
