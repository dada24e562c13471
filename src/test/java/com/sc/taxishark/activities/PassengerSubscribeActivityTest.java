/*
 * Tests the passenger subscription form as the start screen opens it. setUp resets the process,
 * starts the server and creates the service, and openFromLauncher clicks the passenger button and
 * builds the form from the intent that click started. subscribe types an address and taps
 * subscribe, error reads the field's error text, and role reads the stored user role, which the
 * passenger button sets and the home buttons clear. The tests cover the email checks, the
 * subscribed view and the refusal of an address already known.
 */
package com.sc.taxishark.activities;

import static com.sc.taxishark.host.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.sc.taxishark.R;
import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PassengerSubscribeActivityTest {
    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        Host.startServer();
        Host.createService();
    }

    /** The subscription screen as the launcher's passenger button opens it. */
    private Activity openFromLauncher() {
        Activity start = Robolectric.buildActivity(TaxisharkStartActivity.class).setup().get();
        start.findViewById(R.id.btn_as_passenger).performClick();
        // Built from the intent the click started, so the form gets whatever extras the start
        // screen put in it.
        return Robolectric.buildActivity(PassengerSubscribeActivity.class, shadowOf(start).getNextStartedActivity())
                .setup().get();
    }

    private static void subscribe(Activity a, String email) {
        ((EditText) a.findViewById(R.id.ed_passenger_email)).setText(email);
        a.findViewById(R.id.btn_subscribe_subscribe).performClick();
    }

    private static String error(Activity a) {
        return ((EditText) a.findViewById(R.id.ed_passenger_email)).getError().toString();
    }

    private static String role() {
        // The role lives in the preference file of that name; an empty string means none is set.
        return TaxiSharkSharedPreferencesUtil.newInstance("com.google.android.app").getUserRole();
    }

    private static void assertBackAtStart(Activity a) {
        // Going home must clear the role to an empty string, start the start screen and finish the
        // form.
        assertEquals("", role());
        assertEquals(TaxisharkStartActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void passengerSubscribesAndGoesHome() throws Exception {
        Activity form = openFromLauncher();
        assertEquals("PASSENGER", role());
        // A domain without a dot is refused on the spot with the invalid-email error.
        subscribe(form, "Reiziger@example");
        assertEquals(form.getString(R.string.login_invalid_email), error(form));

        subscribe(form, "Reiziger@Example.nl");
        // The subscribed view replaces the form; its email text appearing is the sign that the
        // answer came.
        await(() -> form.findViewById(R.id.txt_passenger_subscribed_email) != null);
        assertEquals("Reiziger@Example.nl",
                ((TextView) form.findViewById(R.id.txt_passenger_subscribed_email)).getText().toString());
        form.findViewById(R.id.btn_passenger_subscribed_home).performClick();
        assertBackAtStart(form);
    }

    @Test
    public void formRefusesBadAndKnownAddressesAndItsHomeClearsTheRole() throws Exception {
        Activity form = openFromLauncher();
        subscribe(form, "");
        assertEquals(form.getString(R.string.login_enter_email), error(form));
        subscribe(form, "abonnee.@example.nl");
        assertEquals(form.getString(R.string.login_invalid_email), error(form));
        // Addresses refused on the spot send nothing, so no dialog was ever shown.
        assertNull(ShadowDialog.getLatestDialog());

        // abonnee@example.nl is subscribed already (seed): the answer is not SUCCESS, the form stays.
        subscribe(form, "Abonnee@example.nl");
        // A known address shows a dialog during the request; once it closes, the form must still
        // be there and unfinished.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(form.findViewById(R.id.ed_passenger_email));
        assertNull(form.findViewById(R.id.txt_passenger_subscribed_email));
        assertFalse(form.isFinishing());

        form.findViewById(R.id.btn_passenger_subscribe_home).performClick();
        assertBackAtStart(form);
    }
}
