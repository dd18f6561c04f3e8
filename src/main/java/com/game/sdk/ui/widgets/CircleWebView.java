/*
 * A WebView that clips everything it draws to a rounded rectangle with a 10 dp corner radius,
 * converted to pixels once at construction. Each draw rebuilds the clip around the visible area
 * and wraps the normal drawing in a save and restore pair.
 */
package com.game.sdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.webkit.WebView;

import com.game.sdk.common.utils.DimenUtils;

/**
 * A WebView drawn with rounded corners.
 */
public class CircleWebView extends WebView {

    /**
     * The path and rectangle are reused across draws, so drawing allocates nothing.
     */
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public CircleWebView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        radius = DimenUtils.dp2px(context.getResources(), 10.0F);
    }

    @Override
    public void draw(Canvas canvas) {
        // The page scrolls inside the view, so the clip follows the scroll offset.
        rect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        // Restoring drops the clip, so whatever draws after this view is not clipped.
        canvas.restore();
    }
}
