package com.jaltelix.qysdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.jaltelix.qysdk.ad.AdHelper;
import com.miui.zeus.mimo.sdk.MimoSdk;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Helpers shared by the tests: waiting for background work, and a fresh AdHelper and Glide for
 * each test (Robolectric keeps static fields between tests of one JVM).
 */
public class TestSupport {

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static void resetAdHelper() throws Exception {
        for (Field field : AdHelper.class.getDeclaredFields()) {
            if (List.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                ((List<?>) field.get(null)).clear();
            }
        }
        resetGlide();
    }

    /**
     * Drops the Glide instance and the application RequestManager cached with it: a load that an
     * earlier test left unfinished (its result never posted) would hold the same image's next load.
     */
    private static void resetGlide() throws Exception {
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
        Field applicationManager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        applicationManager.setAccessible(true);
        applicationManager.set(RequestManagerRetriever.get(), null);
    }

    /**
     * Starts the game's activity as the launch would: the SDK started (BaseActivity's part), then
     * AppActivity with all its ads loaded.
     */
    public static ActivityController<AppActivity> startGame() throws Exception {
        resetAdHelper();
        MimoSdk.init(RuntimeEnvironment.getApplication());
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return logged("onRewardVideoLoaded") || logged("onRewardVideoError");
            }
        });
        return game;
    }

    /** The events of one type kept in the SDK's feedback store. */
    public static List<JSONObject> keptEvents(String type) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (Object value : RuntimeEnvironment.getApplication()
                .getSharedPreferences("mimosdk_adfeedback", Context.MODE_PRIVATE).getAll().values()) {
            JSONObject event = new JSONObject((String) value);
            if (type.equals(event.getString("event"))) {
                events.add(event);
            }
        }
        return events;
    }

    public static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
