/*
 * Switches one screen between several settings panels by replacing the content view; the
 * explanation panel is shown first and its two buttons lead to the auction filter and about
 * panels. Each panel's layout is inflated once in prepareComplete, and its helper object is built
 * the first time the panel is opened, recorded by a loaded flag. The profile panel is rebuilt when
 * its data is older than a minute or after a delete result. onActivityResult passes camera results
 * to the current profile helper, and getDriverProfileString flattens profile JSON into display
 * text.
 */
package com.sc.taxishark.activities;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.sc.taxishark.R;
import com.sc.taxishark.ui.SettingAboutUsDetailView;
import com.sc.taxishark.ui.SettingDriverAuctionFilterView;
import com.sc.taxishark.ui.SettingPostCodeView;
import com.sc.taxishark.ui.SettingProfileTextView;
import com.sc.taxishark.ui.SettingProfileView;
import com.sc.taxishark.ui.SettingSentEmailView;
import com.sc.taxishark.utils.ConstantUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setting Activity.
 * 
 */
public class SettingActivity extends BaseActivity implements
		SettingAboutUsDetailView.OnShowExplanationViewListener,
		SettingDriverAuctionFilterView.OnShowSettingViewListener,
		SettingDriverAuctionFilterView.OnShowProfileViewListener {

	/**
	 * Each panel layout is inflated once and reused on every switch.
	 */
	private View aboutUsView;
	private View explanationView;
	private View settingView;
	private View driverProfileView;
	
	private View driverTextProfileView;
	private View driverActionFilterView;
	private View driverSentEmailView;

	private SettingAboutUsDetailView settingAboutUsDetailView;
	private SettingDriverAuctionFilterView settingDriverAuctionFilterView;
	private SettingProfileView settingProfileView;
	
	/**
	 * One flag per panel records whether its helper object has been built, so repeated visits do
	 * not rebuild it.
	 */
	private boolean settingViewLoaded = false;
	private boolean aboutViewLoaded = false;
	private boolean driverActionFilterViewLoaded = false;
	private boolean driverProfileViewLoaded = false;
	private boolean driverTextProfileViewLoaded = false;
	private boolean driverSentEmailViewLoaded = false;

	@Override
	protected void init(Intent intent) {

	}

	@Override
	protected View getContentView() {

		// The explanation layout is the first content and the target of showExplanationView.
		explanationView = LayoutInflater.from(this).inflate(
				R.layout.explanation, null);
		return explanationView;
	}

	@Override
	protected void prepareComplete() {

		driverActionFilterView = LayoutInflater.from(this).inflate(
				R.layout.driver_action_filter, null);

		aboutUsView = LayoutInflater.from(this).inflate(R.layout.about_us, null);

		settingView = LayoutInflater.from(this)
				.inflate(R.layout.setting, null);

		driverProfileView = LayoutInflater.from(this).inflate(
				R.layout.driver_avatar_profile, null);
		
		driverTextProfileView = LayoutInflater.from(this).inflate(
				R.layout.driver_text_profile, null);
		
		driverSentEmailView = LayoutInflater.from(this)
				.inflate(R.layout.driver_saved_profile, null);

		// These buttons live in the explanation layout, so they are found only while it is the
		// content view.
		Button settingBtn = (Button) findViewById(R.id.btnsetting);
		Button aboutusBtn = (Button) findViewById(R.id.btn_about);

		settingBtn.setOnClickListener(listener);
		aboutusBtn.setOnClickListener(listener);

	}

	@Override
	protected void handlerTSEventMessage(Message msg) {

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnsetting:
				setDriverActionFilterView();
				break;
			case R.id.btn_about:
				setAboutUsView();
				break;
			}
		}
	};

	public void setExplanationView() {

		setContentView(explanationView);
	}

	private void setAboutUsView() {

		if (!aboutViewLoaded) {
			settingAboutUsDetailView = new SettingAboutUsDetailView(this,
					aboutUsView);
			settingAboutUsDetailView.setShowExplanationViewListener(this);
			aboutViewLoaded = true;
		}
		setContentView(aboutUsView);
	}

	public void setDriverActionFilterView() {
		
		if (!driverActionFilterViewLoaded) {
			settingDriverAuctionFilterView = new SettingDriverAuctionFilterView(
					this, driverActionFilterView);
			settingDriverAuctionFilterView.setShowSettingViewListener(this);
			settingDriverAuctionFilterView.setShowProfileViewListener(this);
			driverActionFilterViewLoaded = true;
		}
		setContentView(driverActionFilterView);
	}

	private void setSettingView() {

		if (!settingViewLoaded) {
			// The helper is not kept; only the flag records that it was built.
			new SettingPostCodeView(this, settingView);
			settingViewLoaded = true;
		}
		setContentView(settingView);
	}

	public void setDriverProfileView() {

		//the profile data is reused if it was loaded within the last minute.
		if (settingProfileView != null) {
			// For example, data loaded at t and opened again at t+45000 ms gives 45000 < 60000, so
			// it is reused; at t+61000 ms the flag turns false and the panel is rebuilt.
			driverProfileViewLoaded = System.currentTimeMillis()
					- settingProfileView.lastLoadedTime < 60 * 1000;
		}

		// The null check covers the first visit and the delete case, where no timing check ran.
		if (!driverProfileViewLoaded || settingProfileView == null) {
			settingProfileView = new SettingProfileView(this,
					driverProfileView);
			driverProfileViewLoaded = true;
		}
		setContentView(driverProfileView);
	}

	public void setDriverTextProfileView() {

		if (!driverTextProfileViewLoaded) {
			new SettingProfileTextView(this,
					driverTextProfileView);
			driverTextProfileViewLoaded = true;
		}
		setContentView(driverTextProfileView);
	}

	public void setSentEmailView() {

		if (!driverSentEmailViewLoaded) {
			new SettingSentEmailView(this,
					driverSentEmailView);
			driverSentEmailViewLoaded = true;
		}
		setContentView(driverSentEmailView);
	}

	@Override
	public void showExplanationView() {
		setExplanationView();
	}

	@Override
	public void showSettingView() {
		setSettingView();
	}

	@Override
	public void showProfileView() {
		setDriverProfileView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ConstantUtil.SETTING_CODE:
			// Reads the "IsDelete" extra; when true the profile view is built and loaded again
			// through setDriverProfileView. The Back key returns no data: the profile stays.
			boolean isDeleted = data != null && data.getBooleanExtra("IsDelete", false);
			
			if(isDeleted) {
				// Dropping the helper forces a rebuild whatever its age.
				settingProfileView = null;
				setDriverProfileView();
			} 
			break;
		case ConstantUtil.AVATAR_CODE:
			// The photo result goes to the current profile helper, so the profile panel must have
			// been opened before the camera was started.
			if (resultCode == RESULT_OK) {
				settingProfileView.getAvatarPhotoFromCamera();
			}
			break;
		case ConstantUtil.CAR_CODE:
			if (resultCode == RESULT_OK) {
				settingProfileView.getCarPhotoFromCamera();
			}
			break;
		}
		// The base class still sees every result after the cases above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public String getDriverProfileString(JSONObject jsonObject)
			throws JSONException {

			// For example FirstName "Jo", LastName "Li" start the text "Jo Li\n"; each field
			// follows on its own line and CompanyName ends it with no newline.
			String profile = "";

			profile += jsonObject.getString("FirstName")+" ";
			profile += jsonObject.getString("LastName") + "\n";
			profile += jsonObject.getString("Email") + "\n";
			profile += jsonObject.getString("MobileNumber") + "\n";
			String details = jsonObject.getString("Details");
			// Details arrives as a string holding JSON, so it is parsed again; a missing key in
			// either object makes getString throw JSONException to the caller.
			JSONObject jsonDetail = new JSONObject(details);
			profile += jsonDetail.getString("DriverDetails") + "\n";
			profile += jsonDetail.getString("CarDetails") + "\n";
			profile += jsonDetail.getString("OtherDetails") + "\n";
			profile += jsonDetail.getString("CompanyName");
			return profile;
		}

}
