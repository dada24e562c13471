/*
 * Robolectric tests of bidding on, and withdrawing from, an auction in the detail view of
 * LiveAuctionActivity against the Host server. Each test starts the server, a fresh process and a
 * login as DRIVER. It opens the live list and a detail, uses bid() to type a price and press the
 * bid button, waits for a toast when the server must answer, and then checks the toast, which view
 * is shown, the list row and the server's LatestPrice. seedBid puts a bid on the server before the
 * list loads, and tearDown takes DRIVER's bids off 1001 and 1004 again.
 */
package com.sc.taxishark.ui;

import static com.sc.taxishark.activities.MainTabActivityTest.openLiveList;
import static com.sc.taxishark.host.Host.http;
import static com.sc.taxishark.host.Host.until;
import static com.sc.taxishark.ui.LiveAuctionDetailViewTest.openDetail;
import static com.sc.taxishark.ui.LiveAuctionDetailViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.sc.taxishark.R;
import com.sc.taxishark.activities.LiveAuctionActivity;
import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.host.Host;
import com.sc.taxishark.utils.CommonUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveAuctionDetailViewBidTest {
    /**
     * The same account setUp logs in with; seedBid and tearDown send it to the server as the
     * bidder.
     */
    private static final String DRIVER = "driver@example.nl";

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        Host.freshProcess();
        Host.loggedIn(DRIVER, "geheim1", "", "");
    }

    /** Gives the server back its seed state for the auctions these tests bid on. */
    @After
    public void tearDown() throws Exception {
        // The body is a JSON string literal, which is why the id is wrapped in escaped quotes.
        http("POST", "AuctionService/auctions/1001/cancelbids", "\"" + DRIVER + "\"");
        http("POST", "AuctionService/auctions/1004/cancelbids", "\"" + DRIVER + "\"");
        // Sets the counter of the second test driver back to 0 after each test.
        http("POST", "AuctionService/mobilepush/android/setcounter?userid=driver2@example.nl", "0");
    }

    /**
     * Places the bid directly on the server and not through the UI; callers do this before
     * openLiveList, so the list loads with the bid already in it.
     */
    private static void seedBid(String auction, int price) throws Exception {
        http("POST", "AuctionService/auctions/" + auction + "/placebid", new JSONObject().put("UserID", DRIVER)
                .put("BidPrice", price).put("AppVersionName", "version:1.0").toString());
    }

    /**
     * Does not wait: price checks that fail show their toast at once, while bids that reach the
     * server are followed by untilToast.
     */
    private static void bid(LiveAuctionActivity live, String price) {
        ((EditText) live.findViewById(R.id.etbidprice)).setText(price);
        live.findViewById(R.id.btnbid).performClick();
    }

    /**
     * Returns as soon as any toast exists, so a test expecting a second toast must call
     * ShadowToast.reset() first.
     */
    private static void untilToast() throws Exception {
        until(() -> ShadowToast.getLatestToast() != null);
    }

    /**
     * Looks through the list adapter as it is now and gives null when the id is missing, unlike
     * openDetail, which throws.
     */
    private static Auction row(LiveAuctionActivity live, String id) {
        ListView list = (ListView) live.findViewById(R.id.livelist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Auction) list.getAdapter().getItem(i)).getAuctionID().equals(id)) {
                return (Auction) list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    @Test
    public void goodBidBecomesMyBidInTheListShownAgain() throws Exception {
        LiveAuctionActivity live = openLiveList();
        openDetail(live, "1004");
        bid(live, "11");
        untilToast();
        assertEquals(live.getString(R.string.msg_bid_success), ShadowToast.getTextOfLatestToast());
        // Finding livelist shows that the view went back to the list after the success toast.
        assertNotNull(live.findViewById(R.id.livelist));
        Auction mine = row(live, "1004");
        assertEquals(11, mine.getMyBidPrice());
        assertEquals(11, mine.getLatestPrice());
        // Row 1004 now sits at index 1 of the list.
        assertEquals("1004", ((Auction) ((ListView) live.findViewById(R.id.livelist)).getAdapter().getItem(1)).getAuctionID());
        assertEquals(11, new JSONObject(http("GET", "AuctionService/auctions/1004", null)).getInt("LatestPrice"));
    }

    @Test
    public void emptyZeroAndAboveStartPriceAreRefused() throws Exception {
        LiveAuctionActivity live = openLiveList();
        openDetail(live, "1004"); // start price 12
        // An empty price and 0 give the invalid-price toast, and 13, above the start price of 12,
        // gives the too-high toast; none of these waits for the server.
        bid(live, "");
        assertEquals(live.getString(R.string.msg_bid_price_invalidate), ShadowToast.getTextOfLatestToast());
        bid(live, "0");
        assertEquals(live.getString(R.string.msg_bid_price_invalidate), ShadowToast.getTextOfLatestToast());
        bid(live, "13");
        assertEquals(live.getString(R.string.msg_bid_price_high), ShadowToast.getTextOfLatestToast());
        // A good price without a network: the bid, cancel and back stay usable.
        shadowOf((ConnectivityManager) live.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the bid is refused at once with msg_connection_fail, and the
        // buttons are left enabled.
        bid(live, "11");
        assertEquals(live.getString(R.string.msg_connection_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(live.findViewById(R.id.btnbid).isEnabled() && live.findViewById(R.id.btncancel).isEnabled());
        Host.settle(200);
        // After 200 ms the detail is still shown, and the server still has no bid on 1004.
        assertNull(live.findViewById(R.id.livelist));
        assertEquals(0, new JSONObject(http("GET", "AuctionService/auctions/1004", null)).getInt("LatestPrice"));
    }

    @Test
    public void tooHighAndTooLowRefreshTheLowestBidAndSaySo() throws Exception {
        LiveAuctionActivity live = openLiveList();
        // The row shows 100 while the server's lowest bid is 95, so a bid of 99 is turned down as
        // too high, and both the detail and the shared list are updated to 95.
        row(live, "1003").setLatestPrice(100); // a lower bid of 95 has not reached this phone
        openDetail(live, "1003");
        bid(live, "99");
        untilToast();
        assertEquals(live.getString(R.string.msg_bid_price_high), ShadowToast.getTextOfLatestToast());
        assertEquals("€ 95", text(live, R.id.txtnewestprice));
        assertEquals(95, CommonUtil.hasAuctionInList("1003", MemorySharedData.getInstance().getLivedatas()).getLatestPrice());

        // Clears the previous toast so untilToast waits for the answer to the next bid.
        ShadowToast.reset();
        bid(live, "50"); // the customer accepts no less than 60
        untilToast();
        // Too low gives the live_bidprice_empty toast, and the detail stays open.
        assertEquals(live.getString(R.string.live_bidprice_empty), ShadowToast.getTextOfLatestToast());
        assertNull(live.findViewById(R.id.livelist));
    }

    @Test
    public void auctionClosedMeanwhileLeavesTheList() throws Exception {
        LiveAuctionActivity live = openLiveList();
        // ride 2003 as this phone saw it before it was sold
        Auction sold = CommonUtil.mapAuction(new JSONObject(http("GET", "AuctionService/auctions/2003", null)));
        sold.setState("OPEN");
        MemorySharedData.getInstance().getLivedatas().add(sold);
        live.onDetailDataChange(true);
        openDetail(live, "2003");
        bid(live, "80");
        untilToast();
        assertEquals(live.getString(R.string.msg_auction_closed), ShadowToast.getTextOfLatestToast());
        assertNotNull(live.findViewById(R.id.livelist));
        assertNull(row(live, "2003"));
        // The closed answer removes 2003 and leaves 4 rows.
        assertEquals(4, ((ListView) live.findViewById(R.id.livelist)).getAdapter().getCount());
    }

    @Test
    public void wrongAppVersionShowsTheUpdatePopup() throws Exception {
        // versionName 0.9 makes the server refuse the bid with a version answer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        LiveAuctionActivity live = openLiveList();
        openDetail(live, "1004");
        bid(live, "11");
        // ProgressDialog is an AlertDialog, so while the request runs the latest alert dialog is
        // the progress one; the wait ends when another takes its place.
        until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertEquals(live.getString(R.string.msg_version_title) + "1.0", shadowOf(popup).getTitle().toString());
        // The refused bid left the server's LatestPrice at 0.
        assertEquals(0, new JSONObject(http("GET", "AuctionService/auctions/1004", null)).getInt("LatestPrice"));
    }

    @Test
    public void withdrawClearsMyBidAndRefreshesTheLowestBid() throws Exception {
        seedBid("1001", 50); // under driver2's 55
        LiveAuctionActivity live = openLiveList();
        openDetail(live, "1001");
        assertEquals("€ 50", text(live, R.id.txtmybidprice));
        // The cancel button opens a confirm dialog; its btncancelbid closes the dialog before the
        // server answers, and the list shows again afterwards.
        live.findViewById(R.id.btncancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btncancelbid).performClick();
        assertFalse(confirm.isShowing());
        untilToast();
        assertEquals(live.getString(R.string.msg_bid_cancel), ShadowToast.getTextOfLatestToast());
        assertNotNull(live.findViewById(R.id.livelist));
        Auction after = row(live, "1001");
        assertEquals(0, after.getMyBidPrice());
        assertFalse(after.isHasMyBid());
        // Once DRIVER's 50 is gone, the lowest bid falls back to driver2's 55, both in the row and
        // on the server.
        assertEquals(55, after.getLatestPrice());
        assertEquals(55, new JSONObject(http("GET", "AuctionService/auctions/1001", null)).getInt("LatestPrice"));
    }

    @Test
    public void withdrawingTheOnlyBidLeavesNoLowestBid() throws Exception {
        seedBid("1004", 10);
        LiveAuctionActivity live = openLiveList();
        openDetail(live, "1004");
        live.findViewById(R.id.btncancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btncancelbid).performClick();
        untilToast();
        // With no bid left, LatestPrice is 0. The reopened detail shows "-" and prefills the start
        // price 12, where a lowest bid of 55 on 1001 prefills 54.
        assertEquals(0, row(live, "1004").getLatestPrice());
        openDetail(live, "1004");
        assertEquals("-", text(live, R.id.txtnewestprice));
        assertEquals("12", text(live, R.id.etbidprice));
    }
}
