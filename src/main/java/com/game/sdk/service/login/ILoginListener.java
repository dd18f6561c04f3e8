/*
 * The outcome of a login: the logged-in user, or a failure code with a message.
 */
package com.game.sdk.service.login;

import com.game.sdk.data.UUser;

public interface ILoginListener {

    void onLoginSuccess(UUser user);

    void onLoginFailed(int code, String msg);
}
