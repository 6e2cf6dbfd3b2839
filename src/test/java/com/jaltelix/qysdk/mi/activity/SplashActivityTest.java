/*
 * Runs SplashActivity under Robolectric and checks the splash ad it shows: the views filled from
 * the slot's answer, the VIEW, CLICK and CLOSE events kept for the slot, the listener calls it
 * logs, and the start of AppActivity when the ad ends, fails or is skipped. Ad answers come from
 * the location held in the AdLoader.SERVER_PROPERTY system property. The failure and download
 * tests point that property at the temporary folder, write the splash slot's answer there, and put
 * the old value back in a finally block so later tests read the usual answers. Started activities
 * are read from the application's queue, and each read takes one intent.
 */
package com.jaltelix.qysdk.mi.activity;

import static com.jaltelix.qysdk.TestSupport.keptEvents;
import static com.jaltelix.qysdk.TestSupport.logged;
import static com.jaltelix.qysdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelix.moto.mi.R;
import com.miui.zeus.mimo.sdk.server.loader.AdLoader;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * A new empty folder for each test. Once the server property holds its URI, a file named after
     * a slot plus .json answers that slot.
     */
    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    @Test
    public void adShowsThenTapOpensLandingPageAndGame() throws Exception {
        SplashActivity splash = launch();
        // The ad's view is the container's first child, which launch waits for.
        View ad = ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildAt(0);
        ImageView image = ad.findViewById(R.id.mimo_splash_background);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals("广告", text(ad, R.id.mimo_splash_tv_adMark));
        assertEquals("Moto Racing", text(ad, R.id.mimo_splash_title));
        assertEquals("Race through the city tonight", text(ad, R.id.mimo_splash_summary));
        // The VIEW event kept for the impression names the splash slot.
        assertEquals("YOUR_SPLASH_POSITION_ID", keptEvents("VIEW").get(0).getString("tagId"));
        // Pressing back while the ad shows does not finish the splash.
        pressBack(splash);
        assertFalse(splash.isFinishing());

        // Aims at the middle of the custom area in window coordinates. For example, an area at (0,
        // 100) of 200 by 50 gives x = 100 and y = 125.
        int[] at = new int[2];
        View area = ad.findViewById(R.id.mimo_splash_custom_area);
        area.getLocationInWindow(at);
        int x = at[0] + area.getWidth() / 2;
        int y = at[1] + area.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap with no movement.
        splash.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        splash.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject click = keptEvents("CLICK").get(0);
        // Down and up share x and y, so checking upX and downY covers both ends of the CLICK
        // event.
        assertEquals(x, click.getInt("upX"));
        assertEquals(y, click.getInt("downY"));
        // The click ends the ad, so onAdClick is followed by onAdDismissed.
        assertEquals("开屏广告 onAdLoaded onAdShow onAdClick onAdDismissed", calls());
        assertGameStarted(splash);
        // assertGameStarted already took the game's intent from the queue; the next intent opens
        // the ad's landing page.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.example.com/splash", page.getDataString());
    }

    @Test
    public void skipEndsOnceAndSecondLaunchUsesCachedImage() throws Exception {
        SplashActivity splash = launch();
        splash.findViewById(R.id.mimo_splash_skip).performClick();
        assertEquals(1, keptEvents("CLOSE").size());
        // Nothing comes between onAdShow and onAdDismissed, so the skip gives no click.
        assertTrue(calls().endsWith("onAdShow onAdDismissed"));
        assertGameStarted(splash);
        // Six seconds of fake time run past the ad's timer. Nothing more is started, so the skip
        // ended the splash only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The first launch left the ad's image in the cache. Its modified time, set to 0, must
        // still be 0 afterwards, so the second launch reads that file and does not write it again.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mimo_resources").listFiles()[0];
        image.setLastModified(0);
        launch();
        assertEquals(0, image.lastModified());
    }

    @Test
    public void noAdOrMissingImageStartsGame() throws Exception {
        // The property must already hold the usual answers' location, ending in a separator.
        // failWith appends answer names to it, and the finally block writes it back.
        String stubs = System.getProperty(AdLoader.SERVER_PROPERTY);
        System.setProperty(AdLoader.SERVER_PROPERTY, server.getRoot().toURI().toString());
        try {
            // Each call copies the usual answer of that name in as the splash slot's answer, so
            // the codes 2001 and 3000 come from those answers.
            failWith(stubs, "no_ad", 2001);
            failWith(stubs, "missing_image", 3000);
        } finally {
            System.setProperty(AdLoader.SERVER_PROPERTY, stubs);
        }
    }

    @Test
    public void destroyedWhileImageDownloadsShowsNothing() throws Exception {
        String stubs = System.getProperty(AdLoader.SERVER_PROPERTY);
        System.setProperty(AdLoader.SERVER_PROPERTY, server.getRoot().toURI().toString());
        try {
            // a pipe: the image download waits until the test writes to it
            File image = new File(server.getRoot(), "slow.png");
            // Needs the mkfifo command on the machine that runs the tests.
            new ProcessBuilder("mkfifo", image.getPath()).start().waitFor();
            // The slot's only ad names the pipe as its image, relative to the folder.
            Files.write(new File(server.getRoot(), "YOUR_SPLASH_POSITION_ID.json").toPath(),
                    "{\"ads\": [{\"imgUrl\": \"slow.png\"}]}".getBytes("UTF-8"));
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            // Waits until the download has begun, so the destroy below happens in the middle of
            // the download.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return logged("Start download resource");
                }
            });
            splash.pause().stop().destroy();
            // The byte is written after the destroy, so the download can finish only once the
            // activity is gone.
            Files.write(image.toPath(), new byte[] {1});
        } finally {
            System.setProperty(AdLoader.SERVER_PROPERTY, stubs);
        }
        // Gives the background download time to end, then runs whatever it posted to the main
        // looper.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the opening entry is there, so no load result or show reached the destroyed
        // activity.
        assertEquals("开屏广告", calls());
    }

    /** Launches with the stubs' answer as the splash slot's. */
    private void failWith(String stubs, String answer, final int code) throws Exception {
        // stubs is a URL prefix, so the answer is read from stubs, then the answer name, then
        // .json.
        InputStream in = new URL(stubs + answer + ".json").openStream();
        // REPLACE_EXISTING lets the second failure overwrite the answer the first one copied.
        Files.copy(in, new File(server.getRoot(), "YOUR_SPLASH_POSITION_ID.json").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        in.close();
        // The failure is logged after setup returns, so the test polls for it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return logged("onAdLoadFailed errorCode=" + code);
            }
        });
        // On a failure the container is hidden and the game starts, with no landing page and no
        // onAdShow after it.
        assertEquals(View.GONE, splash.findViewById(R.id.splash_container).getVisibility());
        assertGameStarted(splash);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(calls().contains("onAdShow"));
    }

    private static SplashActivity launch() throws Exception {
        // setup runs create, start and resume. The ad view arrives later, so this waits for the
        // container's first child.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final ViewGroup container = splash.findViewById(R.id.splash_container);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return container.getChildCount() > 0;
            }
        });
        return splash;
    }

    private static void assertGameStarted(SplashActivity splash) {
        // Takes one intent from the application's queue, so a later read sees the next one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private static void pressBack(SplashActivity splash) {
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View ad, int id) {
        return ((TextView) ad.findViewById(id)).getText().toString();
    }

    /** The listener calls SplashActivity logs. */
    private static String calls() {
        StringBuilder out = new StringBuilder();
        // Keeps the first word of each VerticalSplash message, joined with spaces and trimmed. For
        // example, the messages "onAdShow x" and "onAdDismissed" give "onAdShow onAdDismissed".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VerticalSplash")) {
            out.append(' ').append(item.msg.split(" ")[0]);
        }
        return out.toString().trim();
    }
}
