/*
 * Shared helpers for the SDK tests. They start the SDKServer, reset the SDKManager and
 * LoginManager singletons, init the SDK and log a user in through the SDK's own calls, and wait on
 * asynchronous results. Results arrive either on the main looper, which idleUntil pumps, or
 * through IApiListener callbacks, which await blocks on with a latch. login depends on initSdk,
 * which depends on server(); login switches the server's config to silent login only for the init
 * and then puts the old value back. Every wait gives up after 15 seconds with an AssertionError,
 * so a hung call fails the test instead of blocking it.
 */
package com.game.sdk;

import android.app.Activity;
import android.view.View;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.data.UInitParams;
import com.game.sdk.data.UUser;
import com.game.sdk.service.IInitListener;
import com.game.sdk.service.SDKManager;
import com.game.sdk.service.login.ILoginListener;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.utils.DeviceUtils;
import com.game.server.SDKServer;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared test helpers: the server stand-in, an initialised SDK and a logged-in user, all through
 * the SDK's real code. The app id and key are the ones the server's settings accept.
 */
public class SdkTestSupport {
    public static final String APP_ID = "10001";
    public static final String APP_KEY = "ug_example_app_key_10001";

    /** Calls one *Api method with the given listener. */
    public interface ApiCall<T> {
        void call(IApiListener<T> listener);
    }

    /** The server stand-in, started once per JVM. */
    public static SDKServer server() {
        return SDKServer.startDefault();
    }

    /** Fresh SDKManager and LoginManager, then SDKManager.init; idles the main looper until done. */
    public static void initSdk(Activity activity) {
        // Makes sure the server is running before the SDK contacts it.
        server();
        // Both singletons are reset first, so an earlier test's init or login state is not reused.
        reset(SDKManager.class);
        reset(LoginManager.class);
        // null means no answer yet, "" means success and any other text is the failure message; a
        // one-element array lets the listener write it.
        final String[] result = {null};
        SDKManager.getInstance().init(activity, new UInitParams(APP_ID, APP_KEY, 1), new IInitListener() {
            @Override
            public void onInitSuccess() {
                result[0] = "";
            }

            @Override
            public void onInitFailed(int code, String msg) {
                result[0] = "init failed. code:" + code + ";msg:" + msg;
            }
        });
        idleUntil(() -> result[0] != null);
        // A failure is thrown as an AssertionError, so the test fails with the server's code and
        // message.
        if (!result[0].isEmpty()) throw new AssertionError(result[0]);
    }

    /**
     * Inits the SDK with silent login, makes the device's guest a verified adult (UserApi), then
     * logs in through SDKManager.login and LoginManager; returns the logged-in user.
     */
    public static UUser login(Activity activity) {
        // The current value is saved so it can be restored once init is done.
        Object loginType = server().config().opt("loginType");
        put("loginType", "silent");
        try {
            // Init runs while the server says silent; the finally puts the old value back even
            // when init throws.
            initSdk(activity);
        } finally {
            put("loginType", loginType);
        }
        String deviceID = DeviceUtils.getDeviceID(activity);
        // Logs the device's guest in directly through UserApi, so it can be verified before
        // SDKManager.login runs.
        final UUser guest = await(l -> UserApi.silentLogin(deviceID, l));
        // A guest who needs real-name verification gets a 30-year-old's ID number, so the login
        // below returns an adult.
        if (guest.isNeedRealName()) {
            await((IApiListener<Boolean> l) -> UserApi.verifyIDCard(guest.getUid(), idNumber(30), "测试用户", l));
        }
        final UUser[] user = {null};
        final String[] error = {null};
        SDKManager.getInstance().login(activity, new ILoginListener() {
            @Override
            public void onLoginSuccess(UUser u) {
                user[0] = u;
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                error[0] = "login failed. code:" + code + ";msg:" + msg;
            }
        });
        // Waits for either listener; an error is thrown, otherwise the user is returned.
        idleUntil(() -> user[0] != null || error[0] != null);
        if (error[0] != null) throw new AssertionError(error[0]);
        return user[0];
    }

    /** Runs an *Api call and waits for its result; a failure throws with the code and message. */
    public static <T> T await(ApiCall<T> call) {
        // Blocks the calling thread for up to 15 seconds without idling the looper, so it returns
        // only when the listener is invoked synchronously inside call or from another thread.
        final CountDownLatch latch = new CountDownLatch(1);
        // Slot 0 holds the data and slot 1 the failure text; a non-null slot 1 decides the outcome
        // even when the data is null.
        final Object[] result = new Object[2];
        call.call(new IApiListener<T>() {
            @Override
            public void onSuccess(T data) {
                result[0] = data;
                latch.countDown();
            }

            @Override
            public void onFailed(int code, String msg) {
                result[1] = "code:" + code + ";msg:" + msg;
                latch.countDown();
            }
        });
        try {
            if (!latch.await(15, TimeUnit.SECONDS)) throw new AssertionError("api call timed out");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (result[1] != null) throw new AssertionError("api call failed. " + result[1]);
        // The unchecked cast holds because only onSuccess, with a T, sets slot 0.
        @SuppressWarnings("unchecked") T data = (T) result[0];
        return data;
    }

    /** Idles the main looper (where callers post API results) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is checked after each idle, so the condition always gets at least one try.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the tasks already queued; the 10 ms sleep between rounds gives other threads
            // time to post more.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The SMS code the server last sent to the phone. */
    public static String smsCode(String phone) {
        return server().lastSmsCode(phone);
    }

    /** A valid 18-digit ID number (right check digit) of someone exactly `age` years old. */
    public static String idNumber(int age) {
        // Area 110101, the birth date as yyyyMMdd, then sequence 123: 17 digits. The birth date is
        // age years and one day ago, so the person has just passed a birthday.
        String base = "110101" + LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (base.charAt(i) - '0') * w[i];
        // The 18-digit ID check: the weighted digit sum mod 11 picks the check character from
        // "10X98765432", so a remainder of 0 gives "1" and a remainder of 2 gives "X".
        return base + "10X98765432".charAt(sum % 11);
    }

    /** The floating icon in a window of the activity's window manager, null when none is shown. */
    public static View floatingIcon(Activity activity) {
        // Searches every root view added through the window manager, so an icon attached as its
        // own window is still found.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View root : wm.getViews()) {
            View icon = root.findViewById(R.id.ug_sdk_floating_icon);
            if (icon != null) {
                return icon;
            }
        }
        return null;
    }

    /** Drops a singleton's instance so the next getInstance() starts fresh. */
    public static void reset(Class<?> singleton) {
        try {
            // Expects a static field named instance; any other layout throws an AssertionError.
            Field f = singleton.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void put(String key, Object value) {
        try {
            // Changes the server's config object in place; callers restore the old value
            // themselves.
            server().config().put(key, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
