/*
 * Wraps a full-size, transparent WebView with JavaScript turned on, loads an ad template's HTML
 * into it and exposes a TemplateJsInterface to the page as JSHandler. Both listener setters must
 * be called before loadHtml, because the JS interface is built there from the field values at that
 * moment. Setting a listener later does not reach the page.
 */
package com.miui.zeus.mimo.sdk.ad.template;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.TemplateAd;

public class TemplateWebView extends FrameLayout {
    private WebView webView;
    private TemplateAd.TemplateAdInteractionListener interactionListener;
    private TemplateUIController.Callback controllerListener;
    private TemplateJsInterface jsInterface;

    /**
     * An empty WebViewClient keeps navigation inside this WebView instead of handing URLs to
     * another app.
     */
    private WebViewClient webViewClient = new WebViewClient() {
    };

    public TemplateWebView(Context context) {
        this(context, null);
    }

    public TemplateWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(Context context) {
        webView = new WebView(context);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(webView, layoutParams);
    }

    public void loadHtml(String html) {
        // Empty HTML returns early, leaving a blank page with no JS interface attached.
        if (TextUtils.isEmpty(html)) {
            return;
        }
        // Built from the listener fields as they are now, so the setters must run first.
        jsInterface = new TemplateJsInterface(interactionListener, controllerListener);
        webView.addJavascriptInterface(jsInterface, "JSHandler");
        // With a null base URL, relative URLs in the markup resolve against about:blank.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void destroy() {
        // Only the inner WebView is destroyed; this frame stays in its parent, so the callers here
        // also empty the container.
        webView.destroy();
    }

    public void setTemplateAdInteractionListener(TemplateAd.TemplateAdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public void setTemplateUIControllerAdListener(TemplateUIController.Callback callback) {
        this.controllerListener = callback;
    }
}
