/*
 * Builds a cancellable dialog in the constructor. On show() it sizes the window as a left-edge
 * panel, borrows the single web view held by UserCenterHelper and mounts it in the layout's
 * container. It then registers itself as the helper's handler and preloads the page. Calls from
 * the page arrive through the handler methods, most of which move to the UI thread via runOnUI
 * before touching views, login state or SDKManager. Every way of closing ends in the constructor's
 * dismiss listener, so onClosed is the single exit that detaches the web view and tells
 * closedListener, which must be set before the drawer closes.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.DimenUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.service.SDKManager;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.ui.utils.UserCenterHelper;
import com.game.sdk.utils.DeviceUtils;

/**
 * The user centre: a drawer on the left edge hosting UserCenterHelper's web view with the
 * current user's page. It answers the page's platform calls. Closing it any way (close button,
 * back, a tap on the mask) tells the closed listener once.
 */
public class UserCenterDrawerDialog implements UserCenterHelper.IUserCenterHandler {

    /**
     * Cap on the drawer width in dp; show() converts it to pixels and compares it with the screen
     * width.
     */
    private static final int DRAWER_MAX_WIDTH_DP = 400;

    private Activity activity;
    private Dialog dialog;
    private WebView webview;
    private ViewGroup container;
    /**
     * Optional; when it is null, closing notifies nobody.
     */
    private IUserCenterClosedListener closedListener;

    public UserCenterDrawerDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, ResourceUtils.getResourceID(activity, "R.style.ug_dialog_with_mask"));
        dialog.setCancelable(true);
        // Back and a tap outside both cancel the dialog, and cancelling dismisses it, so both
        // reach onClosed through the dismiss listener below.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Hooking onDismiss rather than the close button catches every way out, including
                // dismiss() called from the handler methods.
                onClosed();
            }
        });
    }

    public void setClosedListener(IUserCenterClosedListener closedListener) {
        this.closedListener = closedListener;
    }

    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        // A transparent background leaves only what the inflated layout draws around the panel.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(ResourceUtils.getResourceID(activity, "R.layout.ug_user_center_drawer"));
        // Left plus top anchors the panel to the screen's left edge, and the full-height layout
        // below makes it fill that edge.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        // As wide as the screen on a phone held upright, at most 400dp otherwise.
        int width = Math.min(activity.getResources().getDisplayMetrics().widthPixels,
                DimenUtils.dp2px(activity.getResources(), DRAWER_MAX_WIDTH_DP));
        // Worked example: a 1080px-wide screen at density 3 makes 400dp equal 1200px, so the width
        // is 1080. A 2400px-wide landscape screen gets 1200. The height always fills the window.
        window.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);

        ResourceUtils.getViewByWindow(window, "R.id.ug_btn_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through dismiss(), so onClosed and the closed listener run via the dismiss
                // listener.
                dismiss();
            }
        });

        // The one web view is shared by every drawer, so it leaves the last one's container first.
        UserCenterHelper helper = UserCenterHelper.getInstance();
        webview = helper.getWebView(activity);
        if (webview == null) { // no web view could be built
            // Dismissing here still runs onClosed; with webview null the removal is skipped, but
            // the closed listener is still told.
            dismiss();
            return;
        }
        // A view can have only one parent, and adding it while still attached elsewhere throws, so
        // it is first detached from whatever holds it.
        if (webview.getParent() instanceof ViewGroup) {
            ((ViewGroup) webview.getParent()).removeView(webview);
        }
        container = ResourceUtils.getViewByWindow(window, "R.id.ug_user_center_container");
        container.addView(webview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The handler is set only after the web view is mounted, so page calls arrive once this
        // drawer shows the view.
        helper.setHandler(this);
        helper.preloadUserCenter(activity);
    }

    public void dismiss() {
        try {
            // Any exception from dismissing is printed and swallowed, so callers never see it; in
            // that case onClosed may not run.
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once per dismissal, from the dialog's dismiss listener.
     */
    private void onClosed() {
        // A drawer opened since may hold the web view by now; it is left there.
        if (container != null && webview != null && webview.getParent() == container) {
            // Detaching frees the shared web view so its next user can mount it without a leftover
            // parent.
            container.removeView(webview);
        }
        if (closedListener != null) {
            closedListener.onClosed();
        }
    }

    /**
     * The page calls in on the web view's own thread; the work is done on the UI thread.
     */
    private void runOnUI(Runnable runnable) {
        // Activity.runOnUiThread runs the task at once when already on the UI thread, and
        // otherwise posts it.
        activity.runOnUiThread(runnable);
    }

    /**
     * As the pay page does: the pay data is the pay page's address, opened in the browser.
     */
    @Override
    public void pay(final int payType, final String orderID, final String payDataJson, final String payProvider) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                Log.d("XSDK", "user center pay. orderID:" + orderID + ";payType:" + payType + ";provider:" + payProvider);
                try {
                    // Any exception from starting the activity, such as no app to handle the
                    // address, ends in the pay-failed tip instead of a crash.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payDataJson)));
                } catch (Exception e) {
                    Log.e("XSDK", "open pay page failed. payData:" + payDataJson, e);
                    ResourceUtils.showTip(activity, "R.string.ug_pay_failed");
                }
            }
        });
    }

    /**
     * The game is told of the logout and, as after any logout, asks for a new login.
     */
    @Override
    public void switchAccount() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // The drawer is dismissed before the logout is handed to SDKManager.
                dismiss();
                SDKManager.getInstance().onLogout();
            }
        });
    }

    @Override
    public void switchAutoLogin(boolean switchOn) {
        // Unlike the other handler methods, this one runs on the caller's thread.
        SDKManager.getInstance().switchAutoLogin(switchOn);
    }

    @Override
    public void switchFloatView(final boolean switchOn) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                UUser user = LoginManager.getInstance().getCurrLoginUser();
                if (user == null) {
                    return;
                }
                // The flag is stored inverted on the user object. switchOn true shows the floating
                // view at once; false hides it.
                user.setHideFloatingView(!switchOn);
                if (switchOn) {
                    LoginManager.getInstance().showFloatingView(activity);
                } else {
                    LoginManager.getInstance().hideFloatingView();
                }
            }
        });
    }

    /**
     * The page verified the ID on the server: the flag and the age come from there (autoLogin),
     * updated in place as the real-name page does. The call hands out a fresh token, which the
     * user and its saved account take.
     */
    @Override
    public void onIDCardVerifySuccess(String idType) {
        // Captured before the request, so the response updates this object even if another user
        // has logged in since.
        final UUser user = LoginManager.getInstance().getCurrLoginUser();
        if (user == null) {
            return;
        }
        // Logs in again with the current token to read back the server's fresh fields.
        UserApi.autoLogin(user.getLoginType(), user.getUid(), user.getToken(), DeviceUtils.getDeviceID(activity), new IApiListener<UUser>() {
            @Override
            public void onSuccess(final UUser data) {
                runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // Fields are copied onto the existing object rather than replacing it, so
                        // other holders of this user see the new values.
                        user.setNeedRealName(data.isNeedRealName());
                        user.setAge(data.getAge());
                        user.setToken(data.getToken());
                        // The user is stored again only while it is still the current one, so a
                        // late response cannot overwrite a newer login.
                        if (user == LoginManager.getInstance().getCurrLoginUser()) {
                            LoginManager.getInstance().setCurrLoginUser(user);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                // Failure is only logged; the user keeps its old flag, age and token.
                Log.e("XSDK", "refresh user after id card verify failed. code:" + code + ";msg:" + msg);
            }
        });
    }

    /**
     * The old token is no longer valid: the user is logged out and the game told.
     */
    @Override
    public void onPasswordChanged() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // The drawer is closed first, then the tip shows, then the logout is reported.
                dismiss();
                ResourceUtils.showTip(activity, "R.string.ug_uc_password_changed");
                SDKManager.getInstance().onLogout();
            }
        });
    }

    @Override
    public void showWebView(final String title, final String url) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // The drawer is not dismissed and stays open.
                ProtocolWebDialog.showDialog(activity, title, url);
            }
        });
    }

    /**
     * Told once per dismissal, after the web view has been detached.
     */
    public interface IUserCenterClosedListener {
        void onClosed();
    }
}
