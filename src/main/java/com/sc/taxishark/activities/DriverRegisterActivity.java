/*
 * Collects a new driver's email, name, phone and password, validates them locally, and sends them
 * through the register worker, which reports back via onRegisterOk or onRegisterFail. The form
 * values are kept in fields so that the success callback can show the submitted email. On success
 * the whole content view is replaced by a confirmation layout, whose back button reuses the same
 * click listener as the form.
 */
package com.sc.taxishark.activities;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sc.taxishark.R;
import com.sc.taxishark.impl.DriverRegisterWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.model.DriverRegisterModel;
import com.sc.taxishark.utils.CommonUtil;
import com.sc.taxishark.utils.LogUtil;
import com.sc.taxishark.utils.Util;

/**
 * Driver Registration UI
 */

public class DriverRegisterActivity extends BaseActivity implements UIListener,
        DriverRegisterModel.RegisterDataListener {

    private static final String TAG = "DriverRegisterActivity";

    private Button btnRegisterDriver, btnBackToLogin, btnRegedBackToHome;

    private EditText edRegEmail, edRegName, edRegPassWord, edRegTelephone;

    private CheckBox cbAgreement, cbDriverValid;

    private String password;

    private String registerEmail, registerName, registerPhone;

    private DriverRegisterWorker driverRegisterWorker;

    private TextView txtRegedEmail;

    @Override
    protected void init(Intent intent) {

        // This activity is passed as both arguments to the register model, the second being the
        // listener for register results.
        driverRegisterWorker = new DriverRegisterModel(this, this);
    }

    @Override
    protected void handlerTSEventMessage(Message msg) {

    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(this).inflate(R.layout.driver_register, null);
    }

    @Override
    protected void prepareComplete() {
        loadRegisterView();
    }

    private void loadRegisterView() {
        LogUtil.i(TAG, "loadRegisterView");
        edRegEmail = (EditText) findViewById(R.id.etemail_register_driver);
        edRegName = (EditText) findViewById(R.id.etname_register_driver);
        edRegTelephone = (EditText) findViewById(R.id.ettel_register_driver);
        edRegPassWord = (EditText) findViewById(R.id.etpsd_register_driver);

        cbDriverValid = (CheckBox) findViewById(R.id.cb_driver_valid);
        cbAgreement = (CheckBox) findViewById(R.id.cb_driver_agree);

        btnBackToLogin = (Button) findViewById(R.id.btn_driver_back);
        btnRegisterDriver = (Button) findViewById(R.id.btn_driver_register);
        TextView link_agreeTV = (TextView) findViewById(R.id.tv_driver_agree_url);
        // Makes the links in the agreement text clickable.
        link_agreeTV.setMovementMethod(LinkMovementMethod.getInstance());

        btnBackToLogin.setOnClickListener(onClickListener);
        btnRegisterDriver.setOnClickListener(onClickListener);
    }

    /**
     * Reads the registration form, validates it and submits it.
     */
    private void driverSubmitRegister() {
        LogUtil.i(TAG, "driverSubmitRegister");
        registerEmail = edRegEmail.getText().toString().trim();
        registerName = edRegName.getText().toString().trim();

        // The name goes through CommonUtil.Html2Text after trimming and before validation, so the
        // length check applies to the converted text.
        registerName = CommonUtil.Html2Text(registerName);

        registerPhone = edRegTelephone.getText().toString().trim();
        password = edRegPassWord.getText().toString().trim();

        // Network is checked only after validation passes, because && stops at the first false, so
        // field errors appear even when offline.
        if (checkRegistrationFields() && CommonUtil.isNetAvailableWithTip(this, true)) {
            hideSoftInputWindow();
            if (CommonUtil.isNetAvailableWithTip(this, true)) {
                showNetQueryProgressDialog(getString(R.string.msg_wait),
                        getString(R.string.msg_connect_service));
                // Arguments go in this order: a false flag, email, name, phone, password; the
                // result arrives through the RegisterDataListener callbacks.
                driverRegisterWorker.doRegister(false, registerEmail, registerName,
                        registerPhone, password);
            }
        }
    }

    /**
     * Stops at the first failing rule and sets an error only on that field, in this order: email
     * empty, email format, password empty, password length, password characters, name, phone, then
     * the two checkboxes.
     */
    private boolean checkRegistrationFields() {

        LogUtil.i(TAG, "checkRegistrationFields");

        boolean isValid = false;
        if (TextUtils.isEmpty(registerEmail)) {
            edRegEmail.setError(this.getResources().getString(R.string.login_enter_email));
        } else {
            String regx = "^([A-Z0-9a-z._%+-])+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
            if (!registerEmail.matches(regx)) {
                edRegEmail.setError(this.getResources().getString(R.string.login_invalid_email));
            } else {

                if (TextUtils.isEmpty(password)) {
                    edRegPassWord
                            .setError(this.getResources().getString(R.string.login_enter_password));
                } else if (password.length() < 4 || password.length() > 10) {
                    // A password outside 4 to 10 characters gets the same message as an empty one,
                    // for example abc (3 characters) or abcdefghijk (11).
                    edRegPassWord
                            .setError(this.getResources().getString(R.string.login_enter_password));
                } else {
                    // Allows only letters, digits and ! @ # $ * _ -, and the {4,10} repeats the
                    // length rule; so "abc de", 6 characters with an inner space, fails here with
                    // the special-code message.
                    regx = "[A-Za-z0-9!@#\\$\\*_-]{4,10}";
                    if (!password.matches(regx)) {
                        edRegPassWord.setError(this.getResources().getString(
                                R.string.login_enter_password_special_code));
                    } else if (registerName.length() < 3) {
                        // The name needs at least 3 characters after trimming and Html2Text.
                        edRegName.setError(this.getResources().getString(
                                R.string.login_enter_username));
                    } else if (registerPhone.length() < 6) {
                        // The phone needs at least 6 characters; its content is not checked for
                        // digits.
                        edRegTelephone.setError(this.getResources().getString(
                                R.string.login_enter_telephone));
                    } else if (!cbDriverValid.isChecked()) {
                        // Both checkboxes must be ticked, and the error is set on the checkbox
                        // itself.
                        cbDriverValid.setError(this.getResources().getText(
                                R.string.msg_register_driver_valid));
                    } else if (!cbAgreement.isChecked()) {
                        cbAgreement.setError(this.getResources().getText(
                                R.string.msg_register_driver_agreement));
                    } else
                        isValid = true;
                }
            }
        }
        return isValid;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_driver_back:
                // The confirmation screen's back button shares this case, so both buttons just
                // finish the activity.
                case R.id.btn_registered_backhome:
                    finish();
                    break;
                case R.id.btn_driver_register:
                    driverSubmitRegister();
                    break;
                default:
                    break;

            }
        }
    };

    /* ws call back */
    @Override
    public void onRegisterOk(String response) {
        LogUtil.i(TAG, "onRegisterOk");
        // Uses the registerEmail field captured at submit time, since the form view is about to be
        // replaced.
        loadDriverRegisterSuccessView(registerEmail);
    }

    @Override
    public void onRegisterFail(String msg) {
        LogUtil.i(TAG, "onRegisterFail");
        // An empty failure message shows nothing.
        if (!TextUtils.isEmpty(msg)) {
            Util.showToast(this, msg);
        }

    }

    /**
     * Load Register Success UI
     */
    private void loadDriverRegisterSuccessView(String strRegEmail) {
        // Replacing the content view discards the form, so the form's view fields are no longer on
        // screen after this.
        setContentView(R.layout.driver_registered);
        txtRegedEmail = (TextView) findViewById(R.id.txt_registered_email);
        txtRegedEmail.setText(strRegEmail);
        btnRegedBackToHome = (Button) findViewById(R.id.btn_registered_backhome);
        btnRegedBackToHome.setOnClickListener(onClickListener);
    }

}
