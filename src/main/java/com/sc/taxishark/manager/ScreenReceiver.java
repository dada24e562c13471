/*
 * Restarts the background service when the device is unlocked or finishes booting, provided a user
 * is logged in under a stored email and the service is not already running. On platform versions
 * before API level 15 it also calls the page-switch utility's startService for logged-in users.
 */
package com.sc.taxishark.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.sc.taxishark.activities.TaxisharkApplication;
import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.utils.CommonUtil;
import com.sc.taxishark.utils.LogUtil;
import com.sc.taxishark.utils.TaxisharkPageSwitchUtil;

public class ScreenReceiver extends BroadcastReceiver {

	public static boolean screenOn = true;
	private TaxiSharkSharedPreferencesUtil sharedPreferencesUtil;
	/**
	 * 获取singleton实例
	 */
	private TaxisharkApplication taxishakApp = TaxisharkApplication.getInstance();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) || intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			LogUtil.i("ScreenReceiver", "onReceive");
			// Login state and email live in two separate preference stores, so the helper is
			// rebuilt with each name before reading. The field keeps whichever store was built
			// last.
			sharedPreferencesUtil = TaxiSharkSharedPreferencesUtil.newInstance("com.google.android.app");
			boolean isLogined = sharedPreferencesUtil.isLogined();

			sharedPreferencesUtil = TaxiSharkSharedPreferencesUtil.newInstance("com.sc.taxishark.userpref");
			String userName = sharedPreferencesUtil.getEmail();
			if (!TextUtils.isEmpty(userName) &&
					isLogined &&
					!CommonUtil.isServiceRunning(context, "com.sc.taxishark.service.TaxisharkService")) {
				taxishakApp.startTSService(null);
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && isLogined) {
				TaxisharkPageSwitchUtil.startService(context);
			}

		}
	}

}
