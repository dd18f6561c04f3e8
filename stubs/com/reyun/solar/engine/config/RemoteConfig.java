// Stand-in for the SolarEngine SDK's RemoteConfig init options (not served).
package com.reyun.solar.engine.config;

import org.json.JSONObject;

public class RemoteConfig {

    public enum MergeType { WITH_USER, WITH_CACHE }

    public boolean enable;
    public MergeType mergeType;
    public JSONObject customIDProperties, customIDEventProperties, customIDUserProperties;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setMergeType(MergeType mergeType) {
        this.mergeType = mergeType;
    }

    public void setCustomIDProperties(JSONObject customIDProperties) {
        this.customIDProperties = customIDProperties;
    }

    public void setCustomIDEventProperties(JSONObject customIDEventProperties) {
        this.customIDEventProperties = customIDEventProperties;
    }

    public void setCustomIDUserProperties(JSONObject customIDUserProperties) {
        this.customIDUserProperties = customIDUserProperties;
    }
}
