/*
 * Robolectric tests of the periodic work of TaxisharkService: the timer pass, the remote-push
 * check, the handling of won and live auctions and the version check, all run against the Host
 * test server. setUp gets a logged-in service from PushHost and registers a main-looper Handler
 * that copies every message the service sends into messages. It then starts the service and waits
 * until two live and two own auctions are loaded. Last, it drains the intents started so far and
 * clears messages, so each test sees only what its own calls produce. Tests read results through
 * starts(), which gives the pushes the service sent to itself, and message(), which gives the data
 * of a message by its what. Tests that change the server's data restart it in a finally block.
 */
package com.sc.taxishark.service;

import static com.sc.taxishark.host.Host.await;
import static com.sc.taxishark.service.PushHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.Message;

import com.sc.taxishark.R;
import com.sc.taxishark.activities.MainTabActivity;
import com.sc.taxishark.activities.TaxisharkApplication;
import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.host.Host;
import com.sc.taxishark.utils.CommonUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class TaxisharkServiceTimerTest {
    /**
     * One minute in milliseconds, used to move the stored refresh and version-check times into the
     * past.
     */
    private static final long MINUTE = 60 * 1000L;
    /**
     * The Robolectric application, whose shadow records the services and activities started
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TaxisharkService service;
    /** The messages the service sent to the screens: what, with its data. */
    private final List<Message> messages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        service = PushHost.loggedInService();
        // A Handler on the main looper, so the service's messages arrive when the test lets that
        // looper run, which message() does through Host.settle.
        service.addEventHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a Message once handleMessage returns, so a copy made with
                // Message.obtain is kept instead of msg itself.
                messages.add(Message.obtain(msg));
            }
        });
        // As the app does when it starts: the timer works only while the service is started.
        TaxisharkApplication.getInstance().startTSService(null);
        // setUp depends on the first load bringing exactly two live auctions and two own auctions;
        // with other counts it waits on the await until that call gives up.
        await(() -> MemorySharedData.getInstance().getLivedatas().size() == 2
                && MemorySharedData.getInstance().getMyauctionlistdatas().size() == 2);
        // Drains the pushes raised by the first load, so a test's own starts() call does not see
        // them.
        starts();
        messages.clear();
    }

    /** The pushes the service fed back to itself through startService: AuctionType to title. */
    private Map<String, String> starts() {
        // Each call drains the started-service queue until it gives null, so a later call sees
        // only newer intents. Intents without an AuctionType extra are skipped. The LinkedHashMap
        // keeps arrival order, and a repeated AuctionType keeps its first position but takes the
        // later title.
        Map<String, String> pushes = new LinkedHashMap<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
            if (i.hasExtra("AuctionType")) {
                pushes.put(i.getStringExtra("AuctionType"), i.getStringExtra("AuctionTitle"));
            }
        }
        return pushes;
    }

    /**
     * Settles 100 ms first so posted messages get delivered, then returns the first copied message
     * with that what, or null. messages is cleared only in setUp, so a match from earlier in the
     * same test also counts.
     */
    private Bundle message(int what) throws Exception {
        Host.settle(100);
        for (Message m : messages) {
            if (m.what == what) {
                return m.getData();
            }
        }
        return null;
    }

    /**
     * Writes "now minus minutesAgo" as the refresh date in the preferences file named
     * com.google.android.app; for example, 150 gives 150 × 60,000 = 9,000,000 ms before now.
     */
    private static void lastRefresh(long minutesAgo) {
        TaxiSharkSharedPreferencesUtil.newInstance("com.google.android.app")
                .setRefreshDate(System.currentTimeMillis() - minutesAgo * MINUTE);
    }

    /**
     * Gives the object held in the shared list itself, so setters called on it change the data the
     * service works on.
     */
    private static Auction mine(int index) {
        return MemorySharedData.getInstance().getMyauctionlistdatas().get(index);
    }

    @Test
    public void timerPassBringsInMissedPushesAndResetsTheCounter() throws Exception {
        // A counter of 2 and a refresh 150 minutes ago let the timer pass fetch the missed pushes;
        // afterwards the counter must read 0.
        PushHost.setCounter(2);
        lastRefresh(150);
        PushHost.timerPass(service);
        Map<String, String> pushes = starts();
        assertEquals("Je hebt de rit gewonnen.", pushes.get("won:2001"));
        assertEquals("Nieuwe rit: van Spui 70, 2511 BT Den Haag naar Vredenburg 40, 3511 BD Utrecht",
                pushes.get("new:1003"));
        assertEquals("Nieuwe rit: van Damrak 1, 1012 LG Amsterdam naar Evert van de Beekstraat 202, 1118 CP Schiphol",
                pushes.get("new:1001"));
        // driver2's 95 is below my 100 on 1003.
        assertEquals("Een andere taxi bood lager:\u20ac 95", pushes.get("bod:1003"));
        // Exactly four pushes: one won, two new and one bid, with nothing else.
        assertEquals(4, pushes.size());
        assertEquals(0, PushHost.appUser().getInt("Counter"));

        // The server gives 1003 to the driver: the next pass tells it and brings it to my rides.
        Host.http("POST", "AuctionService/auctions/1003/assignwinnerbyconfirm", PushHost.DRIVER);
        // The server gives 1003 to DRIVER through the POST above; the try makes sure the server is
        // restarted even when an assertion fails.
        try {
            PushHost.setCounter(1);
            lastRefresh(1);
            PushHost.timerPass(service);
            // Only won:1003 is handed on: the bod:1003 after it would replace its notification.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
                if (i.getStringExtra("AuctionType").equals("won:1003")) {
                    service.onStartCommand(i, 0, 1);
                }
            }
            // Both results must appear: the notice text, and 1003 in my won rides.
            await(() -> "Je hebt de rit gewonnen.".equals(PushHost.notice())
                    && CommonUtil.hasAuctionInList("1003", MemorySharedData.getInstance().getMyauctionlistdatas()) != null);
        } finally {
            Host.restartServer(); // 1003 is sold
        }
    }

    @Test
    public void remotePushWaitsForTwentyQuietSecondsNoPushAndACounter() throws Exception {
        // Each of the three checkRemotePush calls misses one condition named in the test: a
        // refresh just now, then isPush set, then a counter of 0.
        PushHost.setCounter(2);
        lastRefresh(0);
        call(service, "checkRemotePush");
        TaxisharkApplication.getInstance().setIsPush(true);
        lastRefresh(150);
        call(service, "checkRemotePush");
        // A counter still at 2 shows that the call with isPush set neither fetched nor reset
        // anything.
        assertEquals(2, PushHost.appUser().getInt("Counter"));
        TaxisharkApplication.getInstance().setIsPush(false);
        PushHost.setCounter(0);
        call(service, "checkRemotePush");
        // None of the three calls raised a push.
        assertTrue(starts().isEmpty());
    }

    @Test
    public void pickupAlertComesOnceAndNotForDirectRides() throws Exception {
        // 2001 (a reservation) starts in 10 minutes, 2002 is made a direct ride starting in 5.
        mine(0).setServiceTime(new Date(System.currentTimeMillis() + 10 * MINUTE));
        // 2002 is only 5 minutes away, but it is made direct, so it must get no alert.
        mine(1).setServiceTime(new Date(System.currentTimeMillis() + 5 * MINUTE));
        mine(1).getDetail().setRideType("direct");
        // The first call returns true and raises only 15m:2001; the second returns false and
        // raises nothing, so the alert comes once.
        assertEquals(true, call(service, "processMyWonAuctions"));
        Map<String, String> pushes = starts();
        assertEquals(app.getString(R.string.txt_ride_15min_alert), pushes.get("15m:2001"));
        assertEquals(1, pushes.size());
        assertEquals(false, call(service, "processMyWonAuctions"));
        assertTrue(starts().isEmpty());
    }

    @Test
    public void wonRidesLeaveTwoDaysAfterAndUnpaidOnesAreRefreshedAfterTheRide() throws Exception {
        // Keeps the old object so the test can show that 2001 is replaced by a new one and not
        // just edited.
        Auction unpaid = mine(0);
        // 2001 ended an hour ago; 2002, three days ago, is past the two-day limit and must leave
        // the list.
        unpaid.setServiceTime(new Date(System.currentTimeMillis() - 60 * MINUTE));
        mine(1).setServiceTime(new Date(System.currentTimeMillis() - 3 * 24 * 60 * MINUTE));
        call(service, "processMyWonAuctions");
        assertEquals(1, MemorySharedData.getInstance().getMyauctionlistdatas().size());
        assertEquals("2001", mine(0).getAuctionID());
        // 2001 comes back as a new object from a reload, with a service time in the future, and a
        // message with what 17 is sent.
        assertNotSame(unpaid, mine(0));
        assertTrue(mine(0).getServiceTime().after(new Date()));
        assertNotNull(message(17));
    }

    @Test
    public void aReloadThatFindsNoRidesIsTriedAgainOnTheNextPass() throws Exception {
        // Waits until the first load's bids are in, so that load cannot overwrite the reload
        // below.
        await(() -> PushHost.live("1003").isHasMyBid()); // the first load has its bids in
        TaxiSharkSharedPreferencesUtil postcodes = TaxiSharkSharedPreferencesUtil.newInstance("com.sc.taxishark.postcode");
        // With postcode "9" remembered, the forced reload finds no rides and a message with what
        // 21 is sent; after switching to "5", the next pass reloads again and finds only 1004.
        postcodes.rememberPostCode("9", PushHost.DRIVER);
        MemorySharedData.getInstance().setIsNeedReload(true);
        PushHost.timerPass(service);
        assertNotNull(message(21));
        postcodes.rememberPostCode("5", PushHost.DRIVER);
        PushHost.timerPass(service);
        assertNotNull(PushHost.live("1004"));
        assertEquals(1, MemorySharedData.getInstance().getLivedatas().size());
    }

    @Test
    public void endedLiveAuctionsLeaveTheList() throws Exception {
        // Sets an end time one second in the past, so the next processing removes 1001 and keeps
        // 1003.
        PushHost.live("1001").setEndTime(new Date(System.currentTimeMillis() - 1000));
        call(service, "processLiveAuctionToEnd");
        assertNull(PushHost.live("1001"));
        assertNotNull(PushHost.live("1003"));
        // The removal is reported with a message whose what is 2, carrying the removed AuctionID.
        assertEquals("1001", message(2).getString("AuctionID"));
    }

    @Test
    public void versionCheckEveryTenMinutesShowsTheUpdatePopupWhenTheVersionDiffers() throws Exception {
        // The main screen has to exist for the popup to show and for the liveAuction child
        // activity to be finished later.
        MainTabActivity main = PushHost.mainScreen(service);
        // The same version as the server's: no popup.
        lastVersionCheck(11);
        // lastVersionCheck(11) puts the last check 11 minutes back, past the ten-minute interval,
        // so this pass checks; the versions match, so no message with what 20 is sent.
        PushHost.timerPass(service);
        assertNull(message(20));
        // An older app: nothing within ten minutes of the last check, then the popup.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        // This pass comes right after the check above, so the older versionName set just before is
        // not looked at yet.
        PushHost.timerPass(service);
        assertNull(message(20));
        lastVersionCheck(11);
        PushHost.timerPass(service);
        // Once the check is backdated again, the message carries the server's latestVersion, and
        // the popup title is msg_version_title followed by it.
        assertEquals("version:1.0", message(20).getString("latestVersion"));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertEquals(app.getString(R.string.msg_version_title) + "version:1.0", shadowOf(popup).getTitle().toString());

        // Bijwerken: once the device is unregistered, logged out, the store page and the app closed.
        Host.http("POST", "AuctionService/mobilepush/android/register",
                new JSONObject().put("UserId", PushHost.DRIVER).put("AppId", "toestel-1").toString());
        // The device was registered with an AppId just above, so the empty AppId checked below
        // shows that the update button unregistered it.
        try {
            popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // ShadowProcess records killProcess instead of ending the test JVM.
            await(() -> ShadowProcess.wasKilled(Process.myPid()));
            assertEquals("", PushHost.appUser().getString("AppId"));
            assertFalse(TaxiSharkSharedPreferencesUtil.newInstance("com.google.android.app").isLogined());
            Intent store = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.sc.taxishark", store.getDataString());
            assertTrue(main.getLocalActivityManager().getActivity("liveAuction").isFinishing());
        } finally {
            Host.restartServer(); // the logout withdrew the driver's seeded bids
        }
    }

    /**
     * Sets the private field lastCheckVersionTime by reflection; renaming that field makes
     * getDeclaredField throw NoSuchFieldException.
     */
    private void lastVersionCheck(long minutesAgo) throws Exception {
        Field f = TaxisharkService.class.getDeclaredField("lastCheckVersionTime");
        f.setAccessible(true);
        f.set(service, System.currentTimeMillis() - minutesAgo * MINUTE);
    }
}
