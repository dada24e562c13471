/*
 * Exercises the service's handling of push messages end to end. Each test starts from a logged-in
 * service and a loaded main screen and sends a "kind:arguments" message through GCMIntentService.
 * It then hands the resulting service start to the service and checks the live and won lists, the
 * popups, the selected tab, the notification, the vibrator and the server's own records. Tests
 * that change server data set serverChanged so the server is restarted afterwards.
 */
package com.sc.taxishark.service;

import static com.sc.taxishark.host.Host.await;
import static com.sc.taxishark.service.PushHost.live;
import static com.sc.taxishark.service.PushHost.notice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.sc.taxishark.R;
import com.sc.taxishark.activities.LiveAuctionActivity;
import com.sc.taxishark.activities.MainTabActivity;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.host.Host;
import com.sc.taxishark.view.CustomDialog;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class TaxisharkServicePushTest {
    private TaxisharkService service;
    private MainTabActivity main;
    /**
     * Set by a test just before it changes data on the server; tearDown restarts the server only
     * then.
     */
    private boolean serverChanged;

    @Before
    public void setUp() throws Exception {
        service = PushHost.loggedInService();
        main = PushHost.mainScreen(service);
    }

    @After
    public void tearDown() throws Exception {
        if (serverChanged) {
            Host.restartServer();
        }
    }

    /** A push through GCMIntentService to the service; returns the dialog shown last. */
    private Dialog push(String msg, String title) throws Exception {
        PushHost.handle(PushHost.newGcmService(), PushHost.push(msg, title));
        Host.deliverStarts(service);
        Host.settle(300);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Object dialogOrActivity, int id) {
        View v = dialogOrActivity instanceof Dialog ? ((Dialog) dialogOrActivity).findViewById(id)
                : ((Activity) dialogOrActivity).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private TabHost tabs() {
        return (TabHost) main.findViewById(android.R.id.tabhost);
    }

    private Activity tab(String name) {
        return main.getLocalActivityManager().getActivity(name);
    }

    @Test
    public void newRidePushShowsPopupOnLiveTabAndViewOpensDetail() throws Exception {
        // Starts on tab 1 so that the switch back to the live tab, tab 0, can be seen.
        tabs().setCurrentTab(1);
        push("new:1004", "Nieuwe rit: van Stationsplein 17 naar Markt 1");
        await(() -> live("1004") != null);
        Dialog first = ShadowDialog.getLatestDialog();
        // The new ride is put at the head of the live list.
        assertEquals("1004", MemorySharedData.getInstance().getLivedatas().get(0).getAuctionID());
        assertEquals(0, tabs().getCurrentTab());
        assertTrue(first.isShowing());
        // The popup shows the ride's full addresses from the server, not the push title; the title
        // appears only as the notification text.
        assertEquals("Stationsplein 17, 5611 AC Eindhoven", text(first, R.id.txt_liveauctionnew_fromplace));
        assertEquals("Markt 1, 5611 EB Eindhoven", text(first, R.id.txt_liveauctionnew_toplace));
        assertFalse(text(first, R.id.txt_liveauctionnew_servicetime).isEmpty());
        assertEquals("Nieuwe rit: van Stationsplein 17 naar Markt 1", notice());

        // A second new ride waits until the first popup is closed.
        push("new:1002", "Nieuwe rit: van Coolsingel naar Stationsplein");
        await(() -> live("1002") != null);
        // Still the first popup: the second waits while one is showing, and cancelling the first
        // brings it up.
        assertSame(first, ShadowDialog.getLatestDialog());
        first.findViewById(R.id.btn_liveauctionnew_cancel).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertEquals("Coolsingel 40, 3011 AD Rotterdam", text(second, R.id.txt_liveauctionnew_fromplace));
        second.findViewById(R.id.btn_liveauctionnew_view).performClick();
        assertFalse(second.isShowing());
        // View opens the ride's detail on the live-auction tab.
        assertEquals("1002", text(tab("liveAuction"), R.id.bidauctionid));
    }

    @Test
    public void newRideRulesNotificationsOffAndClosedRides() throws Exception {
        // Toggles the on/off button on the main screen; with it off, the ride is still added and
        // the live tab selected, but no CustomDialog popup appears.
        main.findViewById(R.id.tbtnon_off).performClick();
        tabs().setCurrentTab(2);
        push("new:1004", "Nieuwe rit");
        await(() -> live("1004") != null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertEquals(0, tabs().getCurrentTab());
        // A ride that is no longer open is not put in the list.
        push("new:2003", "Nieuwe rit");
        assertNull(live("2003"));
    }

    @Test
    public void newRidePushAfterBackOpensNoPopupOnTheClosedMainScreen() throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Destroys the finished screen as the framework would; the push must still update the list
        // but show no new dialog.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main);
        push("new:1004", "Nieuwe rit");
        await(() -> live("1004") != null);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void lowerBidPushesUpdateTheListAndBodSounds() throws Exception {
        // My earlier bid of 40 on 1001 is gone: the lowest is driver2's 55.
        live("1001").setMyBidPrice(40);
        live("1001").setHasMyBid(true);
        push("bid:1001", null);
        await(() -> live("1001").getMyBidPrice() == 0);
        assertFalse(live("1001").isHasMyBid());
        assertEquals(55, live("1001").getLatestPrice());
        assertEquals(0, vibrator().getMilliseconds());

        // driver2's 95 underbids my 100 on 1003: the lowest is updated, my bid stands, it sounds.
        live("1003").setLatestPrice(100);
        // Unlike bid:, the bod: push keeps my own price of 100, takes the new lowest price and
        // bidder, vibrates for 1500 ms and posts its title as the notice.
        push("bod:1003", "Een andere taxi bood lager:\u20ac 95");
        await(() -> live("1003").getLatestPrice() == 95);
        assertEquals("driver2@example.nl", live("1003").getLatestBidUser());
        assertEquals(100, live("1003").getMyBidPrice());
        assertEquals(1500, vibrator().getMilliseconds());
        assertEquals("Een andere taxi bood lager:\u20ac 95", notice());
    }

    @Test
    public void endPushRemovesAuctionAndClosesItsPopupNotificationAndDetail() throws Exception {
        ((LiveAuctionActivity) tab("liveAuction")).setDetailView(live("1001"));
        Dialog popup = push("new:1001", "Nieuwe rit: van Damrak 1 naar Schiphol");
        assertTrue(popup.isShowing());
        assertNotNull(notice());
        push("end:1001", null);
        assertNull(live("1001"));
        assertFalse(popup.isShowing());
        assertNull(notice());
        assertNotNull(tab("liveAuction").findViewById(R.id.livelist)); // the list is shown again
    }

    @Test
    public void aWaitingNewRidePopupIsDroppedWhenItsRideEnds() throws Exception {
        Dialog popup = push("new:1001", "Nieuwe rit");
        push("new:1003", "Nieuwe rit");
        // Ends the ride whose popup is waiting behind 1001's, so cancelling 1001's popup opens
        // nothing further.
        push("end:1003", null);
        popup.findViewById(R.id.btn_liveauctionnew_cancel).performClick();
        assertFalse(popup.isShowing());
        assertSame(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNoticeWithoutRideStaysWhenTheRideOfAClearedNoticeIsOpened() throws Exception {
        push("new:1001", "Nieuwe rit");
        LiveAuctionActivity live = (LiveAuctionActivity) tab("liveAuction");
        live.setDetailView(live("1001"));
        assertNull(notice());
        // A GCM deleted_messages message posts a notice tied to no ride; reopening 1001's detail
        // must leave it in place.
        PushHost.handle(PushHost.newGcmService(), new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        assertNotNull(notice());
        live.setDetailView(live("1001"));
        assertNotNull(notice());
    }

    @Test
    public void confirmingAWonRideMovesItToMyRidesAndOpensItsDetail() throws Exception {
        serverChanged = true;
        // acc: carries the ride, the win's start in epoch seconds and the seconds allowed to
        // confirm; starting now with 120, the shown countdown is 120 minus the delay so far.
        Dialog won = push("acc:1003," + System.currentTimeMillis() / 1000 + ",120", "Je hebt de rit gewonnen.");
        assertEquals("Spui 70, 2511 BT Den Haag", text(won, R.id.txt_liveauctionwon_fromplace));
        int left = remaining(won);
        // The lower bound leaves room for time spent before the popup drew, e.g. 118 shown as
        // 1:58.
        assertTrue(left > 100 && left <= 120);
        // Thirty seconds on the main looper must take exactly 30 off, e.g. 1:58 becomes 1:28.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(left - 30, remaining(won));
        assertEquals("Je hebt de rit gewonnen.", notice());

        // Confirming moves 1003 from live to my rides, switches to tab 1 with its detail, and
        // marks the ride sold to this driver on the server.
        won.findViewById(R.id.btn_liveauctionwon_view).performClick();
        await(() -> !won.isShowing());
        assertNull(live("1003"));
        assertEquals("1003", MemorySharedData.getInstance().getMyauctionlistdatas().get(0).getAuctionID());
        assertEquals(1, tabs().getCurrentTab());
        assertEquals("Spui 70, 2511 BT Den Haag", text(tab("myAuction"), R.id.txtfromaddress_my));
        JSONObject sold = new JSONObject(Host.http("GET", "AuctionService/auctions/1003", null));
        assertEquals("SOLD", sold.getString("State"));
        assertEquals(PushHost.DRIVER, sold.getString("WinnerID"));
    }

    @Test
    public void wonRideLaterExpiryAndRefusal() throws Exception {
        // One message is reused, so every popup below counts down from the same start.
        String acc = "acc:1003," + System.currentTimeMillis() / 1000 + ",120";
        Dialog won = push(acc, null);
        won.findViewById(R.id.btn_liveauctionwon_later_confirm).performClick();
        assertFalse(won.isShowing());

        // When the time is up the popup shows its expired layout and calls the server no more.
        Dialog expired = push(acc, null);
        // 121 seconds passes the 120 allowed, which switches the popup to its expired layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(View.VISIBLE, expired.findViewById(R.id.ll_liveauctionwon_timeout).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.ll_liveauctionwon).getVisibility());
        expired.findViewById(R.id.btn_liveauctionwon_view).performClick();
        expired.findViewById(R.id.txt_liveauctionwon_expired).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Refusing after expiry only closes the dialog: the server still has my bid of 100 and the
        // ride open.
        ask.findViewById(R.id.btn_liveauctionwon_refuse_confirm).performClick();
        Host.settle(300);
        assertFalse(ask.isShowing());
        assertEquals(100, myPriceOn1003());
        assertEquals("OPEN", new JSONObject(Host.http("GET", "AuctionService/auctions/1003", null)).getString("State"));

        // Refuse asks first; refusing tells the server (denyconfirm) and closes both dialogs.
        serverChanged = true;
        Dialog refused = push(acc, null);
        refused.findViewById(R.id.txt_liveauctionwon_expired).performClick();
        Dialog confirmRefusal = ShadowDialog.getLatestDialog();
        // A distinct dialog that is showing proves the question is asked before anything is sent.
        assertTrue(confirmRefusal != refused && confirmRefusal.isShowing());
        confirmRefusal.findViewById(R.id.btn_liveauctionwon_refuse_confirm).performClick();
        await(() -> !confirmRefusal.isShowing());
        assertFalse(refused.isShowing());
        // MyPrice 0 on the server confirms that the refusal reached it.
        assertEquals(0, myPriceOn1003());
    }

    @Test
    public void aSecondWonRideKeepsItsOwnCountdown() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        Dialog first = push("acc:1003," + now + ",10", null);
        Dialog second = push("acc:1001," + now + ",120", null);
        assertTrue(first != second);
        // After 11 seconds the first, ten-second countdown is over, while the second must still
        // show its running layout with over 100 seconds left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.VISIBLE, second.findViewById(R.id.ll_liveauctionwon).getVisibility());
        assertTrue(remaining(second) > 100);
    }

    @Test
    public void pickupReminderShowsTheRideAndOpensItsDetail() throws Exception {
        // The reminder shows the ride's addresses, and its view button opens the ride on the
        // my-rides tab.
        Dialog reminder = push("15m:2001", null);
        assertEquals("Museumplein 6, 1071 DJ Amsterdam", text(reminder, R.id.txt_myauction15mins_fromplace));
        assertEquals("Keizersgracht 100, 1015 CV Amsterdam", text(reminder, R.id.txt_myauction15mins_toplace));
        reminder.findViewById(R.id.btn_myauction15mins_view).performClick();
        assertFalse(reminder.isShowing());
        assertEquals(1, tabs().getCurrentTab());
        assertEquals("Museumplein 6, 1071 DJ Amsterdam", text(tab("myAuction"), R.id.txtfromaddress_my));
    }

    @Test
    public void testkillFinishesTheActivities() throws Exception {
        Activity live = tab("liveAuction");
        // testkill: carries no argument; the live tab must be finishing afterwards.
        push("testkill:", null);
        assertTrue(live.isFinishing());
    }

    @Test
    public void pushesDuringACallOrDiallingAreHeldAndReplayedWhenTheCallEnds() throws Exception {
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE));
        // While ringing, end:1001 is held, so 1001 stays; once the state is back to idle, the held
        // start is delivered and the removal happens.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        push("end:1001", null);
        assertNotNull(live("1001"));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        Host.deliverStarts(service);
        assertNull(live("1001"));

        // The dialler in front counts as a call too: end:1003 is held.
        PushHost.topActivity(new ComponentName("com.android.contacts", "com.android.dialer.DialtactsActivity"));
        push("end:1003", null);
        assertNotNull(live("1003"));
    }

    /**
     * Asks the server for this driver's bidding info on ride 1003 only and reads MyPrice from the
     * single result.
     */
    private static int myPriceOn1003() throws Exception {
        return new JSONArray(Host.http("POST", "AuctionService/auctions/live/biddinginfosbyids?userid="
                + PushHost.DRIVER, "[\"1003\"]")).getJSONObject(0).getInt("MyPrice");
    }

    /** The countdown shown as m:ss, in seconds. */
    private static int remaining(Dialog won) {
        // Parses m:ss, e.g. "1:28" gives 60 + 28 = 88.
        String[] mss = text(won, R.id.txt_liveauctionwon_remaintime).split(":");
        return Integer.parseInt(mss[0]) * 60 + Integer.parseInt(mss[1]);
    }

    /**
     * getMilliseconds reports the length of the last vibration, and 0 when none was requested.
     */
    private static ShadowVibrator vibrator() {
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
    }
}
