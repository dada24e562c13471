/*
 * Drives the logged-in main screen under Robolectric. setUp prepares the server, a fresh process
 * and a saved login. openMain then replays the start intent that gotoMainActivity fires, creates
 * the activity, creates the service after it and hands that service its queued starts, then
 * carries the screen through to resumed. The static service field and the openMain, live and
 * openLiveList helpers are public, so other tests can open the screen the same way and reach the
 * service it made. The tests check the loading dialog, the bound connections, the three tab icons,
 * the live tab and the ride popup toggle.
 */
package com.sc.taxishark.activities;

import static com.sc.taxishark.host.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.ToggleButton;

import com.sc.taxishark.R;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.host.Host;
import com.sc.taxishark.service.TaxisharkService;
import com.sc.taxishark.utils.TaxisharkPageSwitchUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
    /**
     * Holds the service made by the latest openMain call; each call replaces it, and it is static
     * so callers outside this class can reach it after openMain returns.
     */
    public static TaxisharkService service;

    /**
     * Opens the main screen with the intent login starts it with. The host does the system's part
     * in the system's order: the service is created after the screen's onCreate has asked for it
     * (created before, its phone-state listener would mark it running before MainTabActivity.init
     * looks), and its binder reaches the screens when the main looper runs.
     */
    public static MainTabActivity openMain() {
        Application app = RuntimeEnvironment.getApplication();
        TaxisharkPageSwitchUtil.gotoMainActivity(app);
        // Takes the intent gotoMainActivity queued rather than building a new one, so the screen
        // gets exactly the extras login would pass.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ServiceController<TaxisharkService> system = Host.buildService();
        // Only create runs here; start and resume wait until the service exists and its starts
        // have been delivered.
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, intent).create();
        service = system.create().get();
        // Hands the new service the start commands queued so far, which is the system's part of
        // the start-up.
        Host.deliverStarts(service);
        return main.start().postCreate(null).resume().visible().topActivityResumed(true).get();
    }

    public static LiveAuctionActivity live(MainTabActivity main) {
        // Looks the live tab's activity up by its tab tag in the screen's LocalActivityManager;
        // the cast fails if another activity class sits under that tag.
        return (LiveAuctionActivity) main.getLocalActivityManager().getActivity("liveAuction");
    }

    /** Opens the main screen and waits until the live list holds rows. */
    public static LiveAuctionActivity openLiveList() throws Exception {
        LiveAuctionActivity live = live(openMain());
        ListView list = (ListView) live.findViewById(R.id.livelist);
        // Returns only once the adapter reports a row, so callers can read rows without waiting
        // again.
        until(() -> list.getAdapter().getCount() > 0);
        return live;
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts from the server, a fresh process and a stored login for the same
        // driver, so openMain always finds a session.
        Host.startServer();
        Host.freshProcess();
        Host.loggedIn("driver@example.nl", "geheim1", "", "");
    }

    @Test
    public void loginOpensThreeTabsAndLoadsTheLiveList() throws Exception {
        MainTabActivity main = openMain();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Right after openMain, the latest dialog must be the loading dialog with the load-data
        // message.
        assertEquals(main.getString(R.string.msg_load_data), shadowOf((ProgressDialog) progress).getMessage().toString());
        // Exactly two service connections must be bound by the time openMain returns.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());

        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        TabWidget widget = tabs.getTabWidget();
        // Expected icons in tab order; the loop compares each tab's image by the resource its
        // drawable was created from.
        int[] icons = {R.drawable.menu_bid, R.drawable.menu_mm, R.drawable.menu_rs};
        assertEquals(3, widget.getTabCount());
        for (int i = 0; i < 3; i++) {
            ImageView icon = (ImageView) widget.getChildTabViewAt(i).findViewById(R.id.main_activity_tab_image);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals("liveAuction", tabs.getCurrentTabTag());

        // The dialog closing marks the end of the load; the list must then hold the four seeded
        // rides.
        until(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        assertEquals(4, ((ListView) live(main).findViewById(R.id.livelist)).getAdapter().getCount());
    }

    @Test
    public void toggleSwitchesNewRidePopupsOffAndOn() throws Exception {
        MainTabActivity main = openMain();
        ToggleButton toggle = (ToggleButton) main.findViewById(R.id.tbtnon_off);

        // Each click flips the notification flag in MemorySharedData, shows a toast and swaps the
        // background; the second click proves the switch returns to on.
        toggle.performClick();
        assertEquals(main.getString(R.string.msg_switch_off), ShadowToast.getTextOfLatestToast());
        assertFalse(MemorySharedData.getInstance().getIsTurnOnNotification());
        assertEquals(R.drawable.btnoff, shadowOf(toggle.getBackground()).getCreatedFromResId());

        toggle.performClick();
        assertEquals(main.getString(R.string.msg_switch_on), ShadowToast.getTextOfLatestToast());
        assertTrue(MemorySharedData.getInstance().getIsTurnOnNotification());
        assertEquals(R.drawable.btnon, shadowOf(toggle.getBackground()).getCreatedFromResId());
    }
}
