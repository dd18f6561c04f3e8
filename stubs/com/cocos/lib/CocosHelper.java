// Stand-in for the Cocos Creator engine's com.cocos.lib.CocosHelper (the engine is not served):
// runOnGameThread queues a task for the game thread, which here is the main looper.
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {

    public static void runOnGameThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
