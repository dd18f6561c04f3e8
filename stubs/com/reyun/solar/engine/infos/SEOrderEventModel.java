// Stand-in for the SolarEngine SDK's SEOrderEventModel (not served): the fields of
// an order (_appOrder); a field left null was not set.
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

public class SEOrderEventModel {
    public String orderId;
    public Double payAmount;
    public String currencyType;
    public String payType;
    public String status;
    public JSONObject customProperties;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCustomProperties(JSONObject customProperties) {
        this.customProperties = customProperties;
    }
}
