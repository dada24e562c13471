/*
 * Plain Dialog built with a caller-chosen theme resource and no content of its own.
 */
package com.sc.taxishark.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog in the given theme, whose content the caller adds with addContentView.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
}
