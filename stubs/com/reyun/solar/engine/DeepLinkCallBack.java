// Stand-in for the SolarEngine SDK's deeplink callback (com.reyun.solar.engine, not served).
package com.reyun.solar.engine;

import com.reyun.solar.engine.infos.DeeplinkInfo;

public interface DeepLinkCallBack {
    void onReceived(int retCode, DeeplinkInfo deeplinkInfo);
}
