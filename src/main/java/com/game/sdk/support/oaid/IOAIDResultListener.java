/*
 * The result of an OAID fetch: the value, or a failure that gives no details.
 */
package com.game.sdk.support.oaid;

public interface IOAIDResultListener {

    void onOAIDValid(String oaid);

    void onOAIDFailed();
}
