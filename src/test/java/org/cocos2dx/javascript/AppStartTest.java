/*
 * Runs the app's launch path under Robolectric. SplashActivity shows its ad and ends it by its
 * timer with no tap, then starts AppActivity, which shows the privacy popup. Progress markers go
 * to standard output beside the streamed log.
 */
package org.cocos2dx.javascript;

import static com.jaltelix.qysdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jaltelix.moto.mi.R;
import com.jaltelix.qysdk.TestSupport;
import com.jaltelix.qysdk.mi.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The app's start, as Android would run it: the splash ad shows and ends, the game's activity
 * starts and asks for consent. The README's start command runs this test alone, with the log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashThenGameWithPrivacyPopup() throws Exception {
        // Every log line is printed to standard output as it is written.
        ShadowLog.stream = System.out;
        TestSupport.resetAdHelper();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final ViewGroup container = splash.findViewById(R.id.splash_container);
        // The ad view is added after the load, so the test polls for it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return container.getChildCount() > 0;
            }
        });
        System.out.println("== splash ad shown; waiting for its timeout");
        // There is no tap, so six seconds of fake time let the ad's timer end the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());

        System.out.println("== starting " + next.getComponent().getClassName());
        // Built from the splash's intent, so AppActivity receives what the splash sent it.
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, next).setup();
        // Runs posted work so the popup is up before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The consent button must be visible, not just present.
        assertTrue(popup.getContentView().findViewById(R.id.dialog_yes).isShown());
        System.out.println("== privacy popup showing over " + game.get().getClass().getName());
    }
}
