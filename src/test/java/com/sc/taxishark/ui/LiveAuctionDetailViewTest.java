/*
 * Robolectric tests of what the detail view of a live auction shows and where its links lead:
 * addresses, prices, ride time, customer state, rating, the view count reported to the server, the
 * pickup map and the driver profile tab. openDetail and text are shared with the bid tests. Each
 * test starts the Host server and a fresh process, and logs in before opening the live list.
 */
package com.sc.taxishark.ui;

import static com.sc.taxishark.activities.MainTabActivityTest.openLiveList;
import static com.sc.taxishark.activities.MainTabActivityTest.openMain;
import static com.sc.taxishark.host.Host.await;
import static com.sc.taxishark.host.Host.http;
import static com.sc.taxishark.host.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sc.taxishark.R;
import com.sc.taxishark.activities.AddressLocMapActivity;
import com.sc.taxishark.activities.LiveAuctionActivity;
import com.sc.taxishark.activities.MainTabActivity;
import com.sc.taxishark.activities.MainTabActivityTest;
import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.host.Host;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveAuctionDetailViewTest {
    /** Taps the row of the auction in the live list. */
    static Auction openDetail(LiveAuctionActivity live, String id) {
        ListView list = (ListView) live.findViewById(R.id.livelist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Auction a = (Auction) list.getAdapter().getItem(i);
            if (a.getAuctionID().equals(id)) {
                list.performItemClick(null, i, i);
                return a;
            }
        }
        throw new AssertionError("no row " + id);
    }

    /**
     * Casts to TextView, which also covers the EditText etbidprice.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        Host.freshProcess();
        Host.loggedIn("driver@example.nl", "geheim1", "", "");
    }

    @Test
    public void detailShowsTheAuctionAndReportsAView() throws Exception {
        // Reads the view count before opening, so the check at the end shows that opening the
        // detail added exactly one.
        int views = new JSONObject(http("GET", "AuctionService/auctions/1001", null)).getInt("ViewsCount");
        LiveAuctionActivity live = openLiveList();
        Auction auction = openDetail(live, "1001");
        RatingBar rating = (RatingBar) live.findViewById(R.id.ratingbar_bid);
        // The rating bar turning visible marks the end of the detail's background loading.
        until(() -> rating.getVisibility() == View.VISIBLE);

        assertEquals("Damrak 1, 1012 LG Amsterdam", text(live, R.id.txtfromaddress));
        assertEquals("Evert van de Beekstraat 202, 1118 CP Schiphol", text(live, R.id.txttoaddress));
        assertEquals("18km", text(live, R.id.txtdistance));
        assertEquals("€ 60", text(live, R.id.txtadvprice));
        assertEquals("€ 55", text(live, R.id.txtnewestprice));
        assertEquals("-", text(live, R.id.txtmybidprice));
        // One below the lowest bid of 55.
        assertEquals("54", text(live, R.id.etbidprice));
        // The expected text is built with the same Dutch-locale pattern from the auction's own
        // service time, so the check does not depend on the seed's date.
        assertEquals(new SimpleDateFormat("E dd MMM yyyy HH:mm", new Locale("nl")).format(auction.getServiceTime()),
                text(live, R.id.txtridetime_my));
        assertEquals("1", text(live, R.id.txt_total_bids));
        assertEquals("Geregistreerd", text(live, R.id.txtcustomerstate));
        // Invisible because this driver has no bid on 1001.
        assertEquals(View.INVISIBLE, live.findViewById(R.id.btncancel).getVisibility());
        // the latest rating klant@example.nl got from this driver (ride 2002)
        assertEquals(4, rating.getProgress());
        assertEquals(View.VISIBLE, live.findViewById(R.id.txt_driver).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.txt_no_rating).getVisibility());
        assertEquals(views + 1, new JSONObject(http("GET", "AuctionService/auctions/1001", null)).getInt("ViewsCount"));
    }

    @Test
    public void directRideOfNewCustomerShowsSoonAndNoRating() throws Exception {
        LiveAuctionActivity live = openLiveList();
        openDetail(live, "1002");
        // Waits a fixed 200 ms, because in the expected end state the rating bar stays hidden and
        // there is no visibility change to wait for.
        Host.settle(200);
        assertEquals("z.s.m (<10 min)", text(live, R.id.txtridetime_my));
        assertEquals("Nieuw", text(live, R.id.txtcustomerstate));
        assertEquals("-", text(live, R.id.txtnewestprice));
        // With no bids on 1002, the field is prefilled with 15.
        assertEquals("15", text(live, R.id.etbidprice));
        assertEquals(View.GONE, live.findViewById(R.id.ratingbar_bid).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.txt_no_rating).getVisibility());
    }

    @Test
    public void ratingIsCachedByOwnerAndAbsentRatingShowsPlaceholder() throws Exception {
        LiveAuctionActivity live = openLiveList();
        // Stores rating 2 under the owner before opening; the detail showing 2 instead of the
        // server's 4 shows the cached value is used.
        MemorySharedData.getInstance().setRatingInfos("klant@example.nl", 2);
        openDetail(live, "1001");
        Host.settle(300);
        assertEquals(2, ((RatingBar) live.findViewById(R.id.ratingbar_bid)).getProgress());

        live.showLiveListView();
        openDetail(live, "1003"); // klant2@example.nl has no rating from this driver
        Host.settle(300);
        assertEquals(View.GONE, live.findViewById(R.id.ratingbar_bid).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.txt_no_rating).getVisibility());
        // A customer without a rating leaves no entry in the cache.
        assertNull(MemorySharedData.getInstance().getRatingInfos("klant2@example.nl"));
    }

    @Test
    public void locationLinkShowsThePickupOnTheMap() throws Exception {
        LiveAuctionActivity live = openLiveList();
        openDetail(live, "1004");
        // The link starts AddressLocMapActivity only after the address is looked up, so the test
        // waits for the started activity.
        live.findViewById(R.id.txtview_location).performClick();
        until(() -> shadowOf(live).peekNextStartedActivity() != null);
        Intent intent = shadowOf(live).getNextStartedActivity();
        assertEquals(AddressLocMapActivity.class.getName(), intent.getComponent().getClassName());

        // Builds the map activity from the captured intent, because the shadow records the start
        // but does not run it.
        AddressLocMapActivity map = Robolectric.buildActivity(AddressLocMapActivity.class, intent).setup().get();
        GoogleMap google = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(1, google.getMarkers().size());
        MarkerOptions marker = google.getMarkers().get(0);
        // Eindhoven in the stub geocoder
        assertEquals(51.4416, marker.getPosition().latitude, 1e-9);
        // A delta of 1e-9 requires the exact stored coordinates; the camera must point at the
        // marker at zoom 14.
        assertEquals(5.4697, marker.getPosition().longitude, 1e-9);
        assertEquals(marker.getPosition(), google.getCameraTarget());
        assertEquals(14f, google.getCameraZoom(), 0f);
        assertEquals("Stationsplein 17, 5611 AC Eindhoven", text(map, R.id.adress_txt));
    }

    @Test
    public void unknownPickupAddressShowsConnectionToast() throws Exception {
        LiveAuctionActivity live = openLiveList();
        // Changes the pickup address on the row's own object to one the geocoder does not know;
        // the click then ends in msg_connection_fail and no activity is started.
        openDetail(live, "1001").getDetail().setFromAddress("Dorpsstraat 1, 9999 ZZ Nergenshuizen");
        live.findViewById(R.id.txtview_location).performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(live.getString(R.string.msg_connection_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(live).peekNextStartedActivity());
    }

    @Test
    public void profileLinkOpensSettingsOnTheDriverProfile() throws Exception {
        MainTabActivity main = openMain();
        LiveAuctionActivity live = MainTabActivityTest.live(main);
        // The list here comes from the main screen and not from openLiveList, so the test waits
        // for its rows first.
        until(() -> ((ListView) live.findViewById(R.id.livelist)).getAdapter().getCount() > 0);
        openDetail(live, "1001");
        live.findViewById(R.id.link_view_profile).performClick();
        // The profile link switches the main screen's TabHost to the tab tagged setting.
        assertEquals("setting", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        Activity setting = main.getLocalActivityManager().getActivity("setting");
        TextView profile = setting.findViewById(R.id.txt_driver_profile);
        // its answer comes in this test, not in the next one
        await(() -> profile.length() > 0);
    }
}
