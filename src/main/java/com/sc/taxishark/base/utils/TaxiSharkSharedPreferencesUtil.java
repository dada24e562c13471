/*
 * Wraps one named SharedPreferences file, opened in private mode from the application-wide
 * context, and keeps a single cached instance and a single editor for it. Callers get it through
 * newInstance with a file name. Each setter writes one or more keys and commits at once, and each
 * getter reads back with a fixed default: an empty string, false or 0L. The cache holds one file
 * at a time, so asking for another name replaces the shared instance.
 */
package com.sc.taxishark.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sc.taxishark.activities.TaxisharkApplication;

public class TaxiSharkSharedPreferencesUtil {

	private SharedPreferences settings;
	private static TaxiSharkSharedPreferencesUtil instance;
	private static String currentName;
	private SharedPreferences.Editor editor;
	private Context mContext;

	/**
	 * TaxisharkApplication.mContext must be set before the first call. The editor is created once
	 * here and reused by every setter.
	 */
	private TaxiSharkSharedPreferencesUtil(String sharedPferencesName) {
		mContext = TaxisharkApplication.mContext;
		currentName = sharedPferencesName;
		settings = mContext.getSharedPreferences(sharedPferencesName,
				Context.MODE_PRIVATE);
		editor = settings.edit();

	}

	public static TaxiSharkSharedPreferencesUtil newInstance(
			String sharedPferencesName) {
		// A new object is built when the name differs from the last one or nothing is cached yet.
		// Alternating between two names therefore rebuilds the instance on every switch, and a
		// null name throws from equals.
		if (!sharedPferencesName.equals(currentName) || instance == null) {
			instance = new TaxiSharkSharedPreferencesUtil(sharedPferencesName);
		}
		return instance;
	}

	public void rememberMe(Boolean isRemember) {
		editor.putBoolean("isRemember", isRemember);
		editor.commit();

	}

	public Boolean isRememberMe() {
		return settings.getBoolean("isRemember", false);
	}

	public String getEmail() {
		return settings.getString("email", "");
	}

	public String getPassword() {
		return settings.getString("password", "");
	}
	
	
	public String getPostCodeEmail() {
		return settings.getString("useremail", "");
	}

	public String getPostCode() {
		return settings.getString("postcode", "");
	}

	public void rememberPostCode(String postcode, String useremail) {
		editor.putString("postcode", postcode);
		editor.putString("useremail", useremail);
		editor.commit();
	}

	public void saveBidTaxiDetail(String strDetail) {
		editor.putString("taxidetail", strDetail);
		editor.commit();
	}

	public String getBidTaxiDetail() {
		return settings.getString("taxidetail", "");
	}

	public void saveUserData(String email, String password) {
		editor.putString("email", email);
		editor.putString("password", password);
		editor.commit();
	}

	/**
	 * Removes only the two credential keys; the remember flag, the login flag and all other keys
	 * stay.
	 */
	public void clearUserData() {
		editor.remove("email");
		editor.remove("password");
		editor.commit();
	}

	public void setIsLogined(boolean isLogined) {
		editor.putBoolean("islogined", isLogined);
		editor.commit();
	}

	public boolean isLogined() {
		return settings.getBoolean("islogined", false);
	}

	public void setRefreshDate(long date) {
		editor.putLong("RefreshDate", date);
		editor.commit();
	}

	public long getRefreshDate() {
		return settings.getLong("RefreshDate", 0L);
	}

	public String getUserRole(){
		return settings.getString("userRole", "");
	}
	
	public void setUserRole(String userRole){		
		editor.putString("userRole", userRole);
		editor.commit();
	}
	
	public void setActionFilterType(String strType, String strUserEmail){
		editor.putString("actionFilterType" +strUserEmail, strType);
		editor.commit();
	}
	
	public String getActionFilterType(String strUserEmail){
		return settings.getString("actionFilterType" +strUserEmail, "");
	}
}
