/*
 * Exercises the game's banner end to end under Robolectric. The game start loads a banner into its
 * container but keeps the container hidden, and showAdAndRefresh shows it. Refreshes replace the
 * rendered view with a new one. Tests spot a load by waiting for a new single child whose ad mark
 * text is not empty, and they step the main looper's clock with idleFor to reach refresh times.
 * Kept feedback events (VIEW, CLICK, CLOSE) and log lines are the record of what the SDK did. One
 * test points the ad server property at a temporary folder to serve a different ad, and sets it
 * back in finally.
 */
package com.jaltelix.qysdk.mi;

import static com.jaltelix.qysdk.TestSupport.keptEvents;
import static com.jaltelix.qysdk.TestSupport.logged;
import static com.jaltelix.qysdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jaltelix.moto.mi.R;
import com.jaltelix.qysdk.TestSupport;
import com.jaltelix.qysdk.ad.AdHelper;
import com.jaltelix.qysdk.ad.IBannerManager;
import com.miui.zeus.mimo.sdk.BannerAd;
import com.miui.zeus.mimo.sdk.server.download.ResourceDownloaderProvider;
import com.miui.zeus.mimo.sdk.server.loader.AdLoader;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The banner under the game, reached as the game reaches it: AppActivity's AdHelper.getBannerMgr().
 */
@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {
    /**
     * Holds the files served as the ad server in the refresh test; JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    private ActivityController<AppActivity> game;
    private ViewGroup box;
    private IBannerManager banner;

    /** The game started, its banner loaded (hidden) and the banner view it shows. */
    private View start() throws Exception {
        game = TestSupport.startGame();
        box = game.get().findViewById(R.id.banner_container);
        banner = AdHelper.getBannerMgr();
        // loaded(null) accepts whatever view renders first, since no view equals null.
        return loaded(null);
    }

    /** Waits until a banner view other than the given one has rendered in the container. */
    private View loaded(final View old) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only a single child counts, so the wait goes on while the container is empty or
                // holds two views.
                View view = box.getChildCount() == 1 ? box.getChildAt(0) : null;
                return view != null && view != old
                        && ((TextView) view.findViewById(R.id.mimo_banner_view_ad_mark)).length() > 0;
            }
        });
        return box.getChildAt(0);
    }

    /** Runs the main looper's clock on, then lets background work end. */
    private void idleFor(int seconds) throws Exception {
        // Runs every task due within the given seconds on the paused clock; the sleep gives
        // downloads on other threads time to finish and post back, and the last idle runs what
        // they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gameShowsLoadedBanner() throws Exception {
        View view = start();
        // The start loads the banner but keeps its container gone until the game asks to show it.
        assertEquals(View.GONE, box.getVisibility());
        // With "" the banner already loaded shows at once, unlike the named slot in
        // otherSlotShowsOnceLoadedAndHideLoadsNext.
        banner.showAdAndRefresh("");
        assertEquals(View.VISIBLE, box.getVisibility());
        ViewFlipper flipper = view.findViewById(R.id.mimo_banner_view_flipper);
        // The flipper template holds two children, the second an image, and flips every 3000 ms.
        assertEquals(2, flipper.getChildCount());
        assertNotNull(((ImageView) flipper.getChildAt(1)).getDrawable());
        assertTrue(flipper.isFlipping());
        assertEquals(3000, flipper.getFlipInterval());
        assertEquals("New bikes every week",
                ((TextView) view.findViewById(R.id.mimo_banner_view_summary)).getText().toString());
        assertEquals("广告", ((TextView) view.findViewById(R.id.mimo_banner_view_ad_mark)).getText().toString());
        final ImageView border = view.findViewById(R.id.mimo_banner_border);
        // The border image arrives after the rest of the view, so it is waited for separately.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return border.getDrawable() != null;
            }
        });
        assertTrue(logged("广告渲染成功") && logged("广告显示"));
        // The VIEW event carries the position id AppActivity passed to the manager.
        assertEquals("YOUR_BANNER_POSITION_ID", keptEvents("VIEW").get(0).getString("tagId"));
    }

    @Test
    public void tapOpensLandingPageAndCloseDismisses() throws Exception {
        View view = start();
        banner.showAdAndRefresh("");
        shadowOf(Looper.getMainLooper()).idle();
        // Down at 10,20 and up at 12,24: the CLICK event must hold the values the layout recorded,
        // downX 10 and upY 24, plus the view's width.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 12, 24, 0));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject click = keptEvents("CLICK").get(0);
        assertEquals(10, click.getInt("downX"));
        assertEquals(24, click.getInt("upY"));
        assertEquals(view.getWidth(), click.getInt("viewWidth"));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // A tap opens the landing page as an ACTION_VIEW intent on the ad's URL.
        assertEquals("https://www.example.com/banner", page.getDataString());
        assertTrue(logged("广告点击"));

        // Closing keeps one CLOSE event and removes the view from the container.
        view.findViewById(R.id.mimo_banner_view_close).performClick();
        assertEquals(1, keptEvents("CLOSE").size());
        assertEquals(0, box.getChildCount());
        assertTrue(logged("广告关闭"));
    }

    @Test
    public void otherSlotShowsOnceLoadedAndHideLoadsNext() throws Exception {
        View first = start();
        // A named slot has to load first, so the container stays gone until its view has rendered.
        banner.showAdAndRefresh("banner_image");
        assertEquals(View.GONE, box.getVisibility());
        View image = loaded(first);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertNotNull(((ImageView) image.findViewById(R.id.mimo_banner_view_image)).getDrawable());

        // Hiding loads the next banner for the given position; it renders in the container while
        // the container stays gone.
        banner.hideAdAndLoadNext("YOUR_BANNER_POSITION_ID");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, box.getVisibility());
        View next = loaded(image);
        assertNotNull(next.findViewById(R.id.mimo_banner_view_flipper));
        assertEquals(View.GONE, box.getVisibility());
        // hidden: no refresh of the next banner after its interval
        idleFor(30);
        // The same view is still there 30 s later, so nothing replaced it while hidden.
        assertSame(next, box.getChildAt(0));
    }

    @Test
    public void refreshesWhileOnScreenAndActivityActive() throws Exception {
        View view = start();
        // hidden at the first check, shown later: refreshed after a later interval
        idleFor(30);
        // The container was hidden at the 30 s check, so the view is unchanged.
        assertSame(view, box.getChildAt(0));
        banner.showAdAndRefresh("");
        // Once shown, a further 30 s brings a refresh and with it a second VIEW event.
        idleFor(30);
        view = loaded(view);
        assertEquals(2, keptEvents("VIEW").size());

        // While the activity is paused, the refresh is skipped and the view stays.
        game.pause();
        idleFor(30);
        assertSame(view, box.getChildAt(0));
        // the next answer is another ad, whose image is not downloaded yet
        String stubs = System.getProperty(AdLoader.SERVER_PROPERTY);
        // Points the loader at the temporary folder for the refresh that follows resume; the old
        // value kept in stubs is restored in finally so later tests use the usual server.
        System.setProperty(AdLoader.SERVER_PROPERTY, server.getRoot().toURI().toString());
        try {
            InputStream in = new URL(stubs + "banner.png").openStream();
            // The image is copied from the usual server under a new name, so the refreshed ad
            // needs a download of its own.
            Files.copy(in, new File(server.getRoot(), "fresh.png").toPath());
            in.close();
            // The answer file is named after the position id; its refreshInterval of 30000 fits
            // within the 30 s steps used here.
            Files.write(new File(server.getRoot(), "YOUR_BANNER_POSITION_ID.json").toPath(),
                    ("{\"ads\": [{\"id\": \"banner-fresh\", \"summary\": \"Fresh\", \"adMark\": \"广告\","
                            + " \"templateType\": \"flipper\", \"imgUrl\": \"fresh.png\","
                            + " \"refreshInterval\": 30000, \"refreshCount\": 3}]}").getBytes("UTF-8"));
            // Resuming lets the refresh run again, and the new ad shows once its image has been
            // downloaded.
            game.resume();
            idleFor(30);
            view = loaded(view);
        } finally {
            System.setProperty(AdLoader.SERVER_PROPERTY, stubs);
        }
        assertEquals("Fresh", ((TextView) view.findViewById(R.id.mimo_banner_view_summary)).getText().toString());
        ViewFlipper flipper = view.findViewById(R.id.mimo_banner_view_flipper);
        assertNotNull(((ImageView) flipper.getChildAt(1)).getDrawable());
        assertTrue(keptEvents("VIEW").toString().contains("banner-fresh"));
        // Destroying the activity must stop the flipper.
        game.pause().stop().destroy();
        assertFalse(flipper.isFlipping());
        // the refresh's download listener is gone: a later download of its image changes nothing
        ResourceDownloaderProvider.getInstance().download("file://" + new File(server.getRoot(), "fresh.png").getPath());
        idleFor(30);
        // The view is the same 30 s later, so nothing reacted to that download.
        assertSame(view, box.getChildAt(0));
    }

    @Test
    public void failsWithoutAdOrImageAndIgnoresCallsBeforeInit() throws Exception {
        // AdHelper is set up without AppActivity, so the banner manager is never initialised; its
        // calls must do nothing and log no load.
        TestSupport.resetAdHelper();
        AdHelper.init("mi");
        AdHelper.getBannerMgr().showAdAndRefresh("banner_image");
        AdHelper.getBannerMgr().hideAdAndLoadNext("banner_image");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logged("加载Banner广告"));

        start();
        // no ad: the failure is told on the main thread, as every other listener call
        final Object[] failed = new Object[1];
        // A direct BannerAd load for a position with no ad; the listener records the error code
        // and the thread it was called on.
        new BannerAd().loadAd("no_ad", new BannerAd.BannerLoadListener() {
            public void onBannerAdLoadSuccess() {
            }

            public void onAdLoadFailed(int errorCode, String message) {
                failed[0] = Arrays.asList(errorCode, Thread.currentThread());
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return failed[0] != null;
            }
        });
        // Error 2001 must arrive on the main looper's thread.
        assertEquals(Arrays.asList(2001, Looper.getMainLooper().getThread()), failed[0]);
        // A manager load of missing_image must end in the failure log line carrying code 3000.
        banner.loadAd("missing_image");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return logged("广告加载失败：3000");
            }
        });
    }
}
