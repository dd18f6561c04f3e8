/*
 * Every SDK log call goes through these static methods to android.util.Log with the same tag and
 * level. String.valueOf turns a null message into the text "null", so callers may pass null.
 */
package com.game.sdk.common.log;

/**
 * The SDK's log: a thin layer over android.util.Log so all output can be switched in one place.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable e) {
        android.util.Log.e(tag, String.valueOf(msg), e);
    }
}
