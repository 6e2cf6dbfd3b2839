// Stand-in for the channel sign-in SDK (the SDK is not part of this project).
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> apkList, int errorCode);

    void onMiSplashEnd();
}
