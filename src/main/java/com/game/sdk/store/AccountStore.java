/*
 * Keeps up to ten logged-in accounts as one JSON array string in private SharedPreferences, newest
 * first. Every public method reads the whole list through getAccounts, changes it in memory and
 * writes it all back with save, so no cached copy can go stale. The methods are synchronized on
 * the singleton so two read-modify-write cycles cannot interleave. Callers get fresh
 * UserAccountItem objects each time, and a change sticks only when passed to updateAccount.
 */
package com.game.sdk.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts that logged in on this device, newest first, kept in SharedPreferences. The first is
 * the last account, offered for auto and quick login.
 */
public class AccountStore {

    private static final String PREFS = "ug_accounts";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final int MAX_ACCOUNTS = 10;

    private static AccountStore instance;

    private AccountStore() {
    }

    public static AccountStore getInstance() {
        if (instance == null) {
            instance = new AccountStore();
        }
        return instance;
    }

    /**
     * Saves the user as the last account (moved to the front if already stored).
     */
    public synchronized void saveAccount(UUser user) {
        // A user without a uid is ignored, since uid is the key every lookup matches on.
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }
        UserAccountItem item = new UserAccountItem();
        item.uid = user.getUid();
        // The quick name is what the user saw when logging in (e.g. the phone number).
        item.name = TextUtils.isEmpty(user.getQuickName()) ? user.getLoginName() : user.getQuickName();
        item.token = user.getToken();
        item.loginType = user.getLoginType();
        item.lastLoginTime = System.currentTimeMillis();

        List<UserAccountItem> accounts = getAccounts();
        // Removing any old entry first keeps uids unique, and inserting at index 0 makes this the
        // last account. Example: with [A,B,C] stored, saving B gives [B,A,C].
        removeByUid(accounts, item.uid);
        accounts.add(0, item);
        // Trims from the tail: with ten stored, adding a new uid drops the eleventh, oldest entry.
        while (accounts.size() > MAX_ACCOUNTS) {
            accounts.remove(accounts.size() - 1);
        }
        save(accounts);
    }

    /**
     * Writes a changed item back in its place (e.g. a cleared token).
     */
    public synchronized void updateAccount(UserAccountItem item) {
        if (item == null) {
            return;
        }
        List<UserAccountItem> accounts = getAccounts();
        // Matches by uid and replaces the whole item; an item whose uid is not stored is dropped
        // silently, and nothing is written.
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).uid.equals(item.uid)) {
                accounts.set(i, item);
                save(accounts);
                return;
            }
        }
    }

    public synchronized void removeAccount(String uid) {
        List<UserAccountItem> accounts = getAccounts();
        // Writes only when something was removed, so removing an unknown uid leaves the
        // preferences untouched.
        if (removeByUid(accounts, uid)) {
            save(accounts);
        }
    }

    /**
     * @return the last account that logged in, null when none
     */
    public synchronized UserAccountItem getLastAccount() {
        List<UserAccountItem> accounts = getAccounts();
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /**
     * @return all stored accounts, newest first
     */
    public synchronized List<UserAccountItem> getAccounts() {
        List<UserAccountItem> result = new ArrayList<>();
        try {
            // A missing key parses as "[]", an empty list. On bad JSON the error is logged and the
            // items parsed so far are returned, so one bad entry can cut the list short.
            JSONArray array = new JSONArray(prefs().getString(KEY_ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                result.add(UserAccountItem.fromJSON(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            Log.e("XSDK", "load accounts failed.", e);
        }
        return result;
    }

    /**
     * Removes only the first match and reports whether it found one; saveAccount keeps uids
     * unique, so at most one can exist.
     */
    private boolean removeByUid(List<UserAccountItem> accounts, String uid) {
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).uid.equals(uid)) {
                accounts.remove(i);
                return true;
            }
        }
        return false;
    }

    private void save(List<UserAccountItem> accounts) {
        JSONArray array = new JSONArray();
        // The array is built in full before anything is written; if any item fails to convert,
        // nothing is written and the stored list stays as it was.
        try {
            for (UserAccountItem item : accounts) {
                array.put(item.toJSON());
            }
        } catch (Exception e) {
            Log.e("XSDK", "save accounts failed.", e);
            return;
        }
        // apply writes to disk in the background, while the in-memory preferences already hold the
        // new value for the next getAccounts.
        prefs().edit().putString(KEY_ACCOUNTS, array.toString()).apply();
    }

    /**
     * Looked up on each call from the current Application, so UGApplicationWrapper must hold one
     * before any method here runs.
     */
    private SharedPreferences prefs() {
        return UGApplicationWrapper.getCurrApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * One stored account. Only saveAccount and fromJSON fill its fields, and callers can change
     * just the token.
     */
    public static class UserAccountItem {
        private String uid;
        private String name;
        private String token;
        private int loginType;
        private long lastLoginTime;

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public int getLoginType() {
            return loginType;
        }

        public long getLastLoginTime() {
            return lastLoginTime;
        }

        /**
         * Logged in with phone number and code (login type 2); its name is the phone number.
         */
        public boolean isPhone() {
            return loginType == 2;
        }

        /**
         * Logged in with user name and password (login type 1).
         */
        public boolean isNormalAccount() {
            return loginType == 1;
        }

        /**
         * A null name or token is written as an empty string. fromJSON also defaults missing keys,
         * so a stored item reads back with non-null strings.
         */
        JSONObject toJSON() throws Exception {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("name", name == null ? "" : name);
            json.put("token", token == null ? "" : token);
            json.put("loginType", loginType);
            json.put("lastLoginTime", lastLoginTime);
            return json;
        }

        static UserAccountItem fromJSON(JSONObject json) {
            UserAccountItem item = new UserAccountItem();
            item.uid = json.optString("uid", "");
            item.name = json.optString("name", "");
            item.token = json.optString("token", "");
            item.loginType = json.optInt("loginType", 0);
            item.lastLoginTime = json.optLong("lastLoginTime", 0);
            return item;
        }
    }
}
