// Stand-in for the SolarEngine remote-config callback for one key (com.reyun.remote.config, not
// served).
package com.reyun.remote.config;

public interface OnRemoteConfigReceivedData {
    void onResult(Object value);
}
