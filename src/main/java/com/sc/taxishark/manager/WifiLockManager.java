/*
 * Holds a partial wake lock and a Wi-Fi lock together so the CPU and Wi-Fi radio stay on while
 * work runs. Both locks are reference counted, so each acquire must be matched by exactly one
 * release.
 */
package com.sc.taxishark.manager;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class WifiLockManager {
    
    private PowerManager.WakeLock  mWakeLock   = null;
    private WifiManager.WifiLock   mWifiLock   = null;
    private static final String WAKELOCK_KEY = "WifiLock_WAKELOCK";
    private static final String WIFILOCK_KEY = "WifiLockManager";

    public WifiLockManager(Context context) {
        mWakeLock = ((PowerManager)context.
            getSystemService(Context.POWER_SERVICE)).
            newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
        mWakeLock.setReferenceCounted(true);

        mWifiLock =
            ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WIFILOCK_KEY);
        mWifiLock.setReferenceCounted(true);
    }

    public void acquire () {
        mWakeLock.acquire();
        mWifiLock.acquire();
    }

    public void release() {
        // Released in the reverse order of acquisition.
        mWifiLock.release();
        mWakeLock.release();
    }
}
