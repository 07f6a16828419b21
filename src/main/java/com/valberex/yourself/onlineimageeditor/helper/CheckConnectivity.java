/*
 * Answers whether the device has a connected network right now, asking the system
 * ConnectivityManager through the context it was built with.
 */
package com.valberex.yourself.onlineimageeditor.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckConnectivity {

    private final Context context;

    public CheckConnectivity(Context context) {
        this.context = context;
    }

    /** True while a network is connected; the screens ask it before they touch an ad. */
    public boolean haveNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // turns that case into false instead of a crash.
        return netInfo != null && netInfo.isConnected();
    }
}
