/*
 * Tests the native interstitial the game shows over its frame: the layout's texts, the delayed
 * close button, taps, and the cases with no ad or no image. Calls to the game's script are read
 * from log lines of the form "evalString: G_NativeAdvMgr.<name>();" and counted exactly. The frame
 * is the first child of the content view, and shown ads are added to it as new children. Stored
 * events are filtered by the native tag id, because the banner shares the store.
 */
package com.jaltelix.qysdk.mi;

import static com.jaltelix.qysdk.TestSupport.keptEvents;
import static com.jaltelix.qysdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelix.moto.mi.R;
import com.jaltelix.qysdk.TestSupport;
import com.jaltelix.qysdk.ad.AdHelper;
import com.jaltelix.qysdk.ad.INativeInteractionManager;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

/**
 * The native interstitial over the game, reached as the game reaches it:
 * AppActivity's AdHelper.getNativeInteractionMgr().
 */
@RunWith(RobolectricTestRunner.class)
public class NativeInteractionManagerTest {
    private AppActivity game;
    private FrameLayout frame;
    private INativeInteractionManager ads;

    /** The game started and its native ad loaded (the interstitial sends the same script call). */
    private void start() throws Exception {
        game = TestSupport.startGame().get();
        // The game's frame is the first child of android.R.id.content, and shown ads are appended
        // to it.
        frame = (FrameLayout) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        ads = AdHelper.getNativeInteractionMgr();
        // Waits until exactly two onInteractionLoaded calls have reached the script.
        scriptCalls("onInteractionLoaded", 2);
    }

    private static void scriptCalls(final String name, final int times) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                int n = 0;
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    // Only exact matches count; the wait ends when the count equals times, goes on
                    // while it is lower, and times out if it ever goes above.
                    n += item.msg.equals("evalString: G_NativeAdvMgr." + name + "();") ? 1 : 0;
                }
                return n == times;
            }
        });
    }

    /** showAd(position); returns the view it added to the game's frame, or null. */
    private View show(int position) {
        // The child count before the call tells whether showAd added a view; the new one sits at
        // that index.
        int before = frame.getChildCount();
        ads.showAd(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when showAd added nothing, for example when no ad is ready.
        return frame.getChildCount() > before ? frame.getChildAt(before) : null;
    }

    /** Events of the native slot kept in the SDK's store (the banner keeps its own there). */
    private static int kept(String type) throws Exception {
        int n = 0;
        for (JSONObject event : keptEvents(type)) {
            // Counts only this slot's events, since the banner's events share the store.
            n += "YOUR_NATIVE_POSITION_ID".equals(event.getString("tagId")) ? 1 : 0;
        }
        return n;
    }

    private static String text(View ad, int id) {
        return ((TextView) ad.findViewById(id)).getText().toString();
    }

    @Test
    public void gameShowsAdThatClosesAfterTwoSeconds() throws Exception {
        start();
        // Position 1 shows native_close at once, while the right close button starts invisible.
        final View ad = show(1);
        assertEquals("Moto Racing", text(ad, R.id.apptitle));
        assertEquals("Race through the city tonight", text(ad, R.id.appdesc));
        assertEquals("Play", text(ad, R.id.native_but));
        assertEquals(View.VISIBLE, ad.findViewById(R.id.native_close).getVisibility());
        final View close = ad.findViewById(R.id.right_close_button);
        assertEquals(View.INVISIBLE, close.getVisibility());
        // The icon, one VIEW event for this slot and the visible close button are waited for
        // together, since the close button only appears later.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((ImageView) ad.findViewById(R.id.native_icon)).getDrawable() != null
                        && kept("VIEW") == 1 && close.getVisibility() == View.VISIBLE;
            }
        });

        // Closing removes the ad and tells the script onInteractionClosed once, and it leaves
        // nothing to show, so a second show adds no view.
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ad.getParent());
        scriptCalls("onInteractionClosed", 1);
        assertNull(show(1));
    }

    @Test
    public void positionZeroHidesCloseAndTapOpensLandingPage() throws Exception {
        start();
        View ad = show(0);
        // Position 0 keeps native_close invisible.
        assertEquals(View.INVISIBLE, ad.findViewById(R.id.native_close).getVisibility());
        // A tap on the container keeps one CLICK event, opens the landing URL by ACTION_VIEW and
        // closes the ad, which the script hears as onInteractionClosed.
        ad.findViewById(R.id.native_ad_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, kept("CLICK"));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.example.com/native", page.getDataString());
        scriptCalls("onInteractionClosed", 1);
    }

    @Test
    public void noAdOrNoImageShowsNothing() throws Exception {
        start();
        // A reset and a fresh init give a manager that has loaded nothing; initialised on no_ad,
        // it reports one error to the script and shows nothing.
        TestSupport.resetAdHelper();
        AdHelper.init("mi");
        ads = AdHelper.getNativeInteractionMgr();
        ads.init(game, frame, "no_ad");
        scriptCalls("onInteractionError", 1);
        assertNull(show(1));

        // Loading native_no_image still reaches the script as a third onInteractionLoaded,
        // counting the two from the start, yet show adds no view.
        ads.loadAd("native_no_image");
        scriptCalls("onInteractionLoaded", 3);
        assertNull(show(1));
    }
}
