/*
 * Keeps the signed-in user's email and password in a lazily created singleton. Each value is
 * loaded from the com.sc.taxishark.userpref preferences whenever the cached copy is empty. The
 * login flag lives in a separate preferences file, and changing it also registers or unregisters
 * the device with GCM.
 */
package com.sc.taxishark.beans;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.utils.LogUtil;

public class TaxisharkUser {
	private String userEmail = "";
	private String passWord = "";
	private static TaxisharkUser instance;

	public static TaxisharkUser getInstance() {
		if (instance == null) {
			instance = new TaxisharkUser();
		}
		return instance;
	}

	public String getUserEmail() {
		// An empty stored email keeps the cache empty, so preferences are read again on every
		// call.
		if (TextUtils.isEmpty(userEmail)) {
			userEmail = TaxiSharkSharedPreferencesUtil.newInstance(
					"com.sc.taxishark.userpref").getEmail();
		}

		return userEmail;

	}

	public String getPassWord() {
		if(TextUtils.isEmpty(passWord)){
			passWord = TaxiSharkSharedPreferencesUtil.newInstance(
				"com.sc.taxishark.userpref").getPassword();
		}
		
		return passWord;
	}

	public boolean isLogined() {
		return TaxiSharkSharedPreferencesUtil.newInstance(
				"com.google.android.app").isLogined();
	}


	public void setIsLogined(Context mContext,boolean isLogined) {
		TaxiSharkSharedPreferencesUtil.newInstance("com.google.android.app")
		.setIsLogined(isLogined);

		if (isLogined) {
			LogUtil.v("TaxisharkApp", "setIsLogined:GCM.register before");
			GCMRegistrar.checkDevice(mContext);
			GCMRegistrar.checkManifest(mContext);
			final String regId = GCMRegistrar.getRegistrationId(mContext);
			// Registration is requested only when no registration ID is stored yet.
			if (TextUtils.isEmpty(regId)) {
				GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");
			} else {
				LogUtil.v("TaxisharkApp", "setIsLogined:Already registered");
			}

		} else {

			GCMRegistrar.unregister(mContext);
		}
	}
	
	/**
	 * Clears only the in-memory copies. Unless the stored values are also removed, the next getter
	 * call reloads them from preferences.
	 */
	public void clearUserData(){
		userEmail = "";
		passWord = "";
	}
}
