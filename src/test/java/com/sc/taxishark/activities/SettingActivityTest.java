/*
 * Tests the settings tab and the push registration around it. openSettings restores a login,
 * creates the service, builds the main screen, hands over the queued service starts with
 * deliverAll and taps the third tab. deliverAll routes each started service intent by class name,
 * calling onStartCommand on the shared service or running GCMIntentService's inherited
 * onHandleIntent by reflection, so work started by filter and postcode changes reaches the server.
 * The static main and service fields are shared between these helpers. Results are read from
 * stored preferences, from the live list in MemorySharedData and from what appUser returns for the
 * driver.
 */
package com.sc.taxishark.activities;

import static com.sc.taxishark.host.Host.appUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.sc.taxishark.GCMIntentService;
import com.sc.taxishark.R;
import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.host.Host;
import com.sc.taxishark.model.GetLiveAuctionModel;
import com.sc.taxishark.service.PushHost;
import com.sc.taxishark.service.TaxisharkService;
import com.sc.taxishark.ui.SettingPostCodeView;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Set by openSettings or by a test; static because the static helpers read them, and each test
     * sets them again before use.
     */
    static MainTabActivity main;
    static TaxisharkService service;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        Host.freshProcess();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs(String name) {
        // Mode 0 is Context.MODE_PRIVATE.
        return app().getSharedPreferences(name, 0);
    }

    /** The state login leaves, then the main screen with its service; the settings tab tapped. */
    static SettingActivity openSettings(String email, String password) throws Exception {
        Host.loggedIn(email, password, null, null);
        service = Host.createService();
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        deliverAll();
        // Lets the service's first load and the screen settle before the tab is opened.
        Host.settle(600);
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
        Host.settle(100);
        return (SettingActivity) main.getLocalActivityManager().getActivity("setting");
    }

    /** The system's part: the started service intents reach TaxisharkService and GCMIntentService. */
    static void deliverAll() throws Exception {
        // Drains the queue: each call removes one intent, so the loop also handles intents queued
        // while earlier ones ran and ends when none are left.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            // Intents without a component, and those for other classes, are skipped.
            String name = i.getComponent() == null ? "" : i.getComponent().getClassName();
            if (name.equals(TaxisharkService.class.getName())) {
                service.onStartCommand(i, 0, 1);
            } else if (name.equals(GCMIntentService.class.getName())) {
                ServiceController<GCMIntentService> gcm = Robolectric.buildService(GCMIntentService.class, i).create();
                // onHandleIntent is declared on GCMIntentService's superclass, so the lookup goes
                // there and access is forced.
                Method handle = GCMIntentService.class.getSuperclass().getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(gcm.get(), i);
                // Each push intent gets its own service instance, destroyed after that one intent.
                gcm.destroy();
            }
        }
    }

    static List<String> liveIds() {
        List<String> ids = new ArrayList<>();
        for (Auction a : MemorySharedData.getInstance().getLivedatas()) {
            ids.add(a.getAuctionID());
        }
        // Sorted so the lists compare in a fixed order, whatever order the rides arrived in.
        ids.sort(null);
        return ids;
    }

    @Test
    public void explanationAboutUsAndTitleBarsGoBack() throws Exception {
        SettingActivity s = openSettings("driver2@example.nl", "geheim2");
        s.findViewById(R.id.btn_about).performClick();
        // The about page shows the installed version name.
        assertEquals(app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName,
                ((TextView) s.findViewById(R.id.txt_app_version_code)).getText().toString());
        String[] links = {"tel:0200000000", "http://www.rideapp.example/ihelp/", "http://www.rideapp.example/iagreement/"};
        int[] ids = {R.id.txt_tel_us, R.id.txt_help, R.id.txt_conditions};
        for (int i = 0; i < ids.length; i++) {
            TextView link = s.findViewById(ids[i]);
            ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);
            assertEquals(links[i], shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        }
        // The title bars navigate back: about to settings, then into the filter and selector pages
        // and out again; the last checks show the filter page has left the view.
        s.findViewById(R.id.ll_aboutus_title).performClick();
        s.findViewById(R.id.btnsetting).performClick();
        s.findViewById(R.id.btn_goto_selector).performClick();
        s.findViewById(R.id.LL_setting_title).performClick();
        assertNotNull(s.findViewById(R.id.cb_driver_action_filter));
        s.findViewById(R.id.LL_action_filter_title).performClick();
        assertNotNull(s.findViewById(R.id.btn_about));
        assertNull(s.findViewById(R.id.cb_driver_action_filter));
    }

    @Test
    public void auctionFilterIsSentStoredAndReloadsTheLiveList() throws Exception {
        // The filter is stored per user, under a key ending in the driver's email.
        String key = "actionFilterTypedriver2@example.nl";
        prefs("com.sc.taxishark.userpref").edit().putString(key, "registered").commit();
        SettingActivity s = openSettings("driver2@example.nl", "geheim2");
        assertEquals(List.of("1001", "1003"), liveIds());
        s.findViewById(R.id.btnsetting).performClick();
        CheckBox all = s.findViewById(R.id.cb_driver_action_filter);
        // The stored value registered leaves the all-rides box unchecked, and the live list holds
        // only two rides.
        assertFalse(all.isChecked());

        all.performClick();
        Host.settle(300);
        // Checking all-rides stores an empty string as the filter.
        assertEquals("", prefs("com.sc.taxishark.userpref").getString(key, null));
        // The change queues a service start; delivering it reloads the live list, now with all
        // four rides.
        deliverAll();
        Host.settle(600);
        assertEquals(List.of("1001", "1002", "1003", "1004"), liveIds());
        all.performClick();
        Host.settle(300);
        // Unchecking sends registered to the server and stores it locally.
        assertEquals("registered", appUser("driver2@example.nl").getString("AuctionType"));
        assertEquals("registered", prefs("com.sc.taxishark.userpref").getString(key, null));

        // With no active network the click is undone, a connection toast shows and the stored
        // filter stays registered.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        all.performClick();
        assertFalse(all.isChecked());
        assertEquals(app().getString(R.string.msg_connection_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("registered", prefs("com.sc.taxishark.userpref").getString(key, null));
    }

    @Test
    public void postcodesAreRestoredKeptNonEmptyAndSentAsKeywords() throws Exception {
        // Saved codes 2 and 3 for this user must check the second and third boxes only.
        prefs("com.sc.taxishark.postcode").edit().putString("postcode", "2,3")
                .putString("useremail", "driver2@example.nl").commit();
        SettingActivity s = openSettings("driver2@example.nl", "geheim2");
        s.findViewById(R.id.btnsetting).performClick();
        s.findViewById(R.id.btn_goto_selector).performClick();
        int[] boxes = {R.id.cbpostcode1, R.id.cbpostcode2, R.id.cbpostcode3, R.id.cbpostcode4, R.id.cbpostcodesc};
        boolean[] checked = {false, true, true, false, false};
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(checked[i], ((CheckBox) s.findViewById(boxes[i])).isChecked());
        }
        s.findViewById(R.id.cbpostcode2).performClick();
        // Unchecking one of two selected codes saves and shows the saved message.
        assertEquals(app().getString(R.string.msg_saved), ((TextView) s.findViewById(R.id.showtotal)).getText().toString());
        // Unchecking the last code is refused: the box stays checked, a toast asks for at least
        // one, and only code 3 stays stored.
        s.findViewById(R.id.cbpostcode3).performClick();
        assertTrue(((CheckBox) s.findViewById(R.id.cbpostcode3)).isChecked());
        assertEquals(app().getString(R.string.msg_min_select), ShadowToast.getTextOfLatestToast());
        assertEquals("3", prefs("com.sc.taxishark.postcode").getString("postcode", null));

        // The live list loads with the saved codes when the service starts; the push registration
        // sends them too.
        service = Host.createService();
        Host.settle(600);
        assertEquals(List.of("1002"), liveIds());
        // Registering queues the push intents that deliverAll then runs, and the registration
        // sends the stored codes as keywords.
        GCMRegistrar.register(app(), "YOUR_GCM_SENDER_ID");
        deliverAll();
        Host.settle(300);
        assertEquals("3", appUser("driver2@example.nl").getString("Keywords"));
    }

    @Test
    public void postcodeChangeReloadsTheLiveListOnTheServicesNextPass() throws Exception {
        service = PushHost.loggedInService(); // postcodes 1 and 2: rides 1001 and 1003
        main = PushHost.mainScreen(service);
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
        SettingActivity s = (SettingActivity) main.getLocalActivityManager().getActivity("setting");
        s.findViewById(R.id.btnsetting).performClick();
        s.findViewById(R.id.btn_goto_selector).performClick();
        // Checking 3 first, then unchecking 1 and 2, keeps at least one code selected at every
        // step, so the minimum rule never blocks.
        for (int box : new int[] {R.id.cbpostcode3, R.id.cbpostcode1, R.id.cbpostcode2}) {
            s.findViewById(box).performClick();
        }
        // The list changes only on the service's next timer pass, not at the click.
        PushHost.timerPass(service);
        assertEquals(List.of("1002"), liveIds());
    }

    @Test
    public void schipholCodeSelectsNoOtherRideOf1000To1999() throws Exception {
        // Asks for the live list with code 1118 alone, without screen or service; none of the
        // seeded rides may match.
        new GetLiveAuctionModel(null, null).doGetLiveAuction("1118", "", true);
        assertEquals(List.of(), liveIds());
    }

    @Test
    public void postcodeBoxesRestoreByTagAndOnlyForTheirUser() throws Exception {
        // The stored email names the current user; the postcode file records which user saved its
        // codes.
        prefs("com.sc.taxishark.userpref").edit().putString("email", "driver2@example.nl").commit();
        SharedPreferences codes = prefs("com.sc.taxishark.postcode");
        codes.edit().putString("postcode", "1118").putString("useremail", "driver2@example.nl").commit();
        View view = LayoutInflater.from(app()).inflate(R.layout.setting, null);
        new SettingPostCodeView(app(), view);
        assertFalse(((CheckBox) view.findViewById(R.id.cbpostcode1)).isChecked());
        // Codes saved by the current user are restored by tag, so 1118 checks the cbpostcodesc box
        // and leaves box 1 unchecked.
        assertTrue(((CheckBox) view.findViewById(R.id.cbpostcodesc)).isChecked());

        // Once the codes belong to another user they are ignored, and the view shows boxes 1 and
        // sc checked instead.
        codes.edit().putString("useremail", "driver@example.nl").commit();
        view = LayoutInflater.from(app()).inflate(R.layout.setting, null);
        new SettingPostCodeView(app(), view);
        assertTrue(((CheckBox) view.findViewById(R.id.cbpostcode1)).isChecked());
        assertTrue(((CheckBox) view.findViewById(R.id.cbpostcodesc)).isChecked());
    }

    @Test
    public void profileTextIsMailedWithBarsThenTheSentViewReturnsToTheFilter() throws Exception {
        Path outbox = Paths.get("target/stub-outbox.txt");
        // Records the outbox size first, so only mail written by this test is read.
        long before = Files.exists(outbox) ? Files.size(outbox) : 0;
        SettingActivity s = openSettings("driver2@example.nl", "geheim2");
        s.findViewById(R.id.btnsetting).performClick();
        s.findViewById(R.id.btn_edit_profile).performClick();
        Host.settle(300);
        s.findViewById(R.id.btn_edit_text).performClick();
        s.findViewById(R.id.rl_text_profile_title).performClick();
        assertNotNull(s.findViewById(R.id.btn_add_avatar));
        s.findViewById(R.id.btn_edit_text).performClick();
        s.findViewById(R.id.btn_send_email).performClick();
        Host.settle(300);
        String mail = new String(Files.readAllBytes(outbox), StandardCharsets.UTF_8).substring((int) before);
        // The profile goes out as one line of fields joined by bars, an empty field kept as two
        // bars in a row.
        assertTrue(mail, mail.contains("From: driver2@example.nl\n") && mail.contains("\nPiet Jansen|driver2@example.nl|"
                + "0687654321|Chauffeur sinds 2015|Mercedes E-klasse, grijs||Jansen Vervoer\n"));
        s.findViewById(R.id.btn_finished_edit).performClick();
        assertNotNull(s.findViewById(R.id.cb_driver_action_filter));
    }

    @Test
    public void profileMailFailureShowsItsToast() throws Exception {
        // An account the server does not know makes the mail request fail.
        SettingActivity s = openSettings("onbekend@example.nl", "geheim9");
        s.findViewById(R.id.btnsetting).performClick();
        s.findViewById(R.id.btn_edit_profile).performClick();
        Host.settle(300);
        s.findViewById(R.id.btn_edit_text).performClick();
        // Clears earlier toasts so the failure toast is the latest.
        ShadowToast.reset();
        s.findViewById(R.id.btn_send_email).performClick();
        Host.settle(300);
        assertEquals(app().getString(R.string.msg_operation_fail), ShadowToast.getTextOfLatestToast());
        // After the failure the send button is still shown, so the driver can try again.
        assertNotNull(s.findViewById(R.id.btn_send_email));
    }
}
