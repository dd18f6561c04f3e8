/*
 * Runs AgeLimitManager's play and pay checks against the server, for a verified adult logged in
 * afresh before each test. The play tests vary the allowance and the age the server reports
 * through statically imported helpers, then read the result and the tip's texts. The pay tests set
 * the user's age and month total directly and price an order in fen. checkAgeLimit always runs
 * before checkAgeLimitBeforePay, since the pay check works on the user that the play check was
 * given.
 */
package com.game.sdk.account;

import static com.game.sdk.account.Ui.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.game.sdk.SdkTestSupport;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UUser;
import com.game.sdk.service.idcard.AgeLimitManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** AgeLimitManager's rules against the server's play-time rule and month totals. */
@RunWith(RobolectricTestRunner.class)
public class AgeLimitManagerTest {
    /**
     * The singleton itself, so state such as its timer field persists across calls within a test.
     */
    private final AgeLimitManager manager = AgeLimitManager.getInstance();
    private Activity game;
    private UUser user;
    /**
     * null until a check answers; the private helpers wait for it to turn non-null.
     */
    private Boolean result;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        user = SdkTestSupport.login(game); // a verified adult
    }

    @After
    public void tearDown() throws Exception {
        // Month totals live on the server across tests, so this user's entry is dropped.
        SdkTestSupport.server().monthPaid.remove(user.getUid());
        restore();
    }

    @Test
    public void adultPassesMinorGetsTipAndCountdownStopsPlay() throws Exception {
        manager.checkAgeLimit(game, user, ok -> result = ok);
        assertTrue(result); // at once, no server query

        minorsMayPlay(90);
        serverAge(user, 12);
        // The minor passes while time remains, and the tip is closed before any time is advanced.
        check();
        assertTrue(result);
        closeTip();
        // Time is advanced by calling updateLeftTime directly instead of waiting for the timer.
        call(manager, "updateLeftTime"); // a minute later: 30 s left
        assertEquals("我知道了", tip()[1]); // no new tip
        call(manager, "updateLeftTime"); // time is up
        // Only the run-out tip shows 退出游戏; after the first minute the earlier 我知道了 text is still
        // in place.
        assertEquals("退出游戏", tip()[1]);
    }

    @Test
    public void adultAfterAMinorStopsTheMinorsCountdown() throws Exception {
        minorsMayPlay(90);
        serverAge(user, 12);
        check();
        closeTip();
        serverAge(user, 30);
        check();
        // The private timer field is read reflectively to see that the adult's check cleared the
        // minor's countdown.
        Field timer = AgeLimitManager.class.getDeclaredField("timer");
        timer.setAccessible(true);
        assertNull(timer.get(manager)); // else it would end the adult's game at the minor's zero
    }

    @Test
    public void minorOutOfPlayTimeIsRefused() throws Exception {
        // With zero allowed, the minor is refused outright and the tip offers only to quit.
        minorsMayPlay(0);
        serverAge(user, 15);
        check();
        assertFalse(result);
        assertEquals("退出游戏", tip()[1]);
    }

    @Test
    public void payLimitsByAge() throws Exception {
        manager.checkAgeLimit(game, user, ok -> { }); // keeps the user
        // Amounts are in fen, so 50000 is 500 yuan and an adult passes it. Age 7 is refused even
        // 100. At 12, 3000 + 18000 = 21000 breaks the 200 yuan cap, while at 17 the same 21000
        // passes but 3000 + 38000 = 41000 breaks the 400 yuan cap.
        assertTrue(payCheck(30, 50000, 0));
        assertFalse(payCheck(7, 100, 0));
        assertFalse(payCheck(12, 3000, 18000)); // 21000 in the month
        assertTrue(tip()[0].contains("200元"));
        assertTrue(payCheck(17, 3000, 18000));
        assertFalse(payCheck(17, 3000, 38000));
        assertTrue(tip()[0].contains("400元"));

        SdkTestSupport.server().monthPaid.remove(user.getUid());
        user = new UUser(); // unknown to the server: the query fails and a minor may not pay
        user.buildFromJSON(new JSONObject().put("uid", "no-such-user").put("token", "t").put("age", 30));
        // A fresh checkAgeLimit makes the manager work on this user, whose age 30 payCheck then
        // overrides with 12.
        manager.checkAgeLimit(game, user, ok -> { });
        assertFalse(payCheck(12, 100, 0));
    }

    private void check() {
        // Cleared first, so idleUntil waits for this check's answer and not an earlier one.
        result = null;
        manager.checkAgeLimit(game, user, ok -> result = ok);
        SdkTestSupport.idleUntil(() -> result != null);
    }

    private boolean payCheck(int age, int fen, int monthPaid) {
        // The age goes on the local user and the month total on the server before the order is
        // priced.
        user.setAge(age);
        SdkTestSupport.server().monthPaid.put(user.getUid(), monthPaid);
        UOrder order = new UOrder();
        order.setPrice(fen);
        result = null;
        manager.checkAgeLimitBeforePay(order, ok -> result = ok);
        SdkTestSupport.idleUntil(() -> result != null);
        // The unboxing is safe from null, because idleUntil returned only once result was set.
        return result;
    }
}
