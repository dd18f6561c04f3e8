/*
 * Shows a draggable floating icon in a small window attached to one activity's window, built with
 * WindowManager. One shared instance holds the views, the window layout parameters and the
 * activity. showFloatView tears down any earlier icon and builds a fresh one. The icon's touch
 * listener tells a tap from a drag: a tap is passed to the registered listener, while a drag moves
 * the window and, 3 seconds after release, snaps the icon to the left edge partly hidden.
 * hideFloatView removes the window on the activity's UI thread.
 */
package com.game.sdk.support.floatingview2;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.game.sdk.common.utils.DimenUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.support.floatingview2.utils.FVUtils;

public class FloatWindowService {

    /**
     * Created lazily on the first getInstance call and then shared by every caller.
     */
    private static FloatWindowService instance;
    /**
     * Set during ACTION_MOVE once the finger passes the distance threshold, and read on ACTION_UP
     * to choose between the drag path and the click path.
     */
    private boolean isMoving = false;
    /**
     * Passed to FVUtils.setImageAlpha: the light value is used while dragging and the normal value
     * at rest.
     */
    private static final int ALPHA_LIGHT = 255;
    private static final int ALPHA_NORMAL = 100;
    private static final long HALF_VIEW_DELAY_MS = 3000;
    private WindowManager wm;

    /**
     * The last activity given to showFloatView; hideFloatView posts to its UI thread and
     * showHalfView reads its resources for the dp conversion.
     */
    private Activity context;

    private ImageView btnFloatView;
    private RelativeLayout floatView;
    private RelativeLayout parentView;
    private WindowManager.LayoutParams layoutParams;
    /**
     * While true, ACTION_MOVE returns false and the window is not moved.
     */
    private boolean isOpenBigView = false;
    private IFloatingViewListener listener;

    private FloatWindowService() {
    }

    public static FloatWindowService getInstance() {
        if (instance == null) {
            instance = new FloatWindowService();
        }
        return instance;
    }

    /**
     * doDestroy runs first, so the old window is removed and all view fields are null, and
     * createFloatView always inflates and adds a new icon for this activity. Any exception is
     * printed and swallowed.
     */
    public void showFloatView(Activity activity) {
        try {
            doDestroy();
            createFloatView(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setListener(IFloatingViewListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing until showFloatView has stored an activity, because the removal is posted to
     * that activity's UI thread.
     */
    public void hideFloatView() {
        Log.d("XSDK", "hide float view...");
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doDestroy();
                }
            });
        }
    }

    /**
     * create float view for every activity
     *
     * @param activity target activity context
     */
    private void createFloatView(Activity activity) {
        Log.d("XSDK", "createFloatView called");
        context = activity;

        if (floatView == null) {
            int viewId = ResourceUtils.getResourceID(activity.getApplicationContext(), "R.layout.ug_sdk_floating_icon_view");
            // Inflated with no parent; the window layout parameters are supplied later by
            // wm.addView.
            floatView = (RelativeLayout) RelativeLayout.inflate(activity.getApplicationContext(), viewId, null);
        }

        if (parentView == null) {
            parentView = ResourceUtils.getViewByParent(floatView, "R.id.ug_float_parent");
        }

        if (btnFloatView == null) {

            btnFloatView = ResourceUtils.getViewByParent(floatView, "R.id.ug_sdk_floating_icon");
            FVUtils.setImageAlpha(btnFloatView, ALPHA_NORMAL);

            //处理点击和滑动事件
            btnFloatView.setOnTouchListener(new View.OnTouchListener() {

                // lastX/lastY hold the previous raw point, for step-by-step window moves;
                // downX/downY keep the press point, for the drag threshold.
                int lastX, lastY;
                int downX, downY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            isMoving = false;

                            // Pressing shows the whole icon and cancels any pending half-hide, so
                            // the icon cannot tuck away under the finger.
                            showWholeView();
                            floatView.removeCallbacks(halfViewTask);

                            lastX = downX = (int) event.getRawX();
                            lastY = downY = (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (isOpenBigView) { //打开大view时不能拖动
                                return false;
                            }

                            FVUtils.setImageAlpha(btnFloatView, ALPHA_LIGHT);

                            int newX = (int) event.getRawX();
                            int newY = (int) event.getRawY();
                            int offsetX = newX - lastX;
                            int offsetY = newY - lastY;

                            // Raw screen deltas are added to the window offset, which counts from
                            // the top-left because of the LEFT|TOP gravity. Moving from (100,500)
                            // to (110,495) adds 10 to x and subtracts 5 from y.
                            layoutParams.x += offsetX;
                            layoutParams.y += offsetY;
                            wm.updateViewLayout(floatView, layoutParams);

                            lastX = newX;
                            lastY = newY;
                            // Squared distance from the press. (3,4) gives 25 > 20 and counts as
                            // a drag; (2,4) gives 20 and does not.
                            if ((newX - downX) * (newX - downX) + (newY - downY) * (newY - downY) > 20) {
                                isMoving = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // End of a drag: the icon is dimmed, the half-hide is scheduled and
                            // false is returned, so no click is reported.
                            if (isMoving) {
                                isMoving = false;
                                FVUtils.setImageAlpha(btnFloatView, ALPHA_NORMAL);
                                halfFloatView();
                                return false;
                            }

                            Log.d("XSDK", "float view clicked");
                            // Reached only when no move passed the threshold; with no listener
                            // set, the tap is consumed and nothing else happens.
                            if (listener != null) {
                                FVUtils.setImageAlpha(btnFloatView, ALPHA_NORMAL);
                                listener.onViewClicked();
                            }
                            break;
                    }
                    // Returning true consumes ACTION_DOWN, so the later MOVE and UP events reach
                    // this listener.
                    return true;
                }
            });

        }

        if (layoutParams == null) {
            wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

            layoutParams = new WindowManager.LayoutParams();
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            // The attached-dialog window type is placed in relation to the activity window whose
            // token is set here.
            layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
            layoutParams.format = PixelFormat.RGBA_8888;
            // Touches outside the icon go through to the windows behind it, and the icon never
            // takes key focus.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.x = 0;
            // Starts at the left edge just below the vertical middle: a 1920 px tall display gives
            // y = 961.
            layoutParams.y = metrics.heightPixels / 2 + 1;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            floatView.setVisibility(View.VISIBLE);
            wm.addView(floatView, layoutParams);
        }
    }

    /**
     * 靠左边只显示一半
     */
    private void showHalfView() {
        // halfViewTask can still run after doDestroy has nulled the fields, since doDestroy does
        // not cancel it; this check makes that late run do nothing.
        if (context != null && wm != null && layoutParams != null && floatView != null) {
            layoutParams.x = 0;
            wm.updateViewLayout(floatView, layoutParams);
            RelativeLayout.LayoutParams parentLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A negative left margin of 25 dp shifts the inner parent left within floatView, so
            // that part of the icon falls outside its bounds and is not drawn.
            parentLp.setMargins(-DimenUtils.dp2px(context.getResources(), 25.0F), 0, 0, 0);
            if(parentView != null) {
                parentView.setLayoutParams(parentLp);
            }
        }
    }

    /**
     * 完整显示
     */
    private void showWholeView() {
        // Zero margins undo the shift that showHalfView applies.
        RelativeLayout.LayoutParams parentLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentLp.setMargins(0, 0, 0, 0);
        if(parentView != null) {
            parentView.setLayoutParams(parentLp);
        }
    }

    /**
     * The window is removed synchronously; a failure, for example when the view is not attached,
     * is printed and ignored. wm and context are kept, while the views and params are cleared so
     * the next create rebuilds them.
     */
    private void doDestroy() {
        if (wm != null && floatView != null) {
            try {
                wm.removeViewImmediate(floatView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        floatView = null;
        parentView = null;
        btnFloatView = null;
        layoutParams = null;
    }

    /**
     * After a drag the icon rests a moment, then half of it tucks behind the left edge.
     */
    private void halfFloatView() {
        if (floatView != null) {
            // Removing the task before posting keeps only one pending half-hide, so each new drag
            // restarts the 3 second wait.
            floatView.removeCallbacks(halfViewTask);
            floatView.postDelayed(halfViewTask, HALF_VIEW_DELAY_MS);
        }
    }

    /**
     * One fixed Runnable instance, so that removeCallbacks in the touch handler and in
     * halfFloatView matches the task that was posted.
     */
    private final Runnable halfViewTask = this::showHalfView;

    public interface IFloatingViewListener {
        void onViewClicked();
    }
}
