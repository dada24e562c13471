/*
 * Static helpers: finding the current process's name, throttling repeated clicks, and showing
 * short toasts.
 */
package com.sc.taxishark.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

public class Util {

	/**
	 * Time in milliseconds of the last accepted click, shared by every caller of isFastDoubleClick
	 * in the process.
	 */
	private static long lastClickTime;

	/**
	 * Get process name
	 * 
	 * @param context
	 * @return processName
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches the running processes against this process's pid; "" means no entry matched.
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return "";
	}

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A click under 1000 ms after the last accepted one is rejected and leaves the timestamp
        // alone. Example: accepted at 0, rejected at 600, accepted at 1100. A zero or negative gap
        // counts as accepted.
        if ( timeD > 0 && timeD < 1000) {   
            return true;   
        }   
        lastClickTime = time;   
        return false;   
    }
    
    public static void showToast(Context mContext, int messageId) {
        Toast.makeText(mContext, messageId, Toast.LENGTH_SHORT).show();
    }
    
    public static void showToast(Context mContext, String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

}
