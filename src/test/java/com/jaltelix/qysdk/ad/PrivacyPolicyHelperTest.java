/*
 * Drives the privacy popup that AppActivity posts at start, in three cases: agreeing, declining
 * and then cancelling, and starting with consent already stored. Consent lives under
 * "privacyPolicy" in the "data" preferences. The channel's calls are read back from the
 * "MiCommplatform" log tag, in order and joined by spaces. Each click idles the main looper so
 * that posted work, such as dismissing the popup, has run before the asserts.
 */
package com.jaltelix.qysdk.ad;

import static com.jaltelix.qysdk.TestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.jaltelix.moto.mi.R;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyHelperTest {

    @Test
    public void agreeingSignsInAndStoresConsent() throws Exception {
        startGame();
        click(R.id.dialog_yes);
        assertFalse(popup().isShowing());
        // Agreeing must call onUserAgreed before miLogin; the order is part of the check.
        assertEquals("onUserAgreed miLogin", channelCalls());
        assertTrue(data().getBoolean("privacyPolicy", false));
    }

    @Test
    public void decliningAsksToLeaveAndCancelKeepsPlaying() throws Exception {
        AppActivity game = startGame().get();
        click(R.id.dialog_no);
        assertFalse(popup().isShowing());
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // The exit dialog's negative button cancels it: the game goes on, only miAppExit is
        // called, and no consent value is stored.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(game.isFinishing());
        assertEquals("miAppExit", channelCalls());
        assertFalse(data().contains("privacyPolicy"));
    }

    @Test
    public void storedConsentSignsInAtOnceAndLinksStillShowPolicy() throws Exception {
        // Consent is stored before the game starts, so the start must sign in at once and show no
        // popup.
        data().edit().putBoolean("privacyPolicy", true).commit();
        AppActivity game = startGame().get();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals("onUserAgreed miLogin", channelCalls());

        // ysxy belongs to the game's own layout; tapping it opens the policy popup again even
        // though consent is stored.
        game.findViewById(R.id.ysxy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup().isShowing());
        click(R.id.text5);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertTrue(url.startsWith("https://"));
        // The page's WebView must load exactly the url the intent carried.
        assertEquals(url, loaded(page));
        assertEquals("", loaded(new Intent(game, WebActivity.class)));
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void click(int id) {
        // Looks the id up in the latest popup's content view, so it throws if no popup has been
        // shown yet.
        popup().getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences data() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /**
     * Starts a WebActivity with the given intent through its full setup and reads back what its
     * WebView loaded last.
     */
    private static String loaded(Intent intent) {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.wv_webview)).getLastLoadedUrl();
    }

    /** The channel SDK calls its stand-in logs. */
    private static String channelCalls() {
        // Each message gets a leading space and the result is trimmed, so two calls read "a b".
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiCommplatform")) {
            out.append(' ').append(item.msg);
        }
        return out.toString().trim();
    }
}
