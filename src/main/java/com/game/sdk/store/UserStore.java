/*
 * A lazy singleton over a private SharedPreferences file that holds one flag, whether auto login
 * is on; each call reopens the preferences from the current Application.
 */
package com.game.sdk.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.game.sdk.app.UGApplicationWrapper;

/**
 * The user's SDK settings kept on the device.
 */
public class UserStore {

    private static final String PREFS = "ug_user";
    private static final String KEY_AUTO_LOGIN = "auto_login";

    private static UserStore instance;

    private UserStore() {
    }

    public static UserStore getInstance() {
        if (instance == null) {
            instance = new UserStore();
        }
        return instance;
    }

    public void saveAutoLoginState(boolean autoLogin) {
        // apply saves in the background, and a getAutoLoginState call right after already sees the
        // new value.
        prefs().edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).apply();
    }

    /**
     * @return whether the auto-login dialog may be offered, on by default
     */
    public boolean getAutoLoginState() {
        // Defaults to true, so a fresh install offers auto login until the flag is saved as false.
        return prefs().getBoolean(KEY_AUTO_LOGIN, true);
    }

    private SharedPreferences prefs() {
        return UGApplicationWrapper.getCurrApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
