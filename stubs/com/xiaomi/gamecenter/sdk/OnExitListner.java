// Stand-in for the channel sign-in SDK (the SDK is not part of this project).
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
