/*
 * Asks the system connectivity service for the active network and reports offline only when the
 * service answers and there is no connected network.
 */
package com.apptimize;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the network can be used now. */
public class ImageConfig {
    private final Context context;

    public ImageConfig(Context context) {
        this.context = context;
    }

    public boolean isOffline() {
        try {
            ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                // Without the service the network is assumed to be usable.
                return false;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network counts as offline just like an unconnected one.
            return info == null || !info.isConnected();
        } catch (SecurityException e) {
            // getActiveNetworkInfo throws SecurityException without the network-state permission;
            // that case also counts as online, so the network is still tried.
            return false;
        }
    }
}
