/*
 * Loads and shows template ads through TemplateAdLoader into a FrameLayout in a Robolectric
 * activity, then drives the page's JSHandler interface as the page's script would. loadAndShow
 * waits for the first new load callback, success or failure, and then shows either way, so a
 * failed or empty load is followed by a render failure. Each test keeps one Heard list of load and
 * interaction callbacks in the order they arrive.
 */
package com.miui.zeus.mimo.sdk.ad.template;

import static com.jaltelix.qysdk.TestSupport.keptEvents;
import static com.jaltelix.qysdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.TemplateAd;
import com.miui.zeus.mimo.sdk.view.BaseJsInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TemplateAdLoaderTest {
    private final Heard heard = new Heard();
    private FrameLayout container;

    /**
     * Each test gets its own initialised SDK and an empty container to hold the ad.
     */
    @Before
    public void startSdk() {
        MimoSdk.init(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(host);
        host.setContentView(container);
    }

    private void loadAndShow(TemplateAdLoader loader, String slot) throws Exception {
        final int before = heard.size();
        loader.load(slot, heard);
        // Any new entry ends the wait, whether it is loaded or load failed.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return heard.size() > before;
            }
        });
        loader.show(container, heard);
        // Runs the work show posted, so the web view is in the container before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void templateAdLoadsShowsClicksAndCloses() throws Exception {
        loadAndShow(new TemplateAdLoader(), "YOUR_TEMPLATE_POSITION_ID");
        // The container's first child is a TemplateWebView that wraps the WebView holding the
        // page.
        WebView page = (WebView) ((TemplateWebView) container.getChildAt(0)).getChildAt(0);
        // The page's HTML calls JSHandler.onClick(), which is the interface fetched below.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("JSHandler.onClick()"));
        assertEquals(1, keptEvents("VIEW").size());

        BaseJsInterface jsHandler = (BaseJsInterface) shadowOf(page).getJavascriptInterface("JSHandler");
        // Called directly, as the page's click would call it. This keeps one CLICK event and
        // starts the landing page.
        jsHandler.onClick();
        assertEquals(1, keptEvents("CLICK").size());
        assertEquals("https://www.example.com/template",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        jsHandler.onClose();
        // The close runs through the main looper, so the looper is idled before the container is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());
        assertEquals(1, keptEvents("CLOSE").size());
        assertEquals(Arrays.asList("loaded", "show", "click", "dismissed"), heard);
    }

    @Test
    public void templateAdErrors() throws Exception {
        TemplateAdLoader loader = new TemplateAdLoader();
        // Showing before any load fails to render, with 3008.
        loader.show(container, heard);
        shadowOf(Looper.getMainLooper()).idle();
        // template_empty loads but still fails to render. no_ad then fails to load with 2001
        // before its show fails the same way. The five expected entries trace these three shows in
        // order.
        loadAndShow(loader, "template_empty");
        loadAndShow(new TemplateAdLoader(), "no_ad");
        assertEquals(Arrays.asList("render failed 3008", "loaded", "render failed 3008", "load failed 2001",
                "render failed 3008"), heard);
    }

    private static class Heard extends ArrayList<String>
            implements TemplateAd.TemplateAdLoadListener, TemplateAd.TemplateAdInteractionListener {
        public void onAdLoaded() {
            add("loaded");
        }

        public void onAdLoadFailed(int errorCode, String message) {
            add("load failed " + errorCode);
        }

        public void onAdShow() {
            add("show");
        }

        public void onAdClick() {
            add("click");
        }

        public void onAdDismissed() {
            add("dismissed");
        }

        public void onAdRenderFailed(int errorCode, String message) {
            add("render failed " + errorCode);
        }
    }
}
