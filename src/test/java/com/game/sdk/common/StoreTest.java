/*
 * Checks AccountStore's saved accounts: ordering by last save, saving the same uid again, updates
 * and removals. user builds a UUser from JSON, with a token of tk plus the uid and a given login
 * type. Login type 2 is reported as a phone account and 1 as a normal one.
 */
package com.game.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.game.sdk.app.UGApplication;
import com.game.sdk.data.UUser;
import com.game.sdk.store.AccountStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = UGApplication.class)
public class StoreTest {

    private UUser user(String uid, String name, int loginType) throws Exception {
        UUser user = new UUser();
        user.buildFromJSON(new JSONObject().put("uid", uid).put("token", "tk" + uid).put("loginName", name));
        user.setLoginType(loginType);
        return user;
    }

    @Test
    public void lastSavedAccountComesFirst() throws Exception {
        AccountStore store = AccountStore.getInstance();
        // Nothing is saved before this test, so there is no last account.
        assertNull(store.getLastAccount());
        store.saveAccount(user("1", "13812345678", 2));
        store.saveAccount(user("2", "player", 1));
        assertEquals("2", store.getLastAccount().getUid());
        assertTrue(store.getLastAccount().isNormalAccount());

        // Saving uid 1 again moves it to the front without adding a duplicate, so there are still
        // two accounts.
        store.saveAccount(user("1", "13812345678", 2)); // logs in again: back to the front
        assertEquals(2, store.getAccounts().size());
        AccountStore.UserAccountItem last = store.getLastAccount();
        assertEquals("1", last.getUid());
        assertTrue(last.isPhone());
        assertEquals("tk1", last.getToken());
    }

    @Test
    public void quickNameIsStoredNameAndUpdatesAndRemovalsPersist() throws Exception {
        AccountStore store = AccountStore.getInstance();
        UUser phoneUser = user("7", "u7", 2);
        // The quick name, not loginName, becomes the item's name.
        phoneUser.setQuickName("13900000007");
        store.saveAccount(phoneUser);
        store.saveAccount(user("8", "u8", 1));

        // Index 1 holds the older save, uid 7, because the newest is at index 0.
        AccountStore.UserAccountItem item = store.getAccounts().get(1);
        assertEquals("13900000007", item.getName());
        item.setToken("");
        // updateAccount changes the item where it stands; an empty token is stored as empty.
        store.updateAccount(item);
        assertEquals("", store.getAccounts().get(1).getToken());
        assertEquals("8", store.getLastAccount().getUid()); // update keeps the order

        // Removing by uid makes the next newest the last account; once all are removed there is
        // none.
        store.removeAccount("8");
        assertEquals("7", store.getLastAccount().getUid());
        store.removeAccount("7");
        assertNull(store.getLastAccount());
    }
}
