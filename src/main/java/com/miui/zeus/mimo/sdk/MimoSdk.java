package com.miui.zeus.mimo.sdk;

import android.content.Context;

import com.miui.zeus.mimo.sdk.utils.AppContext;

public class MimoSdk {

    /**
     * Must run before any ad is created: the ads read the application context kept here.
     */
    public static void init(Context context) {
        AppContext.init(context);
    }
}
