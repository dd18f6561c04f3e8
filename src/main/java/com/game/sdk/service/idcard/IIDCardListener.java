/*
 * Hands the user back after ID verification, whether it succeeded or was canceled.
 */
package com.game.sdk.service.idcard;

import com.game.sdk.data.UUser;

public interface IIDCardListener {

    void onIDCardVerifySuccess(UUser user);

    void onIDCardVerifyCanceled(UUser user);
}
