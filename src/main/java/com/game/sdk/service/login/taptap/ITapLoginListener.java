/*
 * The outcome of a Tap login: the user, a failure message, or cancellation.
 */
package com.game.sdk.service.login.taptap;

import com.game.sdk.data.UUser;

public interface ITapLoginListener {

    void onTapLoginSuccess(UUser user);

    void onTapLoginFailed(String msg);

    void onTapLoginCanceled();
}
