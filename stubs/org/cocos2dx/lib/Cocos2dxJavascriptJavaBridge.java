// Stand-in for the Cocos2d-x script bridge (the engine is not part of this project): it logs each
// script that the game's JavaScript engine would run.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String script) {
        Log.i("Cocos2dxJsBridge", "evalString: " + script);
        return 0;
    }
}
