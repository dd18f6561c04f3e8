/*
 * The static show() constructs the dialog and displays it in one call. doShow inflates the layout,
 * and refresh() rebuilds one row per account from AccountStore whenever the list changes. A row
 * tap closes the list and then reports the choice. Remove goes through ConfirmDialog, whose
 * confirm removes the account from the store, redraws the list if it is still open, reports the
 * removal, and closes the list when no account is left. The listener may be null at every step.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.common.utils.GUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.store.AccountStore;
import com.game.sdk.store.AccountStore.UserAccountItem;
import com.game.sdk.ui.utils.TimeUtils;

import java.util.List;

/**
 * Lists the accounts saved on this device. Tapping one chooses it and closes the list; the remove
 * button asks for confirmation, removes the account from the store and tells the listener.
 */
public class UserListDialog {
    private final Activity activity;
    private final Dialog dialog;
    private final UserAccountChangedListener listener;
    /**
     * Assigned in doShow; refresh() depends on it being set first.
     */
    private LinearLayout listView;

    private UserListDialog(Activity activity, UserAccountChangedListener listener) {
        this.activity = activity;
        this.listener = listener;
        dialog = new Dialog(activity, ResourceUtils.getResourceID(activity, "R.style.ug_dialog_with_mask"));
        // A tap outside the panel closes the list, and back does too, since dialogs are cancelable
        // by default.
        dialog.setCanceledOnTouchOutside(true);
    }

    public static UserListDialog show(Activity activity, UserAccountChangedListener listener) {
        UserListDialog userListDialog = new UserListDialog(activity, listener);
        userListDialog.doShow();
        return userListDialog;
    }

    private void doShow() {
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(ResourceUtils.getResourceID(activity, "R.layout.ug_user_list_dialog"));
        listView = ResourceUtils.getViewByWindow(window, "R.id.ug_user_list");
        View btnClose = ResourceUtils.getViewByWindow(window, "R.id.ug_user_list_close");
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSelf();
            }
        });
        refresh();
    }

    private void refresh() {
        // Cleared first so a rebuild after a removal does not append duplicate rows.
        listView.removeAllViews();
        // An empty store leaves the container empty; no placeholder row is added.
        List<UserAccountItem> accounts = AccountStore.getInstance().getAccounts();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final UserAccountItem item : accounts) {
            // attachToRoot is false, so the row takes listView's layout params but is only added
            // by the explicit addView at the end of the loop.
            View row = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_user_list_item"), listView, false);
            TextView txtName = ResourceUtils.getViewByParent(row, "R.id.ug_user_item_name");
            // Phone accounts show the number masked by GUtils.markPhone; other accounts show the
            // raw name.
            txtName.setText(item.isPhone() ? GUtils.markPhone(item.getName()) : item.getName());
            TextView txtTime = ResourceUtils.getViewByParent(row, "R.id.ug_user_item_time");
            txtTime.setText(TimeUtils.formatLastTime(activity, item.getLastLoginTime()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is closed before the listener runs.
                    closeSelf();
                    if (listener != null) {
                        listener.onAccountChanged(item);
                    }
                }
            });
            ImageView btnRemove = ResourceUtils.getViewByParent(row, "R.id.ug_user_item_remove");
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The remove button has its own listener, so tapping it does not also select
                    // the row.
                    confirmRemove(item);
                }
            });
            listView.addView(row);
        }
    }

    private void confirmRemove(final UserAccountItem item) {
        // Uses the same masking as the row, so the confirmation names the account as it appears in
        // the list.
        String name = item.isPhone() ? GUtils.markPhone(item.getName()) : item.getName();
        ConfirmDialog confirmDialog = new ConfirmDialog(activity,
                String.format(ResourceUtils.getString(activity, "R.string.ug_account_remove_confirm"), name));
        confirmDialog.setListener(new ConfirmDialog.IConfirmListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                AccountStore.getInstance().removeAccount(item.getUid());
                // The list may have closed while the confirmation was up; in that case it is not
                // rebuilt.
                if (dialog.isShowing()) {
                    refresh();
                }
                if (listener != null) {
                    listener.onAccountRemoved(item);
                }
                if (AccountStore.getInstance().getLastAccount() == null) {
                    // Closes the list when the store reports no last account after the removal.
                    closeSelf();
                }
            }
        });
        confirmDialog.show();
    }

    public void closeSelf() {
        try {
            // A second call after the list has closed does nothing; exceptions from dismissing are
            // only printed.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface UserAccountChangedListener {
        /**
         * Called with the tapped account, after the list has closed.
         */
        void onAccountChanged(UserAccountItem accountItem);

        /**
         * Called after the store removal and the redraw.
         */
        void onAccountRemoved(UserAccountItem accountItem);
    }
}
