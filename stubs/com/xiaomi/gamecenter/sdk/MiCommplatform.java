// Stand-in for the channel sign-in SDK (the sign-in service is not part of this project): init
// succeeds, sign-in answers with no account, and the exit request asks the player with a plain
// confirm dialog.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.ArrayList;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    public static final int EXIT_CONFIRMED = 10001;
    public static final int EXIT_CANCELLED = 10002;
    public static final int LOGIN_NO_ACCOUNT = -1;
    private static MiCommplatform sInstance;

    public static synchronized MiCommplatform getInstance() {
        if (sInstance == null) {
            sInstance = new MiCommplatform();
        }
        return sInstance;
    }

    /**
     * This only logs and then posts a success with error code 0 and the splash end, unlike the
     * sign-in SDK, which sets up its service first.
     */
    public static void Init(Context context, MiAppInfo appInfo, final OnInitProcessListener listener) {
        Log.i(TAG, "Init appId=" + appInfo.getAppId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.finishInitProcess(new ArrayList<String>(), 0);
                listener.onMiSplashEnd();
            }
        });
    }

    public void onUserAgreed(Activity activity) {
        Log.i(TAG, "onUserAgreed");
    }

    /**
     * Every call answers LOGIN_NO_ACCOUNT with no account, unlike the sign-in SDK, which runs its
     * sign-in screen.
     */
    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        Log.i(TAG, "miLogin");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(LOGIN_NO_ACCOUNT, null);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        Log.i(TAG, "miAppExit");
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit(EXIT_CONFIRMED);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit(EXIT_CANCELLED);
                    }
                })
                .show();
    }
}
