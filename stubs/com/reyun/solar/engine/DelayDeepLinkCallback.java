// Stand-in for the SolarEngine SDK's deferred deeplink callback (com.reyun.solar.engine, not
// served).
package com.reyun.solar.engine;

import org.json.JSONObject;

public interface DelayDeepLinkCallback {
    void onReceivedSuccess(JSONObject data);

    void onReceivedFailed(int errorCode);
}
