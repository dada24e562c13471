/*
 * Checks the launcher entry: which screen each role button opens, and when a stored login skips
 * straight to the main tabs. launch resolves the package's launch intent, asserts that it targets
 * TaxisharkStartActivity and builds that activity from it, so every test also covers the launcher
 * entry. Preferences are written through TaxiSharkSharedPreferencesUtil before launching. The next
 * started activity and isFinishing show which path was taken.
 */
package com.sc.taxishark.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sc.taxishark.R;
import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaxisharkStartActivityTest {
    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
    }

    private Activity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(TaxisharkStartActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so any redirect in those steps
        // has already happened.
        return Robolectric.buildActivity(TaxisharkStartActivity.class, launch).setup().get();
    }

    @Test
    public void driverButtonStoresRoleAndOpensLogin() {
        Activity start = launch();
        start.findViewById(R.id.btn_as_driver).performClick();
        assertEquals(DriverLoginActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // The driver button also saves the role, read back here through the same preferences
        // utility.
        assertEquals("TAXIDRIVER",
                TaxiSharkSharedPreferencesUtil.newInstance("com.google.android.app").getUserRole());
    }

    @Test
    public void passengerButtonOpensSubscription() {
        Activity start = launch();
        start.findViewById(R.id.btn_as_passenger).performClick();
        assertEquals(PassengerSubscribeActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInDriverWithStoredEmailSkipsToMain() {
        TaxiSharkSharedPreferencesUtil app = TaxiSharkSharedPreferencesUtil.newInstance("com.google.android.app");
        app.setIsLogined(true);
        app.setUserRole("TAXIDRIVER");
        // Logged in as a driver but with no saved email: the start screen stays and opens nothing.
        Activity noEmail = launch();
        assertNull(shadowOf(noEmail).getNextStartedActivity());
        assertFalse(noEmail.isFinishing());

        TaxiSharkSharedPreferencesUtil.newInstance("com.sc.taxishark.userpref")
                .saveUserData("driver@example.nl", "geheim1");
        // Once an email is stored, the driver goes to the main tabs and the start screen finishes.
        Activity driver = launch();
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(driver).getNextStartedActivity().getComponent().getClassName());
        assertTrue(driver.isFinishing());

        // The same login flag with the passenger role does not skip the start screen.
        app.setUserRole("PASSENGER");
        Activity passenger = launch();
        assertNull(shadowOf(passenger).getNextStartedActivity());
        assertFalse(passenger.isFinishing());
    }
}
