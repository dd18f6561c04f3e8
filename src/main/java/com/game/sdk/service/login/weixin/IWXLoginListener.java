/*
 * The outcome of a WX login: the user, a failure message, or cancellation.
 */
package com.game.sdk.service.login.weixin;

import com.game.sdk.data.UUser;

public interface IWXLoginListener {

    void onWXLoginSuccess(UUser user);

    void onWXLoginFailed(String msg);

    void onWXLoginCanceled();
}
