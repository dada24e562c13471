/*
 * Static helpers that build Intents to open the app's screens, the camera, or two Google push
 * services. The screen helpers add FLAG_ACTIVITY_NEW_TASK, so callers may pass any Context,
 * including a non-Activity one. The full-screen image and camera helpers instead cast the context
 * to SettingActivity and call startActivityForResult, so results return to that activity.
 */
package com.sc.taxishark.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.sc.taxishark.activities.AddressLocMapActivity;
import com.sc.taxishark.activities.DriverLoginActivity;
import com.sc.taxishark.activities.DriverRegisterActivity;
import com.sc.taxishark.activities.FullScreenImageActivity;
import com.sc.taxishark.activities.MainTabActivity;
import com.sc.taxishark.activities.PassengerSubscribeActivity;
import com.sc.taxishark.activities.SettingActivity;
import com.sc.taxishark.activities.TaxisharkStartActivity;

import java.io.File;

public class TaxisharkPageSwitchUtil{
	
    // Starts the Google push services if they are not already running
    public static void startService(Context context) {
        // Each service is looked up by its class name through CommonUtil.isServiceRunning and
        // started only if it is absent.
        if (!CommonUtil.isServiceRunning(context,
                "com.google.android.gsf.gtalkservice.PushMessagingRegistrar")) {
            Intent i = new Intent();
            // The explicit package and class name target a component in another package, not one
            // of this app's classes.
            i.setClassName("com.google.android.gsf",
                    "com.google.android.gsf.gtalkservice.PushMessagingRegistrar");
            context.startService(i);
        }

        // Checked separately from the first service, so one running service never stops the other
        // from being started.
        if (!CommonUtil.isServiceRunning(context,
                "com.google.android.gsf.gtalkservice.service.GTalkService")) {
            Intent i = new Intent();
            i.setClassName("com.google.android.gsf",
                    "com.google.android.gsf.gtalkservice.service.GTalkService");
            context.startService(i);
        }
    }
    public static void gotoMainActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MainTabActivity.class);
        // Without this flag, startActivity from a non-Activity Context such as an application or
        // service context throws an exception.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    public static void gotoDriverLoginActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DriverLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    public static void gotoPassengerSubscribeActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PassengerSubscribeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    public static void gotoStartActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TaxisharkStartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    public static void gotoDriverRegisterActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DriverRegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    public static void gotoLocationMapActivity(Context context,
    		double[] address,String addressName) {
        Intent intent = new Intent();
        // The receiving screen must read these extras by the same keys: a double array under
        // "location" and a String under "addressname".
        intent.putExtra("location", address);
        intent.putExtra("addressname", addressName);
        intent.setClass(context, AddressLocMapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
	/**
	 * The context must be a SettingActivity or the cast throws ClassCastException. The result
	 * comes back to its onActivityResult with request code SETTING_CODE.
	 */
	public static void gotoFullScreenImageActivity(Context context,
			String imagePath, boolean isAvatar) {
		// No NEW_TASK flag here, because the launch goes through an Activity for a result; the
		// extras carry the image path and the avatar flag.
		Intent intent = new Intent();
		intent.putExtra("imagePath", imagePath);
		intent.putExtra("isAvatar", isAvatar);
		intent.setClass(context, FullScreenImageActivity.class);
		((SettingActivity) context).startActivityForResult(intent,
				ConstantUtil.SETTING_CODE);
	}
    /**
     * With EXTRA_OUTPUT the camera app writes the photo to the given file. The result returns to
     * the SettingActivity passed as context under the caller's request code, and any other context
     * type throws ClassCastException.
     */
    public static void gotoCameraActivity(Context context,int requestcode,File file)
    {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		((SettingActivity) context).startActivityForResult(intent, requestcode);

    	
    }
}
