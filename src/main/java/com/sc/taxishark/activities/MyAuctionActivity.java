/*
 * Shows the user's own auctions from MemorySharedData as a list and replaces the screen with a
 * detail panel when a row is tapped. Each refresh copies the shared data into a local list, sorts
 * it when asked, and hands it to the adapter. Network, add, update and reload events arrive
 * through handlerTSEventMessage; onEventHandlerAdded refreshes once more so data loaded before the
 * handler existed is shown. The detail panel calls back through MyAuctionDetailView's listener to
 * refresh the list or return to it.
 */
package com.sc.taxishark.activities;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sc.taxishark.R;
import com.sc.taxishark.adapter.MyAuctionAdapter;
import com.sc.taxishark.base.utils.AppConfig;
import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.ui.MyAuctionDetailView;
import com.sc.taxishark.utils.ConstantUtil;
import com.sc.taxishark.utils.SortHelper;
import com.sc.taxishark.utils.Util;

import java.util.ArrayList;

/**
 * My Auction Activity.
 *
 */
public class MyAuctionActivity extends BaseActivity implements MyAuctionDetailView.OnDetailDataChangeListener{

	private TextView txtNetworkUnavailable;
	private MyAuctionDetailView mDetailView;
	private TextView txtMyEmpty;
	private ListView myAuctionlist;
	private MyAuctionAdapter myAuctionAdapter;
	private View myAuctionListView;
	private View myAuctionDetailView;
	private boolean isDetailViewLoaded = false;
	/**
	 * Local copy rebuilt on every refresh; the adapter receives this same instance each time.
	 */
	private ArrayList<Auction> mMyAuctionsList = new ArrayList<Auction>();
	
	@Override
	protected void init(Intent intent) {
		// Registers this screen in the app-wide activity list.
		taxisharkApp.getActivityList().add(this);
	}
	
	@Override
	protected View getContentView() {
		
		// Kept in a field so setMyAuctionListView can swap back to it after a detail was shown.
		myAuctionListView = LayoutInflater
				.from(this).inflate(
						R.layout.myauctionslist, null);
		return myAuctionListView;
	}

	@Override
	protected void prepareComplete() {
		
		// Inflated now, bound to a MyAuctionDetailView only when the first auction is opened.
		myAuctionDetailView = LayoutInflater
				.from(this).inflate(
						R.layout.myauctiondetailview, null);
		
		myAuctionlist = (ListView) findViewById(R.id.myauctionlist);
		myAuctionAdapter = new MyAuctionAdapter(this);
		myAuctionlist.setAdapter(myAuctionAdapter);
		txtMyEmpty = (TextView) findViewById(R.id.txtMyEmpty);
		txtNetworkUnavailable = (TextView) findViewById(R.id.txtNetworkUnavailable);
		myAuctionlist.setOnItemClickListener(onItemClickListener);
		// First fill of the list, sorted.
		notifyAuctionsDataChangedWithOrder(true);
		
	}

	@Override
	protected void handlerTSEventMessage(Message msg) {
		switch(msg.what){
		case ConstantUtil.OPTION_NETWORK_AVAILABLE:
			txtNetworkUnavailable.setVisibility(View.GONE);
			break;
		case ConstantUtil.OPTION_NETWORK_UNAVAILABLE:
			txtNetworkUnavailable.setVisibility(View.VISIBLE);
			break;
		// These three events all reload and sort the list.
		case ConstantUtil.OPTION_ADDNEW_MY:
		case ConstantUtil.OPTION_UPDATE_MY:
		case ConstantUtil.OPTION_RELOAD_MY_OK:
			notifyAuctionsDataChangedWithOrder(true);
			break;
		case ConstantUtil.OPTION_RELOAD_MY_FAIL:
			// A failed reload hides the list and shows the empty message even if rows were shown
			// before.
			setNoDataViewVisible();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onEventHandlerAdded() {
		// A won-rides answer (OPTION_RELOAD_MY_OK) handled between prepareComplete and now did not
		// reach this tab.
		notifyAuctionsDataChangedWithOrder(true);
	}

	private void initMyAuctionsData(boolean isNeedOrder) {
		
		// Clearing and refilling keeps the list instance the adapter already holds.
		mMyAuctionsList.clear();
		
		mMyAuctionsList.addAll(MemorySharedData.getInstance().getMyauctionlistdatas());
		
		if(isNeedOrder) {
			SortHelper mSortHelper = new SortHelper();
			mSortHelper.sortMyList(mMyAuctionsList);
		}
				
	}
	
	/**
	 * Data changed callback handler.
	 */
	public void notifyAuctionsDataChangedWithOrder(boolean isNeedOrder) {

		// The check reads the shared store; when it is empty the adapter keeps its old rows but
		// the list is hidden.
		if(MemorySharedData.getInstance().getMyauctionlistdatas().size()>0){
			
			setDataViewVisible();
		
			initMyAuctionsData(isNeedOrder);
			
			myAuctionAdapter.setMyAuctions(mMyAuctionsList);
			
			myAuctionAdapter.notifyDataSetChanged();
			
		}else{
			
			setNoDataViewVisible();
			
		}
	}
	
	/**
	 * no data .
	 */
	private void setNoDataViewVisible(){
		txtMyEmpty.setVisibility(View.VISIBLE);
		myAuctionlist.setVisibility(View.GONE);
	}
	
	/**
	 * data view.
	 */
	private void setDataViewVisible(){
		txtMyEmpty.setVisibility(View.GONE);
		myAuctionlist.setVisibility(View.VISIBLE);
	}
	
	/**
	 * My Auction List View.
	 */
	public void setMyAuctionListView(){
		// Restores the list layout; unlike the live screen no host callback is fired here.
		setContentView(myAuctionListView);
		myAuctionlist.requestFocusFromTouch();
	}
	
	/**
	 * My Auction Detail View.
	 */
	public void setMyAuctionDetailView(Auction auction){


		// A null row is ignored; the toast appears only in debug mode.
		if(auction == null) {
			if(AppConfig.isDebugMode()){
				Util.showToast(this, "auction is null, please check!");

			}
			return;
		}

		// The detail helper is created once and reused; this activity receives its refresh and
		// back callbacks.
		if(!isDetailViewLoaded) {
			mDetailView = new MyAuctionDetailView(this,myAuctionDetailView);
			mDetailView.setOnDetailDataChangeListener(this);
			isDetailViewLoaded = true;
		}
		
		/**
		 * auctionID equal current  ExpendId, cancelNotification .
		 */
		if(!TextUtils.isEmpty(auction.getAuctionID())){
			// Cancels the pending notification only when it belongs to the opened auction.
			if(notificationManager.getAuctionId().equals(auction.getAuctionID())){
				notificationManager.cancelNotification();
			}
		}

		// The panel is filled with the auction before it is made the content view.
		mDetailView.setCurrentAuction(auction);
		mDetailView.updateMyDetailView();
		setContentView(myAuctionDetailView);
	}
	
	
	// onItemClick listener
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Object object = parent.getItemAtPosition(position);

			// Rows are expected to be Auction objects; the cast fails otherwise.
			Auction auction = (Auction)object;
			
			setMyAuctionDetailView(auction);

		}
	};
	
	@Override
	public void onDetailDataChange(boolean isNeedOrder) {
		
		// Called by the detail panel when its data changed, so the list behind it is rebuilt.
		notifyAuctionsDataChangedWithOrder(isNeedOrder);
	}
	
	@Override
	public void showMyAuctionListView() {
		setMyAuctionListView();
	}
}
