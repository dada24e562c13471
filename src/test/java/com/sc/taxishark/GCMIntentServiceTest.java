/*
 * Tests the app's GCM push handling against PushHost, which plays the push service and the server.
 * A registration, unregistration or push is sent. deliverToGcm then feeds every started
 * GCMIntentService intent to a freshly made service instance. The tests check the broadcasts to
 * the UI, the registrar's state and the app user record the server keeps. Each test starts from a
 * logged-in TaxisharkService made in setUp.
 */
package com.sc.taxishark;

import static com.sc.taxishark.host.Host.await;
import static com.sc.taxishark.service.PushHost.appUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.service.PushHost;
import com.sc.taxishark.service.TaxisharkService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TaxisharkService service;

    @Before
    public void setUp() throws Exception {
        service = PushHost.loggedInService();
    }

    /** Hands what the push stand-in sent to the app's GCMIntentService; returns the other starts. */
    private List<Intent> deliverToGcm() throws Exception {
        // Drains the whole queue of started services, so starts left from earlier steps are
        // handled or returned too.
        List<Intent> others = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
            // Only intents aimed at GCMIntentService are run here; any other start, such as one
            // for TaxisharkService, goes back to the caller for checking.
            if (i.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
                PushHost.handle(PushHost.newGcmService(), i);
            } else {
                others.add(i);
            }
        }
        return others;
    }

    /** The status of the last "com.google.ctp.UPDATE_UI" broadcast. */
    private int status() {
        // Returns 0 when no such broadcast was sent; with several, the last one wins, so this is
        // the most recent UI state.
        int status = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.google.ctp.UPDATE_UI".equals(i.getAction())) {
                status = i.getIntExtra(GCMIntentService.STATUS_EXTRA, 0);
            }
        }
        return status;
    }

    @Test
    public void registrationSendsTheDeviceIdWithTheUsersOwnPostcodes() throws Exception {
        // Registration reaches the app as a started GCMIntentService intent, which deliverToGcm
        // then handles.
        GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
        deliverToGcm();
        await(() -> status() == GCMIntentService.REGISTERED_STATUS);
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
        // The server's record must hold the registration id, the user's postcodes "1,2" as
        // Keywords, and the driver role.
        assertEquals(GCMRegistrar.getRegistrationId(app), appUser().getString("AppId"));
        assertEquals("1,2", appUser().getString("Keywords"));
        assertEquals("driver", appUser().getString("RoleType"));

        // Postcodes saved by another user are not sent.
        TaxiSharkSharedPreferencesUtil.newInstance("com.sc.taxishark.postcode")
                .rememberPostCode("3", "driver2@example.nl");
        GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
        deliverToGcm();
        await(() -> appUser().getString("Keywords").isEmpty());
    }

    @Test
    public void unregistrationIsToldToServerAndUi() throws Exception {
        GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
        deliverToGcm();
        // Unregistering only after the server has the device, so the test covers a real
        // unregistration.
        await(() -> GCMRegistrar.isRegisteredOnServer(app));
        GCMRegistrar.unregister(app);
        deliverToGcm();
        assertEquals(GCMIntentService.UNREGISTERED_STATUS, status());
        await(() -> !GCMRegistrar.isRegisteredOnServer(app));
        // The server's AppId is cleared to an empty string, not removed.
        assertEquals("", appUser().getString("AppId"));
    }

    @Test
    public void deletedMessagesShowTheirNotification() throws Exception {
        // Sent straight to a new service instance, without going through the started-service
        // queue.
        PushHost.handle(PushHost.newGcmService(), new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        // The count arrives as the string "3" and is shown as the number 3 in the formatted
        // message.
        assertEquals(app.getString(R.string.gcm_deleted, 3), PushHost.notice());
    }

    @Test
    public void theSamePushTwiceIsHandledOnceAndTheCounterIsReset() throws Exception {
        PushHost.setCounter(3);
        deliverToGcm(); // what the service's own start sent
        // Taken before the pushes so the refresh date check below can only pass if the pushes set
        // it.
        long before = System.currentTimeMillis();
        GCMIntentService gcm = PushHost.newGcmService();
        PushHost.handle(gcm, PushHost.push("new:1004", "Nieuwe rit"));
        PushHost.handle(gcm, PushHost.push("new:1004", "Nieuwe rit"));
        // Two identical pushes must give exactly one TaxisharkService start, carrying the auction
        // type and title as extras.
        List<Intent> starts = deliverToGcm();
        assertEquals(1, starts.size());
        assertEquals(TaxisharkService.class.getName(), starts.get(0).getComponent().getClassName());
        assertEquals("new:1004", starts.get(0).getStringExtra("AuctionType"));
        assertEquals("Nieuwe rit", starts.get(0).getStringExtra("AuctionTitle"));
        // The counter set to 3 above ends at 0 on the server once the push is handled.
        await(() -> appUser().getInt("Counter") == 0);
        assertTrue(TaxiSharkSharedPreferencesUtil.newInstance("com.google.android.app").getRefreshDate() >= before);
    }
}
