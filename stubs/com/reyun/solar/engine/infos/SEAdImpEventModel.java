// Stand-in for the SolarEngine SDK's SEAdImpEventModel (not served): the fields of
// an ad impression (_appImp); a field left null was not set.
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

public class SEAdImpEventModel {
    public String adNetworkPlatform;
    public Integer adType;
    public String adNetworkAppID;
    public String adNetworkADID;
    public String mediationPlatform;
    public Double ecpm;
    public String currencyType;
    public Boolean renderSuccess;
    public JSONObject customProperties;

    public void setAdNetworkPlatform(String adNetworkPlatform) {
        this.adNetworkPlatform = adNetworkPlatform;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setAdNetworkAppID(String adNetworkAppID) {
        this.adNetworkAppID = adNetworkAppID;
    }

    public void setAdNetworkADID(String adNetworkADID) {
        this.adNetworkADID = adNetworkADID;
    }

    public void setMediationPlatform(String mediationPlatform) {
        this.mediationPlatform = mediationPlatform;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setRenderSuccess(boolean renderSuccess) {
        this.renderSuccess = renderSuccess;
    }

    public void setCustomProperties(JSONObject customProperties) {
        this.customProperties = customProperties;
    }
}
