/*
 * Two package helpers that never throw: one reads an installed package's version code, the other
 * loads a properties file from assets into a map. Both log and fall back to 0 or an empty map on
 * failure.
 */
package com.game.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.game.sdk.common.log.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ApkHelper {

    /**
     * @return the installed version code of the package, 0 when it can not be read
     */
    public static long getVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // getLongVersionCode joins the major and minor version codes into one long. An unknown
            // package throws and ends at 0.
            return info.getLongVersionCode();
        } catch (Exception e) {
            Log.e("XSDK", "get version code failed. package:" + packageName, e);
            return 0;
        }
    }

    /**
     * Reads a properties file from assets.
     *
     * @return its keys and values; empty when the asset is missing
     */
    public static Map<String, String> getAssetPropConfig(Context context, String assetName) {
        Map<String, String> result = new HashMap<>();
        try (InputStream in = context.getAssets().open(assetName)) {
            Properties props = new Properties();
            // Reading through a UTF-8 reader lets values hold non-Latin text. A failure during
            // load leaves result empty, because copying starts only after the whole file has
            // parsed.
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String key : props.stringPropertyNames()) {
                result.put(key, props.getProperty(key).trim());
            }
        } catch (Exception e) {
            Log.w("XSDK", "asset config not loaded:" + assetName + ";" + e.getMessage());
        }
        return result;
    }
}
