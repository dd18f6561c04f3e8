/*
 * Reads an order's status code from a server JSON object; the code is 0 when the key is missing.
 */
package com.game.sdk.data;

import org.json.JSONObject;

/**
 * 订单查询结果
 */
public class UOrderQueryResult {
    private int status;     // 3: 支付成功

    public static UOrderQueryResult buildFromJSON(JSONObject json) {
        UOrderQueryResult result = new UOrderQueryResult();
        result.status = json.optInt("status", 0);
        return result;
    }

    public int getStatus() {
        return status;
    }
}
