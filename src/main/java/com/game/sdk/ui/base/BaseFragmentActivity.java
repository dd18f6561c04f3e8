/*
 * Hosts the SDK pages. onCreate sets the layout and container id, findOrCreateFragment returns the
 * page instance for a class, and push puts that page into the container, using the class name as
 * both tag and back stack name.
 */
package com.game.sdk.ui.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.utils.UGLoadingUtils;

/**
 * Hosts a stack of fragments in one container. Each fragment is tagged with its class name, so
 * findOrCreateFragment finds the instance the manager restored after recreation.
 */
public class BaseFragmentActivity extends FragmentActivity {

    protected FragmentManager fragmentManager;
    private int containerID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate, which restores saved fragments, so the field is already set
        // by then.
        fragmentManager = getSupportFragmentManager();
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.ug_fragment_activity"));
        containerID = ResourceUtils.getResourceID(this, "R.id.ug_fragment_container");
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T findOrCreateFragment(Class<T> clazz) {
        Fragment fragment = fragmentManager.findFragmentByTag(clazz.getName());
        if (fragment == null) {
            try {
                // Needs a public no-argument constructor; a failure is logged and rethrown
                // unchecked, so callers never get null.
                fragment = clazz.newInstance();
            } catch (Exception e) {
                Log.e("XSDK", "create fragment failed:" + clazz.getName(), e);
                throw new IllegalStateException(e);
            }
        }
        return (T) fragment;
    }

    /**
     * Shows the fragment in the container. The first page is not put on the back stack, so back on
     * it closes the activity; every later page is, so back (or popBackStack) returns to the one
     * before.
     */
    public void push(Fragment fragment) {
        // Pushing the page already in the container does nothing, so a double tap adds no second
        // back stack entry.
        if (fragment.isAdded() && fragment == fragmentManager.findFragmentById(containerID)) {
            return; // already shown
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerID, fragment, fragment.getClass().getName());
        // Example: pushing page A into an empty container adds no entry; pushing page B next adds
        // one, so back returns to A, and back on A closes the activity.
        if (fragmentManager.findFragmentById(containerID) != null) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        // This commit does not throw after the state is saved, but such a commit can be lost if
        // the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    public void showLoading() {
        UGLoadingUtils.showLoading(this);
    }

    public void hideLoading() {
        UGLoadingUtils.hideLoading();
    }
}
