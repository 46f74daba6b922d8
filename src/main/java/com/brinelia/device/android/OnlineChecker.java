/*
 * Decides whether a network is available by asking the context's ConnectivityManager for the
 * active network. On no network it reports a fixed message to the caller's FailureCallback before
 * returning false.
 */
package com.brinelia.device.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class OnlineChecker {
    private static final String NO_CONNECTION = "Network is not available";
    private ConnectivityManager mConnectivityManager;

    public OnlineChecker(Context context)
    {
        if (context == null) {
            throw new IllegalArgumentException("Context must be non-null");
        }
        // getSystemService can return null, and that case is treated as offline in isOnline.
        mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isOnline(FailureCallback callback) {

        if (mConnectivityManager != null) {
            NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
            // A network that is still connecting already counts as online.
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
        }
        // Reached both when there is no connectivity service and when there is no connected
        // network, so the callback must be non-null here.
        callback.onFailure(NO_CONNECTION);
        return false;
    }
}
