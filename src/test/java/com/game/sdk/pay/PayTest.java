/*
 * Tests the pay flow from SDKManager.pay through PayManager to PayActivity against the test
 * server's routes. setUp logs a user in, clears PayManager's state and drains the intents the
 * login started, so that startPay sees only the pay intent. startPay calls pay, builds the started
 * PayActivity and keeps its controller for recreate. payWith clicks pay, picks a method from the
 * list dialog and returns the order id carried in the browser intent. The shared listener writes a
 * string to result, which tests poll with waitFor and compare. config() can switch game config
 * keys for a single test.
 */
package com.game.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.game.sdk.R;
import com.game.sdk.SdkTestSupport;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.config.UGConfig;
import com.game.sdk.data.PayMethod;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UUser;
import com.game.sdk.service.SDKManager;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.pay.IPayListener;
import com.game.sdk.service.pay.PayManager;
import com.game.sdk.store.AccountStore;
import com.game.sdk.ui.activities.IDCardActivity;
import com.game.sdk.ui.activities.PayActivity;
import com.game.sdk.ui.activities.fragments.PayFragment;
import com.game.sdk.ui.activities.fragments.PayResultFragment;
import com.game.sdk.ui.activities.fragments.PayWithCoinFragment;
import com.game.sdk.ui.activities.fragments.UserHelpFragment;
import com.game.sdk.ui.utils.UserCenterHelper;
import com.game.sdk.utils.DeviceUtils;
import com.game.server.PayRoutes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * SDKManager.pay through PayManager and PayActivity against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private Activity game;
    private UUser user;
    private String result; // what the game's pay listener heard last
    private ActivityController<PayActivity> payController; // of the last startPay

    /**
     * Each outcome becomes one string, so a failure compares as, say, "failed:params error".
     */
    private final IPayListener listener = new IPayListener() {
        public void onPaySuccess(UOrder order) { result = "success"; }
        public void onPayFailed(UOrder order, String msg) { result = "failed:" + msg; }
        public void onPayCanceled(UOrder order) { result = "canceled"; }
    };

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The returned user supplies the uid for the server's monthly totals and coin balances.
        user = SdkTestSupport.login(game);
        SdkTestSupport.reset(PayManager.class); // an earlier test's open pay would throttle this one
        while (shadowOf(game).getNextStartedActivity() != null) ; // what login started
        // Cleared so that no outcome left over from setUp can pass a check.
        result = null;
    }

    @Test
    public void payPageCreatesOrderOpensBrowserAndTracksResult() {
        // The price is in fen: 600 shows as ¥6.00.
        PayActivity pay = startPay(order(600));
        assertEquals("¥6.00", text(pay, R.id.ug_pay_price));
        assertEquals("648 gems", text(pay, R.id.ug_pay_product_name));

        payWith(pay, "alipay");
        // A tracked method such as alipay opens the browser and moves to the result page.
        assertTrue(page(pay) instanceof PayResultFragment);

        click(pay, R.id.ug_pay_result_done); // not paid at the provider
        waitFor(() -> result != null);
        assertEquals("failed:order check result: not success", result);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void paidOrderSucceedsAndCountsToTheMonth() {
        // getOrDefault gives 0 for a user with no payments yet this month.
        int before = SdkTestSupport.server().monthPaid.getOrDefault(user.getUid(), 0);
        PayActivity pay = startPay(order(600));
        // markPaid takes the order id payWith returned and is true when the server marked that
        // order paid.
        assertTrue(PayRoutes.markPaid(payWith(pay, "wxpay")));
        click(pay, R.id.ug_pay_result_done);
        waitFor(() -> result != null);
        assertEquals("success", result);
        // The month total grows by the order's 600.
        assertEquals(before + 600, (int) SdkTestSupport.server().monthPaid.get(user.getUid()));
    }

    @Test
    public void resultPageRetryHelpAndCancel() {
        PayActivity pay = startPay(order(600));
        payWith(pay, "alipay");
        // Retry returns to the pay page, so the test pays again to reach the result page for help.
        click(pay, R.id.ug_pay_result_retry);
        assertTrue(page(pay) instanceof PayFragment);

        payWith(pay, "alipay");
        click(pay, R.id.ug_pay_result_help);
        assertTrue(page(pay) instanceof UserHelpFragment);
        // Back from the help page returns to the result page, not to the pay page.
        click(pay, R.id.ug_btn_back);
        assertTrue(page(pay) instanceof PayResultFragment);

        // Cancel reports canceled at once, with no wait, and finishes the activity.
        click(pay, R.id.ug_pay_result_cancel);
        assertEquals("canceled", result);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void untrackedPayTypeShowsNoResultPage() {
        PayActivity pay = startPay(order(600));
        payWith(pay, "web");
        // The web method opens the browser but stays on the pay page, and only close reports to
        // the game.
        assertTrue(page(pay) instanceof PayFragment);
        click(pay, R.id.ug_btn_close);
        assertEquals("canceled", result);
    }

    @Test
    public void coinPageShowsBalanceRefusesShortAndPays() throws Exception {
        // With coin support on, the pay page is the coin page.
        config("coinSupport", 1);
        PayRoutes.setCoins(user.getUid(), 500);
        PayActivity pay = startPay(order(600));
        assertTrue(page(pay) instanceof PayWithCoinFragment);
        // The balance arrives after the page opens, and the label ends with the number.
        waitFor(() -> text(pay, R.id.ug_pay_coin_balance).endsWith("500"));
        click(pay, R.id.ug_pay_ok);
        // 500 is short of 600: the page refuses, the game hears nothing and the balance stays as
        // it was.
        assertEquals("钻石余额不足", ShadowToast.getTextOfLatestToast());
        assertNull(result);
        assertEquals(500, PayRoutes.getCoins(user.getUid()));
        click(pay, R.id.ug_btn_close);
        assertEquals("canceled", result);

        // Cleared so that the second pay is judged on its own outcome.
        result = null;
        PayRoutes.setCoins(user.getUid(), 1000);
        PayActivity pay2 = startPay(order(600));
        waitFor(() -> text(pay2, R.id.ug_pay_coin_balance).endsWith("1000"));
        click(pay2, R.id.ug_pay_ok);
        waitFor(() -> result != null);
        assertEquals("success", result);
        // 1000 less the price of 600 leaves 400.
        assertEquals(400, PayRoutes.getCoins(user.getUid()));
    }

    @Test
    public void realNameAskedBeforePayItsCancelCancelsAndItsSuccessPays() throws Exception {
        // Real-name on for pay plus a user flagged as needing it: PayActivity starts the ID page
        // before it shows any page of its own.
        config("rnState", 1, "rnPayState", 1);
        user.setNeedRealName(true);
        PayActivity pay = startPay(order(600));
        Intent idCard = shadowOf(pay).getNextStartedActivity();
        assertEquals(IDCardActivity.class.getName(), idCard.getComponent().getClassName());
        assertNull(page(pay));

        IDCardActivity check = Robolectric.buildActivity(IDCardActivity.class, idCard).setup().get();
        // Closing the ID page cancels the whole pay and finishes PayActivity.
        click(check, R.id.ug_real_name_close);
        assertEquals("canceled", result);
        assertTrue(pay.isFinishing());

        // a new account that the server has not checked yet, verified this time: the pay page follows
        UUser fresh = SdkTestSupport.await(l -> UserApi.registerWithUserName("acc" + System.nanoTime(), "pwd123",
                DeviceUtils.getDeviceID(game), l));
        // The fresh account becomes the current user, so the next pay checks it.
        LoginManager.getInstance().setCurrLoginUser(fresh);
        result = null;
        PayActivity paying = startPay(order(600));
        IDCardActivity verify = Robolectric.buildActivity(IDCardActivity.class, shadowOf(paying).getNextStartedActivity()).setup().get();
        ((TextView) verify.findViewById(R.id.ug_real_name)).setText("王大明");
        ((TextView) verify.findViewById(R.id.ug_real_name_card)).setText(SdkTestSupport.idNumber(30));
        // A successful check shows the pay page, takes the age from the ID number and tells the
        // game nothing yet.
        click(verify, R.id.ug_real_name_ok);
        waitFor(() -> page(paying) instanceof PayFragment);
        assertEquals(30, fresh.getAge());
        assertNull(result);
    }

    @Test
    public void payListClosesWhenThePayPageIsRecreated() {
        startPay(order(600));
        click(payController.get(), R.id.ug_pay_ok);
        // The pay list is a dialog fragment found by its tag.
        waitFor(() -> payController.get().getFragmentManager().findFragmentByTag("PayListDialog") != null);
        // Recreating runs the activity through a new instance, the way a rotation does.
        PayActivity rotated = payController.recreate().get();
        idle();
        // The new instance has no list left open.
        assertNull(rotated.getFragmentManager().findFragmentByTag("PayListDialog"));
        // payWith asserts the list opens again and works.
        payWith(rotated, "alipay"); // the pay button opens a new list
    }

    @Test
    public void notLoggedInOnlyTips() {
        LoginManager.getInstance().logout();
        // Without a login, pay only shows a toast: no activity is started and the listener is
        // never called.
        SDKManager.getInstance().pay(game, order(600), listener);
        idle();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertNull(result);
    }

    @Test
    public void badOrderFieldsFail() {
        // A zero price and an empty role id are both refused.
        UOrder noRole = order(600);
        noRole.setRoleID("");
        for (UOrder bad : new UOrder[]{order(0), noRole}) {
            result = null;
            // The refusal comes straight from the call, with no idle needed before the toast and
            // the listener's failure.
            SDKManager.getInstance().pay(game, bad, listener);
            assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
            assertEquals("failed:params error", result);
        }
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void secondPayWithinTwoSecondsIsIgnored() {
        startPay(order(600));
        // The first pay is still open, so the second starts no activity and reports nothing.
        SDKManager.getInstance().pay(game, order(300), listener);
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertNull(result);
    }

    @Test
    public void realNameOnTheUserCentrePageTakesTheServersAgeThenPayPasses() {
        // the page verified the ID on the server (a 30-year-old); the SDK's user has no age yet
        user.setNeedRealName(true);
        // Age 0 and the current token are saved so the change after verification can be seen.
        user.setAge(0);
        String token = user.getToken();
        SDKManager.getInstance().showUserCenter(game);
        // The test calls the page's platform interface directly, as the page's script would.
        WebView page = UserCenterHelper.getInstance().getWebView(game);
        ((UserCenterHelper.JsCallInterface) shadowOf(page).getJavascriptInterface("platform")).onIDCardVerifySuccess("1");
        // The age comes back from the server, the flag is cleared, and a new token is saved both
        // on the user and in AccountStore.
        waitFor(() -> user.getAge() == 30);
        assertFalse(user.isNeedRealName());
        assertNotEquals(token, user.getToken());
        assertEquals(user.getToken(), AccountStore.getInstance().getLastAccount().getToken());
        // The pay goes straight to the pay page, with no ID page first.
        assertTrue(page(startPay(order(600))) instanceof PayFragment);
    }

    // ---- helpers ----

    private static UOrder order(int fen) {
        // A valid order unless the test changes it: product, server and role set, and the price in
        // fen.
        UOrder order = new UOrder();
        order.setProductID("p1");
        order.setProductName("648 gems");
        order.setPrice(fen);
        order.setServerID("s1");
        order.setRoleID("r1");
        return order;
    }

    /** The game pays; the pay activity the SDK starts once the notice check is done. */
    private PayActivity startPay(UOrder order) {
        SDKManager.getInstance().pay(game, order, listener);
        // The one-element array lets the lambda hand the intent it read back to this method.
        Intent[] started = new Intent[1];
        // The wait ends when the game has started an activity, which the tests take to be
        // PayActivity.
        waitFor(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        // setup runs the activity through create, start and resume. The controller is kept so a
        // test can recreate the same instance.
        payController = Robolectric.buildActivity(PayActivity.class, started[0]).setup();
        idle();
        return payController.get();
    }

    /** Pay button, the method from the list, then the browser: returns the created order's id. */
    private String payWith(PayActivity pay, String method) {
        click(pay, R.id.ug_pay_ok);
        waitFor(() -> pay.getFragmentManager().findFragmentByTag("PayListDialog") != null);
        DialogFragment dialog = (DialogFragment) pay.getFragmentManager().findFragmentByTag("PayListDialog");
        ListView list = dialog.getDialog().findViewById(R.id.ug_pay_list);
        // Exactly three methods are offered, and only the row whose method matches is clicked.
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PayMethod) list.getAdapter().getItem(i)).getMethod().equals(method)) {
                list.performItemClick(null, i, i);
            }
        }
        Intent[] browser = new Intent[1];
        waitFor(() -> (browser[0] = shadowOf(pay).getNextStartedActivity()) != null);
        idle();
        // The browser is opened with a view intent, and its query carries the chosen method and
        // the order id.
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        Uri uri = browser[0].getData();
        assertEquals(method, uri.getQueryParameter("method"));
        return uri.getQueryParameter("orderID");
    }

    /** Puts keys over the server's game config and hands it to the SDK as init does. */
    private static void config(Object... keysAndValues) throws Exception {
        // The JSON is rebuilt from the server's config text, so the keys go into a copy and not
        // into the server's config.
        JSONObject json = new JSONObject(SdkTestSupport.server().config().toString());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // The SDK takes the new config as it would at init, and it holds for the rest of the test.
        GlobalConfig.getInstance().setConfig(UGConfig.buildFromJSON(json));
    }

    private static Fragment page(PayActivity pay) {
        return pay.getSupportFragmentManager().findFragmentById(R.id.ug_fragment_container);
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static void click(Activity act, int id) {
        // performClick is true only for a view with a click listener, and the idle runs what the
        // click posted.
        View view = act.findViewById(id);
        assertTrue(view.performClick());
        idle();
    }

    private static void idle() {
        // Runs every task due at the current clock without advancing it, so delayed tasks stay
        // pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        SdkTestSupport.idleUntil(condition);
    }
}
