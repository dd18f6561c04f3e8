/*
 * Looks up resources by name and shows short toasts on the main thread. getResourceID turns a
 * dotted name into an id, and getString and the two view finders build on it. showTip resolves a
 * string name, then showTipStr posts the Toast through runOnUIThread.
 */
package com.game.sdk.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.game.sdk.common.log.Log;

/**
 * Resources are looked up by name ("R.layout.ug_xxx"), so the SDK works whatever R class the host
 * app is built with.
 */
public class ResourceUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param resName "R.type.name", e.g. "R.string.ug_code_sent"
     * @return the resource id, 0 when missing
     */
    public static int getResourceID(Context context, String resName) {
        if (context == null || TextUtils.isEmpty(resName)) {
            return 0;
        }
        // Parses "R.layout.ug_login" into type "layout" and name "ug_login". The "R." prefix is
        // optional, and only the first dot splits, so "string.a.b" asks for the name "a.b".
        String name = resName.startsWith("R.") ? resName.substring(2) : resName;
        int dot = name.indexOf('.');
        // Rejects a name with no dot (-1) or with a leading dot (0), since neither has a type
        // part.
        if (dot <= 0) {
            Log.e("XSDK", "resource name is invalid:" + resName);
            return 0;
        }
        int id = context.getResources().getIdentifier(name.substring(dot + 1), name.substring(0, dot), context.getPackageName());
        if (id == 0) {
            Log.e("XSDK", "resource not found:" + resName);
        }
        return id;
    }

    /**
     * @return the string, "" when the context or the resource is missing
     */
    public static String getString(Context context, String resName) {
        int id = getResourceID(context, resName);
        // The zero check keeps getString from being asked for id 0, which would throw
        // Resources.NotFoundException.
        return id == 0 ? "" : context.getString(id);
    }

    public static <T extends View> T getViewByParent(View parent, String idName) {
        return parent.findViewById(getResourceID(parent.getContext(), idName));
    }

    public static <T extends View> T getViewByWindow(Window window, String idName) {
        return window.findViewById(getResourceID(window.getContext(), idName));
    }

    /**
     * @param msg a string resource name ("R.string.x") or the text itself
     */
    public static void showTip(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Only text starting with "R.string." is resolved. A missing resource gives "", which
        // showTipStr then drops without a toast.
        showTipStr(context, msg.startsWith("R.string.") ? getString(context, msg) : msg);
    }

    public static void showTipStr(final Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void runOnUIThread(Runnable runnable) {
        // Toast needs a looper thread, so calls from worker threads are posted to the shared main
        // Handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
