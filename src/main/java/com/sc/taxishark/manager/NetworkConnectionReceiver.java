/*
 * Turns connectivity broadcasts into requests to the application service and keeps the
 * application's network flag current. A lost connection is reported every time. A regained
 * connection is reported only on the first connected broadcast after the flag was cleared, and
 * that request also asks for data to be initialized.
 */
package com.sc.taxishark.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.sc.taxishark.activities.TaxisharkApplication;
import com.sc.taxishark.utils.LogUtil;

public class NetworkConnectionReceiver extends BroadcastReceiver {
    private final static String TAG="NetworkConnectionReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundleForNetwork = null;
        // The no-connectivity extra defaults to false, so a broadcast without it takes the
        // connected path.
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            LogUtil.v(TAG, "netWork has lost");
            bundleForNetwork = new Bundle();
            bundleForNetwork.putString("MsgType", "Network");
            bundleForNetwork.putString("NetworkStatus", "Unavailable");
            TaxisharkApplication.getInstance().startTSService(bundleForNetwork);
            TaxisharkApplication.getInstance().setNetworkFlag(false);
        } else {
            NetworkInfo info = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
            LogUtil.v(TAG, info.toString() + " {isConnected = " + info.isConnected() + "}");
            if (info.isConnected()) {
                // The flag suppresses repeats: several connected broadcasts may arrive in a row,
                // and only the first one after a loss reaches the service.
                if (!TaxisharkApplication.getInstance().getNetworkFlag()) {
                    bundleForNetwork = new Bundle();
                    bundleForNetwork.putString("MsgType", "Network");
                    bundleForNetwork.putString("NetworkStatus", "Available");
                    bundleForNetwork.putBoolean("IsNeedInitData", true);
                    TaxisharkApplication.getInstance().startTSService(bundleForNetwork);
                    // Set after starting the service so the next connected broadcast sees true and
                    // is skipped.
                    TaxisharkApplication.getInstance().setNetworkFlag(true);
                }
            }
        }
    }

}
