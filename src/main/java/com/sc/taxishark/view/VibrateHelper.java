/*
 * Runs the device vibrator for the given number of milliseconds, using the Context's vibrator
 * service.
 */
package com.sc.taxishark.view;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibrates the device for a while.
 */
public class VibrateHelper {

	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}
}
