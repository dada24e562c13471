/*
 * Fills an About Us panel inside a supplied layout: it shows the app version and turns four
 * resource strings into underlined texts, three of them tappable links. A tap on the title row is
 * passed to a listener.
 */
package com.sc.taxishark.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sc.taxishark.R;
import com.sc.taxishark.activities.TaxisharkApplication;
import com.sc.taxishark.utils.CommonUtil;

/**
 * 用户设置界面点击About us后弹出的界面
 * 
 */
public class SettingAboutUsDetailView extends LinearLayout {
	private Context mContext;
	private View mContentView;
	protected TaxisharkApplication taxisharkApp;
	private OnShowExplanationViewListener showExplanationViewListener;

	public SettingAboutUsDetailView(Context context, View contentView) {
		super(context);
		mContext = context;
		mContentView = contentView;
		taxisharkApp = TaxisharkApplication.getInstance();
		initAboutUsView();
	}
	
	public void setShowExplanationViewListener(OnShowExplanationViewListener showExplanationViewListener) {
		this.showExplanationViewListener = showExplanationViewListener;
	}

	/**
	 * Runs once from the constructor, so contentView must already hold every id used here.
	 */
	private void initAboutUsView() {
		LinearLayout llBackToSetting = (LinearLayout) mContentView.findViewById(R.id.ll_aboutus_title);
		llBackToSetting.setClickable(true);
		llBackToSetting.setFocusable(true);
		llBackToSetting.setOnClickListener(onClickListener);

		TextView txtVersionCode = (TextView) mContentView.findViewById(R.id.txt_app_version_code);
		// Stays empty if the version lookup throws, which leaves the label blank.
		String versionName = "";
		try {
			versionName = CommonUtil.getCurrentAppVersion(mContext);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		txtVersionCode.setText(versionName);
		
		TextView txtEmailUs = (TextView) mContentView.findViewById(R.id.txt_email_us);
		TextView txtTelUs = (TextView) mContentView.findViewById(R.id.txt_tel_us);
		TextView txtHelp = (TextView) mContentView.findViewById(R.id.txt_help);
		TextView txtAgreement = (TextView) mContentView.findViewById(R.id.txt_conditions);

		// LinkMovementMethod is needed for URLSpan taps to open the link; without it the spans
		// only change how the text looks.
		txtEmailUs.setMovementMethod(LinkMovementMethod.getInstance());
		txtTelUs.setMovementMethod(LinkMovementMethod.getInstance());
		txtHelp.setMovementMethod(LinkMovementMethod.getInstance());
		txtAgreement.setMovementMethod(LinkMovementMethod.getInstance());
		
		SpannableString mspEmail = new SpannableString(getResources().getText(R.string.msg_aboutus_email));
		SpannableString mspTel = new SpannableString(getResources().getText(R.string.msg_aboutus_tel));
		SpannableString mspHelp = new SpannableString(getResources().getText(R.string.msg_aboutus_help));
		SpannableString mspAgree = new SpannableString(getResources().getText(R.string.msg_aboutus_agree));

		// The fixed end indices underline the first 17, 7, 4 and 20 characters. setSpan throws if
		// a resource string is shorter, so any translation must keep at least that length.
		mspEmail.setSpan(new UnderlineSpan(), 0, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mspTel.setSpan(new UnderlineSpan(), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mspHelp.setSpan(new UnderlineSpan(), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mspAgree.setSpan(new UnderlineSpan(), 0, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The link spans cover the same ranges as the underlines; the email text gets no link span
		// here, so it is underlined but not tapped open by this code.
		mspTel.setSpan(new URLSpan("tel:0200000000"), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mspHelp.setSpan(new URLSpan("http://www.rideapp.example/ihelp/"), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mspAgree.setSpan(new URLSpan("http://www.rideapp.example/iagreement/"), 0, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		txtEmailUs.setText(mspEmail);
		txtTelUs.setText(mspTel);
		txtHelp.setText(mspHelp);
		txtAgreement.setText(mspAgree);
	}

	/**
	 * Only the title row is handled; any other id falls through to do nothing.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_aboutus_title:
				// The listener must be set before the row is tapped, because it is called without
				// a check.
				showExplanationViewListener.showExplanationView();
				break;
			default:
				break;
			}
		}
	};
	
	public interface OnShowExplanationViewListener {
		public void showExplanationView();
	}
}
