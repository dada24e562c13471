/*
 * Binds the driver settings controls inside an already inflated content view: an auction filter
 * checkbox, buttons that open the selector and profile screens, a logout button, and a title row
 * that goes back to the explanation view. Toggling the checkbox needs a network connection. The
 * new filter value goes to the server, and only a "true" reply stores it per user email, sets the
 * shared reload flag and starts the service with a reload request. Any other reply restores the
 * box from preferences. Logout asks for confirmation, unregisters the mobile, then clears user
 * data and opens the login screen. Both network paths share one progress dialog field.
 */
package com.sc.taxishark.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.sc.taxishark.R;
import com.sc.taxishark.activities.MainTabActivity;
import com.sc.taxishark.activities.SettingActivity;
import com.sc.taxishark.activities.TaxisharkApplication;
import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.beans.TaxisharkUser;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.impl.CancelBidWorker;
import com.sc.taxishark.model.MobileUnRegisterModel;
import com.sc.taxishark.model.SetAuctionTypeModel;
import com.sc.taxishark.utils.CommonUtil;
import com.sc.taxishark.utils.LogUtil;
import com.sc.taxishark.utils.TaxisharkPageSwitchUtil;
import com.sc.taxishark.utils.Util;
import com.sc.taxishark.view.CustomDialog;

public class SettingDriverAuctionFilterView extends LinearLayout{
	private Context mContext;
	private View mContentView;
	private CheckBox actionFilterCB;
	private ProgressDialog mProgressDialog;
	/**
	 * Value sent to the server and, on success, persisted: "registered" when the box is unchecked,
	 * empty when checked. It is written before the request and read by the success callback.
	 */
	private String actionFilterType = "";
	private OnShowSettingViewListener showSettingViewListener;
	private OnShowProfileViewListener showProfileViewListener;
	private TaxisharkApplication taxisharkApp;
	private TaxiSharkSharedPreferencesUtil sharedPreferencesUtil;
	private CancelBidWorker cancelBidWorker;

	/**
	 * The content view must already hold every id looked up in init, and the context is cast to
	 * SettingActivity on a title tap, so it must be one.
	 */
	public SettingDriverAuctionFilterView(Context context, View contentView) {
		super(context);
		mContext = context;
		mContentView = contentView;
		taxisharkApp=TaxisharkApplication.getInstance();
		sharedPreferencesUtil = TaxiSharkSharedPreferencesUtil.newInstance("com.sc.taxishark.userpref");
		initDriverActionFilterView();
	}
	
	/**
	 * Must be set before the selector button is tapped; the click handler calls it without a null
	 * check.
	 */
	public void setShowSettingViewListener(OnShowSettingViewListener showSettingViewListener) {
		this.showSettingViewListener = showSettingViewListener;
	}
	
	/**
	 * Must be set before the edit-profile button is tapped; the click handler calls it without a
	 * null check.
	 */
	public void setShowProfileViewListener(OnShowProfileViewListener showProfileViewListener) {
		this.showProfileViewListener = showProfileViewListener;
	}
	
	private void initDriverActionFilterView(){
		Button btn_gotoSelect = (Button) mContentView.findViewById(R.id.btn_goto_selector);
		Button btn_editProfile=(Button)mContentView.findViewById(R.id.btn_edit_profile);
		Button btn_logout=(Button)mContentView.findViewById(R.id.btn_logout);
		LinearLayout llBackToExplanation=(LinearLayout)mContentView.findViewById(R.id.LL_action_filter_title);
		btn_gotoSelect.setOnClickListener(onClickListener);
		btn_editProfile.setOnClickListener(onClickListener);
		btn_logout.setOnClickListener(onClickListener);
		llBackToExplanation.setOnClickListener(onClickListener);
		actionFilterCB=(CheckBox)mContentView.findViewById(R.id.cb_driver_action_filter);
		setCbState();
		actionFilterCB.setOnCheckedChangeListener(actionFilterListener);
	}
	
	/**
	 * Reads the persisted filter for the current email. Only "registered" unchecks the box; any
	 * other value, including empty or none stored, checks it. The failure paths also use it to
	 * make the box match the last saved value again.
	 */
	private void setCbState(){
		String type=sharedPreferencesUtil.getActionFilterType(TaxisharkUser.getInstance().getUserEmail());
		LogUtil.i("song", "setCbState----->type:" + type);
		// restore without triggering the listener
		actionFilterCB.setOnCheckedChangeListener(null);
		if ("registered".equals(type)){
			actionFilterCB.setChecked(false);
		} else {
			actionFilterCB.setChecked(true);
		}
		actionFilterCB.setOnCheckedChangeListener(actionFilterListener);
	}
	
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.LL_action_filter_title:
				((SettingActivity)mContext).setExplanationView();
				break;
			case R.id.btn_goto_selector:
				showSettingViewListener.showSettingView();
				break;
			case R.id.btn_edit_profile:
				showProfileViewListener.showProfileView();
				break;
			case R.id.btn_logout:
				showLogoutDialog();
				break;
			default:
				break;
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener actionFilterListener=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// With no network the request is skipped and the box is flipped back, so the UI never
			// shows a value that was not sent.
			if (CommonUtil.isNetAvailableWithTip(mContext, true)){
				// Unchecking sends "registered"; checking sends an empty type.
				if(!isChecked){
					actionFilterType = "registered";
				} else {
					actionFilterType = "";
				}
				setActionFilter();
			} else {
				// revert without re-triggering this listener
				actionFilterCB.setOnCheckedChangeListener(null);
				actionFilterCB.setChecked(!isChecked);
				actionFilterCB.setOnCheckedChangeListener(this);
			}
		}
	};
	
	/**
	 * Shows the blocking progress dialog, then sends the current user email and actionFilterType.
	 * Both callbacks close the dialog.
	 */
	private void setActionFilter(){
		showNetQueryProgressDialog(mContext.getString(R.string.msg_wait), mContext.getString(R.string.msg_connect_service));
		SetAuctionTypeModel setActionType=new SetAuctionTypeModel(null,new SetAuctionTypeModel.SetAuctionTypeDataListener() {
			
			@Override
			public void onSetAuctionTypeOk(String status) {
				// Only the exact string "true" counts as success. A reply such as "false" or an
				// empty one takes the rollback branch, like a transport failure does.
				if (!TextUtils.isEmpty(status) && status.equals("true")) {
					sharedPreferencesUtil.setActionFilterType(actionFilterType, TaxisharkUser.getInstance().getUserEmail());
					// Marks the cached auction data stale so it is reloaded under the new filter.
					MemorySharedData.getInstance().setIsNeedReload(true);

					// The service is started with MsgType "DataFilter" and IsReloadData true.
					Bundle parameters = new Bundle();
					parameters.putString("MsgType",
							"DataFilter");
					parameters.putBoolean("IsReloadData",
							true);
					TaxisharkApplication.getInstance().startTSService(
							parameters);

					dismissProgressDialog();
				} else {
					setCbState();
					dismissProgressDialog();
					Util.showToast(mContext, R.string.msg_submit_failed);
				}
			}
			
			@Override
			public void onSetAuctionTypeFail() {
				dismissProgressDialog();
				setCbState();
				Util.showToast(mContext, R.string.msg_submit_failed);
			}
		});
		setActionType.doSetAuctionType(TaxisharkUser.getInstance().getUserEmail(), actionFilterType,false);
	}
	
	/**
	 * Show the logout confirmation dialog.
	 */
	private void showLogoutDialog() {
		View exitDialogView = LayoutInflater.from(mContext).inflate(R.layout.exitdialog, null);
		final Dialog exitDialog = new CustomDialog(mContext,R.style.dialogstyle);
		// The dialog is sized from MainTabActivity.displayMain, which must already be set. A
		// 1080x1920 display gives 1080*10/11 = 981 wide and 1920*3/10 = 576 high in integer math.
		exitDialog.addContentView(exitDialogView,new LinearLayout.LayoutParams(MainTabActivity.displayMain.getWidth() * 10 / 11,MainTabActivity.displayMain.getHeight() * 3 / 10));
		LinearLayout LL_exitdialog_title=(LinearLayout)exitDialogView.findViewById(R.id.ll_exitdialog_title);
		Button BTN_exit=(Button)exitDialogView.findViewById(R.id.btnexit);
		LL_exitdialog_title.setFocusable(true);
		LL_exitdialog_title.setClickable(true);
		BTN_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The confirmation closes before the network check, so it goes away even when
				// there is no connection.
				exitDialog.dismiss();//dismiss the dialog
				
				if (CommonUtil.isNetAvailableWithTip(mContext, true)){
					
		    		/** Show progress dialog for connecting backend service. Message=connect to service */
		    		showNetQueryProgressDialog(mContext.getString(R.string.msg_wait), mContext.getString(R.string.msg_connect_service));
		    		
		    		//un-register current mobile for logout.
					MobileUnRegisterModel actionUnRegModel = new MobileUnRegisterModel(null, new MobileUnRegisterModel.MobileUnRegisterDataListener() {
		    			@Override
		    			public void onMobileUnRegisterOk(String status) {
		    				// Logout goes ahead on any success reply, whatever the status string
		    				// says.
		    				processLogout();
		    			}
		    			
		    			@Override
		    			public void onMobileUnRegisterFail() {
		        			// On failure only the spinner closes. The user stays logged in and no
		        			// data is cleared.
		        			dismissProgressDialog();
		    			}
		    		});
					actionUnRegModel.doMobileUnRegister(TaxisharkUser.getInstance().getUserEmail(), false);
				}
			}
		});
		
		LL_exitdialog_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
		exitDialog.show();
	}
	
	/**
	 * Clears the user's data and opens the driver login screen, then finishes the activities the
	 * application tracks. The spinner is dismissed last.
	 */
	private void processLogout(){
		//clear the view information.
		CommonUtil.processLogoutData(mContext, TaxisharkUser.getInstance().getUserEmail());
		
		//has goto account system login class.
		TaxisharkPageSwitchUtil.gotoDriverLoginActivity(mContext);
		
		//destroy all the activity in active stack
		CommonUtil.exitActivity(taxisharkApp.getActivityList());
		
		dismissProgressDialog();
	}
	
	/**
	 * Dismiss network progress dialog.
	 */
	protected void dismissProgressDialog() {
		// The null check makes repeated calls harmless. Clearing the field lets the next show
		// create a fresh dialog.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Show network progress dialog.
	 */
	protected void showNetQueryProgressDialog(String title, String msg) {
		// Any dialog still showing is closed first so only one exists. Because it cannot be
		// cancelled, only dismissProgressDialog closes it.
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}
	
	public interface OnShowSettingViewListener { 
		public void showSettingView();
	}
	
	public interface OnShowProfileViewListener { 
		public void showProfileView();
	}
}
