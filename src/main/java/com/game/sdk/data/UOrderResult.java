/*
 * Holds the server's reply to placing an order: the order ID, the pay type and the data that pay
 * type needs.
 */
package com.game.sdk.data;

import org.json.JSONObject;

/**
 * 下单结果
 */
public class UOrderResult {
    private String orderID;
    private int payType;
    private String payData;     // 支付方式需要的数据(如支付页面地址)

    public static UOrderResult buildFromJSON(JSONObject json) {
        UOrderResult result = new UOrderResult();
        result.orderID = json.optString("orderID", "");
        // Missing keys give an empty orderID and payData and a payType of 0, so a result is built
        // even from an empty object.
        result.payType = json.optInt("payType", 0);
        result.payData = json.optString("payData", "");
        return result;
    }

    public String getOrderID() {
        return orderID;
    }

    public int getPayType() {
        return payType;
    }

    public String getPayData() {
        return payData;
    }
}
