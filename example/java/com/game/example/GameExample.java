/*
 * Plays the whole example game under Robolectric against SDKServer and prints each screen as
 * indented text. The server is started first, then GameActivity. After that, every step clicks a
 * view, idles the main looper and waits with idleUntil for the next screen or status. Activities
 * the SDK starts are captured from the shadow's next started intent and built by hand. The
 * printing helpers share lastTip, so a toast is printed only once when it first appears.
 */
package com.game.example;

import static com.game.sdk.SdkTestSupport.floatingIcon;
import static com.game.sdk.SdkTestSupport.idNumber;
import static com.game.sdk.SdkTestSupport.idleUntil;
import static com.game.sdk.SdkTestSupport.smsCode;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sdk.R;
import com.game.sdk.ui.activities.PayActivity;
import com.game.server.SDKServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the example game under Robolectric against the server stand-in and prints what each screen
 * shows: init, phone login with the SMS code, real name, role data, pay, the user centre, the
 * floating icon (whether it is on the window after login and after each toggle) and logout.
 * `mvn -q test -Dtest=GameExample`
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void playTheGame() {
        // The server has to be running before GameActivity is built, because setup triggers init,
        // which sends a request to it.
        SDKServer.startDefault();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // A one-element array lets the idleUntil lambdas store the intent they found, which a
        // local variable could not do.
        Intent[] next = new Intent[1];
        // Waits until init has succeeded and login() has asked for the login activity.
        idleUntil(() -> (next[0] = shadowOf(game).getNextStartedActivity()) != null);
        show("game", game);

        // Robolectric does not launch the requested activity; start builds it from the captured
        // intent.
        Activity login = start(next[0]);
        show("login page", login);
        // The phone number is "139" plus nanoTime mod 10^8, padded to 8 digits; for example, a
        // remainder of 12345 gives 13900012345.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        ((EditText) login.findViewById(R.id.ug_phone_num)).setText(phone);
        ((CheckBox) login.findViewById(R.id.ug_protocol_check)).setChecked(true);
        click(login, R.id.ug_login_ok);
        // The SMS field appears only after the asynchronous code request returns, so the test
        // waits for the view rather than a fixed delay.
        idleUntil(() -> login.findViewById(R.id.ug_sms_code) != null);
        show("SMS code page", login);
        ((EditText) login.findViewById(R.id.ug_sms_code)).setText(smsCode(phone));
        click(login, R.id.ug_sms_ok);
        // The bind page may or may not appear, so the test waits for either it or the real-name
        // page.
        idleUntil(() -> login.findViewById(R.id.ug_bind_skip) != null || login.findViewById(R.id.ug_real_name) != null);
        if (login.findViewById(R.id.ug_bind_skip) != null) {
            show("bind page", login);
            click(login, R.id.ug_bind_skip);
        }
        idleUntil(() -> login.findViewById(R.id.ug_real_name) != null);
        show("real-name page", login);
        ((EditText) login.findViewById(R.id.ug_real_name)).setText("张三");
        ((EditText) login.findViewById(R.id.ug_real_name_card)).setText(idNumber(30));
        click(login, R.id.ug_real_name_ok);
        // The prefix "login" matches both "login success" and "login failed".
        idleUntil(() -> game.getStatus().startsWith("login"));
        show("game", game);
        showDialog();
        showIcon("after login", game);

        clickText(game, "Submit role");
        clickText(game, "Pay 6.00");
        idleUntil(() -> (next[0] = shadowOf(game).getNextStartedActivity()) != null);
        // The controller is kept so that the activity's lifecycle can be replayed after the
        // browser hand-off.
        ActivityController<PayActivity> payPage = Robolectric.buildActivity(PayActivity.class, next[0]).setup();
        PayActivity pay = payPage.get();
        show("pay page", pay);
        click(pay, R.id.ug_pay_ok);
        // The method list is a DialogFragment tagged "PayListDialog" on the pay activity's
        // fragment manager.
        idleUntil(() -> pay.getFragmentManager().findFragmentByTag("PayListDialog") != null);
        Dialog methods = ((DialogFragment) pay.getFragmentManager().findFragmentByTag("PayListDialog")).getDialog();
        show("pay methods", methods.getWindow().getDecorView());
        ListView list = methods.findViewById(R.id.ug_pay_list);
        // This picks the first method in the list; the view and id arguments are unused here.
        list.performItemClick(null, 0, 0);
        idleUntil(() -> (next[0] = shadowOf(pay).getNextStartedActivity()) != null);
        System.out.println("== browser opens: " + next[0].getData());
        // Replaying pause through resume stands for coming back from the browser; the result page
        // appears only after this.
        payPage.pause().stop().restart().start().resume(); // back from the browser
        idleUntil(() -> pay.findViewById(R.id.ug_pay_result_done) != null);
        show("pay result page", pay);
        click(pay, R.id.ug_pay_result_done); // the stand-in billing leaves the order unpaid
        // The prefix "pay" covers success, failure and cancel alike.
        idleUntil(() -> game.getStatus().startsWith("pay"));
        show("game", game);

        clickText(game, "User centre");
        showDialog();
        // The user-centre dialog is dismissed before the floating icon is toggled.
        ShadowDialog.getLatestDialog().dismiss();
        // floatShown starts true, so this first toggle hides the icon and the next one shows it
        // again.
        clickText(game, "Floating icon");
        showIcon("after the first toggle", game);
        clickText(game, "Floating icon");
        showIcon("after the second toggle", game);

        clickText(game, "Logout");
        // The logout listener calls login() straight away, which starts the login activity again.
        idleUntil(() -> (next[0] = shadowOf(game).getNextStartedActivity()) != null);
        show("game", game);
        show("login again", start(next[0]));
    }

    /**
     * Builds and fully sets up the activity named in the intent's component, then idles so its
     * start-up work runs before the caller inspects it.
     */
    private static Activity start(Intent intent) {
        @SuppressWarnings("unchecked") Class<? extends Activity> type = (Class<? extends Activity>) classOf(intent);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class fails the test immediately.
            throw new AssertionError(e);
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after every click runs whatever the click posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Game buttons have no ids, so the test finds them by text and clicks them by the id findText
     * makes sure they have.
     */
    private static void clickText(Activity activity, String text) {
        System.out.println("== game button: " + text);
        click(activity, findText(activity.getWindow().getDecorView(), text).getId());
    }

    /**
     * Searches depth first for the first Button whose text matches exactly. If the match has NO_ID
     * it gets a generated id, so click can find it again by id; when nothing matches the result is
     * null.
     */
    private static View findText(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            if (view.getId() == View.NO_ID) view.setId(View.generateViewId());
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void showDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) show("dialog", dialog.getWindow().getDecorView());
    }

    private static void showIcon(String when, Activity game) {
        System.out.println("== floating icon " + when + ": " + (floatingIcon(game) != null ? "on the window" : "not on the window"));
    }

    /**
     * Holds the latest toast text already printed, because the latest toast stays the same until a
     * new one is shown.
     */
    private static String lastTip;

    private static void show(String title, Activity activity) {
        show(title + " (" + activity.getClass().getSimpleName() + ")", activity.getWindow().getDecorView());
    }

    private static void show(String title, View root) {
        StringBuilder screen = new StringBuilder();
        collect(root, screen);
        System.out.println("== " + title + ":" + screen);
        // A toast is printed only when it differs from the previous one.
        String tip = ShadowToast.getTextOfLatestToast();
        if (tip != null && !tip.equals(lastTip)) System.out.println("   tip: " + tip);
        lastTip = tip;
    }

    /**
     * Walks the tree depth first, skipping any view that is not VISIBLE together with its whole
     * subtree. A WebView prints its last loaded URL. EditText text is printed in [ ], Button text
     * in ( ) and other text plain.
     */
    private static void collect(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            screen.append("\n   <web page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append(">");
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty view falls back to its hint; if both are empty, nothing is printed.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                // EditText is tested before Button; both are TextViews, and only the first
                // matching bracket style is used.
                screen.append(view instanceof EditText ? "\n   [" : view instanceof Button ? "\n   (" : "\n   ")
                        .append(shown).append(view instanceof EditText ? "]" : view instanceof Button ? ")" : "");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), screen);
        }
    }
}
