/*
 * Collects a passenger's email, checks it, and sends a subscription request through
 * GetPassengerSubscribeModel with this activity as the result listener. Only a reply equal to the
 * quoted text "SUCCESS" swaps the screen to the subscribed layout showing that email. Both home
 * buttons clear the stored user role, open the start screen and close this one.
 */
package com.sc.taxishark.activities;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sc.taxishark.R;
import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.model.GetPassengerSubscribeModel;
import com.sc.taxishark.utils.CommonUtil;
import com.sc.taxishark.utils.TaxisharkPageSwitchUtil;

public class PassengerSubscribeActivity extends BaseActivity implements
		GetPassengerSubscribeModel.GetPassengerSubscribeDataListener, View.OnClickListener {
	private EditText edEmail;
	private Button btnsubscribe;
	private Button btnsubscribeToHome;
	private Button btnsubscribedToHome;
	private View subscribedView;
	/**
	 * Saved at submit time so the success callback can show the same address.
	 */
	private String passengerEmail;
	private TextView txtSubcribeEmail;
	private TaxiSharkSharedPreferencesUtil sharedPreferencesUtil;

	@Override
	protected void init(Intent intent) {

	}

	@Override
	protected View getContentView() {
		return LayoutInflater.from(this).inflate(R.layout.passenger_subscribe,
				null);
	}

	@Override
	protected void prepareComplete() {
		// The confirmation layout is inflated up front and shown only after a successful reply.
		subscribedView = LayoutInflater.from(this).inflate(
				R.layout.passenger_subscribed, null);
		initsubscribeView();
		// Used only by the home buttons, to clear the stored role.
		sharedPreferencesUtil = TaxiSharkSharedPreferencesUtil
				.newInstance("com.google.android.app");
	}

	@Override
	protected void handlerTSEventMessage(Message msg) {

	}

	private void initsubscribeView() {
		edEmail = (EditText) findViewById(R.id.ed_passenger_email);
		btnsubscribeToHome = (Button) findViewById(R.id.btn_passenger_subscribe_home);
		btnsubscribe = (Button) findViewById(R.id.btn_subscribe_subscribe);
		btnsubscribeToHome.setOnClickListener(this);
		btnsubscribe.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_subscribe_subscribe:
			subscribe();
			break;
		case R.id.btn_passenger_subscribe_home:
		// The form's and the confirmation's home buttons share this branch.
		case R.id.btn_passenger_subscribed_home:
			sharedPreferencesUtil.setUserRole("");
			TaxisharkPageSwitchUtil.gotoStartActivity(this);
			finish();
			break;
		}
	}

	private void subscribe() {
		passengerEmail = edEmail.getText().toString();

		// Empty input is reported before the format check, each with its own error text.
		if (TextUtils.isEmpty(passengerEmail)) {
			edEmail.setError(getResources().getString(
					R.string.login_enter_email));
		} else if (!checkEmail(passengerEmail)) {
			edEmail.setError(getResources().getString(
					R.string.login_invalid_email));
		} else {

			// When the network check fails nothing is sent.
			if (CommonUtil.isNetAvailableWithTip(this, true)) {
				showNetQueryProgressDialog(getString(R.string.msg_wait),
						getString(R.string.msg_connect_service));
				GetPassengerSubscribeModel mGetPassengerSubscribeModel = new GetPassengerSubscribeModel(
						this, this);
				mGetPassengerSubscribeModel.doGetPassengerSubscribe(
						passengerEmail, false);

			}

		}

	}

	private boolean checkEmail(String email) {
		String regx = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

		return email.matches(regx);
	}

	@Override
	public void onGetPassengerSubscribeOk(String result) {
		if (!TextUtils.isEmpty(result)) {
			// The reply is compared including its quote characters; any other reply, and a failure
			// callback, leave the form as it was.
			if (result.equals("\"SUCCESS\"")) {
				setsubscribedView(passengerEmail);
			}
		}

	}

	@Override
	public void onGetPassengerSubscribeFail() {

	}

	private void setsubscribedView(String email) {
		// The subscribed layout must be the content view before initsubscribedView, since its
		// findViewById calls look in that layout.
		this.setContentView(subscribedView);
		initsubscribedView();
		updatesubscribedView(email);

	}

	private void initsubscribedView() {
		txtSubcribeEmail = (TextView) findViewById(R.id.txt_passenger_subscribed_email);
		btnsubscribedToHome = (Button) findViewById(R.id.btn_passenger_subscribed_home);
		btnsubscribedToHome.setOnClickListener(this);
	}

	private void updatesubscribedView(String email) {
		txtSubcribeEmail.setText(email);

	}

}
