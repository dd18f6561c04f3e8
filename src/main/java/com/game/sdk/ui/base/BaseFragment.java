/*
 * Gives every SDK page the hosting activity and loading helpers that forward to UGLoadingUtils;
 * loading is shown against the activity but hidden without one.
 */
package com.game.sdk.ui.base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.game.sdk.ui.utils.UGLoadingUtils;

/**
 * Base of the SDK's pages. `activity` is the hosting activity, set on attach, so subclasses can
 * use it from onCreateView on.
 */
public class BaseFragment extends Fragment {

    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity leaves the field null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public void showLoading() {
        UGLoadingUtils.showLoading(activity);
    }

    public void hideLoading() {
        UGLoadingUtils.hideLoading();
    }
}
