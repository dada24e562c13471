/*
 * Drives the app's connectivity and unlock/boot receiver by sending real broadcasts to a logged-in
 * service. Connectivity changes are checked through the network banner on the live-auction tab and
 * through whether the live list is reloaded. Unlock and boot are checked through the service start
 * they request, if any.
 */
package com.sc.taxishark.manager;

import static com.sc.taxishark.service.PushHost.live;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.sc.taxishark.R;
import com.sc.taxishark.activities.MainTabActivity;
import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.host.Host;
import com.sc.taxishark.service.PushHost;
import com.sc.taxishark.service.TaxisharkService;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkAndScreenReceiverTest {
    /**
     * The application that every broadcast is sent through and whose shadow records started
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TaxisharkService service;

    @Before
    public void setUp() throws Exception {
        service = PushHost.loggedInService();
    }

    /**
     * Broadcasts a connectivity change, either a connected Wi-Fi network or no connectivity, then
     * hands the service any start it requested and waits for its reload to finish.
     */
    private void connectivity(boolean connected) throws Exception {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        if (connected) {
            change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    NetworkInfo.State.CONNECTED));
        } else {
            change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        }
        app.sendBroadcast(change);
        // The first pause lets the receiver run before the service's start requests are delivered;
        // the longer second one covers the reload the start can cause.
        Host.settle(50);
        Host.deliverStarts(service);
        Host.settle(300);
    }

    @Test
    public void lostNetworkShowsBannerAndItsReturnReloadsTheData() throws Exception {
        MainTabActivity main = PushHost.mainScreen(service);
        View banner = main.getLocalActivityManager().getActivity("liveAuction")
                .findViewById(R.id.txtNetworkUnavailable);
        // Kept as a reference: a reload replaces the Auction object, so object identity shows
        // whether one happened.
        Auction before = live("1001");
        connectivity(false);
        assertEquals(View.VISIBLE, banner.getVisibility());

        connectivity(true);
        assertEquals(View.GONE, banner.getVisibility());
        // Waits for a new instance for ride 1001, which shows that the reconnect reloaded the live
        // list.
        Host.await(() -> live("1001") != null && live("1001") != before);

        // A connected network while the app was online already reloads nothing.
        Auction reloaded = live("1001");
        connectivity(true);
        assertSame(reloaded, live("1001"));
    }

    /** The start the broadcast led to, if any. */
    private Intent restartAfter(String action) throws Exception {
        // Cleared first so that getNextStartedService returns only a start caused by this
        // broadcast, or null when there was none.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(action));
        Host.settle(50);
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void unlockOrBootStartsTheServiceForALoggedInDriver() throws Exception {
        assertEquals(new ComponentName(app, TaxisharkService.class),
                restartAfter(Intent.ACTION_USER_PRESENT).getComponent());
        assertEquals(new ComponentName(app, TaxisharkService.class),
                restartAfter(Intent.ACTION_BOOT_COMPLETED).getComponent());

        // Not when the service runs already, nor after logout.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, TaxisharkService.class);
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        am.setServices(Collections.singletonList(running));
        assertNull(restartAfter(Intent.ACTION_USER_PRESENT));
        am.setServices(Collections.emptyList());
        // Clears the logged-in flag so the last check covers a logged-out driver; the service list
        // was emptied first, so only the logout can prevent the start.
        TaxiSharkSharedPreferencesUtil.newInstance("com.google.android.app").setIsLogined(false);
        assertNull(restartAfter(Intent.ACTION_USER_PRESENT));
    }
}
