/*
 * A callback run when the user logs out; it takes no arguments.
 */
package com.game.sdk.service;

public interface ILogoutListener {

    void onLogout();
}
