/*
 * Hosts the SDK in a bare example game. onCreate builds a column of buttons, forwards onCreate to
 * SDKManager, installs the logout listener and then starts init. The chain continues with a login
 * after init succeeds, and submitRole(1) after login succeeds. The user field is set on login and
 * cleared on logout, and role and order ids are derived from it. floatShown tracks the floating
 * icon between toggles. Every lifecycle, intent, result, permission and configuration callback is
 * passed to SDKManager, and getStatus exposes the status line so a test can wait on it.
 */
package com.game.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.data.UInitParams;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.URoleData;
import com.game.sdk.data.UUser;
import com.game.sdk.service.IInitListener;
import com.game.sdk.service.ILogoutListener;
import com.game.sdk.service.SDKManager;
import com.game.sdk.service.login.ILoginListener;
import com.game.sdk.service.pay.IPayListener;

/**
 * The example game: the host's part only. It inits the SDK, logs in when init succeeds, has buttons
 * for login (e.g. after the update dialog is cancelled), pay, role data, user centre, floating icon
 * and logout, and forwards its lifecycle to SDKManager.
 */
public class GameActivity extends Activity {
    /**
     * Both values go into UInitParams together with 1 when init is called.
     */
    public static final String APP_ID = "10001";
    public static final String APP_KEY = "ug_example_app_key_10001";

    /**
     * Single status line written by show(); GameExample polls its prefix ("login", "pay") to know
     * when a callback has fired.
     */
    private TextView status;
    /**
     * Stays null until onLoginSuccess and is reset to null on logout; while null, role and order
     * ids become "role-none".
     */
    private UUser user;
    /**
     * Starts true, so the first press of "Floating icon" hides the icon and the second shows it
     * again.
     */
    private boolean floatShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        root.addView(status);
        addButton(root, "Login", v -> login());
        addButton(root, "Pay 6.00", v -> pay());
        addButton(root, "Submit role", v -> submitRole(2));
        addButton(root, "User centre", v -> SDKManager.getInstance().showUserCenter(this));
        addButton(root, "Floating icon", v -> toggleFloat());
        addButton(root, "Logout", v -> SDKManager.getInstance().onLogout());
        setContentView(root);

        // This is forwarded before the listener and init, so the SDK has the activity before any
        // other call reaches it.
        SDKManager.getInstance().onCreate(this);
        // A logout clears the user and immediately starts a new login, so every logout leads
        // straight back to the login flow.
        SDKManager.getInstance().setLogoutListener(new ILogoutListener() {
            @Override
            public void onLogout() {
                user = null;
                show("logged out");
                login();
            }
        });
        show("init...");
        // Init completes only through the listener. On failure the code and message are shown and
        // no login starts; the Login button is then the only way to retry.
        SDKManager.getInstance().init(this, new UInitParams(APP_ID, APP_KEY, 1), new IInitListener() {
            @Override
            public void onInitSuccess() {
                show("init success");
                login();
            }

            @Override
            public void onInitFailed(int code, String msg) {
                show("init failed: " + code + " " + msg);
            }
        });
    }

    /**
     * The buttons get no ids; the test finds them by their text.
     */
    private void addButton(LinearLayout root, String text, android.view.View.OnClickListener click) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(click);
        root.addView(button);
    }

    private void show(String text) {
        status.setText(text);
    }

    public void login() {
        SDKManager.getInstance().login(this, new ILoginListener() {
            @Override
            public void onLoginSuccess(UUser u) {
                user = u;
                show("login success: " + u.getLoginName() + " (uid " + u.getUid() + ")");
                // Type 1 is sent right after login; the "Submit role" button sends type 2.
                submitRole(1);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                show("login failed: " + code + " " + msg);
            }
        });
    }

    private void submitRole(int type) {
        URoleData role = new URoleData();
        role.setType(type);
        role.setServerID("1");
        role.setServerName("S1");
        // The role id is built from the uid, so uid 123 gives "role-123" and no user gives
        // "role-none".
        role.setRoleID("role-" + (user == null ? "none" : user.getUid()));
        role.setRoleName("Hero");
        role.setRoleLevel(10);
        SDKManager.getInstance().submitGameData(this, role);
    }

    private void pay() {
        UOrder order = new UOrder();
        order.setProductID("gem_60");
        order.setProductName("60 gems");
        order.setProductDesc("60 gems");
        // A price of 600 matches the button label "Pay 6.00", which puts the price in hundredths
        // of the displayed amount.
        order.setPrice(600);
        order.setBuyNum(1);
        order.setServerID("1");
        order.setServerName("S1");
        order.setRoleID("role-" + (user == null ? "none" : user.getUid()));
        order.setRoleName("Hero");
        order.setRoleLevel(10);
        // The string "example" is sent as the order's extension parameter.
        order.setExtension("example");
        SDKManager.getInstance().pay(this, order, new IPayListener() {
            @Override
            public void onPaySuccess(UOrder o) {
                show("pay success: " + o.getProductName());
            }

            @Override
            public void onPayFailed(UOrder o, String msg) {
                show("pay failed: " + msg);
            }

            @Override
            public void onPayCanceled(UOrder o) {
                show("pay canceled");
            }
        });
    }

    private void toggleFloat() {
        // The flag is flipped first and the SDK call then follows the new value.
        floatShown = !floatShown;
        if (floatShown) {
            SDKManager.getInstance().showFloatView(this);
        } else {
            SDKManager.getInstance().hideFloatView(this);
        }
    }

    /**
     * Only the example test reads this; the app itself never does.
     */
    public String getStatus() {
        return status.getText().toString();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // This runs after super so that the base context is already attached when the SDK sees it.
        SDKManager.getInstance().attachBaseContext(this, newBase);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKManager.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKManager.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        // exit is sent before onDestroy, and both run before super.onDestroy while the activity is
        // still intact.
        SDKManager.getInstance().exit(this);
        SDKManager.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKManager.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The SDK sees the back press before super, which finishes the activity by default.
        SDKManager.getInstance().onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKManager.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKManager.getInstance().onRequestPermissionResult(this, requestCode, permissions, grantResults);
    }
}
