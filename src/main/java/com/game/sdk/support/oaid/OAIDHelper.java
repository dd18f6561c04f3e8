/*
 * Finds an OAID implementation by class name on first use and keeps it in a static field. init and
 * fetchOAID both look up that implementation first. When none can be created, they log an error
 * and return; the listener is not called. fetchOAID passes a certificate name taken from local
 * config, or a default name when the config value is empty.
 */
package com.game.sdk.support.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ClassUtils;

public class OAIDHelper {

    private static OAIDInterface oaidInterface;

    public static void init(Context context) {
        oaidInterface = getOAIDInterface();
        if (oaidInterface == null) {
            Log.e("XSDK", "oaid init failed. oaidInterface is null. are u add oaid impl module?");
            return;
        }
        oaidInterface.init();
    }

    public static void fetchOAID(Context context, IOAIDResultListener listener) {
        oaidInterface = getOAIDInterface();
        if (oaidInterface == null) {
            Log.e("XSDK", "fetchOAID failed. oaidInterface is null. are u add oaid impl module?");
            return;
        }
        String certName = GlobalConfig.getInstance().getLocalConfig("ug.oaid.cert.name");
        // A missing or empty config value falls back to the default certificate file name.
        if(TextUtils.isEmpty(certName)) {
            certName = "game.cert.pem";
        }
        oaidInterface.fetchOAID(context, certName, listener);
    }

    private static OAIDInterface getOAIDInterface() {
        if (oaidInterface != null) {
            return oaidInterface;
        }
        // When this gives null, the field stays null and the next call tries to create the
        // instance again.
        oaidInterface = (OAIDInterface) ClassUtils.doNoArgsInstance("com.game.sdk.support.oaid.OAIDDefaultImpl");
        return oaidInterface;
    }

}
