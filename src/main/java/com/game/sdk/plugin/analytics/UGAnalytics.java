/*
 * A lazy singleton that turns each SDK event into a name plus a semicolon-joined key:value string
 * and writes both to the debug log through track.
 */
package com.game.sdk.plugin.analytics;

import com.game.sdk.common.log.Log;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.URoleData;
import com.game.sdk.data.UUser;

/**
 * The SDK's analytics hub: every tracked event passes here. No analytics plugin ships with the
 * SDK, so each event is logged with its data.
 */
public class UGAnalytics {

    private static UGAnalytics instance;

    private UGAnalytics() {
    }

    public static UGAnalytics getInstance() {
        if (instance == null) {
            instance = new UGAnalytics();
        }
        return instance;
    }

    public void onInitBegin() {
        track("init_begin", "");
    }

    public void onInitSuc() {
        track("init_success", "");
    }

    public void onLoginBegin() {
        track("login_begin", "");
    }

    public void onRegister(int accountType, UUser user, boolean suc) {
        // Example: accountType 2, uid u1 and suc true log "analytics
        // event:register;accountType:2;uid:u1;suc:true".
        track("register", "accountType:" + accountType + ";uid:" + user.getUid() + ";suc:" + suc);
    }

    public void onLogin(int accountType, UUser user, boolean suc) {
        // Reports both the accountType argument and the user's own loginType, and the two can
        // differ.
        track("login", "accountType:" + accountType + ";uid:" + user.getUid() + ";loginType:" + user.getLoginType() + ";suc:" + suc);
    }

    public void onCreateRole(URoleData role) {
        track("create_role", role(role));
    }

    public void onEnterGame(URoleData role) {
        track("enter_game", role(role));
    }

    public void onLevelup(URoleData role) {
        track("level_up", role(role));
    }

    public void onPurchaseBegin(UOrder order) {
        track("purchase_begin", order(order));
    }

    public void onPurchase(UOrder order) {
        track("purchase", order(order));
    }

    /**
     * Events with empty data get no trailing ";", so init_begin logs just "analytics
     * event:init_begin".
     */
    private void track(String event, String data) {
        Log.d("XSDK", "analytics event:" + event + (data.isEmpty() ? "" : ";" + data));
    }

    /**
     * Shared by create_role, enter_game and level_up so all three carry the same fields;
     * serverName is left out.
     */
    private String role(URoleData role) {
        return "serverID:" + role.getServerID() + ";roleID:" + role.getRoleID()
                + ";roleName:" + role.getRoleName() + ";roleLevel:" + role.getRoleLevel();
    }

    /**
     * A null order is logged as "order:null" rather than failing; a null price prints as "null"
     * through string concatenation.
     */
    private String order(UOrder order) {
        if (order == null) {
            return "order:null";
        }
        return "productID:" + order.getProductID() + ";productName:" + order.getProductName()
                + ";price:" + order.getPrice() + ";serverID:" + order.getServerID() + ";roleID:" + order.getRoleID();
    }
}
