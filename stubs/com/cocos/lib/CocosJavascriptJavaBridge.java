// Stand-in for the Cocos Creator engine's com.cocos.lib.CocosJavascriptJavaBridge (the engine is
// not served): evalString would run the script in the game's JS VM; here each script is logged
// and kept in `scripts`, so a test or runner reads what the game script would receive.
package com.cocos.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CocosJavascriptJavaBridge {

    private static final String TAG = "CocosJsBridge";

    /** Every script evaluated, oldest first. */
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    public static void evalString(String script) {
        Log.d(TAG, "evalString: " + script);
        scripts.add(script);
    }
}
