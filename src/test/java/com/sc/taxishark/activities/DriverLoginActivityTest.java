/*
 * Robolectric tests of the driver login screen, opened the way a user would reach it. Each test
 * begins from a fresh process state and a running test server. The helpers fill the email and
 * password fields and press login. The tests then check field errors, toasts and the saved
 * preferences. They also check the next activity, the push registration the login starts and the
 * prefilled form on the next visit.
 */
package com.sc.taxishark.activities;

import static com.sc.taxishark.host.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.sc.taxishark.GCMIntentService;
import com.sc.taxishark.R;
import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.beans.TaxisharkUser;
import com.sc.taxishark.host.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DriverLoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Run before the server starts, so no user, preferences or registration from an earlier
        // test leaks in.
        Host.freshProcess();
        Host.startServer();
    }

    /** The login screen as the launcher's driver button opens it (the launcher checks the device). */
    private Activity openFromLauncher() {
        Activity start = Robolectric.buildActivity(TaxisharkStartActivity.class).setup().get();
        start.findViewById(R.id.btn_as_driver).performClick();
        return Robolectric.buildActivity(DriverLoginActivity.class, shadowOf(start).getNextStartedActivity())
                .setup().get();
    }

    private static EditText field(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    private static String error(Activity a, int id) {
        // Throws if the field has no error, so a missing message fails the test instead of
        // comparing to null.
        return field(a, id).getError().toString();
    }

    private static void login(Activity a, String email, String password) {
        // Both fields are overwritten on every call, so earlier values never carry into the next
        // attempt.
        field(a, R.id.ed_email_driver).setText(email);
        field(a, R.id.ed_password_driver).setText(password);
        a.findViewById(R.id.btn_login_driver).performClick();
    }

    private static TaxiSharkSharedPreferencesUtil userPrefs() {
        return TaxiSharkSharedPreferencesUtil.newInstance("com.sc.taxishark.userpref");
    }

    @Test
    public void driverLogsInRegistersForPushesAndOpensMain() throws Exception {
        Activity login = openFromLauncher();
        // An empty password is caught on the device before any request is sent.
        login(login, "Driver@Example.nl", "");
        assertEquals(login.getString(R.string.login_enter_psw), error(login, R.id.ed_password_driver));

        ((CheckBox) login.findViewById(R.id.cb_remember_me)).setChecked(true);
        // Remember-me is ticked first; it governs whether the password is kept for next time.
        login(login, "Driver@Example.nl", "geheim1");
        await(login::isFinishing);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TaxisharkUser.getInstance().isLogined());
        // The mixed-case email typed in is stored lower-cased, as the server knows it.
        assertEquals("driver@example.nl", userPrefs().getEmail());
        assertEquals("geheim1", userPrefs().getPassword());
        // The driver's taxi details from the server are cached in the preferences at login.
        assertTrue(userPrefs().getBidTaxiDetail().contains("Toyota Prius"));

        // The push stand-in asked for GCMIntentService; the host creates it and delivers the intent.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
        // Not yet registered on the server: that only happens when the GCM service handles the
        // registration intent.
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        // Created and started by hand because nothing runs a started service on its own in this
        // environment.
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        await(() -> GCMRegistrar.isRegisteredOnServer(app));
        JSONObject appUser = Host.appUser("driver@example.nl");
        // The server now holds this device's registration id and the driver role for the logged-in
        // email.
        assertEquals(GCMRegistrar.getRegistrationId(app), appUser.getString("AppId"));
        assertEquals("driver", appUser.getString("RoleType"));

        // Remember-me fills the form the next time.
        Activity again = Robolectric.buildActivity(DriverLoginActivity.class).setup().get();
        assertEquals("driver@example.nl", field(again, R.id.ed_email_driver).getText().toString());
        assertEquals("geheim1", field(again, R.id.ed_password_driver).getText().toString());
    }

    @Test
    public void fieldChecksStopTheLogin() {
        Activity login = openFromLauncher();
        // Each bad input is stopped by a field check, so no request, dialog or toast follows.
        login(login, "", "geheim1");
        assertEquals(login.getString(R.string.login_enter_email), error(login, R.id.ed_email_driver));
        login(login, "driver@example", "geheim1");
        assertEquals(login.getString(R.string.login_invalid_email), error(login, R.id.ed_email_driver));
        // A password of only a space counts as empty.
        login(login, "driver@example.nl", " ");
        assertEquals(login.getString(R.string.login_enter_psw), error(login, R.id.ed_password_driver));
        // No dialog shows that none of the three attempts reached the server call.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachRefusalStateShowsItsMessage() throws Exception {
        // Each row holds an account, a password and the toast expected for the way the server
        // turns that login down; an unknown account gets the invalid-email text.
        Object[][] cases = {
            {"driver@example.nl", "geheim2", R.string.login_wrongpsw},
            {"nieuw@example.nl", "geheim3", R.string.login_notactivated},
            {"wacht@example.nl", "geheim4", R.string.login_notapproved},
            {"geblokkeerd@example.nl", "geheim5", R.string.login_admin_blocked},
            {"klant@example.nl", "geheim6", R.string.login_notdriver},
            {"onbekend@example.nl", "geheim7", R.string.login_invalid_email},
        };
        Activity login = openFromLauncher();
        for (Object[] c : cases) {
            // The toast count is read before each attempt, so only a new toast ends the wait and
            // the last case's toast is never reused.
            int shown = ShadowToast.shownToastCount();
            login(login, (String) c[0], (String) c[1]);
            await(() -> ShadowToast.shownToastCount() > shown);
            assertEquals(c[0].toString(), login.getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
            // The progress dialog is closed again after every refusal.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // After all six refusals the screen is still open and no user is logged in.
        assertFalse(login.isFinishing());
        assertFalse(TaxisharkUser.getInstance().isLogined());
    }

    @Test
    public void withoutRememberMeTheFormStaysEmptyNextTime() throws Exception {
        Activity login = openFromLauncher();
        // Remember-me is left unticked here, so only the email is expected to be kept.
        login(login, "driver2@example.nl", "geheim2");
        await(login::isFinishing);
        // The email is saved even without remember-me, but it is not put back into the form.
        assertEquals("driver2@example.nl", userPrefs().getEmail());
        Activity again = Robolectric.buildActivity(DriverLoginActivity.class).setup().get();
        assertEquals("", field(again, R.id.ed_email_driver).getText().toString());
        assertEquals("", field(again, R.id.ed_password_driver).getText().toString());
    }
}
