// Stand-in for the SolarEngine SDK's SECustomEventModel (not served): the fields of
// a custom event; a field left null was not set.
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

public class SECustomEventModel {
    public String customEventName;
    public JSONObject preEventData;
    public JSONObject customProperties;

    public void setCustomEventName(String customEventName) {
        this.customEventName = customEventName;
    }

    public void setPreEventData(JSONObject preEventData) {
        this.preEventData = preEventData;
    }

    public void setCustomProperties(JSONObject customProperties) {
        this.customProperties = customProperties;
    }
}
