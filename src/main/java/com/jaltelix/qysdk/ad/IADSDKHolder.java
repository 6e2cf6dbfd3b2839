package com.jaltelix.qysdk.ad;

import android.content.Context;

/**
 * The channel's sign-in SDK.
 */
public interface IADSDKHolder {
    void login();

    void exit(Context context);
}
