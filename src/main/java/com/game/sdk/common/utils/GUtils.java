/*
 * Small helpers for hiding a phone number on screen and for reading application meta-data from the
 * manifest.
 */
package com.game.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.game.sdk.common.log.Log;

public class GUtils {

    /**
     * Masks the middle of a phone number: 13812345678 -> 138****5678. Other text is returned as is.
     */
    public static String markPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            return phone;
        }
        // Only exactly 11 characters are masked: the first three and the last four (from index 7)
        // stay, and the four between become stars.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * @return the application's meta-data value as a string, "" when missing
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // Meta-data may hold numbers or booleans, so the value is turned into text, e.g.
                // an integer 100 becomes "100". A failed lookup also ends at "".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            Log.e("XSDK", "get meta data failed. key:" + key, e);
        }
        return "";
    }
}
