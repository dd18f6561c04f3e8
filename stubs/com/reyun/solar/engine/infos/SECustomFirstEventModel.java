// Stand-in for the SolarEngine SDK's SECustomFirstEventModel (not served): the fields of
// a custom first-time event (once per check id); a field left null was not set.
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

public class SECustomFirstEventModel {
    public String eventName;
    public String checkId;
    public JSONObject customProperties;

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public void setCustomProperties(JSONObject customProperties) {
        this.customProperties = customProperties;
    }
}
