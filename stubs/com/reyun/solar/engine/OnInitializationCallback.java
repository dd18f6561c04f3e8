// Stand-in for the SolarEngine SDK's init callback (com.reyun.solar.engine, not served).
package com.reyun.solar.engine;

public interface OnInitializationCallback {
    void onInitializationCompleted(int code);
}
