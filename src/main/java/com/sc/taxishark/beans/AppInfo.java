/*
 * Holds the app type and version name that travel with a bid, as plain properties with no checks;
 * both stay null until set.
 */
package com.sc.taxishark.beans;

/**
 * The app type and version sent along with a bid.
 */
public class AppInfo {
	private String appType;
	private String versionName;

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
