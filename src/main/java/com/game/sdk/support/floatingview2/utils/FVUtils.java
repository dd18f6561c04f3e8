/*
 * A null-checked wrapper that sets an ImageView's image alpha and does nothing when the view is
 * null.
 */
package com.game.sdk.support.floatingview2.utils;

import android.widget.ImageView;

/**
 * Small view helpers for the floating icon.
 */
public class FVUtils {

    /**
     * @param alpha 0 (transparent) .. 255 (opaque)
     */
    public static void setImageAlpha(ImageView view, int alpha) {
        if (view != null) {
            view.setImageAlpha(alpha);
        }
    }
}
