package com.sc.taxishark.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.ToggleButton;

import com.sc.taxishark.R;
import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.host.Host;
import com.sc.taxishark.service.TaxisharkService;
import com.sc.taxishark.utils.TaxisharkPageSwitchUtil;

import java.util.function.BooleanSupplier;

import org.junit.After;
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
    public static TaxisharkService service;
    private static ServiceController<TaxisharkService> system;

    /** The state DriverLoginActivity leaves for a driver, with the live-list filter given. */
    public static void loggedIn(String postcodes, String auctionType) {
        String email = "driver@example.nl";
        TaxiSharkSharedPreferencesUtil user = TaxiSharkSharedPreferencesUtil.newInstance("com.sc.taxishark.userpref");
        user.saveUserData(email, "geheim1");
        user.setActionFilterType(auctionType, email);
        TaxiSharkSharedPreferencesUtil.newInstance("com.sc.taxishark.postcode").rememberPostCode(postcodes, email);
        TaxiSharkSharedPreferencesUtil app = TaxiSharkSharedPreferencesUtil.newInstance("com.google.android.app");
        app.setUserRole("TAXIDRIVER");
        app.setIsLogined(true);
    }

    /**
     * Opens the main screen with the intent login starts it with. The host does the system's part
     * in the system's order: the service is created after the screen's onCreate has asked for it
     * (created before, its phone-state listener would mark it running before MainTabActivity.init
     * looks), and its binder reaches the screens when the main looper runs.
     */
    public static MainTabActivity openMain() {
        Application app = RuntimeEnvironment.getApplication();
        TaxisharkPageSwitchUtil.gotoMainActivity(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        system = Robolectric.buildService(TaxisharkService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TaxisharkService.class), system.get().onBind(null));
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, intent).create();
        service = system.create().get();
        Host.deliverStarts(service);
        return main.start().postCreate(null).resume().visible().topActivityResumed(true).get();
    }

    public static LiveAuctionActivity live(MainTabActivity main) {
        return (LiveAuctionActivity) main.getLocalActivityManager().getActivity("liveAuction");
    }

    /** Opens the main screen and waits until the live list holds rows. */
    public static LiveAuctionActivity openLiveList() throws Exception {
        LiveAuctionActivity live = live(openMain());
        ListView list = (ListView) live.findViewById(R.id.livelist);
        until(() -> list.getAdapter().getCount() > 0);
        return live;
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Host.settle(50);
        }
    }

    /** The system destroys the service with the test's process. */
    public static void stopService() {
        if (system != null) {
            system.destroy();
            system = null;
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        Host.freshProcess();
        loggedIn("", "");
    }

    @After
    public void tearDown() throws Exception {
        stopService();
    }

    @Test
    public void loginOpensThreeTabsAndLoadsTheLiveList() throws Exception {
        MainTabActivity main = openMain();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.msg_load_data), shadowOf((ProgressDialog) progress).getMessage().toString());
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());

        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        TabWidget widget = tabs.getTabWidget();
        int[] icons = {R.drawable.menu_bid, R.drawable.menu_mm, R.drawable.menu_rs};
        assertEquals(3, widget.getTabCount());
        for (int i = 0; i < 3; i++) {
            ImageView icon = (ImageView) widget.getChildTabViewAt(i).findViewById(R.id.main_activity_tab_image);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals("liveAuction", tabs.getCurrentTabTag());

        until(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        assertEquals(4, ((ListView) live(main).findViewById(R.id.livelist)).getAdapter().getCount());
    }

    @Test
    public void toggleSwitchesNewRidePopupsOffAndOn() throws Exception {
        MainTabActivity main = openMain();
        ToggleButton toggle = (ToggleButton) main.findViewById(R.id.tbtnon_off);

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
