// Stand-in for the SolarEngine SDK's SEAppRegisterFirstEventModel (not served): the fields of
// a first-time registration (_appReg once per check id); a field left null was not set.
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

public class SEAppRegisterFirstEventModel {
    public String regType;
    public String status;
    public String checkId;
    public JSONObject customProperties;

    public void setRegType(String regType) {
        this.regType = regType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public void setCustomProperties(JSONObject customProperties) {
        this.customProperties = customProperties;
    }
}
