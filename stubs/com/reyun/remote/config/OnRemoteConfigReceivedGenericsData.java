// Stand-in for the SolarEngine remote-config callback for the whole config
// (com.reyun.remote.config, not served).
package com.reyun.remote.config;

public interface OnRemoteConfigReceivedGenericsData<T> {
    void onResult(T data);
}
