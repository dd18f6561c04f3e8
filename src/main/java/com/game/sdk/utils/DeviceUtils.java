/*
 * Gathers device facts for the SDK: a random per-install id kept in app SharedPreferences, the
 * screen size in pixels, the model name and the Wi-Fi MAC address. The id getter is synchronized,
 * so two first calls in one process cannot each make and save a different id. The two-argument
 * form wraps that getter and turns any exception into a default the caller picks. The other
 * getters read system values directly and keep no state.
 */
package com.game.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.game.sdk.common.log.Log;

import java.net.NetworkInterface;
import java.util.UUID;

public class DeviceUtils {

    private static final String PREFS = "ug_device";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * A random id made on first use and kept in SharedPreferences: the same for the whole install.
     */
    public static synchronized String getDeviceID(Context context) {
        // Uses the application context, so the same prefs file is reached whatever Activity or
        // Service is passed.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            // A random UUID with its dashes removed: 32 lowercase hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // apply updates the in-memory prefs at once and writes to disk later, so later calls
            // read this same id.
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * @return the device id, defaultValue when it can not be read
     */
    public static String getDeviceID(Context context, String defaultValue) {
        try {
            return getDeviceID(context);
        } catch (Exception e) {
            Log.e("XSDK", "get device id failed.", e);
            return defaultValue;
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    /**
     * @return the wlan0 hardware address as aa:bb:.., "" when the system hides it
     */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            // A missing interface and a hidden address both end in "", as does any exception
            // below.
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Masking turns the signed byte into 0..255 for two hex digits, so 0xAB gives "ab"
                // and 0x05 gives "05"; six bytes make 17 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
