/*
 * Robolectric tests of the live auction list inside the main tab screen, driven through helpers
 * that log in and open that tab. Each test logs in a driver with a postcode filter and an auction
 * type filter. It then checks which auctions the adapter lists, in what order and with what row
 * styling and texts. It also checks the empty state and the banner shown when the service reports
 * the network lost.
 */
package com.sc.taxishark.activities;

import static com.sc.taxishark.activities.MainTabActivityTest.live;
import static com.sc.taxishark.activities.MainTabActivityTest.openLiveList;
import static com.sc.taxishark.activities.MainTabActivityTest.openMain;
import static com.sc.taxishark.host.Host.loggedIn;
import static com.sc.taxishark.host.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sc.taxishark.R;
import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.host.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveAuctionActivityTest {
    @Before
    public void setUp() throws Exception {
        Host.startServer();
        // Runs after the server start, giving each test fresh app state against the running
        // server.
        Host.freshProcess();
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Returns auction IDs in adapter order, so a list comparison checks both filtering and
            // sorting.
            ids.add(((Auction) list.getAdapter().getItem(i)).getAuctionID());
        }
        return ids;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsOpenAuctionsWithMyBidFirstThenByEndTime() throws Exception {
        // The two empty strings leave both filters off, so every open auction is listed.
        loggedIn("driver@example.nl", "geheim1", "", "");
        LiveAuctionActivity live = openLiveList();
        ListView list = (ListView) live.findViewById(R.id.livelist);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.txtLiveEmpty).getVisibility());
        // 1005 has ended and the 200x rides are sold; 1003 carries my bid of 100, the rest end at +60, +120, +180 min
        assertEquals(List.of("1003", "1002", "1001", "1004"), ids(list));

        ListAdapter adapter = list.getAdapter();
        View mine = adapter.getView(0, null, list);
        // The row holding my bid uses the orange background, with a black price and white place
        // text.
        assertEquals(R.drawable.orangerounded_bg, shadowOf(mine.getBackground()).getCreatedFromResId());
        assertEquals("jouw bod: € 100", text(mine, R.id.txtbidrecord));
        assertEquals("laagste bod: € 95", text(mine, R.id.txtlatestprice));
        assertEquals(Color.BLACK, ((TextView) mine.findViewById(R.id.txtlatestprice)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) mine.findViewById(R.id.fromplace)).getCurrentTextColor());

        // An auction with no bids shows an empty bid record, the no-bids text and the
        // as-soon-as-possible time label.
        View direct = adapter.getView(1, null, list);
        assertEquals(R.drawable.whiterounded_item_bg, shadowOf(direct.getBackground()).getCreatedFromResId());
        assertEquals("", text(direct, R.id.txtbidrecord));
        assertEquals("nog geen biedingen", text(direct, R.id.txtlatestprice));
        assertEquals("z.s.m (<10 min)", text(direct, R.id.txttimelive));
        assertEquals("Coolsingel 40, 3011 AD Rotterdam", text(direct, R.id.fromplace));
        assertEquals(Color.BLACK, ((TextView) direct.findViewById(R.id.fromplace)).getCurrentTextColor());

        View other = adapter.getView(2, null, list);
        assertEquals("laagste bod: € 55", text(other, R.id.txtlatestprice));
        // A later start time is shown either as today with the time, or as a short weekday, day,
        // month and time.
        assertTrue(text(other, R.id.txttimelive).matches("vandaag \\d\\d:\\d\\d|\\w+\\.?, \\d\\d \\w+, \\d\\d:\\d\\d"));
    }

    @Test
    public void postcodesAndAuctionTypeFilterTheList() throws Exception {
        // Postcodes "1,2" and type "registered" keep only 1003 and 1001, still with my bid first.
        loggedIn("driver@example.nl", "geheim1", "1,2", "registered");
        ListView list = (ListView) openLiveList().findViewById(R.id.livelist);
        assertEquals(List.of("1003", "1001"), ids(list));
    }

    @Test
    public void noAuctionsShowsEmptyTextAndClosesProgress() throws Exception {
        // Postcode "9" matches no auction, so the list ends up empty.
        loggedIn("driver@example.nl", "geheim1", "9", "");
        MainTabActivity main = openMain();
        // Taken right after the main screen opens, so this is the progress dialog that loading the
        // list shows.
        Dialog progress = ShadowDialog.getLatestDialog();
        LiveAuctionActivity live = live(main);
        TextView empty = (TextView) live.findViewById(R.id.txtLiveEmpty);
        // The empty result must still close the progress dialog, not only swap the views.
        until(() -> shadowOf(progress).hasBeenDismissed());
        assertFalse(progress.isShowing());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(live.getString(R.string.txt_live_empty), empty.getText().toString());
        assertEquals(View.GONE, live.findViewById(R.id.livelist).getVisibility());
    }

    @Test
    public void networkLostShowsBanner() throws Exception {
        loggedIn("driver@example.nl", "geheim1", "", "");
        LiveAuctionActivity live = openLiveList();
        View banner = live.findViewById(R.id.txtNetworkUnavailable);
        assertEquals(View.GONE, banner.getVisibility());
        // The service reads this bundle as a network status message reporting the network as
        // unavailable.
        Bundle lost = new Bundle();
        lost.putString("MsgType", "Network");
        lost.putString("NetworkStatus", "Unavailable");
        TaxisharkApplication.getInstance().startTSService(lost);
        // The start requests are passed to the service by hand, because nothing delivers them on
        // its own in this environment.
        Host.deliverStarts(MainTabActivityTest.service);
        Host.settle(50);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
