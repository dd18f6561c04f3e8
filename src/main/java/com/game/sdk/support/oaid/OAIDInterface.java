/*
 * The contract for an OAID module: an init step, and fetchOAID, which answers through
 * IOAIDResultListener.
 */
package com.game.sdk.support.oaid;

import android.content.Context;

/**
 * What an OAID implementation module provides; OAIDHelper loads it by reflection.
 */
public interface OAIDInterface {

    void init();

    void fetchOAID(Context context, String certName, IOAIDResultListener listener);
}
