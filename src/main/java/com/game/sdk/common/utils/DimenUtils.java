/*
 * Converts dp to pixels with the display density, rounding rather than truncating: 10dp at density
 * 2.75 is 27.5, plus 0.5 gives 28 px.
 */
package com.game.sdk.common.utils;

import android.content.res.Resources;

public class DimenUtils {

    public static int dp2px(Resources resources, float dp) {
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
