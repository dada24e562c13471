/*
 * Keeps the application's call flag in step with the phone's call state. Ringing or off-hook sets
 * the flag. Any other state clears it and asks the service to push data with the call-work status
 * marked available.
 */
package com.sc.taxishark.manager;

import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.sc.taxishark.activities.TaxisharkApplication;

public class CallListener extends PhoneStateListener {

	private TaxisharkApplication taxisharkApp;

	public CallListener() {
		taxisharkApp = TaxisharkApplication.getInstance();
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// Only ringing and off-hook count as busy. Every other state, idle included, falls to the
		// default branch, so each such callback sends a fresh service request.
		switch (state) {
			default:
				taxisharkApp.setCallFlag(false);
				
				Bundle bundleForWork = new Bundle();
				bundleForWork.putString("MsgType", "Callwork");
				bundleForWork.putString("CallworkStatus", "Available");
				bundleForWork.putBoolean("IsNeedPushData", true);
				TaxisharkApplication.getInstance().startTSService(bundleForWork);
				break;
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				taxisharkApp.setCallFlag(true);
				break;
		}
		super.onCallStateChanged(state, incomingNumber);
	}

}
