/*
 * Checks logging out from the settings tab against the stub server. The first test logs a driver
 * in through openSettings and posts a notification. It then clicks through settings, logout and
 * the confirm dialog. Next it runs the looper and pending work, and checks the server's push
 * record, the driver's bids, preferences, in-memory auctions, notifications and the next screen.
 * Its finally block places the seeded bids again, because the stub server is started once per JVM
 * and outlives the test. The second test calls CommonUtil.processLogoutData directly to check that
 * remember-me keeps the stored password.
 */
package com.sc.taxishark.activities;

import static com.sc.taxishark.activities.SettingActivityTest.app;
import static com.sc.taxishark.activities.SettingActivityTest.deliverAll;
import static com.sc.taxishark.activities.SettingActivityTest.main;
import static com.sc.taxishark.activities.SettingActivityTest.openSettings;
import static com.sc.taxishark.activities.SettingActivityTest.prefs;
import static com.sc.taxishark.host.Host.appUser;
import static com.sc.taxishark.host.Host.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;

import com.sc.taxishark.R;
import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.host.Host;
import com.sc.taxishark.manager.TaxishakNotificationManager;
import com.sc.taxishark.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingLogoutTest {
    @Before
    public void setUp() throws Exception {
        // startServer does nothing when the server already runs; freshProcess then clears the
        // singletons an earlier test left behind.
        Host.startServer();
        Host.freshProcess();
    }

    @Test
    public void logoutUnregistersWithdrawsBidsClearsDataAndOpensLogin() throws Exception {
        SettingActivity s = openSettings("driver2@example.nl", "geheim2");
        try {
            // Precondition: the login registered a push id, so the empty AppId checked later can
            // only come from logout.
            assertFalse(appUser("driver2@example.nl").getString("AppId").isEmpty());
            // Precondition: at least one live auction carries the driver's bid, so the empty list
            // afterwards shows logout cleared it.
            assertTrue(MemorySharedData.getInstance().getLivedatas().stream().anyMatch(Auction::isHasMyBid));
            // A shown notification, so the empty notification list afterwards comes from logout
            // and not from a screen that never had one.
            TaxishakNotificationManager.getInstance(app()).showNotification("Nieuwe rit", "1001");
            s.findViewById(R.id.btnsetting).performClick();
            s.findViewById(R.id.btn_logout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnexit).performClick();
            // deliverAll sits between two settles so that the background answers of logout are
            // handled first, and whatever deliverAll sets off can post its own answers afterwards.
            Host.settle(600);
            deliverAll();
            Host.settle(300);

            assertEquals("", appUser("driver2@example.nl").getString("AppId"));
            JSONArray infos = new JSONArray(http("POST",
                    "AuctionService/auctions/live/biddinginfosbyids?userid=driver2@example.nl", "[\"1001\",\"1003\"]"));
            // The sum is 0 only when the bids on both auctions were withdrawn, given prices that
            // are not negative.
            assertEquals(0, infos.getJSONObject(0).getInt("MyPrice") + infos.getJSONObject(1).getInt("MyPrice"));
            assertFalse(prefs("com.google.android.app").getBoolean("islogined", true));
            assertFalse(prefs("com.sc.taxishark.userpref").contains("password"));
            assertTrue(MemorySharedData.getInstance().getLivedatas().isEmpty());
            assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                    .getAllNotifications().isEmpty());
            assertEquals(new ComponentName(app(), DriverLoginActivity.class),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
            // On a device a finishing tab child finishes the tab screen; Robolectric only marks it.
            assertTrue(main.getLocalActivityManager().getActivity("liveAuction").isFinishing());
        } finally {
            // the seed's bids of driver2 back for other tests
            for (String[] bid : new String[][] {{"1001", "55"}, {"1003", "95"}}) {
                // Each pair is an auction id and a price, placed again as this driver through the
                // stub server's bid call.
                http("POST", "AuctionService/auctions/" + bid[0] + "/placebid", new JSONObject()
                        .put("UserID", "driver2@example.nl").put("BidPrice", Integer.parseInt(bid[1]))
                        .put("AppVersionName", "version:1.0").toString());
            }
        }
    }

    @Test
    public void logoutKeepsTheStoredLoginWithRememberMe() throws Exception {
        prefs("com.sc.taxishark.userpref").edit().putBoolean("isRemember", true)
                .putString("email", "driver2@example.nl").putString("password", "geheim2").commit();
        // Runs the logout cleanup without any screen, so only its handling of the stored login is
        // under test.
        CommonUtil.processLogoutData(app(), "driver2@example.nl");
        assertEquals("geheim2", prefs("com.sc.taxishark.userpref").getString("password", null));
    }
}
