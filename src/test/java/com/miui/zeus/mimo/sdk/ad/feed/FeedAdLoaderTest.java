/*
 * Loads, shows, plays and closes a feed ad through FeedAdLoader in a Robolectric activity, and
 * checks the error paths for slots with no ad or a missing image. Each test has one Heard list
 * that takes both load and interaction callbacks, so each expected list fixes the order in which
 * load and show events arrive together. Loads finish off the test thread and are polled for.
 * Shows, clicks and closes run on the main looper, which is idled before each check.
 */
package com.miui.zeus.mimo.sdk.ad.feed;

import static com.jaltelix.qysdk.TestSupport.keptEvents;
import static com.jaltelix.qysdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.miui.zeus.mimo.sdk.FeedAd;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FeedAdLoaderTest {
    /**
     * JUnit makes a new test instance for each test, so heard starts empty in every test.
     */
    private final Heard heard = new Heard();

    private FeedAdLoader load(String slot) throws Exception {
        MimoSdk.init(RuntimeEnvironment.getApplication());
        FeedAdLoader loader = new FeedAdLoader();
        // Only entries added after this point count, so a second load in the same test waits for
        // its own answer.
        final int before = heard.size();
        loader.loadAd(slot, heard);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // last is empty while nothing new has arrived, and an empty string matches neither
                // end condition.
                String last = heard.size() > before ? heard.get(heard.size() - 1) : "";
                return last.equals("cached") || last.startsWith("failed");
            }
        });
        // time for a second answer, which must not come
        Thread.sleep(300);
        // Runs main-looper posts so that any late callback lands in heard before the caller's
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return loader;
    }

    @Test
    public void feedAdLoadsShowsPlaysAndCloses() throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        FeedAdLoader loader = load("YOUR_FEED_POSITION_ID");
        View adView = loader.getAdView();
        VideoView video = adView.findViewById(R.id.mimo_feed_video_view);
        // The video view plays a file that is already on disk by the time the load reports cached.
        assertTrue(new File(shadowOf(video).getVideoPath()).isFile());
        FrameLayout container = new FrameLayout(host.get());
        host.get().setContentView(container);
        container.addView(adView);
        loader.showAd(host.get(), container, heard);
        shadowOf(Looper.getMainLooper()).idle();
        // The video is never prepared on its own here, so the prepared listener is called by hand;
        // this is what gives start.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // Pausing and resuming the host gives pause and resume, so the ad follows the activity's
        // lifecycle.
        host.pause().resume();

        // The CLICK event takes downX from the down event at (20, 60) and upY from the up event 50
        // ms later at (22, 61).
        adView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 60, 0));
        adView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 22, 61, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, keptEvents("CLICK").get(0).getInt("downX"));
        assertEquals(61, keptEvents("CLICK").get(0).getInt("upY"));
        assertEquals("https://www.example.com/feed",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // Closing removes the ad view from its container and keeps one CLOSE event.
        adView.findViewById(R.id.mimo_feed_close).performClick();
        assertEquals(0, container.getChildCount());
        assertEquals(1, keptEvents("CLOSE").size());
        assertEquals(Arrays.asList("request", "cached", "show", "start", "pause", "resume", "click", "closed"),
                heard);

        // shown again by the same loader: the new video too pauses with the activity
        heard.clear();
        adView = loader.getAdView();
        container.addView(adView);
        loader.showAd(host.get(), container, heard);
        shadowOf(Looper.getMainLooper()).idle();
        video = adView.findViewById(R.id.mimo_feed_video_view);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        host.pause().resume();
        // There is no request or cached this time, because the second show reuses the first load.
        assertEquals(Arrays.asList("show", "start", "pause", "resume"), heard);
    }

    @Test
    public void feedAdErrors() throws Exception {
        // no_ad fails with no request success before it and leaves no ad view.
        assertNull(load("no_ad").getAdView());
        // missing_image gets a request success, then fails with 3000 on the image.
        load("missing_image");
        assertEquals(Arrays.asList("failed 2001", "request", "failed 3000"), heard);
    }

    /**
     * onRenderFail adds no code, and no expected list contains it, so any render failure breaks
     * the equality checks.
     */
    private static class Heard extends ArrayList<String>
            implements FeedAd.FeedLoadListener, FeedAd.FeedInteractionListener {
        public void onAdRequestSuccess() {
            add("request");
        }

        public void onAdResourceCached() {
            add("cached");
        }

        public void onAdLoadFailed(int errorCode, String message) {
            add("failed " + errorCode);
        }

        public void onAdShow() {
            add("show");
        }

        public void onAdClick() {
            add("click");
        }

        public void onAdClosed() {
            add("closed");
        }

        public void onRenderFail(int errorCode, String message) {
            add("render failed");
        }

        public void onVideoStart() {
            add("start");
        }

        public void onVideoPause() {
            add("pause");
        }

        public void onVideoResume() {
            add("resume");
        }
    }
}
