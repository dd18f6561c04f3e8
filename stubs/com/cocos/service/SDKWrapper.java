// Stand-in for the Cocos Creator service layer's com.cocos.service.SDKWrapper (not served): the
// engine's activity hands itself over in init, and SDKs reach it through shared().getActivity().
package com.cocos.service;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class SDKWrapper {

    private static final SDKWrapper INSTANCE = new SDKWrapper();

    private WeakReference<Activity> activity = new WeakReference<>(null);

    public static SDKWrapper shared() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activity.get();
    }
}
