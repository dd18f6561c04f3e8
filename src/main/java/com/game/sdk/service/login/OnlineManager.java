/*
 * Reports the logged-in user's play session to the server. startGame opens a session, a repeating
 * timer sends updates with the session ID, and stopGame cancels the timer and closes the session.
 * The user and the stopped flag are shared between these calls and the timer thread. Each server
 * reply replaces the online info stored on the user, whose session ID the next report sends.
 */
package com.game.sdk.service.login;

import android.app.Activity;
import android.text.TextUtils;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserOnlineApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UOnlineInfo;
import com.game.sdk.data.UUser;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 在线游戏管理器。
 */
public class OnlineManager {

    // 本地定时器：定时上报在线时间。
    private volatile Timer onlineTimer = new Timer();
    /**
     * Last user passed to startGame; stopGame and each timer tick read its uid and session ID, and
     * stopping does not clear it.
     */
    private volatile UUser user;
    /**
     * Set by stopGame and cleared by startGame, so a start reply that arrives after a stop starts
     * no report timer.
     */
    private volatile boolean stopped;

    private static final int LOCAL_CHECK_INTERVAL_SECS = 60; // 本地定时器检测间隔(1分钟)

    private static OnlineManager instance;

    private OnlineManager() {
    }

    public static OnlineManager getInstance() {
        if (instance == null) {
            instance = new OnlineManager();
        }

        return instance;
    }

    /**
     * 开始游戏
     * @param activity 当前用户所处上下文
     * @param loginUser 当前登录用户
     */
    public void startGame(Activity activity, final UUser loginUser) {
        // Null arguments leave any earlier session and timer untouched.
        if (activity == null || loginUser == null) {
            return;
        }

        this.user = loginUser;
        stopped = false;

        UserOnlineApi.startGame(user.getUid(), new IApiListener<UOnlineInfo>() {
            @Override
            public void onSuccess(UOnlineInfo data) {
                loginUser.setOnlineInfo(data);
                // The timer starts only after the server replies, so the first tick already has
                // online info; a game stopped meanwhile starts none.
                if (!stopped) {
                    startOnlineTimeClock();
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // On failure no timer starts and the user keeps its earlier online info, so a
                // later stop sends that session ID or an empty one.
                Log.e("XSDK", "startGame failed.code:" + errorCode + ";msg:" + msg);

            }
        });
    }

    /**
     * 停止游戏
     */
    public void stopGame() {
        // Without a user from startGame there is no session to close, so logout or onDestroy
        // before any login does nothing here.
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }

        Log.d("XSDK", "OnlineManager stopGame.");

        // 本地定时器，退出游戏时清空。
        stopped = true;
        stopOnlineTimeClock();

        // 通知服务器，保存最新的在线时间
        UserOnlineApi.stopGame(
                user.getUid(),
                user.getOnlineInfo() == null ? "" : user.getOnlineInfo().getSessionID(),
                new IApiListener<UOnlineInfo>() {
                    @Override
                    public void onSuccess(UOnlineInfo data) {

                        Log.d("XSDK", "stopGame success.");
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        Log.d("XSDK", "stopGame failed.code:" + errorCode + ";msg:" + msg);
                    }
                });
    }

    /**
     * 本地定时器实现。
     */
    private void startOnlineTimeClock() {
        // Reporting depends on two server settings read when the timer would start: the report
        // switch and a positive interval; either failing leaves no timer.
        if (!GlobalConfig.getInstance().isOnlineReportOpen()) {

            Log.d("XSDK", "online report is closed");
            return;
        }

        int intervalSecs = GlobalConfig.getInstance().getOnlineReportIntervalSecs();
        if (intervalSecs <= 0) {
            Log.d("XSDK", "online report interval is invalid." + intervalSecs);
            return;
        }

        // Cancelling any earlier timer keeps one report loop per session.
        stopOnlineTimeClock(); // make sure

        Log.d("XSDK", "begin start local online timer to check online time.");

        try {
            onlineTimer = new Timer();
            // First report after one full interval, then repeated with fixed delay; e.g. 300
            // seconds gives ticks at about 300000 ms, 600000 ms and so on.
            onlineTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The user field is read at each tick, so after another startGame the reports
                    // go out under the newer user.
                    UserOnlineApi.updateTime(
                            user.getUid(),
                            user.getOnlineInfo() == null ? "" : user.getOnlineInfo().getSessionID(),
                            new IApiListener<UOnlineInfo>() {
                                @Override
                                public void onSuccess(UOnlineInfo data) {
                                    // The reply replaces the stored online info, so the next tick
                                    // and stopGame send its session ID.
                                    user.setOnlineInfo(data);
                                }

                                @Override
                                public void onFailed(int errorCode, String msg) {
                                    Log.e("XSDK", "online time timer upload failed.code:" + errorCode + ";msg:" + msg);
                                }
                            });
                }
            }, intervalSecs * 1000, intervalSecs * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopOnlineTimeClock() {
        Log.d("XSDK", "begin stop local online timer.");

        // After a stop the field is null and the next start creates a new Timer, because a
        // cancelled one accepts no tasks.
        if (onlineTimer != null) {
            try {
                onlineTimer.cancel();
                onlineTimer.purge();
                onlineTimer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
