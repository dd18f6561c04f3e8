// Stand-in for the SolarEngine SDK's SEAdClickEventModel (not served): the fields of
// an ad click (_appClick); a field left null was not set.
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

public class SEAdClickEventModel {
    public String adPlatform;
    public Integer adType;
    public String adNetworkADID;
    public String mediationPlatform;
    public JSONObject customProperties;

    public void setAdPlatform(String adPlatform) {
        this.adPlatform = adPlatform;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setAdNetworkADID(String adNetworkADID) {
        this.adNetworkADID = adNetworkADID;
    }

    public void setMediationPlatform(String mediationPlatform) {
        this.mediationPlatform = mediationPlatform;
    }

    public void setCustomProperties(JSONObject customProperties) {
        this.customProperties = customProperties;
    }
}
