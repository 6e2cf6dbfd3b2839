/*
 * Drives the game's interstitial and reward video managers, reached through AdHelper once
 * startGame has run, and checks their effects in the Robolectric log, where the script calls they
 * make show up as messages. Shows do their work through posts to the main looper, so each test
 * idles that looper before it reads the log. Loads finish elsewhere, so the tests poll for them
 * with waitFor. The reward video tests also keep a Heard list of the IRewardVideoCallback calls,
 * in the order they arrive.
 */
package com.jaltelix.qysdk.mi;

import static com.jaltelix.qysdk.TestSupport.logged;
import static com.jaltelix.qysdk.TestSupport.startGame;
import static com.jaltelix.qysdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltelix.qysdk.ad.AdHelper;
import com.jaltelix.qysdk.ad.IRewardVideoCallback;
import com.jaltelix.qysdk.ad.IRewardVideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The native interstitial makes the same script calls: interstitial tests clear the log first. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoManagersTest {

    /**
     * Blocks in waitFor until logged(text) holds, for results that come from off the test thread.
     */
    private static void waitForLog(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return logged(text);
            }
        });
    }

    /**
     * Joins every log message with newlines, then looks for second only from the first occurrence
     * of first onward. For example, first at index 2 and second at 11 gives 11 > 2, so true; a
     * second that appears only before first gives -1, so false.
     */
    private static boolean loggedInOrder(String first, String second) {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.append(item.msg).append('\n');
        }
        int at = log.indexOf(first);
        return at >= 0 && log.indexOf(second, at) > at;
    }

    private static void startGameWithInterstitial() throws Exception {
        startGame();
        waitForLog("onAdReady");
        // Clearing the log after the ready line keeps start-up messages out of the later
        // assertions.
        ShadowLog.clear();
    }

    @Test
    public void interstitialLoadsAndShows() throws Exception {
        startGameWithInterstitial();
        AdHelper.getInteractionMgr().showAd();
        // The show runs through main-looper posts, so the looper is idled before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loggedInOrder("onAdShow", "onInteractionClosed"));
    }

    @Test
    public void loadFailuresAndInterstitialShowBeforeLoad() throws Exception {
        startGameWithInterstitial();
        AdHelper.getInteractionMgr().loadAd("no_ad");
        AdHelper.getRewardVideoMgr().loadAd("no_ad");
        waitForLog("onInteractionError");
        waitForLog("onRewardVideoError");
        new InteractionManager().showAd();
        shadowOf(Looper.getMainLooper()).idle();
        // The log was cleared when the first interstitial was ready, so no onAdShow at all since
        // then means the fresh, never-loaded manager showed nothing.
        assertFalse(logged("onAdShow"));
    }

    @Test
    public void rewardVideoLoadsAndShows() throws Exception {
        startGame();
        // There is no wait here, so startGame must already have let the reward video load and log
        // before it returned.
        assertTrue(logged("onRewardVideoLoaded"));
        AdHelper.getRewardVideoMgr().showAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loggedInOrder("onRewardVideoFinished", "onRewardVideoClosed"));
    }

    @Test
    public void rewardVideoWithCallbackAndReload() throws Exception {
        startGame();
        Heard heard = new Heard();
        IRewardVideoManager rewards = AdHelper.getRewardVideoMgr();
        rewards.showAdWithCallback(heard);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start", "landing page close", "close 0"), heard);
        assertTrue(logged("onRewardVideoFinished") && logged("onRewardVideoClosed"));

        heard.clear();
        ShadowLog.clear();
        rewards.showAdWithCallback(heard);
        // The one loaded video is used up. A second showAdWithCallback then gives only the landing
        // page close, and no log line names the reward slot, so no new load request was made.
        assertEquals(Arrays.asList("landing page close"), heard);
        assertFalse(logged("YOUR_REWARD_POSITION_ID"));

        // showAd with nothing loaded loads the slot again and shows it, to the script alone
        rewards.showAd();
        waitForLog("onRewardVideoClosed");
        assertTrue(logged("onRewardVideoFinished"));
        // The reload logs no onRewardVideoLoaded, and heard keeps its single entry, so the
        // callback passed earlier gets none of this show's events.
        assertFalse(logged("onRewardVideoLoaded"));
        assertEquals(1, heard.size());
    }

    /**
     * Records callback names in the order they arrive. Play errors and clicks add nothing, so they
     * never appear in the asserted lists.
     */
    private static class Heard extends ArrayList<String> implements IRewardVideoCallback {
        public void onVideoPlayStart() {
            add("start");
        }

        public void onVideoPlayError(String message) {
        }

        public void onAdClick(long time) {
        }

        public void onLandingPageClose() {
            add("landing page close");
        }

        public void onVideoPlayClose(long time) {
            add("close " + time);
        }
    }
}
