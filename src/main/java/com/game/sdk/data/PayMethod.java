/*
 * Holds one payment method as a display name plus a method key, built from a server JSON object
 * where a missing field becomes an empty string.
 */
package com.game.sdk.data;

import org.json.JSONObject;

/**
 * 支付方式：名称和标识(图标为 ug_icon_<method>)
 */
public class PayMethod {
    private String name;
    private String method;

    public PayMethod(String name, String method) {
        this.name = name;
        this.method = method;
    }

    public static PayMethod buildFromJSON(JSONObject json) {
        return new PayMethod(json.optString("name", ""), json.optString("method", ""));
    }

    public String getName() {
        return name;
    }

    public String getMethod() {
        return method;
    }
}
