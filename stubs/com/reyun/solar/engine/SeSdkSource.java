// Stand-in for the SolarEngine SDK's SeSdkSource (not served): which wrapper (type, version)
// drives the SDK.
package com.reyun.solar.engine;

public class SeSdkSource {
    public String subLibVersion;
    public String sdkType;

    public void setSubLibVersion(String subLibVersion) {
        this.subLibVersion = subLibVersion;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }
}
