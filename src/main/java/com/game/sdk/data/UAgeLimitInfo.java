/*
 * Holds the play-limit state parsed from a server JSON object; after parsing, only the limit flag
 * can change, through its setter.
 */
package com.game.sdk.data;

import org.json.JSONObject;

/**
 * 防沉迷限制信息
 */
public class UAgeLimitInfo {
    /**
     * Volatile, so a flag set on one thread is seen by any thread reading isLimitState.
     */
    private volatile boolean limitState;  // true: 当前不允许游戏
    private long limitLeftTimeSecs;       // 剩余可游戏时间(秒)
    private long monthTotalPay;           // 当月累计充值(分)

    public static UAgeLimitInfo buildFromJSON(JSONObject json) {
        UAgeLimitInfo info = new UAgeLimitInfo();
        // Only the value 1 counts as limited; 0, any other number or a missing key leaves play
        // allowed.
        info.limitState = json.optInt("limitState", 0) == 1;
        info.limitLeftTimeSecs = json.optLong("limitLeftTimeSecs", 0);
        info.monthTotalPay = json.optLong("monthTotalPay", 0);
        return info;
    }

    public boolean isLimitState() {
        return limitState;
    }

    public void setLimitState(boolean limitState) {
        this.limitState = limitState;
    }

    public long getLimitLeftTimeSecs() {
        return limitLeftTimeSecs;
    }

    public long getMonthTotalPay() {
        return monthTotalPay;
    }
}
