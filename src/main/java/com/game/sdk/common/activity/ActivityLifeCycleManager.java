/*
 * Single shared receiver for the game activity's lifecycle events. Each callback writes one debug
 * line under the "XSDK" tag, naming the event and the activity's simple class name. No callback
 * changes any state, so calls may arrive in any order or be repeated. Extra arguments such as
 * intents, configurations and permission arrays are accepted but not read.
 */
package com.game.sdk.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.game.sdk.common.log.Log;

/**
 * Receives the game activity's lifecycle calls that SDKManager forwards. No plugin in this SDK
 * listens to them, so they are only logged.
 */
public class ActivityLifeCycleManager {

    private static ActivityLifeCycleManager instance;

    private ActivityLifeCycleManager() {
    }

    /**
     * Made on the first call and reused afterwards; with no other state, every caller shares this
     * one instance.
     */
    public static ActivityLifeCycleManager getInstance() {
        if (instance == null) {
            instance = new ActivityLifeCycleManager();
        }
        return instance;
    }

    public void onCreate(Activity activity) {
        log("onCreate", activity);
    }

    public void onStart(Activity activity) {
        log("onStart", activity);
    }

    public void onRestart(Activity activity) {
        log("onRestart", activity);
    }

    public void onResume(Activity activity) {
        log("onResume", activity);
    }

    public void onPause(Activity activity) {
        log("onPause", activity);
    }

    public void onStop(Activity activity) {
        log("onStop", activity);
    }

    public void onDestroy(Activity activity) {
        log("onDestroy", activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        log("onNewIntent", activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The request and result codes go into the event name, e.g. "onActivityResult(100,-1)" for
        // an OK result of request 100.
        log("onActivityResult(" + requestCode + "," + resultCode + ")", activity);
    }

    public void onBackPressed(Activity activity) {
        log("onBackPressed", activity);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        log("onConfigurationChanged", activity);
    }

    public void attachBaseContext(Activity activity, Context newBase) {
        log("attachBaseContext", activity);
    }

    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionResult(" + requestCode + ")", activity);
    }

    private void log(String event, Activity activity) {
        // A null activity is logged as "null" rather than dereferenced, so forwarding before an
        // activity exists does not throw.
        Log.d("XSDK", "lifecycle " + event + ":" + (activity == null ? "null" : activity.getClass().getSimpleName()));
    }
}
