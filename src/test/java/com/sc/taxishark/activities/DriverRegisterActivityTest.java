/*
 * Robolectric tests of the driver sign-up form. Every test starts from a fresh process with the
 * test server and the app service running. The register helper fills the four text fields and sets
 * both checkboxes, then presses register. The tests check which field shows an error and what the
 * server stores. They also cover the success screen and the toast for an email that is already in
 * use.
 */
package com.sc.taxishark.activities;

import static com.sc.taxishark.host.Host.await;
import static com.sc.taxishark.host.Host.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sc.taxishark.R;
import com.sc.taxishark.host.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DriverRegisterActivityTest {
    /**
     * Order matters: the first four are the text fields filled from register's arguments, the last
     * two the checkboxes, and the rule table in the tests indexes into this array.
     */
    private static final int[] FIELDS = {R.id.etemail_register_driver, R.id.etpsd_register_driver,
        R.id.etname_register_driver, R.id.ettel_register_driver, R.id.cb_driver_valid, R.id.cb_driver_agree};

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        Host.startServer();
        Host.createService();
    }

    /** Fills the form (fields in FIELDS order), clears old errors and presses the register button. */
    private static void register(Activity a, String email, String password, String name, String phone,
            boolean valid, boolean agree) {
        String[] texts = {email, password, name, phone};
        for (int i = 0; i < FIELDS.length; i++) {
            TextView view = (TextView) a.findViewById(FIELDS[i]);
            // Errors are cleared on all six views first, so an error shown after a press comes
            // only from that press.
            view.setError(null);
            // Only the first four entries get text; the checkboxes are set from the booleans
            // below.
            if (i < texts.length) {
                view.setText(texts[i]);
            }
        }
        ((CheckBox) a.findViewById(R.id.cb_driver_valid)).setChecked(valid);
        ((CheckBox) a.findViewById(R.id.cb_driver_agree)).setChecked(agree);
        a.findViewById(R.id.btn_driver_register).performClick();
    }

    private static String error(Activity a, int id) {
        CharSequence error = ((TextView) a.findViewById(id)).getError();
        // Null means the view shows no error, which the rule table compares against directly.
        return error == null ? null : error.toString();
    }

    @Test
    public void driverRegistersFromTheLoginScreen() throws Exception {
        // Walks from the launcher's driver button to the login screen's register link, so the
        // intents those screens send are the ones used.
        Activity start = Robolectric.buildActivity(TaxisharkStartActivity.class).setup().get();
        start.findViewById(R.id.btn_as_driver).performClick();
        Activity login = Robolectric.buildActivity(DriverLoginActivity.class, shadowOf(start).getNextStartedActivity())
                .setup().get();
        login.findViewById(R.id.btn_to_register_driver).performClick();
        Activity form = Robolectric
                .buildActivity(DriverRegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        // A five-digit phone number fails its check, so the second attempt differs only in the
        // phone.
        register(form, "Bram.Kok@example.nl", "welkom1", "Bram Kok", "06123", true, true);
        assertEquals(form.getString(R.string.login_enter_telephone), error(form, R.id.ettel_register_driver));
        register(form, "Bram.Kok@example.nl", "welkom1", "Bram Kok", "0612312312", true, true);
        // The form swaps in a success layout holding the registered email once the server accepts
        // it.
        await(() -> form.findViewById(R.id.txt_registered_email) != null);
        TextView registered = (TextView) form.findViewById(R.id.txt_registered_email);
        assertEquals("Bram.Kok@example.nl", registered.getText().toString());

        // The server stores the full name split at the space into first and last name, along with
        // the phone as typed.
        JSONObject profile = new JSONObject(http("GET", "UserService/users/bram.kok@example.nl/profile", null));
        assertEquals("Bram", profile.getString("FirstName"));
        assertEquals("Kok", profile.getString("LastName"));
        assertEquals("0612312312", profile.getString("MobileNumber"));
        form.findViewById(R.id.btn_registered_backhome).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void eachFieldRuleShowsItsMessageOnItsField() {
        // Each row changes one field of an otherwise valid form. From the rows, a password of 3 or
        // 11 characters fails and '%' fails, a 2-character name fails and a 5-digit phone fails.
        // Rows 4 and 5 untick a checkbox, where "unchecked" is only a label.
        Object[][] cases = { // the field (FIELDS order) changed from a valid form, its value, its message
            {0, "", R.string.login_enter_email},
            {0, "bram@example", R.string.login_invalid_email},
            {1, "", R.string.login_enter_password},
            {1, "wel", R.string.login_enter_password},
            {1, "welkom12345", R.string.login_enter_password},
            {1, "welkom%1", R.string.login_enter_password_special_code},
            {2, "Bo", R.string.login_enter_username},
            {3, "06123", R.string.login_enter_telephone},
            {4, "unchecked", R.string.msg_register_driver_valid},
            {5, "unchecked", R.string.msg_register_driver_agreement},
        };
        Activity form = Robolectric.buildActivity(DriverRegisterActivity.class).setup().get();
        for (Object[] c : cases) {
            int changed = (Integer) c[0];
            // Valid base values; the name and phone are one character above the lengths that fail.
            String[] texts = {"bram@example.nl", "welkom1", "Bram", "061234"};
            if (changed < texts.length) {
                texts[changed] = (String) c[1];
            }
            register(form, texts[0], texts[1], texts[2], texts[3], changed != 4, changed != 5);
            for (int i = 0; i < FIELDS.length; i++) {
                // Only the changed field may show an error; every other field in FIELDS must show
                // none.
                String expected = i == changed ? form.getString((Integer) c[2]) : null;
                assertEquals(c[0] + " " + c[1], expected, error(form, FIELDS[i]));
            }
        }
        // No dialog means none of the bad forms reached the server call.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void emailInUseShowsItsToastAndKeepsTheForm() throws Exception {
        Activity form = Robolectric.buildActivity(DriverRegisterActivity.class).setup().get();
        // The shortest name and phone and the longest password the rules allow reach the server.
        register(form, "Driver@example.nl", "Taxi_2024!", "Jan", "061234", true, true);
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(form.getString(R.string.msg_register_email_used), ShadowToast.getTextOfLatestToast());
        // The register button is still shown, so the form stayed in place instead of moving to the
        // success screen.
        assertTrue(form.findViewById(R.id.btn_driver_register).isShown());
    }
}
