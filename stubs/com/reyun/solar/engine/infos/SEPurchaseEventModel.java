// Stand-in for the SolarEngine SDK's SEPurchaseEventModel (not served): the fields of
// a purchase (_appPur); a field left null was not set.
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

public class SEPurchaseEventModel {
    public String orderId;
    public Double payAmount;
    public String currencyType;
    public String payType;
    public String productId;
    public String productName;
    public Integer productNum;
    public Integer payStatus;
    public String failReason;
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

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setCustomProperties(JSONObject customProperties) {
        this.customProperties = customProperties;
    }
}
