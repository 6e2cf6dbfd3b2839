/*
 * Sets up the game-center SDK and the MiMo ad SDK, and handles exit and login for the app through
 * a singleton. init hands the app id and key to MiCommplatform.Init and then initializes MimoSdk;
 * the init listener only logs. exit and login both need an Activity: exit casts the Context it
 * receives, and login uses AppActivity's instance.
 */
package com.jaltelix.qysdk.mi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.jaltelix.qysdk.ad.IADSDKHolder;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;

public class SDKHolder implements IADSDKHolder {
    private static SDKHolder m_instance = null;

    /**
     * Created on first call without synchronization.
     */
    public static SDKHolder getInstance() {
        if (m_instance == null) {
            m_instance = new SDKHolder();
        }
        return m_instance;
    }

    private boolean m_bInited = false;

    public void init(final Context context) {

        MiAppInfo miAppInfo = new MiAppInfo();
        miAppInfo.setAppId("YOUR_MI_APP_ID");
        miAppInfo.setAppKey("YOUR_MI_APP_KEY");
        MiCommplatform.Init(context, miAppInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(List<String> apkList, int errorCode) {
                Log.e("SDKHolder", "MiSDK init success");
            }

            @Override
            public void onMiSplashEnd() {
                Log.e("SDKHolder", "onMiSplashEnd");
            }
        });

        MimoSdk.init(context);
    }

    public void exit(final Context context) {
        // The context is cast to Activity, so callers must pass an Activity rather than an
        // application context.
        MiCommplatform.getInstance().miAppExit((Activity) context, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // 10001: the user confirmed leaving the game
                if (code == 10001) {
                    ((Activity) context).finish();
                    // finish closes the activity, and System.exit then ends the whole process.
                    System.exit(0);
                }
            }
        });
    }

    public void login() {
        // The user's agreement is reported before miLogin, both with AppActivity's instance, so
        // that activity must already exist. The login result is received but not used.
        MiCommplatform.getInstance().onUserAgreed(AppActivity.getInstance());
        MiCommplatform.getInstance().miLogin(AppActivity.getInstance(), new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
            }
        });
    }

    public void jumpToGameCenter() {
    }
}
