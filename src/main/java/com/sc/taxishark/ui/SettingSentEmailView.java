/*
 * Wires the screen shown after an email is sent; its finish button returns SettingActivity to the
 * driver action filter view.
 */
package com.sc.taxishark.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sc.taxishark.R;
import com.sc.taxishark.activities.SettingActivity;

public class SettingSentEmailView extends LinearLayout {
	
	private View mContentView;
	private Context mContext;
	
	private Button btnFinishEdit;

	public SettingSentEmailView(Context context, View contentView) {
		super(context);
		
		mContext = context;
		mContentView = contentView;
		
		initSentEmailView();
	}
	
	private void initSentEmailView() {
		btnFinishEdit = (Button) mContentView.findViewById(R.id.btn_finished_edit);
		btnFinishEdit.setOnClickListener(onClickListener);
	}
	
	/**
	 * Dispatches by id and ignores any other view; the context must be a SettingActivity or the
	 * cast throws.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId())
			{
			case R.id.btn_finished_edit:
				
				((SettingActivity) mContext).setDriverActionFilterView();
				
				break;

			default:
				break;
			}
			
		}
	};
}
