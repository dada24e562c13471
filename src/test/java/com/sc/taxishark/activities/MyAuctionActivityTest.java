/*
 * Tests the my-rides tab. Each test logs in through Host, creates the service, builds
 * MainTabActivity and taps its second tab, then reads the tab's list of won rides, which mirrors
 * MemorySharedData's my-auction list. openMyRides sets the fields main, my and list, and the
 * helpers row, openDetail, text and reportNoShow read them, so those helpers need openMyRides
 * first. Tests that post to the server set changesServer so tearDown restarts it. Two tests call
 * the service's private initMyAuctions by reflection to force a reload at a chosen moment.
 */
package com.sc.taxishark.activities;

import static com.sc.taxishark.host.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.sc.taxishark.R;
import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.host.Host;
import com.sc.taxishark.model.GetMyAuctionModel;
import com.sc.taxishark.model.GetRatingInfoFromWinnerModel;
import com.sc.taxishark.service.TaxisharkService;
import com.sc.taxishark.utils.CommonUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Won rides: the my-rides tab of a logged-in driver's main screen, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MyAuctionActivityTest {
    /**
     * Set by openMyRides or by the test itself and read by the helpers below; JUnit makes a new
     * instance for every test, so nothing carries over.
     */
    private MainTabActivity main;
    private MyAuctionActivity my;
    private ListView list;
    /** Set by tests that change the server's rides, so later tests get the seed again. */
    private boolean changesServer;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        Host.freshProcess();
    }

    @After
    public void tearDown() throws Exception {
        // Only tests that set the flag pay for a restart; the others leave the server's rides as
        // they found them.
        if (changesServer) {
            Host.restartServer();
        }
    }

    /** Logs in as DriverLoginActivity leaves it, opens the main screen and its my-rides tab. */
    private void openMyRides(String email, String password, boolean hasRides) throws Exception {
        Host.loggedIn(email, password, null, null);
        // Unlike openMain in MainTabActivityTest, the service is created here before the screen is
        // built.
        Host.createService();
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        // The tab is clicked first; its activity is then looked up by the tag myAuction.
        my = (MyAuctionActivity) main.getLocalActivityManager().getActivity("myAuction");
        list = (ListView) my.findViewById(R.id.myauctionlist);
        // With rides it waits until the adapter has a row; without, there is nothing to wait on,
        // so it settles for a fixed time instead.
        if (hasRides) {
            await(() -> list.getAdapter().getCount() > 0);
        } else {
            Host.settle(1000);
        }
    }

    private Auction row(int position) {
        // Rows are the Auction objects themselves, so a setter called on one changes what the next
        // getView or detail shows.
        return (Auction) list.getAdapter().getItem(position);
    }

    private void openDetail(int position) {
        // Builds the row view and passes the position as both position and id, which opens that
        // ride's detail.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private TextView text(int id) {
        return (TextView) my.findViewById(id);
    }

    private void reportNoShow() throws Exception {
        // Counts toasts first so the wait ends on the answer's toast and not on one shown earlier.
        int toasts = ShadowToast.shownToastCount();
        my.findViewById(R.id.txt_customer).performClick();
        // The customer link opens a dialog; its no-show button sends the report.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnnoshow).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void listShowsWonRidesUnpaidFirstAsCountdown() throws Exception {
        openMyRides("driver@example.nl", "geheim1", true);
        assertEquals(View.GONE, text(R.id.txtMyEmpty).getVisibility());
        // 2004 was driven 50 hours ago, before the 48 hours the list asks for.
        assertEquals(2, list.getAdapter().getCount());
        // The unpaid ride 2001 sorts before the paid ride 2002.
        assertEquals("2001", row(0).getAuctionID());
        assertEquals("2002", row(1).getAuctionID());
        View unpaid = list.getAdapter().getView(0, null, list);
        // An unpaid row shows the countdown; a paid row hides it as INVISIBLE, keeping its space,
        // and shows the departure time instead.
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.countdown_my).getVisibility());
        assertEquals("Museumplein 6, 1071 DJ Amsterdam", ((TextView) unpaid.findViewById(R.id.fromplace_my)).getText());
        View paid = list.getAdapter().getView(1, null, list);
        assertEquals(View.INVISIBLE, paid.findViewById(R.id.countdown_my).getVisibility());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.txtdeparturetime_my).getVisibility());

        // An unpaid ride on a later day shows its date.
        Date later = new Date(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L);
        row(0).setServiceTime(later);
        // The expected text uses the pattern E, d MMMM, HH:mm in the nl locale, so the row must
        // format with that same pattern and locale.
        assertEquals(new SimpleDateFormat("E, d MMMM, HH:mm", new Locale("nl")).format(later), ((TextView) list
                .getAdapter().getView(0, null, list).findViewById(R.id.countdown_my)).getText().toString());
    }

    @Test
    public void wonRidesAnsweredBeforeTheTabIsConnectedAreShownOnConnecting() throws Exception {
        // Same start as openMyRides, except that the tab is not opened until the service has
        // filled the shared list with both rides.
        Host.loggedIn("driver@example.nl", "geheim1", null, null);
        TaxisharkService service = Host.createService();
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        await(() -> MemorySharedData.getInstance().getMyauctionlistdatas().size() == 2);
        // Clearing the shared list makes the tab open empty, so only the reload below can fill it.
        MemorySharedData.getInstance().getMyauctionlistdatas().clear();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        my = (MyAuctionActivity) main.getLocalActivityManager().getActivity("myAuction");
        assertEquals(View.VISIBLE, text(R.id.txtMyEmpty).getVisibility());
        // The service's answer comes after prepareComplete, while the tab's connection is still queued.
        Method load = TaxisharkService.class.getDeclaredMethod("initMyAuctions", boolean.class);
        load.setAccessible(true);
        load.invoke(service, true);
        // Idling the main looper runs the tab's queued connection, which must pick up the rides
        // the reload put in MemorySharedData.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, text(R.id.txtMyEmpty).getVisibility());
        assertEquals(2, ((ListView) my.findViewById(R.id.myauctionlist)).getAdapter().getCount());
    }

    @Test
    public void rideRefusedElsewhereLeavesTheListOnTheNextLoad() throws Exception {
        // Set first so tearDown restores the server even if an assertion below fails.
        changesServer = true;
        Host.loggedIn("driver2@example.nl", "geheim2", null, null);
        TaxisharkService service = Host.createService();
        // Waits for the one ride this driver has won before refusing it.
        await(() -> MemorySharedData.getInstance().getMyauctionlistdatas().size() == 1);
        // The refusal goes straight to the server over HTTP, past the app, so only a reload can
        // learn of it.
        Host.http("POST", "AuctionService/auctions/2003/TAXIDRIVER/denyconfirm", "driver2@example.nl");
        Method load = TaxisharkService.class.getDeclaredMethod("initMyAuctions", boolean.class);
        load.setAccessible(true);
        load.invoke(service, true);
        // The check follows the invoke with no wait, so it relies on initMyAuctions(true) having
        // finished its request when it returns.
        assertTrue(MemorySharedData.getInstance().getMyauctionlistdatas().isEmpty());
    }

    @Test
    public void listShowsEmptyTextWithoutWonRides() throws Exception {
        // Passes false, so openMyRides settles instead of waiting for rows that never come.
        openMyRides("driver3@example.nl", "geheim7", false);
        assertEquals(View.VISIBLE, text(R.id.txtMyEmpty).getVisibility());
        assertEquals(my.getString(R.string.txt_my_empty), text(R.id.txtMyEmpty).getText().toString());
        // With no rides the list itself is GONE, not merely empty.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void detailShowsRideAndCallOpensDialerOnCustomerNumber() throws Exception {
        openMyRides("driver@example.nl", "geheim1", true);
        // Row 0 is the unpaid ride 2001.
        openDetail(0);
        assertEquals("Museumplein 6, 1071 DJ Amsterdam", text(R.id.txtfromaddress_my).getText().toString());
        assertEquals("Keizersgracht 100, 1015 CV Amsterdam", text(R.id.txttoaddress_my).getText().toString());
        // Only the end of the ride time (year, hours and minutes) is fixed here; the text before
        // it is not checked.
        assertTrue(text(R.id.txtridetime_my).getText().toString()
                .endsWith(new SimpleDateFormat("yyyy HH:mm").format(row(0).getServiceTime())));
        assertEquals("25", text(R.id.txtprice_my).getText().toString());
        assertEquals("0644444444", text(R.id.txtphonemy).getText().toString());
        assertEquals(View.GONE, text(R.id.txt_no_call).getVisibility());
        // The call button must start a dial intent on the customer's number, not place a call.
        my.findViewById(R.id.btn_call).performClick();
        Intent dial = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0644444444", dial.getData().toString());
    }

    @Test
    public void detailOfUnregisteredCustomerHasNoCallAndRatedRideIsReadOnly() throws Exception {
        openMyRides("driver@example.nl", "geheim1", true);
        // Setting the type to new makes the customer show as unregistered; the row is read when
        // the detail opens, so the change must come before openDetail.
        row(0).setAuctionType("new");
        openDetail(0);
        assertEquals(View.VISIBLE, text(R.id.txt_no_call).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.btn_call).getVisibility());
        assertEquals(View.GONE, text(R.id.txtphonemy).getVisibility());
        assertEquals(my.getString(R.string.txt_no_register_introduce), text(R.id.txt_introduce).getText().toString());

        // Row 1, the paid ride 2002, already carries a rating, so its detail is read-only:
        // indicator stars at 4, the saved text, no customer link and no submit button.
        openDetail(1);
        assertEquals(my.getString(R.string.txt_feedback_after), text(R.id.txt_feedback_title).getText().toString());
        RatingBar stars = (RatingBar) my.findViewById(R.id.ratingBar_grade);
        assertTrue(stars.isIndicator());
        assertEquals(4, stars.getProgress());
        assertEquals("Vriendelijke klant, op tijd klaar.", text(R.id.txt_feedback_content).getText().toString());
        assertEquals(View.GONE, text(R.id.txt_customer).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.btn_submit_feedback).getVisibility());
    }

    @Test
    public void noShowRefusedShowsFailureThenReportedMarksRideExpired() throws Exception {
        changesServer = true;
        openMyRides("driver@example.nl", "geheim1", true);
        // An id the server does not know makes the no-show report fail, so the row must keep
        // UNPAID and its customer link.
        row(0).setAuctionID("9999");
        openDetail(0);
        reportNoShow();
        assertEquals(my.getString(R.string.msg_expried_falied), ShadowToast.getTextOfLatestToast());
        assertEquals("UNPAID", row(0).getDealState());
        assertEquals(View.VISIBLE, text(R.id.txt_customer).getVisibility());

        // With the real id restored on the same row, the report now succeeds.
        row(0).setAuctionID("2001");
        reportNoShow();
        assertEquals(my.getString(R.string.msg_noshow_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, text(R.id.txt_customer).getVisibility());
        // no longer unpaid, so the paid ride now comes first
        assertEquals("2002", row(0).getAuctionID());
        assertEquals("EXPIRED", row(1).getDealState());
        MemorySharedData.getInstance().getMyauctionlistdatas().clear();
        // Clearing the shared list and loading again from the server shows that EXPIRED was stored
        // there, not only on the local row.
        new GetMyAuctionModel(null, null).getDealAuctions("driver@example.nl", "", "", 1000, true);
        assertEquals("EXPIRED", CommonUtil.hasAuctionInList("2001",
                MemorySharedData.getInstance().getMyauctionlistdatas()).getDealState());
    }

    @Test
    public void ratingWithoutStarsIsRefusedWithStarsIsSentShownReadOnlyAndKept() throws Exception {
        changesServer = true;
        openMyRides("driver@example.nl", "geheim1", true);
        openDetail(0);
        RatingBar stars = (RatingBar) my.findViewById(R.id.ratingBar_grade);
        // Submitting with no stars is refused with a toast and leaves the bar editable.
        my.findViewById(R.id.btn_submit_feedback).performClick();
        assertEquals(my.getString(R.string.msg_rating_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(stars.isIndicator());

        stars.setRating(5);
        ((EditText) my.findViewById(R.id.et_customer_feedback)).setText("Stond klaar met bagage");
        my.findViewById(R.id.btn_submit_feedback).performClick();
        // The stars turning into an indicator marks the arrival of the answer.
        await(stars::isIndicator);
        assertEquals(5, stars.getProgress());
        assertEquals(my.getString(R.string.txt_feedback_after), text(R.id.txt_feedback_title).getText().toString());
        assertEquals("Stond klaar met bagage", text(R.id.txt_feedback_content).getText().toString());
        assertEquals(View.GONE, my.findViewById(R.id.et_customer_feedback).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.btn_submit_feedback).getVisibility());
        // The rating is also cached in MemorySharedData under the customer's address.
        assertEquals(Integer.valueOf(5), MemorySharedData.getInstance().getRatingInfos("klant@example.nl"));
        // the server keeps it as this driver's latest rating of the customer
        Host.freshProcess();
        // After freshProcess, the value read back is the one this rating request just returned.
        new GetRatingInfoFromWinnerModel(null, null).doGetRatingInfoFromWinner("klant@example.nl", "driver@example.nl", true);
        assertEquals(Integer.valueOf(5), MemorySharedData.getInstance().getRatingInfos("klant@example.nl"));
    }
}
