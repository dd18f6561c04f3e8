/*
 * Turns a past time in milliseconds into a short relative label from string resources looked up by
 * name, and falls back to a yyyy-MM-dd date in the default locale once the gap reaches thirty
 * days.
 */
package com.game.sdk.ui.utils;

import android.content.Context;

import com.game.sdk.common.utils.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * How long ago a time in milliseconds was: just now, minutes, hours or days ago; a date after a
     * month; "" when never.
     */
    public static String formatLastTime(Context context, long lastTime) {
        if (lastTime <= 0) {
            return "";
        }
        // Whole minutes, truncated: 59,999 ms gives 0 and so "just now"; a lastTime in the future
        // gives a negative count, which also lands in that first branch.
        long mins = (System.currentTimeMillis() - lastTime) / 60000;
        if (mins < 1) {
            return ResourceUtils.getString(context, "R.string.ug_time_just_now");
        } else if (mins < 60) {
            return String.format(ResourceUtils.getString(context, "R.string.ug_time_mins_ago"), mins);
        } else if (mins < 60 * 24) {
            return String.format(ResourceUtils.getString(context, "R.string.ug_time_hours_ago"), mins / 60);
        } else if (mins < 60 * 24 * 30) {
            // Hours and days truncate the same way: 1,500 minutes is past the 1,440-minute day
            // limit and shows 1 day.
            return String.format(ResourceUtils.getString(context, "R.string.ug_time_days_ago"), mins / 60 / 24);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(lastTime));
    }
}
