/*
 * Stand-in for the SDK server's billing (/pay/*) and the payment providers behind it: the pay
 * methods, orders, order status and the users' coin wallets. Orders are kept in memory and stay
 * unpaid (status 1) until the provider would report them paid; here only a test's own call to
 * markPaid does that. Coin pay is the one exception: it deducts the wallet and marks its order paid.
 * Every paid order adds its fen to SDKServer.monthPaid (the minors' monthly limit reads it).
 */
package com.game.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PayRoutes {
    public static final int STATUS_UNPAID = 1;
    public static final int STATUS_PAID = 3;
    public static final int E_COINS = 7; // coin balance short

    /** method, name, payType: 1 and 2 are tracked by the SDK's result page, 3 is not */
    private static final String[][] METHODS = {
            {"alipay", "支付宝", "1"}, {"wxpay", "微信支付", "2"}, {"web", "网页支付", "3"}};

    private static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static final Map<String, Long> coins = new ConcurrentHashMap<>();
    private static final AtomicLong nextID = new AtomicLong(System.currentTimeMillis());

    private static class Order {
        SDKServer server;
        String id, uid;
        int price, status = STATUS_UNPAID;
    }

    public static void install(final SDKServer server) {
        server.route("/pay/methods", p -> {
            user(server, p);
            JSONArray list = new JSONArray();
            for (String[] m : METHODS) {
                list.put(json("method", m[0], "name", m[1]));
            }
            return list;
        });
        server.route("/pay/createOrder", p -> {
            String[] method = null;
            for (String[] m : METHODS) {
                if (m[0].equals(p.get("payMethod"))) method = m;
            }
            if (method == null) throw new SDKServer.Fail(SDKServer.E_PARAM, "支付方式不存在");
            Order order = newOrder(server, p);
            String payData = "http://127.0.0.1:" + server.getPort() + "/pay/cashier?orderID=" + order.id
                    + "&method=" + method[0];
            return result(order, Integer.parseInt(method[2]), payData);
        });
        server.route("/pay/queryOrder", p -> {
            Order order = orders.get(String.valueOf(p.get("orderID")));
            if (order == null || !order.uid.equals(user(server, p))) throw new SDKServer.Fail(SDKServer.E_NONE, "订单不存在");
            return json("orderID", order.id, "status", order.status);
        });
        server.route("/pay/coinBalance", p -> json("coins", getCoins(user(server, p))));
        server.route("/pay/coinPay", p -> {
            String uid = user(server, p);
            synchronized (PayRoutes.class) {
                int price = price(p);
                if (getCoins(uid) < price) throw new SDKServer.Fail(E_COINS, "钻石余额不足");
                Order order = newOrder(server, p);
                coins.put(uid, getCoins(uid) - price);
                markPaid(order.id);
                return result(order, 0, "");
            }
        });
    }

    /** Tests only: the provider reports the order paid. Returns false for an unknown order. */
    public static synchronized boolean markPaid(String orderID) {
        Order order = orderID == null ? null : orders.get(orderID);
        if (order == null) return false;
        if (order.status != STATUS_PAID) {
            order.status = STATUS_PAID;
            order.server.monthPaid.merge(order.uid, order.price, Integer::sum);
        }
        return true;
    }

    /** Tests only: sets a user's coin balance (1 coin = 1 fen). */
    public static void setCoins(String uid, long balance) {
        coins.put(uid, balance);
    }

    public static long getCoins(String uid) {
        return coins.getOrDefault(uid, 0L);
    }

    private static String user(SDKServer server, Map<String, String> p) throws SDKServer.Fail {
        String uid = p.get("uid");
        if (uid == null || server.user(uid) == null) throw new SDKServer.Fail(SDKServer.E_AUTH, "用户不存在");
        return uid;
    }

    private static int price(Map<String, String> p) throws SDKServer.Fail {
        try {
            int price = Integer.parseInt(p.get("price"));
            if (price > 0) return price;
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new SDKServer.Fail(SDKServer.E_PARAM, "invalid price");
    }

    private static Order newOrder(SDKServer server, Map<String, String> p) throws SDKServer.Fail {
        Order order = new Order();
        order.uid = user(server, p);
        order.price = price(p);
        for (String k : new String[]{"productID", "productName", "serverID", "roleID"}) {
            if (p.get(k) == null || p.get(k).isEmpty()) throw new SDKServer.Fail(SDKServer.E_PARAM, "missing " + k);
        }
        order.server = server;
        order.id = String.valueOf(nextID.incrementAndGet());
        orders.put(order.id, order);
        return order;
    }

    private static JSONObject result(Order order, int payType, String payData) {
        return json("orderID", order.id, "payType", payType, "payData", payData);
    }

    private static JSONObject json(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(map);
    }
}
