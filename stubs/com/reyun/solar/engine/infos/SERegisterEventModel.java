// Stand-in for the SolarEngine SDK's SERegisterEventModel (not served): the fields of
// a registration (_appReg); a field left null was not set.
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

public class SERegisterEventModel {
    public String regType;
    public String status;
    public JSONObject customProperties;

    public void setRegType(String regType) {
        this.regType = regType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCustomProperties(JSONObject customProperties) {
        this.customProperties = customProperties;
    }
}
