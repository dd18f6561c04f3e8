/*
 * Reads the device IMEI after checking READ_PHONE_STATE, returning "" rather than null whenever it
 * is unavailable.
 */
package com.game.sdk.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class IMEIUtils {

    /**
     * @return the IMEI, "" when the permission is not granted or the system refuses it (as it does
     * for ordinary apps since Android 10)
     */
    public static String getIMEI(Context context) {
        try {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service or a null IMEI also gives "".
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
