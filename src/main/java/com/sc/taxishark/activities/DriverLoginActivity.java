/*
 * Lets a driver sign in. It prefills remembered credentials, validates the email and password,
 * checks device preconditions, then calls the login worker and, once that succeeds, the
 * user-profile worker. Both workers call back into this activity through the listener methods:
 * login success only triggers the profile request, and only profile success stores credentials,
 * marks the user logged in and opens the main screen. The userName and pwd fields captured in
 * prepareLogin are reused by those later callbacks, so they must stay unchanged while a request is
 * in flight.
 */
package com.sc.taxishark.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.taxishark.R;
import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.beans.TaxisharkUser;
import com.sc.taxishark.impl.DriverLoginWorker;
import com.sc.taxishark.impl.GetUserProfileWorker;
import com.sc.taxishark.model.DriverLoginModel;
import com.sc.taxishark.model.GetUserProfileModel;
import com.sc.taxishark.utils.CommonUtil;
import com.sc.taxishark.utils.LogUtil;
import com.sc.taxishark.utils.TaxisharkPageSwitchUtil;
import com.sc.taxishark.utils.Util;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Driver Login UI
 */

public class DriverLoginActivity extends BaseActivity implements DriverLoginModel.LoginDataListener,
        GetUserProfileModel.GetUserProfileDataListener {

    private final String TAG = "LoginActivity";

    // view and UI data
    private Button btnLogin, btnLoginBackHome, btnToDriverRegister;
    private EditText userNameET, passwordET;

    /**
     * Trimmed form values captured on each login attempt; the callbacks reuse them, so the profile
     * is fetched for, and saved under, the email that was submitted rather than whatever is typed
     * later.
     */
    private String userName, pwd;

    // workers
    private DriverLoginWorker loginWorker;

    private GetUserProfileWorker getUserProfileWorker;

    private TaxiSharkSharedPreferencesUtil sharedPreferencesUtil;

    CheckBox cbRememberMe, cbDriverValid,cbAgreement;

    /**
     * Locale used to lowercase the email before it is saved, so the case mapping does not depend
     * on the device's default locale.
     */
    Locale defaultLocale = new Locale("nl");

    // Toast
    private Toast toast;

    @Override
    protected void init(Intent intent) {
        LogUtil.i(TAG, "init");
        this.isNeedStartService = false;
        // The login model gets null as its first argument, while the profile model gets this
        // activity; in both, the second argument is this activity as the callback listener.
        loginWorker = new DriverLoginModel(null, this);
        getUserProfileWorker = new GetUserProfileModel(this, this);
        // Preference store under this fixed name holds the remember-me flag and the saved
        // credentials, read in prepareComplete and written after a successful profile fetch.
        sharedPreferencesUtil = TaxiSharkSharedPreferencesUtil.newInstance("com.sc.taxishark.userpref");
    }

    @Override
    protected void handlerTSEventMessage(Message msg) {

    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(this).inflate(R.layout.driver_login, null);
    }

    @Override
    protected void prepareComplete() {
        userNameET = (EditText) findViewById(R.id.ed_email_driver);
        passwordET = (EditText) findViewById(R.id.ed_password_driver);
        btnLogin = (Button) findViewById(R.id.btn_login_driver);

        btnLoginBackHome = (Button) findViewById(R.id.btn_home_driver_login);
        btnToDriverRegister = (Button) findViewById(R.id.btn_to_register_driver);

        cbRememberMe = (CheckBox) findViewById(R.id.cb_remember_me);
        TextView txtgetPassWord = (TextView) findViewById(R.id.cb_link_me);
        // LinkMovementMethod makes the links in this text clickable instead of plain text.
        txtgetPassWord.setMovementMethod(LinkMovementMethod.getInstance());

        // Stored email and password are filled in only when remember-me was set on an earlier
        // successful login; the email is selected so that typing replaces it.
        if (sharedPreferencesUtil.isRememberMe()) {
            String useremail = sharedPreferencesUtil.getEmail();
            String userpsw = sharedPreferencesUtil.getPassword();
            this.userNameET.setText(useremail);
            userNameET.selectAll();
            this.passwordET.setText(userpsw);
        }

        btnLogin.setOnClickListener(onClickListener);
        btnLoginBackHome.setOnClickListener(onClickListener);
        btnToDriverRegister.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login_driver:
                    prepareLogin();
                    break;
                case R.id.btn_to_register_driver:
                    TaxisharkPageSwitchUtil.gotoDriverRegisterActivity(DriverLoginActivity.this);
                    break;
                case R.id.btn_home_driver_login:
                    TaxisharkPageSwitchUtil.gotoStartActivity(DriverLoginActivity.this);
                    // Finishing here keeps the login screen off the back stack after going to the
                    // start screen.
                    DriverLoginActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void prepareLogin() {

        userName = userNameET.getText().toString().trim();
        pwd = passwordET.getText().toString().trim();

        // Checks run in a fixed order, and each one stops the attempt: Google account, a login
        // already in progress, device availability, the service flag, then form validity and
        // network.
        if (!CommonUtil.hasGoogleAccount(this)) {
            // the toast is shown up to three times, three seconds apart
            toast = Toast.makeText(this, R.string.msg_no_google_account, Toast.LENGTH_SHORT);
            initToast(toast, 0);
        }

        else if (taxisharkApp.isProgress()) {
            // While the app reports progress, the tap is only logged, so repeated taps do not
            // start a second login.
            LogUtil.v("prepareLogin", "checkin:check in");
        }

        else {

            if (!taxisharkApp.isHaveDevice()) {
                Util.showToast(this, R.string.msg_no_google_play_store);
            }

            else if (!taxisharkApp.isRunService()) {
                Util.showToast(this, R.string.msg_startgoogle);
            }

            else if (checkLoginValue() && CommonUtil.isNetAvailableWithTip(this, true)) {
                // Below API 15 the service is started explicitly before logging in; newer versions
                // skip this call.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    TaxisharkPageSwitchUtil.startService(DriverLoginActivity.this);
                }

                hideSoftInputWindow();

                // The dialog stays up until onLoginFail or onLoginError dismisses it, or until the
                // screen finishes after the profile loads.
                showNetQueryProgressDialog(getString(R.string.msg_wait),
                        getString(R.string.msg_connect_service));
                // Results come back through onLoginOk, onLoginFail or onLoginError.
                loginWorker.doLogin(userName, pwd, false);
            }
        }
    }

    /**
     * Sets an error only on the first problem found, in this order: empty email, email format,
     * empty password; returns true only when all three pass.
     */
    private boolean checkLoginValue() {
        boolean isValid = false;
        if (TextUtils.isEmpty(userName)) {
            userNameET.setError(this.getResources().getString(R.string.login_enter_email));
        } else {
            String regx = "^([A-Z0-9a-z._%+-])+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
            if (!userName.matches(regx)) {
                userNameET.setError(this.getResources().getString(R.string.login_invalid_email));
            } else if (TextUtils.isEmpty(pwd)) {
                passwordET.setError(this.getResources().getString(R.string.login_enter_psw));
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    private void execToast(final Toast toast, final int cnt) {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                initToast(toast, cnt + 1);
            }
        };
        // Each call schedules one follow-up on a new Timer thread after 3000 ms, passing cnt + 1
        // back to initToast.
        timer.schedule(task, 3000);
    }

    private void initToast(Toast toast, int cnt) {
        // cnt runs 0, 1, 2, giving shows at 0 s, 3 s and 6 s; the call with cnt 3 fails this test
        // and ends the chain.
        if (cnt <= 2) {
            toast.show();
            execToast(toast, cnt);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back-key event opens the exit dialog; auto-repeat events while the key is
        // held are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            new AlertDialog.Builder(this).setTitle(R.string.msg_notice)
                    .setMessage(R.string.msg_exit).setCancelable(false)
                    .setPositiveButton(R.string.msg_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming closes every activity in the application's list and then
                            // exits the package.
                            CommonUtil.exitActivity(taxisharkApp.getActivityList());
                            CommonUtil.exitPackage(DriverLoginActivity.this);
                        }
                    })
                    .setNegativeButton(R.string.msg_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();

        }
        // Returning false reports the key event as not consumed.
        return false;

    }

    // WS callback
    @Override
    public void onLoginOk(String response) {
        LogUtil.i(TAG, "notifyToUIOk");
        // Only a non-empty response moves on to the profile request.
        if (!TextUtils.isEmpty(response)) {
            opreateLoginOK(response);
        }
    }

    @Override
    public void onLoginFail(String msg) {
        this.dismissProgressDialog();
        Util.showToast(this, msg);
    }

    @Override
    public void onLoginError() {
        this.dismissProgressDialog();
        Util.showToast(this, R.string.msg_connection_fail);
    }

    @Override
    public void onGetUserProfileOk(String response) {
        LogUtil.i(TAG, "onGetUserProfileOk");
        if (!TextUtils.isEmpty(response)) {
            opreateGetUserProfileOk(response);
        }

    }

    @Override
    public void onGetUserProfileFail() {
        LogUtil.i(TAG, "onGetUserProfileFail");
        Util.showToast(this, R.string.msg_connection_fail);
    }

    private void opreateLoginOK(String response) {
        LogUtil.i(TAG, "opreateLoginOK");
        // Requests the profile for the lowercased submitted email; success lands in
        // onGetUserProfileOk.
        getUserProfileWorker.doGetUserProfile(userName.toLowerCase(), false);
    }

    private void opreateGetUserProfileOk(String response) {
        // Credentials and the remember-me choice are written only after both requests succeed, so
        // a failed login never overwrites the stored values.
        sharedPreferencesUtil.rememberMe(cbRememberMe.isChecked());
        sharedPreferencesUtil.saveUserData(userName.toLowerCase(defaultLocale), pwd);

        TaxisharkUser.getInstance().getUserEmail();
        TaxisharkUser.getInstance().getPassWord();
        // The user is marked logged in before the main screen opens, and finishing removes the
        // login screen from the back stack.
        TaxisharkUser.getInstance().setIsLogined(this, true);
        LogUtil.i("setIsLogined", "setIsLogined");
        TaxisharkPageSwitchUtil.gotoMainActivity(DriverLoginActivity.this);
        finish();
    }

}
