/*
 * Shows the driver profile text, built by SettingActivity from the profile JSON held in
 * MemorySharedData, in a scrollable view, and lets the driver email it. Sending flattens line
 * breaks to "|", shows the activity's progress dialog and calls SendEmailModel with the user's
 * email. Success switches to the sent-email view and failure shows a toast. The title row returns
 * to the profile view, and the context must be a SettingActivity.
 */
package com.sc.taxishark.ui;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sc.taxishark.R;
import com.sc.taxishark.activities.SettingActivity;
import com.sc.taxishark.activities.TaxisharkApplication;
import com.sc.taxishark.beans.TaxisharkUser;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.model.SendEmailModel;
import com.sc.taxishark.utils.Util;

import org.json.JSONException;

public class SettingProfileTextView extends LinearLayout{
	
	private Context mContext;
	private View mContentView;
	private Button btnSendEmail;
	private TextView txtProfile;
	private TaxisharkApplication taxisharkApp;

	public SettingProfileTextView(Context context, View contentView) {
		super(context);
		mContext = context;
		mContentView = contentView;
		taxisharkApp=TaxisharkApplication.getInstance();
		initTextProfileView();
	}
	
	/**
	 * This constructor and the next one skip initTextProfileView, so no views are bound and the
	 * fields stay null.
	 */
	public SettingProfileTextView(Context context,AttributeSet attrs){
		super(context, attrs);
		
	}
	
	public SettingProfileTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		
	}
	
	private void initTextProfileView(){
		RelativeLayout rlBackToAvatar=(RelativeLayout)mContentView.findViewById(R.id.rl_text_profile_title);
		rlBackToAvatar.setClickable(true);
		rlBackToAvatar.setFocusable(true);
		rlBackToAvatar.setOnClickListener(onClickListener);
		
		btnSendEmail=(Button)mContentView.findViewById(R.id.btn_send_email);
		btnSendEmail.setOnClickListener(onClickListener);
		txtProfile=(TextView)mContentView.findViewById(R.id.txt_edit_profile_text);
		String profileText = "";
		try {
			profileText = ((SettingActivity)mContext).getDriverProfileString(MemorySharedData.getInstance().getUserProfileJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		txtProfile.setText(profileText);
		txtProfile.setMovementMethod(new ScrollingMovementMethod());
	}
	
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_text_profile_title:
				((SettingActivity)mContext).setDriverProfileView();
				break;
			case R.id.btn_send_email:
				sendProfileEmail();
				break;

			default:
				break;
			}
		}
	};
	
	private void sendProfileEmail(){
		// "\r\n" is replaced first so each Windows line break becomes one "|" rather than two. For
		// example "a\r\nb" becomes "a|b".
		String contentString=txtProfile.getText().toString()
				.replace("\r\n", "|")
				.replace("\n", "|")
				.replace("\r", "|");
		
		//show loading dialog.
		((SettingActivity)mContext).showNetQueryProgressDialog(
				mContext.getString(R.string.msg_wait), 
				mContext.getString(R.string.msg_connect_service));
		
		SendEmailModel sendModel=new SendEmailModel(null,new SendEmailModel.SendEmailDataListener() {
			
			@Override
			public void onSendEmailOk(String status) {
				((SettingActivity)mContext).dismissProgressDialog();
				((SettingActivity)mContext).setSentEmailView();
			}
			
			@Override
			public void onSendEmailFail() {
				((SettingActivity)mContext).dismissProgressDialog();
				
				Util.showToast(mContext, R.string.msg_operation_fail);
			}
		});
		// Sends the flattened text with the current user's email. The activity's dialog is closed
		// in both callbacks.
		sendModel.doSendEmail(contentString, 
				TaxisharkUser.getInstance().getUserEmail(), 
				false);
	}
}
