/*
 * Pay endpoints build an ApiRequest form, run it, and adapt the raw JSON reply into typed results
 * for IApiListener. createOrder and payWithCoin share the order fields from orderRequest and the
 * checks in orderCallback. The other calls parse their own "data". Code 4 marks a code-0 reply
 * whose data is missing or incomplete; server and network failures pass through unchanged.
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.data.PayMethod;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UOrderQueryResult;
import com.game.sdk.data.UOrderResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付接口：支付方式、下单、订单查询、钻石余额和钻石支付。回调在网络线程。
 */
public class PayApi {

    /**
     * 查询订单状态(3为支付成功)
     */
    public static void queryOrder(String uid, String orderID, final IApiListener<UOrderQueryResult> listener) {
        // The query is identified by uid and orderID only; the status comes back inside
        // UOrderQueryResult.
        new ApiRequest.Builder("/pay/queryOrder")
                .addParam("uid", uid)
                .addParam("orderID", orderID)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            listener.onSuccess(UOrderQueryResult.buildFromJSON(data));
                        } else {
                            // Code 4 means a code-0 reply arrived without a "data" object.
                            listener.onFailed(4, "queryOrder response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * 获取可用的支付方式
     */
    public static void getPayMethods(String uid, final IApiListener<List<PayMethod>> listener) {
        new ApiRequest.Builder("/pay/methods")
                .addParam("uid", uid)
                .addParam("channelID", "" + GlobalConfig.getInstance().getSubChannel())
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // A missing or empty "data" array yields an empty list through onSuccess
                        // rather than a failure.
                        JSONArray data = response.optJSONArray("data");
                        List<PayMethod> methods = new ArrayList<PayMethod>();
                        for (int i = 0; data != null && i < data.length(); i++) {
                            methods.add(PayMethod.buildFromJSON(data.optJSONObject(i)));
                        }
                        listener.onSuccess(methods);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * 用选定的支付方式下单，返回订单号、支付类型和支付数据(支付页面地址)
     */
    public static void createOrder(String uid, UOrder order, String payMethod, IApiListener<UOrderResult> listener) {
        // payMethod is added after the shared fields; that changes the body order but not the
        // signature, which sorts its keys.
        orderRequest("/pay/createOrder", uid, order).addParam("payMethod", payMethod)
                .build().execute(orderCallback(listener));
    }

    /**
     * 钻石支付：服务器扣除钻石并把订单置为已支付
     */
    public static void payWithCoin(String uid, UOrder order, IApiListener<UOrderResult> listener) {
        // This sends the same order fields as createOrder, without payMethod.
        orderRequest("/pay/coinPay", uid, order).build().execute(orderCallback(listener));
    }

    /**
     * 查询用户的钻石余额(1钻石为1分)
     */
    public static void getCoinBalance(String uid, final IApiListener<Long> listener) {
        new ApiRequest.Builder("/pay/coinBalance")
                .addParam("uid", uid)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        // The reply must contain a "coins" key, so a balance of 0 is still a
                        // success, while a missing key gives code 4.
                        if (data != null && data.has("coins")) {
                            listener.onSuccess(data.optLong("coins"));
                        } else {
                            listener.onFailed(4, "coinBalance response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * This returns the Builder rather than a request, so createOrder can append payMethod before
     * build().
     */
    private static ApiRequest.Builder orderRequest(String path, String uid, UOrder order) {
        return new ApiRequest.Builder(path)
                .addParam("uid", uid)
                .addParam("productID", order.getProductID())
                .addParam("productName", order.getProductName())
                .addParam("productDesc", order.getProductDesc())
                .addParam("price", "" + order.getPrice())
                .addParam("buyNum", "" + order.getBuyNum())
                .addParam("serverID", order.getServerID())
                .addParam("serverName", order.getServerName())
                .addParam("roleID", order.getRoleID())
                .addParam("roleName", order.getRoleName())
                .addParam("roleLevel", "" + order.getRoleLevel())
                .addParam("extension", order.getExtension())
                .addParam("channelID", "" + GlobalConfig.getInstance().getSubChannel());
    }

    private static IResponseCallback orderCallback(final IApiListener<UOrderResult> listener) {
        return new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // The reply counts as a success only if it carries a non-empty orderID; otherwise
                // the caller gets code 4.
                if (data != null && data.optString("orderID", "").length() > 0) {
                    listener.onSuccess(UOrderResult.buildFromJSON(data));
                } else {
                    listener.onFailed(4, "order response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {
                listener.onFailed(errorCode, message);
            }
        };
    }
}
