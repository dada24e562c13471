/*
 * Shows the role choice screen with a driver button and a passenger button. Each button saves the
 * chosen role in a preferences file, opens the matching next screen and finishes this one. On its
 * first visit, when the shared check index is 0, it also sets the application's device flags and
 * scans running services for one from GSF_PACKAGE. onStart then skips straight to the main screen
 * for a logged-in driver who has a stored email. The role written by the buttons is the same value
 * onStart reads back.
 */
package com.sc.taxishark.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.sc.taxishark.R;
import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.beans.TaxisharkUser;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.utils.LogUtil;
import com.sc.taxishark.utils.TaxisharkPageSwitchUtil;

import java.util.List;

public class TaxisharkStartActivity extends BaseActivity {
    private static final String TAG = "TaxisharkStartActivity";
    private Button btnDriverLogin;
    private Button btnPassengerLogin;
    private TaxiSharkSharedPreferencesUtil sharedPreferencesUtil;
    /**
     * Package name compared exactly against each running service's package in CheckDevice.
     */
    private static final String GSF_PACKAGE = "com.google.android.gsf";

    @Override
    protected void init(Intent intent) {
        // Clears the inherited isNeedStartService flag for this screen.
        isNeedStartService = false;
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(this).inflate(R.layout.startpage, null);
    }

    @Override
    protected void prepareComplete() {
        taxisharkApp.getActivityList().add(this);
        btnDriverLogin = (Button) findViewById(R.id.btn_as_driver);
        btnPassengerLogin = (Button) findViewById(R.id.btn_as_passenger);
        // The device check runs only while the shared check index is 0.
        if (MemorySharedData.getInstance().getCheckindex() == 0) {
            CheckDevice();
        }
        // The role is written to this preferences file by the buttons and read back in onStart; it
        // is assigned only here, so onStart's role check relies on this step having run.
        sharedPreferencesUtil = TaxiSharkSharedPreferencesUtil.newInstance("com.google.android.app");
        btnDriverLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sharedPreferencesUtil.setUserRole("TAXIDRIVER");
                TaxisharkPageSwitchUtil.gotoDriverLoginActivity(TaxisharkStartActivity.this);
                // Finishing removes the start screen, so pressing back from the next screen does
                // not return here.
                finish();
            }
        });

        btnPassengerLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sharedPreferencesUtil.setUserRole("PASSENGER");
                TaxisharkPageSwitchUtil.gotoPassengerSubscribeActivity(TaxisharkStartActivity.this);
                finish();
            }
        });
    }

    /**
     * Before scanning, it unconditionally sets have-device true, progress false and run-service
     * true on the application.
     */
    private void CheckDevice() {
        taxisharkApp.setIsHaveDevice(true);
        taxisharkApp.setIsProgress(false);
        taxisharkApp.setIsRunService(true);

        // The running-services list is capped at 100 entries.
        ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(100);

        // Look for a running Google Services Framework service
        for (ActivityManager.RunningServiceInfo amService : runningService) {

            // Stops at the first service whose package name equals GSF_PACKAGE; compareTo
            // returning 0 means the strings are identical.
            if (amService.service.getPackageName().compareTo(GSF_PACKAGE) == 0) {
                LogUtil.v("superContacts", "service is run");
                taxisharkApp.setIsRunService(true);
                break;
            }

        }
        // Logs isProgress, which the assignments above have just set to false.
        LogUtil.v(TAG, "CheckDevice: Devices exist   " + taxisharkApp.isProgress());
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.v("Index Act onStart", "Authenticated:" + TaxisharkUser.getInstance().isLogined());
        // All four must hold. For example, a logged-in user whose stored role is "TAXIDRIVER"
        // passes, while one who chose "PASSENGER" stays on this screen.
        if (taxisharkApp.isHaveDevice() && taxisharkApp.isRunService() && TaxisharkUser.getInstance().isLogined() && (sharedPreferencesUtil.getUserRole().equals("TAXIDRIVER"))) {
            String userName = TaxiSharkSharedPreferencesUtil.newInstance("com.sc.taxishark.userpref").getEmail();
            // A null or empty email keeps the user here even when every other condition holds.
            if (!TextUtils.isEmpty(userName)) {
                TaxisharkPageSwitchUtil.gotoMainActivity(TaxisharkStartActivity.this);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void handlerTSEventMessage(Message msg) {
    }
}
