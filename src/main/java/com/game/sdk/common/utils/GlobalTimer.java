/*
 * Keeps named countdowns in a concurrent map and drives them with one main-looper Handler. Each
 * tick is a delayed message whose obj is the task, and the Handler callback calls that task's
 * tick. A task counts down, reschedules itself and reports to its listener until its seconds run
 * out, then leaves the map. Replacing or checking a task works by matching queued messages to the
 * task object.
 */
package com.game.sdk.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.game.sdk.common.log.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Named countdowns that outlive the screen that started them (e.g. the SMS resend cooldown under
 * "phone_sms_code"). Ticks once a second on the main looper; a task is removed when it reaches 0.
 */
public class GlobalTimer {

    private static final int MSG_TICK = 1;
    private static GlobalTimer instance;

    private final Map<String, TDelayTask> tasks = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ((TDelayTask) msg.obj).tick();
            return true;
        }
    });

    private GlobalTimer() {
    }

    public static GlobalTimer getInstance() {
        if (instance == null) {
            instance = new GlobalTimer();
        }
        return instance;
    }

    /**
     * Starts a countdown of secs seconds under key. A running task under the same key is replaced,
     * so a screen can take over a countdown with the seconds that are left.
     */
    public void delayRun(String key, int secs, TTimerListener listener) {
        TDelayTask task = new TDelayTask(key, secs, listener);
        // put returns the task being replaced. Removing only that task's pending tick stops it, so
        // a key never runs two countdowns.
        TDelayTask old = tasks.put(key, task);
        if (old != null) {
            handler.removeMessages(MSG_TICK, old);
        }
        Log.d("XSDK", "timer task started. key:" + key + ";secs:" + secs);
        scheduleTick(task);
    }

    /**
     * @return the running task under key, null when none
     */
    public TDelayTask getTask(String key) {
        TDelayTask task = tasks.get(key);
        // A task whose next tick is gone (the looper was reset) could never finish: drop it.
        if (task != null && !handler.hasMessages(MSG_TICK, task)) {
            tasks.remove(key, task);
            return null;
        }
        return task;
    }

    private void scheduleTick(TDelayTask task) {
        handler.sendMessageDelayed(handler.obtainMessage(MSG_TICK, task), 1000);
    }

    public class TDelayTask {
        public final String key;
        public final AtomicInteger leftSecs;
        private final TTimerListener listener;

        TDelayTask(String key, int secs, TTimerListener listener) {
            this.key = key;
            this.leftSecs = new AtomicInteger(secs);
            this.listener = listener;
        }

        private void tick() {
            // E.g. secs 3 ticks at 1 s (2 left) and 2 s (1 left). At 3 s it reaches 0 left, is
            // removed, and onTimeOver follows. secs 0 or less ends on the first tick.
            int left = leftSecs.decrementAndGet();
            if (left <= 0) {
                // The two-argument remove leaves a newer task under the same key untouched.
                tasks.remove(key, this);
            } else {
                scheduleTick(this);
            }
            // The map is updated before the listener runs, so during the final callbacks getTask
            // already returns null for this key.
            if (listener != null) {
                listener.onLeftTimeChanged(this);
                if (left <= 0) {
                    listener.onTimeOver();
                }
            }
        }
    }

    public interface TTimerListener {
        void onLeftTimeChanged(TDelayTask task);

        void onTimeOver();
    }
}
