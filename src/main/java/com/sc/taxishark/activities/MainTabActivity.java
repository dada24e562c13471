/*
 * Hosts the three-tab driver screen (live auctions, my auctions, settings) and turns service event
 * messages into tab switches and pop-up dialogs. New live auctions get a pop-up, or wait in a set
 * while one is already showing, and are dropped again when the auction is cancelled. A won auction
 * opens a confirm dialog driven by one shared countdown; the isCounting flag decides whether
 * confirm and refuse still contact the server or only close. Confirming moves the auction from the
 * shared live list into the my-auction list and opens its details on the second tab.
 */
package com.sc.taxishark.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sc.taxishark.R;
import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.beans.TaxisharkUser;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.manager.TaxishakNotificationManager;
import com.sc.taxishark.model.ConfirmAcceptAuctionModel;
import com.sc.taxishark.model.DenyAcceptAuctionModel;
import com.sc.taxishark.model.GetAuctionByIDModel;
import com.sc.taxishark.ui.MyTabHost;
import com.sc.taxishark.utils.CommonUtil;
import com.sc.taxishark.utils.ConstantUtil;
import com.sc.taxishark.utils.LogUtil;
import com.sc.taxishark.utils.Util;
import com.sc.taxishark.view.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class MainTabActivity extends BaseTabActivity
					implements LiveAuctionActivity.OnViewChangeListener,
								LiveAuctionActivity.OnProfileClickListener {
	/**
	 * Static so other classes can read it; set in prepareComplete and used to size the pop-ups, so
	 * no dialog can be built before that point.
	 */
	public static Display displayMain;
	public static String TAG = "MainTabActivity";
	/**
	 * Tab indices follow the order of the addTab calls in prepareComplete; reordering those calls
	 * changes what each constant selects.
	 */
	private final int TAB_LIVE_AUCTION = 0;
	private final int TAB_MY_AUCTION = 1;
	private final int TAB_SETTING = 2;
	/**
	 * Tab tags are the keys passed to getLocalActivityManager().getActivity to reach each tab's
	 * activity.
	 */
	private static final String tabSpecLiveAuction = "liveAuction";
	private static final String tabSpecMyAuction = "myAuction";
	private static final String tabSpecSetting = "setting";

	private LocalActivityManager mLocalActivityManager;
	private MyTabHost mTabhost;
	private View mTabWidgetLayout;
	private LiveAuctionActivity liveAuctionActivity;
	private ToggleButton tbtnOnOff;
	private CustomDialog liveAuctionNewDialog;
	/**
	 * Updated in showNewPopup together with liveAuctionNewDialog, so when that dialog is non-null
	 * this holds the auction it shows.
	 */
	private Auction currentShowingAuction = new Auction();
	/**
	 * Auctions announced while a new-auction pop-up is already open wait here; picks use HashSet
	 * iteration order, not arrival order.
	 */
	private Set<Auction> mKeepNotifyMsgSet = new HashSet<Auction>();
	private LayoutInflater mLayoutInflater;
	
	private CustomDialog refuseWonAuctionDialog;
	private CustomDialog wonAuctonDialog;
	/**
	 * Only one timer is tracked. A second won dialog cancels the earlier timer before replacing
	 * this reference.
	 */
	private TimeCount time;
	/**
	 * These views belong to the most recent won dialog; TimeCount writes to them on every tick and
	 * on finish.
	 */
	private TextView remainTV;
	/**
	 * True while the confirm countdown runs; cleared on finish, on "later", on a successful deny
	 * and when the auction is moved. Once false, confirm and refuse only change or close dialogs.
	 */
	private boolean isCounting;
	private LinearLayout wonAuctionLayout;
	private LinearLayout expiredAuctionLayout;

	private TaxishakNotificationManager notificationManager;
	
	@Override
	protected void init(Intent intent) {
		// The progress dialog opened here is closed by the reload-result messages, the new-version
		// message or onPause.
		if(!taxisharkApp.isTSserviceRunning()) {
			// Service not running yet: show a progress dialog while the data loads.
			showNetQueryProgressDialog(getResources().getString(R.string.msg_login_success)
										, getResources().getString(R.string.msg_load_data));
		}
	}

	@Override
	protected View getContentView() {
		// Cached because newTabIndicator inflates with it, so this must have run before the tabs
		// are built.
		mLayoutInflater = LayoutInflater.from(this);
		return mLayoutInflater.inflate(R.layout.maintabactivity, null);
	}

	@Override
	protected void prepareComplete() {
		mLocalActivityManager = getLocalActivityManager();
		mTabhost = (MyTabHost) findViewById(android.R.id.tabhost);
		mTabhost.setup(mLocalActivityManager);
		mTabWidgetLayout = (View) findViewById(R.id.tab_widget);
		// Measures the tab widget with no size limit, giving it its own measured size before any
		// layout pass.
		mTabWidgetLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		mTabhost.addTab(mTabhost.newTabSpec(tabSpecLiveAuction).setContent(
				new Intent(this, LiveAuctionActivity.class)).setIndicator(
				newTabIndicator(R.drawable.menu_bid)));

		mTabhost.addTab(mTabhost.newTabSpec(tabSpecMyAuction).setContent(
				new Intent(this, MyAuctionActivity.class)).setIndicator(
				newTabIndicator(R.drawable.menu_mm)));

		mTabhost.addTab(mTabhost.newTabSpec(tabSpecSetting).setContent(
				new Intent(this, SettingActivity.class)).setIndicator(
				newTabIndicator(R.drawable.menu_rs)));
		
		// With the live tab current, its activity has been started, so the getActivity lookup
		// below can find it.
		mTabhost.setCurrentTab(TAB_LIVE_AUCTION);
		mTabhost.setOnTabChangedListener(mTabChangeListener);
		mTabhost.setShouldTabChangeListener(mShouldTabChangeListener);
		
		// Kept so pop-up buttons and the move of a won auction can drive the live tab directly.
		liveAuctionActivity = (LiveAuctionActivity) getLocalActivityManager().getActivity(tabSpecLiveAuction);
		liveAuctionActivity.setOnViewChangeListener(this);
		liveAuctionActivity.setOnProfileClickListener(this);

		tbtnOnOff = (ToggleButton)findViewById(R.id.tbtnon_off);
		tbtnOnOff.setOnClickListener(onClickListener);
		// Must be set before showNewPopup, showSetRefuseDialog or showDialog read its width or
		// height.
		displayMain = MainTabActivity.this.getWindowManager().getDefaultDisplay();
		notificationManager = TaxishakNotificationManager.getInstance(this);
	}

	/**
	 * Inflates the shared tab layout and only swaps its icon, so the three tabs differ by icon
	 * alone.
	 */
	private View newTabIndicator(int tabIconResId) {
		View indicatorView = mLayoutInflater.inflate(R.layout.main_activity_tab, null);
		ImageView tabImg = (ImageView) indicatorView.findViewById(R.id.main_activity_tab_image);
		tabImg.setImageResource(tabIconResId);
		return indicatorView;
	}

	// listens on when the active tab has been changed
	private TabHost.OnTabChangeListener mTabChangeListener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {
		}
	};

	private MyTabHost.OnShouldTabChangeListener mShouldTabChangeListener
											= new MyTabHost.OnShouldTabChangeListener() {
		
		public void onShouldTabChanged(final String newTabTag) {
		}
	};

	@Override
	protected void onPause() {
		dismissProgressDialog();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		// Stopping the timer ends the ticks that would otherwise keep writing to views of a closed
		// dialog.
		if (time != null) {
			time.cancel();
		}
		dismissPopDialog(wonAuctonDialog);
		dismissPopDialog(refuseWonAuctionDialog);
		dismissPopDialog(liveAuctionNewDialog);
		super.onDestroy();
	}

	@Override
	protected void handlerTSEventMessage(Message msg) {
		switch(msg.what) {
		// The tab switches to live auctions even when notifications are off; only the pop-up
		// depends on the switch flag.
		case ConstantUtil.OPTION_ADDNEW_LIVE: // Pop-up NEW window.
			Auction msgAuction = (Auction)msg.getData().getSerializable("NewAuction");
			if(msgAuction != null) {
				mTabhost.setCurrentTab(TAB_LIVE_AUCTION); // Switch to the live auction tab.
				if(MemorySharedData.getInstance().getIsTurnOnNotification()) {
					// A second new auction while a pop-up is open waits in the set; it is shown
					// after cancel or when the live tab returns to its list view.
					if(liveAuctionNewDialog != null && liveAuctionNewDialog.isShowing()) {
						mKeepNotifyMsgSet.add(msgAuction);
					} else {
						liveAuctionNewDialog = showNewPopup(msgAuction);
						liveAuctionNewDialog.show();
					}
				}
			}
			break;
		case ConstantUtil.OPTION_REMOVE_LIVE: // Cancel NEW window.
			String canceledAuctionID = msg.getData().getString("AuctionID");
			// A waiting popup for the cancelled auction is dropped.
			for (Iterator<Auction> it = mKeepNotifyMsgSet.iterator(); it.hasNext();) {
				if (it.next().getAuctionID().equals(canceledAuctionID)) {
					it.remove();
				}
			}
			// The pop-up is only closed if it shows the cancelled auction; a pop-up for another
			// auction stays open.
			if(liveAuctionNewDialog != null) {
				if(currentShowingAuction != null && !TextUtils.isEmpty(canceledAuctionID)) {
					if(currentShowingAuction.getAuctionID().equals(canceledAuctionID)) {
						liveAuctionNewDialog.dismiss();
					}
				}
			}
			// A system notification for the same auction is withdrawn too, so neither the pop-up
			// nor the notification points at a dead auction.
			if(!TextUtils.isEmpty(canceledAuctionID) && 
					notificationManager.getAuctionId().equals(canceledAuctionID)) {
				notificationManager.cancelNotification();
			}
			break;
		case ConstantUtil.OPTION_ALERT: // Reminder for an auction in my auction list.
			String auctionId = msg.getData().getString("AuctionID");
			// The reminder appears only for an auction still held in the shared my-auction list;
			// unknown IDs are ignored.
			Auction wonAuction = CommonUtil.hasAuctionInList(auctionId, MemorySharedData.getInstance().getMyauctionlistdatas());
			if(wonAuction != null) {
				showDialog(wonAuction);
			}
			break;
		case ConstantUtil.OPTION_RELOAD_LIVE_OK:
		case ConstantUtil.OPTION_RELOAD_LIVE_FAIL:
			// Either reload result ends the loading dialog opened in init.
			dismissProgressDialog();
			break;
		case ConstantUtil.OPTION_ADDNEW_MY:
			mTabhost.setCurrentTab(TAB_MY_AUCTION);
			break;
		case ConstantUtil.OPTION_NEW_VERSION: // Newer client version available.
			dismissProgressDialog();
			String latestVesionName = msg.getData().getString("latestVersion");
			if(!TextUtils.isEmpty(latestVesionName)) {
				mTabhost.setCurrentTab(TAB_LIVE_AUCTION);
				CommonUtil.showVersionUpdatePopup(this, TaxisharkUser.getInstance().getUserEmail(), latestVesionName);
			}
			break;
		case ConstantUtil.OPTION_ACCEPT_CONFIRM_LIVE: // The driver won an auction and has to confirm it.
			String acceptAuctionId = msg.getData().getString("AuctionID");
			if(!TextUtils.isEmpty(acceptAuctionId)) {
				// AcceptTime is compared with currentTimeMillis/1000 in popUpMyauction, so it is
				// read as seconds since the epoch.
				LogUtil.e(TAG, msg.getData().getInt("AcceptTime")+"");
				int acceptStmp = msg.getData().getInt("AcceptTime");
				int timeInterval = msg.getData().getInt("ConfirmInterval");
				// The dialog opens only while the auction is still in the shared live list;
				// otherwise the message is dropped.
				Auction acceptAuction = CommonUtil.hasAuctionInList(acceptAuctionId, MemorySharedData.getInstance().getLivedatas());
				if(acceptAuction != null) {
					mTabhost.setCurrentTab(TAB_LIVE_AUCTION); 
					wonAuctonDialog = popUpMyauction(acceptAuction,acceptStmp,timeInterval);
					wonAuctonDialog.show();	
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the new-auction pop-up for one auction and returns it unshown; callers call show. It
	 * also replaces liveAuctionNewDialog and currentShowingAuction.
	 */
	private CustomDialog showNewPopup(final Auction item) {
		// Removing the item first keeps an auction that is now on screen from being shown again
		// from the waiting set.
		mKeepNotifyMsgSet.remove(item);
		dismissPopDialog(liveAuctionNewDialog);

		currentShowingAuction = item;
		View liveauctionnewDialogView= LayoutInflater.from(this).inflate(R.layout.liveauctionnew,null);
		liveAuctionNewDialog= new CustomDialog(this,R.style.dialogstyle);
		liveAuctionNewDialog.addContentView(liveauctionnewDialogView,
				new ViewGroup.LayoutParams(displayMain.getWidth()*18/19,ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView newFromPlace = (TextView) liveauctionnewDialogView.findViewById(R.id.txt_liveauctionnew_fromplace);
		TextView newToPlace = (TextView) liveauctionnewDialogView.findViewById(R.id.txt_liveauctionnew_toplace);
		TextView newServiceTime = (TextView) liveauctionnewDialogView.findViewById(R.id.txt_liveauctionnew_servicetime);
		TextView tagServiceTime = (TextView) liveauctionnewDialogView.findViewById(R.id.txt_liveauctionnew_datetag);
		Button newToView = (Button) liveauctionnewDialogView.findViewById(R.id.btn_liveauctionnew_view);
		Button newCancel = (Button) liveauctionnewDialogView.findViewById(R.id.btn_liveauctionnew_cancel);

		newFromPlace.setText(item.getDetail().getFromAddress());
		newToPlace.setText(item.getDetail().getToAddress());
		// A direct ride shows fixed text in place of a date; for other ride types the label keeps
		// its layout text and the service time is formatted in Dutch.
		if("direct".equals(item.getDetail().getRideType())) {
			tagServiceTime.setText("Tijdstip:");
			newServiceTime.setText("Zo spoedig mogelijk (< 10 min)");
		} else {
			SimpleDateFormat sdf=new SimpleDateFormat("dd MMMM HH:mm",new Locale("nl"));  
			newServiceTime.setText(sdf.format(item.getServiceTime()).toString());
		}

		newToView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissPopDialog(liveAuctionNewDialog);
				mTabhost.setCurrentTab(TAB_LIVE_AUCTION);
				// Closes the pop-up and opens the auction's detail on the live tab; waiting
				// auctions stay queued until the list view returns.
				liveAuctionActivity.setDetailView(item);
			}
		});
		newCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissPopDialog(liveAuctionNewDialog);
				// Cancel chains to the next waiting auction, so queued pop-ups appear one after
				// another.
				if(!mKeepNotifyMsgSet.isEmpty()) {
					Auction auction = mKeepNotifyMsgSet.iterator().next();
					liveAuctionNewDialog = showNewPopup(auction);
					liveAuctionNewDialog.show();
				}
			}
		});

		return liveAuctionNewDialog;
	}
	
	private void dismissPopDialog(CustomDialog dialog) {
		if(dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Builds the won-auction dialog and starts the confirm countdown; the dialog is returned
	 * unshown and also stored in wonAuctonDialog.
	 */
	private CustomDialog popUpMyauction(final Auction item,int acceptStmp, int timeInterval) {
		View wonAuctonDialogView= LayoutInflater.from(this).inflate(R.layout.liveauctionwon,null);
		wonAuctonDialog= new CustomDialog(this,R.style.dialogstyle);
		wonAuctonDialog.addContentView(wonAuctonDialogView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
		wonAuctionLayout = (LinearLayout) wonAuctonDialogView.findViewById(R.id.ll_liveauctionwon);
		expiredAuctionLayout = (LinearLayout) wonAuctonDialogView.findViewById(R.id.ll_liveauctionwon_timeout);
		TextView wonFromPlace = (TextView) wonAuctonDialogView.findViewById(R.id.txt_liveauctionwon_fromplace);
		TextView wonServiceTime = (TextView) wonAuctonDialogView.findViewById(R.id.txt_liveauctionwon_servicetime);
		Button wonToBtn = (Button) wonAuctonDialogView.findViewById(R.id.btn_liveauctionwon_view);
		Button laterBtn = (Button) wonAuctonDialogView.findViewById(R.id.btn_liveauctionwon_later_confirm);
		remainTV = (TextView) wonAuctonDialogView.findViewById(R.id.txt_liveauctionwon_remaintime);
		TextView refuseTV = (TextView) wonAuctonDialogView.findViewById(R.id.txt_liveauctionwon_expired);
		
		wonFromPlace.setText(item.getDetail().getFromAddress());
		if(item.getDetail().getRideType().equals("direct")) {
			SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm",new Locale("nl"));
			String formatTime = sdFormat.format(item.getServiceTime()).toString();
			wonServiceTime.setText("Z.s.m. (<"+formatTime+")");
		}else {
			SimpleDateFormat sdf=new SimpleDateFormat("dd MMMM HH:mm",new Locale("nl"));  
			wonServiceTime.setText(sdf.format(item.getServiceTime()).toString());
		}

		
		int currntStmp = (int)(System.currentTimeMillis()/1000);
		int pastInterval = currntStmp-acceptStmp;
		// Remaining time in milliseconds. Example: acceptStmp 1000, now 1030, interval 60 gives
		// pastInterval 30 and realInterval 30000. If more than the interval has passed the value
		// is zero or negative and CountDownTimer finishes at once, so the dialog opens in its
		// expired state.
		int realInterval = (timeInterval-pastInterval)*1000;
		LogUtil.i(TAG, "acceptStmp:"+acceptStmp+", currntStmp:"+currntStmp+", pastInterval:"+pastInterval+", realInterval:"+realInterval);
		// Only one countdown is tracked; the earlier timer is stopped before the reference is
		// replaced.
		if (time != null) {
			time.cancel();
		}
		time = new TimeCount(realInterval, 1000);
		time.start();
		isCounting = true;
		
		wonToBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// After the countdown ends, confirm no longer calls the server and only swaps in
				// the expired layout.
				if(!isCounting) {
					expiredAuctionLayout.setVisibility(View.VISIBLE);
					wonAuctionLayout.setVisibility(View.GONE);
				}else {	
					if(!CommonUtil.isNetAvailableWithTip(MainTabActivity.this, true)) {
						return;
					}
					// The progress dialog stays up on success until goToWonAuctionDetailsView
					// closes it, or until the auction fetch fails.
					showNetQueryProgressDialog(getString(R.string.msg_wait),getString(R.string.msg_connect_service));

					new ConfirmAcceptAuctionModel(null, new ConfirmAcceptAuctionModel.ConfirmAcceptListener() {
						
						@Override
						public void onConfirmAcceptOk(String response) {							
							moveAuction(item);
						}
						
						@Override
						public void onConfirmAcceptFail() {
							dismissProgressDialog();
						}
					}).doConfirmAcceptAuction(item.getAuctionID(), TaxisharkUser.getInstance().getUserEmail(), false);
				}
			}
		});
		
		// Refusing opens a second dialog on top; the won dialog and its timer stay active until
		// the deny succeeds.
		refuseTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Enter the refuse won auction page.
				refuseWonAuctionDialog = showSetRefuseDialog(item);
				refuseWonAuctionDialog.show();
			}
		});
		
		laterBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissPopDialog(wonAuctonDialog);
				// Stopping the countdown and clearing the flag means later confirm or refuse
				// actions no longer call the server.
				time.cancel();
				isCounting = false;
			}
		});
		
		return wonAuctonDialog;
		
	}
    
    /**
     * Finds the confirmed auction in the shared my-auction list by ID, or fetches it by ID and
     * inserts it at the front, then opens its details.
     */
    private void moveAuction(Auction item) {
    	//prepare data
		boolean ishave = false;
		Auction wonAuction=null;
		for (Auction auction : MemorySharedData.getInstance().getMyauctionlistdatas()) {
			try {
				if (item.getAuctionID().equals(auction.getAuctionID())) {
					ishave = true;
					wonAuction = auction;
					break;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				break;
			}
		}
		if (!ishave) {
			new GetAuctionByIDModel(null,new GetAuctionByIDModel.GetAuctionByIDDataListener() {	
				@Override
				public void onGetAuctionByIDOk(
						Auction auction) {
					if(auction != null) {
						// Inserting at index 0 puts the newly won auction first in the shared list
						// before the details view is shown.
						MemorySharedData.getInstance().getMyauctionlistdatas().add(0, auction);
						goToWonAuctionDetailsView(auction,item);
					}
				}	
				@Override
				public void onGetAuctionByIDFail() {
					dismissProgressDialog();
					Util.showToast(MainTabActivity.this, R.string.msg_operation_fail);
				}
			}).doGetAuctionByID(item.getAuctionID(), false);
		} else {
			goToWonAuctionDetailsView(wonAuction,item);
		}
	}
    
    /**
     * Order matters: dialogs and timer are closed first, then the live list and live tab are
     * updated, then the my-auction tab is opened.
     */
    private void goToWonAuctionDetailsView(Auction wonAuction,Auction liveAuction) {
		dismissProgressDialog();
		dismissPopDialog(wonAuctonDialog);
		time.cancel();
		isCounting = false;
		// Delete the auction from live list
		MemorySharedData.getInstance().getLivedatas().remove(liveAuction);
		liveAuctionActivity.notifyAuctionsDataChangedWithOrder(true);
		// Show the auction in my auction list.
		mTabhost.setCurrentTab(TAB_MY_AUCTION);
		Activity activity = getLocalActivityManager().getActivity(tabSpecMyAuction);
		((MyAuctionActivity)activity).notifyAuctionsDataChangedWithOrder(true);
		((MyAuctionActivity)activity).setMyAuctionDetailView(wonAuction);
	}

    /**
     * Builds the refuse-confirmation dialog; it is stored in refuseWonAuctionDialog and returned
     * unshown.
     */
    private CustomDialog showSetRefuseDialog(final Auction item) {
		View setRefuseDialogView= LayoutInflater.from(this).inflate(R.layout.liveauctionwon_refuse,null);
		refuseWonAuctionDialog= new CustomDialog(this,R.style.dialogstyle);
		refuseWonAuctionDialog.addContentView(setRefuseDialogView,
				new ViewGroup.LayoutParams(displayMain.getWidth()*16/17,ViewGroup.LayoutParams.WRAP_CONTENT));
		
		Button cancelBtn = (Button) setRefuseDialogView.findViewById(R.id.btn_liveauctionwon_refuse_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissPopDialog(refuseWonAuctionDialog);
			}
		});
		Button refuseBtn = (Button) setRefuseDialogView.findViewById(R.id.btn_liveauctionwon_refuse_confirm);
		refuseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// After the countdown ends there is nothing left to refuse on the server, so the
				// dialog just closes.
				if(!isCounting){
					dismissPopDialog(refuseWonAuctionDialog);
				}else{
					// Connect to the service for a refuse.
					if(!CommonUtil.isNetAvailableWithTip(MainTabActivity.this, true)) {
						return;
					}
					showNetQueryProgressDialog(getString(R.string.msg_wait),getString(R.string.msg_connect_service));
					new DenyAcceptAuctionModel(null, new DenyAcceptAuctionModel.DenyAcceptAuctionListener() {
						@Override
						public void onDenyAcceptAuctionOk(String response) {
							// Success closes both the refuse and the won dialog and ends the
							// countdown, leaving no active confirm state.
							dismissProgressDialog();
							dismissPopDialog(wonAuctonDialog);
							dismissPopDialog(refuseWonAuctionDialog);
							time.cancel();
							isCounting = false;
						}
						@Override
						public void onDenyAcceptAuctionFail() {
							// On failure both dialogs stay open and the countdown keeps running,
							// so the driver can retry.
							dismissProgressDialog();
							Util.showToast(MainTabActivity.this, R.string.msg_operation_fail);
						}
					}).doDenyAcceptAuction(item.getAuctionID(), TaxisharkUser.getInstance().getUserEmail(), 
							"TAXIDRIVER", false);													
				}
			}
		});
		return refuseWonAuctionDialog;
	}
    
    /**
     * Inner class so it can reach the current won dialog's views and isCounting; one tick per
     * second as started in popUpMyauction.
     */
    class TimeCount extends CountDownTimer {     
        public TimeCount(long millisInFuture, long countDownInterval) {   
            super(millisInFuture, countDownInterval);
        }     
        @Override   
        public void onTick(long millisUntilFinished) { 
        	String ss,mm;
            // Example: 125400 ms left gives seconds 125, minutes 2, seconds 5, shown as "2:05";
            // minutes are not padded, seconds always two digits.
            int seconds = (int) (millisUntilFinished / 1000) ;
            int minutes = (int) Math.floor(seconds/60);
            seconds=seconds%60;
            
            mm = String.format("%d", minutes);
            ss = String.format("%02d", seconds);
            remainTV.setText(mm+":"+ss);
        }
        @Override   
        public void onFinish() {    
        	// Clearing the flag switches confirm and refuse into their close-only behaviour.
        	isCounting = false;
        	expiredAuctionLayout.setVisibility(View.VISIBLE);
    		wonAuctionLayout.setVisibility(View.GONE);
        }
    }
    
	/**
	 * Shows a reminder dialog at 80 percent of the screen height (800 pixels gives 640) with a
	 * button that opens the auction's details.
	 */
	private void showDialog(final Auction auction) {
		// Show a reminder dialog for an auction in my auction list.
		 View myauction15minsDialogView= LayoutInflater.from(this).inflate(R.layout.myauction15mins,null);
		 final Dialog myauction15minsDialog= new CustomDialog(this,R.style.dialogstyle);
		 myauction15minsDialog.addContentView(myauction15minsDialogView,
				 new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,displayMain.getHeight()*8/10));
		 
		 TextView my15minsFromPlace = (TextView) myauction15minsDialogView.findViewById(R.id.txt_myauction15mins_fromplace);
		 TextView my15minsToPlace = (TextView) myauction15minsDialogView.findViewById(R.id.txt_myauction15mins_toplace);
		 TextView my15minsServiceTime = (TextView) myauction15minsDialogView.findViewById(R.id.txt_myauction15mins_servicetime);
		 Button my15minsToView = (Button) myauction15minsDialogView.findViewById(R.id.btn_myauction15mins_view);
		 
		 my15minsFromPlace.setText(auction.getDetail().getFromAddress());
		 my15minsToPlace.setText(auction.getDetail().getToAddress());
		 SimpleDateFormat sdf=new SimpleDateFormat("dd MMMM HH:mm",new Locale("nl"));  
		 my15minsServiceTime.setText(sdf.format(auction.getServiceTime()).toString());
		 
		 my15minsToView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					myauction15minsDialog.dismiss();
					// The tab is switched before the lookup so the my-auction activity exists when
					// getActivity is called.
					mTabhost.setCurrentTab(TAB_MY_AUCTION);
					Activity activity = getLocalActivityManager().getActivity(tabSpecMyAuction);
					((MyAuctionActivity)activity).setMyAuctionDetailView(auction);
				}
			});
		 myauction15minsDialog.show();	
	}
	
	/**
	 * Writes the shared notification switch that the new-auction case of handlerTSEventMessage
	 * reads before showing a pop-up; a checked button turns it off and an unchecked one turns it
	 * on, with a matching background.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(tbtnOnOff.isChecked()) {
				Util.showToast(MainTabActivity.this, R.string.msg_switch_off);
				MemorySharedData.getInstance().setIsTurnOnNotification(false);
				tbtnOnOff.setBackgroundResource(R.drawable.btnoff);
			} else {
				Util.showToast(MainTabActivity.this, R.string.msg_switch_on);
				MemorySharedData.getInstance().setIsTurnOnNotification(true);
				tbtnOnOff.setBackgroundResource(R.drawable.btnon);
			}
		}
	};

	@Override
	public void onViewChange(boolean isListView) {
		// When the live tab returns to its list view, the next waiting auction, if any, is shown;
		// showNewPopup removes it from the set.
		if(isListView && !mKeepNotifyMsgSet.isEmpty()) {
			Auction item = mKeepNotifyMsgSet.iterator().next();
			liveAuctionNewDialog = showNewPopup(item);
			liveAuctionNewDialog.show();
		}
	}

	@Override
	public void onProfileClick() {
		// The settings tab is selected first so its activity exists before setDriverProfileView is
		// called on it.
		mTabhost.setCurrentTab(TAB_SETTING);
		Activity activity = getLocalActivityManager().getActivity(tabSpecSetting);
		((SettingActivity)activity).setDriverProfileView();
	}
}
