// Stand-in for the OAID implementation module (the vendor's MSA device-identifier service behind
// OAIDInterface), which OAIDHelper loads by reflection. Like the vendor service it refuses to
// answer without the app's cert asset; with it, it answers one id that stays the same per install.
package com.game.sdk.support.oaid;

import android.content.Context;
import android.content.SharedPreferences;

import com.game.sdk.common.log.Log;

import java.io.InputStream;
import java.util.UUID;

public class OAIDDefaultImpl implements OAIDInterface {

    private boolean inited;

    @Override
    public void init() {
        inited = true;
        Log.d("XSDK", "oaid service initialized (stand-in)");
    }

    @Override
    public void fetchOAID(Context context, String certName, IOAIDResultListener listener) {
        if (!inited) {
            init();
        }
        try (InputStream in = context.getAssets().open(certName)) {
            if (in.read() < 0) {
                Log.e("XSDK", "oaid cert is empty:" + certName);
                listener.onOAIDFailed();
                return;
            }
        } catch (Exception e) {
            Log.e("XSDK", "oaid cert not found in assets:" + certName);
            listener.onOAIDFailed();
            return;
        }
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("ug_oaid_service", Context.MODE_PRIVATE);
        String oaid = sp.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            sp.edit().putString("oaid", oaid).apply();
        }
        listener.onOAIDValid(oaid);
    }
}
