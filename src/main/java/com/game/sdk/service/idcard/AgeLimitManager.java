/*
 * Gates game entry and purchases for minors using age-limit info from the server, and counts down
 * the remaining play time locally. checkAgeLimit stores the user and activity, passes at once when
 * the limit switch is off or the user is 18 or older, and otherwise queries the server. A passing
 * result starts a one-minute timer whose ticks subtract from the remaining seconds until the limit
 * state is set and a non-closable tip appears. checkAgeLimitBeforePay reuses the stored user and
 * activity once the switch is on. Server replies are handed to the stored activity's UI thread
 * before dialogs are shown or listeners are called.
 */
package com.game.sdk.service.idcard;

import android.app.Activity;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserAgeLimitApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UAgeLimitInfo;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UUser;
import com.game.sdk.ui.activities.dialog.RealNameTipDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 防沉迷检测管理器
 */
public class AgeLimitManager {
    public interface IPayCheckListener {
        /**
         * 是否支付
         *
         * @param checkSuc true允许支付。false不允许支付。
         */
        void onCheckResult(boolean checkSuc);
    }

    public interface IAgeLimitCheckListener {
        /**
         * 是否允许进入游戏
         *
         * @param checkSuc true允许游戏进入。false不允许游戏进入。
         */
        void onCheckResult(boolean checkSuc);
    }

    /**
     * Last server reply for the current minor; the timer tick sets its limit state when the
     * countdown runs out, and checkOnlineLimitTip reads it.
     */
    private volatile UAgeLimitInfo limitInfo;
    private volatile UUser user;
    private Activity context;

    /**
     * Created at construction, cancelled and set to null by stopLeftTimeClock, and replaced by
     * startLeftTimeClock, because a cancelled Timer accepts no new tasks.
     */
    private volatile Timer timer = new Timer();
    /**
     * Seconds of play left, seeded from the server on each successful query and reduced by 60 on
     * every tick; atomic because the tick runs on the Timer thread.
     */
    private AtomicLong leftLimitTime;

    private static final int LOCAL_CHECK_INTERVAL_SECS = 60; // 未成年每次本地减少的时间(1分钟)。

    private AgeLimitManager() {
    }

    private static final int STATE_STARTING = 0; //最近的用户状态：刚开始允许游戏
    private static final int STATE_STARTED = 1; //最近的用户状态：已经登录游戏了
    private static final int STATE_STOPPED = 2; //最近的用户状态：退出游戏了
    private static final int STATE_LIMITED = 3; //最近的用户状态：被防沉迷策略限制了

    private static AgeLimitManager instance;

    public static AgeLimitManager getInstance() {
        if (instance == null) {
            instance = new AgeLimitManager();
        }
        return instance;
    }

    /**
     * 进行防沉迷检测
     *
     * @param context            当前界面的上下文内容
     * @param user               当前登录的用户
     * @param limitCheckListener 检测结果的侦听器
     */
    public void checkAgeLimit(Activity context, UUser user, IAgeLimitCheckListener limitCheckListener) {
        // A missing argument ends the check without calling the listener, so the caller gets no
        // result at all.
        if (context == null || user == null || limitCheckListener == null) {
            return;
        }
        // Stored before any branch so the pay check and the timer callbacks use this user and
        // activity even when the check passes early.
        this.user = user;
        this.context = context;

        if (!GlobalConfig.getInstance().isIDCardLimitOpen()) {
            Log.w("XSDK", "id card limit is not open. just ignore");

            stopLeftTimeClock(); // a countdown left by an earlier minor's check
            limitCheckListener.onCheckResult(true);
            return;
        }

        // Adults skip the server query, and a countdown left by an earlier minor's check stops.
        if (this.user.getAge() >= 18) {
            Log.w("XSDK", "the user now is over 18. don't apply age limit");

            stopLeftTimeClock();
            limitCheckListener.onCheckResult(true);
            return;
        }

        doCheckAgeLimit(limitCheckListener);
    }

    // 去服务器端进行游戏的在线校验。
    private void doCheckAgeLimit(IAgeLimitCheckListener limitCheckListener) {
        // 调用接口：查询当前用户的防沉迷限制信息。
        UserAgeLimitApi.queryLimitInfo(user.getUid(), new IApiListener<UAgeLimitInfo>() {
            @Override
            public void onSuccess(UAgeLimitInfo ageLimitInfo) {
                limitInfo = ageLimitInfo;
                // Each query replaces the counter; e.g. a reply of 150 seconds gives ticks of 90,
                // 30 and -30, and the third tick, about three minutes in, triggers the limit.
                leftLimitTime = new AtomicLong(limitInfo.getLimitLeftTimeSecs()); //更新服务器下发的信息到本地。

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean check = checkOnlineLimitTip(); // 提示用户当前的防沉迷限制被触发了。
                        if (check) {
                            // The listener hears the pass before the countdown starts; on a failed
                            // check no timer runs, since a blocking tip is already up.
                            limitCheckListener.onCheckResult(true);

                            startLeftTimeClock(); // 防沉迷弹窗没有被触发，则继续进行游戏。
                        } else {
                            limitCheckListener.onCheckResult(false);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                Log.e("XSDK", "AgeLimitManager doStartGame failed. code:" + errorCode + ";msg:" + msg);

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed query counts as a block: the listener gets false and the
                        // non-closable tip leaves only the exit.
                        limitCheckListener.onCheckResult(false);
                        //请求失败后，阻断游戏用户，弹出不可关闭的防沉迷提示
                        showOnlineTip(ResourceUtils.getString(context, "R.string.ug_rn_tip_rule"),false);
                    }
                });
            }
        });
    }

    /**
     * Blocking branch: limit state set gives a non-closable tip and false. A minor not yet limited
     * gets a closable reminder and true, and anyone else passes silently. Runs both after the
     * query and from the timer once the countdown reaches zero.
     */
    private boolean checkOnlineLimitTip() {
        if (limitInfo.isLimitState()) {
            Log.d("XSDK", "online rule. curr time is in age limit. can not game.");

            showOnlineTip(ResourceUtils.getString(context, "R.string.ug_rn_tip_rule"), false);

            return false;
        } else if (user.getAge() < 18) {
            showOnlineTip(
                    ResourceUtils.getString(context, "R.string.ug_rn_tip_rule"),
                    true // 剩余时间提示，只可关闭
            );

            return true;
        } else {
            return true;
        }
    }

    /**
     * 开始支付前进行防沉迷检测
     *
     * @param payOrder           当前购买的订单
     * @param limitCheckListener 检测结果的侦听器
     */
    public void checkAgeLimitBeforePay(UOrder payOrder, IPayCheckListener limitCheckListener) {
        // With the switch off the result is true without touching user, so this branch works even
        // before any checkAgeLimit call.
        if (!GlobalConfig.getInstance().isIDCardLimitOpen()) {
            Log.w("XSDK", "id card limit is not open. just ignore");

            limitCheckListener.onCheckResult(true);
            return;
        }

        if (user.getAge() >= 18) {
            Log.d("XSDK", "the user now is over 18. just ignore age limit");
            limitCheckListener.onCheckResult(true); // 已经成年,则不需要验证
            return;
        }

        // Each payment fetches fresh info so the month total includes purchases made since login;
        // the limitInfo field is left as it was.
        UserAgeLimitApi.queryLimitInfo(user.getUid(), new IApiListener<UAgeLimitInfo>() {
            @Override
            public void onSuccess(final UAgeLimitInfo data) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean checkSuc = checkPayTip(data, payOrder);
                        limitCheckListener.onCheckResult(checkSuc);
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                Log.e("XSDK", "AgeLimitManager checkAgeLimitBeforePay failed. code:" + errorCode + ";msg:" + msg);

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 查询失败时无法确认未成年人的充值限额，不允许支付
                        limitCheckListener.onCheckResult(false);
                    }
                });
            }
        });
    }

    /**
     * Uses the info passed in, which shadows the field. Under 16 the stricter band applies first;
     * e.g. age 12, month total 18000 and price 3000 give 21000 > 20000, so it fails. A user who
     * passes it also meets the looser under-18 check, which it cannot then fail.
     */
    private boolean checkPayTip(UAgeLimitInfo limitInfo, UOrder order) {
        // 如果8岁以下，则提示禁止购买
        if (user.getAge() < 8) {
            Log.d("XSDK", "pay rule. age < 8 . can not pay.");
            showPayTip(ResourceUtils.getString(context, "R.string.ug_rn_tip_rule4"));
            return false;
        }

        if (user.getAge() < 16) {
            Log.d("XSDK", "pay rule. age < 16 . check pay.");
            // 如果8-16岁，单笔充值金额或当月累计充值金额超过上限，则提示禁止购买
            if ((order.getPrice().intValue() > 5000) || (limitInfo.getMonthTotalPay() + order.getPrice().intValue() > 20000L)) {
                showPayTip(ResourceUtils.getString(context, "R.string.ug_rn_tip_rule5"));
                return false;
            }
        }

        if (user.getAge() < 18) {
            Log.d("XSDK", "pay rule. age < 18 . check pay.");
            // 如果16-18岁，单笔充值金额或当月累计充值金额超过上限，则提示禁止购买
            if ((order.getPrice().intValue() > 10000) || (limitInfo.getMonthTotalPay() + order.getPrice().intValue() > 40000L)) {
                showPayTip(ResourceUtils.getString(context, "R.string.ug_rn_tip_rule6"));
                return false;
            }
        }
        return true;
    }

    // 显示防沉迷限制提示
    private void showOnlineTip(String msg, final boolean canClose) {
        // With canClose false, the click callback finishes the activity and ends the whole process
        // with System.exit(0), so a blocked player cannot keep playing.
        RealNameTipDialog.showDialog(context, msg, canClose,new RealNameTipDialog.IRealNameTipClickListener() {
            @Override
            public void onClicked() {
                if (!canClose){
                    //当不可关闭弹窗时，点击关闭按钮则关闭接入游戏
                    context.finish();
                    System.exit(0);
                }
            }
        });
    }

    // 显示支付禁止提示
    private void showPayTip(String msg) {
        // Pay tips are always closable and the click does nothing; the refusal reaches the caller
        // only as the listener's false.
        RealNameTipDialog.showDialog(context, msg, true,new RealNameTipDialog.IRealNameTipClickListener() {
            @Override
            public void onClicked() {

            }
        });
    }

    private void stopLeftTimeClock() {
        Log.d("XSDK", "begin stop local timer.");

        if (timer != null) {
            try {
                timer.cancel();
                timer.purge();
                timer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 本地定时器实现，check剩余几点到下一个整点。
     */
    private void startLeftTimeClock() {
        // Cancelling first keeps at most one countdown running when a later check passes.
        stopLeftTimeClock(); // stop firstly

        Log.d("XSDK", "begin start local timer to check online left time.");

        try {
            timer = new Timer();
            // Periodic schedule with fixed delay: first tick after 60000 ms, then about every
            // 60000 ms, on the Timer's own thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateLeftTime(); //更新本地剩余时间
                }
            }, LOCAL_CHECK_INTERVAL_SECS * 1000, LOCAL_CHECK_INTERVAL_SECS * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新本地剩余游戏时间
    private void updateLeftTime() {
        // Runs on the Timer thread, hence the atomic counter; the UI work below is posted to the
        // activity.
        leftLimitTime.addAndGet(-LOCAL_CHECK_INTERVAL_SECS); //剩余时间每次向后减小

        Log.d("XSDK", "update local time. curr left time to next hour:" + leftLimitTime.get());

        // Setting the limit state first makes the posted checkOnlineLimitTip take its blocking
        // branch, which returns false and so stops the clock.
        if (leftLimitTime.get() <= 0) {
            // change curr state to limit.
            limitInfo.setLimitState(true);

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean check = checkOnlineLimitTip(); // 提示用户当前的防沉迷限制被触发了。

                    if (!check) {
                        stopLeftTimeClock(); // 防沉迷弹窗被触发，停止本地在线计时器。
                    }
                }
            });
        }
    }

}
