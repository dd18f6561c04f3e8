// Stand-in for the SolarEngine SDK's SELoginEventModel (not served): the fields of
// a login (_appLogin); a field left null was not set.
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

public class SELoginEventModel {
    public String loginType;
    public String status;
    public JSONObject customProperties;

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCustomProperties(JSONObject customProperties) {
        this.customProperties = customProperties;
    }
}
