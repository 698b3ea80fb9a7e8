/*
 * Reports whether an active, connected network exists.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkChecker {
    /**
     * Must be set before isAvailable runs, as it is the only route to ConnectivityManager.
     */
    static Context context;

    static boolean isAvailable() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
