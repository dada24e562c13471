/*
 * Shows the live auctions held in MemorySharedData as a list and swaps the whole screen to a
 * detail panel when a row is tapped. Each refresh copies the shared live data into a local list,
 * sorts it with SortHelper when asked, and hands it to the adapter. Events arriving through
 * handlerTSEventMessage refresh the list, toggle the network banner, or close the detail panel
 * when its auction is removed. The host is told about list/detail switches and profile taps
 * through two listener fields, which must be set before setListView, setDetailView or
 * viewDriverProfile runs, as those calls have no null check.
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
import com.sc.taxishark.adapter.LiveAuctionAdapter;
import com.sc.taxishark.base.utils.AppConfig;
import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.beans.TaxisharkUser;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.model.SetAuctionViewedModel;
import com.sc.taxishark.ui.LiveAuctionDetailView;
import com.sc.taxishark.utils.ConstantUtil;
import com.sc.taxishark.utils.LogUtil;
import com.sc.taxishark.utils.SortHelper;
import com.sc.taxishark.utils.Util;

import java.util.ArrayList;

/**
 * Live Auction Activity.
 *
 */
public class LiveAuctionActivity extends BaseActivity implements LiveAuctionDetailView.OnDetailDataChangeListener{

	private ListView liveList;
	private TextView txtLiveEmpty;
	private TextView txtNetworkUnavailable;
	private View livelistView ;
	private View detailView;
	private LiveAuctionDetailView mLiveAuctionDetailView;
	private LiveAuctionAdapter liveAuctionAdapter;
	/**
	 * Local copy rebuilt on every refresh; the adapter is given this same list instance each time.
	 */
	private ArrayList<Auction> mLiveAuctionsList = new ArrayList<Auction>();

	/**
	 * Starts as an empty Auction so the removal check can call getAuctionID before any row has
	 * been opened.
	 */
	private Auction currentDetailViewAuction = new Auction();
	/**
	 * Set by setDetailView; only when true does a removal event compare ids against the shown
	 * auction.
	 */
	private boolean isCurrentShowDetailView = false;
	/**
	 * The detail helper object is built on the first tap and reused for every later auction.
	 */
	private boolean isDetailViewLoaded = false;

	@Override
	protected void init(Intent intent) {
		// Registers this screen in the app-wide activity list; onDestroy removes it again.
		taxisharkApp.getActivityList().add(this);
	}
	@Override
	protected View getContentView() {
		// Kept in a field so setListView can swap back to the list after the detail panel has
		// replaced it.
		livelistView = LayoutInflater
				.from(this).inflate(
						R.layout.liveauctionslist, null);
		
		return livelistView;
	}
	@Override
	protected void prepareComplete() {

		// The detail layout is inflated here but only bound to a LiveAuctionDetailView when the
		// first auction is opened.
		detailView = LayoutInflater.from(this)
				.inflate(R.layout.liveauctionbid, null);

		liveList = (ListView) findViewById(R.id.livelist);
		liveAuctionAdapter = new LiveAuctionAdapter(this);
		liveList.setAdapter(liveAuctionAdapter);
		txtLiveEmpty= (TextView) findViewById(R.id.txtLiveEmpty);
		txtNetworkUnavailable= (TextView) findViewById(R.id.txtNetworkUnavailable);
		liveList.setOnItemClickListener(onItemClickListener);
		
		// First fill of the list, sorted.
		notifyAuctionsDataChangedWithOrder(true);
	}

	@Override
	protected void onDestroy() {
		taxisharkApp.getActivityList().remove(this);
		super.onDestroy();
	}

	@Override
	protected void handlerTSEventMessage(Message msg) {
		switch(msg.what){
		case ConstantUtil.OPTION_ADDNEW_LIVE:
			LogUtil.i("song", "notifyAuctionsDataChanged");
			notifyAuctionsDataChangedWithOrder(true);
			break;
		case ConstantUtil.OPTION_UPDATE_LIVE:
			notifyAuctionsDataChangedWithOrder(true);
			break;
		case ConstantUtil.OPTION_REMOVE_LIVE:
			// Rebuilds without sorting, so rows keep the order held in MemorySharedData.
			notifyAuctionsDataChangedWithOrder(false);
			// If the removed auction is the one open in detail, fall back to the list; e.g. shown
			// id "A1" and message id "A1" leads to setListView, while "A2" leaves the detail open.
			if(isCurrentShowDetailView) {
				String id = msg.getData().getString("AuctionID");
				if(!TextUtils.isEmpty(currentDetailViewAuction.getAuctionID())) {
					if(currentDetailViewAuction.getAuctionID().equals(id)) {
						setListView();
					}
				}
			}
			break;
		case ConstantUtil.OPTION_RELOAD_LIVE_OK:
			notifyAuctionsDataChangedWithOrder(true);
			break;
		case ConstantUtil.OPTION_NETWORK_AVAILABLE:
			txtNetworkUnavailable.setVisibility(View.GONE);
			break;
		case ConstantUtil.OPTION_NETWORK_UNAVAILABLE:
			txtNetworkUnavailable.setVisibility(View.VISIBLE);
			break;
		case ConstantUtil.OPTION_RELOAD_LIVE_FAIL:
			// A failed reload shows the empty message and hides the list even if rows were shown
			// before.
			setNoDataViewVisible();
			break;
		default:
			break;
		}
	}
	
	private void initLiveAuctionsData(boolean isNeedOrder) {

		// Clearing and refilling, rather than assigning a new list, keeps the instance the adapter
		// already holds.
		mLiveAuctionsList.clear();

		mLiveAuctionsList.addAll(MemorySharedData.getInstance()
				.getLivedatas());
		
		if(isNeedOrder) {
			SortHelper mSortHelper = new SortHelper();
			mSortHelper.sortLiveList(mLiveAuctionsList);
		}

	}

	/**
	 * Data changed callback handler.
	 */
	public void notifyAuctionsDataChangedWithOrder(boolean isNeedOrder) {

		// The size check reads the shared store, not the local list; when it is empty the adapter
		// is not touched and only the empty message is shown.
		if(MemorySharedData.getInstance().getLivedatas().size()>0){
			
			setDataViewVisible();
			
			initLiveAuctionsData(isNeedOrder);
			
			liveAuctionAdapter.setLiveAuctions(mLiveAuctionsList);
			
			liveAuctionAdapter.notifyDataSetChanged();
			
		}else{
			
			setNoDataViewVisible();
			
		}
	}

	/**
	 * set no data.
	 */
	private void setNoDataViewVisible(){
		txtLiveEmpty.setVisibility(View.VISIBLE);
		liveList.setVisibility(View.GONE);
	}
	
	/**
	 * contains data.
	 */
	private void setDataViewVisible(){
		txtLiveEmpty.setVisibility(View.GONE);
		liveList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Live Auction ListView.
	 */
	public void setListView(){
		// Puts the list layout back as content; onViewChange(true) tells the host the list, not a
		// detail, is showing.
		setContentView(livelistView);
		liveList.requestFocusFromTouch();

		onViewChangeListener.onViewChange(true);

	}

	/**
	 * Live Auction Detail View.
	 * @param auction
	 */
	public void setDetailView(Auction auction){



		// A null row is ignored; the toast appears only in debug mode.
		if(auction == null) {
			if(AppConfig.isDebugMode()){
				Util.showToast(this, "auction is null, please check!");

			}
			return;
		}

		// Builds the detail helper once and registers this activity for its data-change and
		// back-to-list callbacks.
		if(!isDetailViewLoaded) {
			mLiveAuctionDetailView = new LiveAuctionDetailView(this,detailView);
			mLiveAuctionDetailView.setOnDetailDataChangeListener(this);
			isDetailViewLoaded = true;
		}

		/**
		 * auctionID equal current  ExpendId, cancelNotification.
		 */
		if(!TextUtils.isEmpty(auction.getAuctionID())){
			// Cancels the pending notification only when it belongs to this auction, e.g.
			// notification id "A1" and opened auction "A1".
			if(notificationManager.getAuctionId().equals(auction.getAuctionID())){
				notificationManager.cancelNotification();
			}
		}

		// The panel is filled with the new auction before it becomes the content view.
		mLiveAuctionDetailView.setCurrentAuction(auction);
		mLiveAuctionDetailView.updateDetailView();
		setContentView(detailView);

		isCurrentShowDetailView = true;
		// Remembered so a later OPTION_REMOVE_LIVE can tell whether the open auction was removed.
		currentDetailViewAuction = auction;
		
		onViewChangeListener.onViewChange(false);
		
		// Reports the view to the server each time an auction is opened.
		updateAuctionViewCount(auction);

	}
	// onItemClick listener
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Rows are expected to be Auction objects; the cast fails otherwise.
			Object object = parent.getItemAtPosition(position);

			Auction auction = (Auction)object;

			setDetailView(auction);

		}
	};
	
	/**
	 * Live Auction Detail View View Count.
	 */
	private void updateAuctionViewCount(Auction mCurrentAuction) {
		
		// Both callbacks are empty, so the outcome of the viewed report is ignored.
		SetAuctionViewedModel mSetAuctionViewedModel = new SetAuctionViewedModel(null, new SetAuctionViewedModel.SetAuctionViewedDataListener() {
			
			@Override
			public void onSetAuctionViewedOk(String result) {
			}
			
			@Override
			public void onSetAuctionViewedFail() {
			}
		});
		
		mSetAuctionViewedModel.doSetAuctionViewed(mCurrentAuction.getAuctionID(), TaxisharkUser.getInstance().getUserEmail(),false);
	}
	
	@Override
	public void onDetailDataChange(boolean isNeedOrder) {
		
		// Called by the detail panel when its data changed, so the list behind it is rebuilt.
		notifyAuctionsDataChangedWithOrder(isNeedOrder);
	}
	
	@Override
	public void showLiveListView() {
		setListView();
	}
	
	private OnViewChangeListener onViewChangeListener;
	/**
	 * isShowTab is true when the list is shown and false when a detail panel replaces it.
	 */
	public static interface OnViewChangeListener{
		public void onViewChange(boolean isShowTab);
	}
	public void setOnViewChangeListener(OnViewChangeListener onViewChangeListener) {
		this.onViewChangeListener = onViewChangeListener;
	}
	
	public void viewDriverProfile() {
		
		// Forwards the profile tap to the host; the listener must already be set.
		onProfileClickListener.onProfileClick();
	}
	
	private OnProfileClickListener onProfileClickListener;
	public static interface OnProfileClickListener{
		public void onProfileClick();
	}
	public void setOnProfileClickListener(OnProfileClickListener onProfileClickListener) {
		this.onProfileClickListener = onProfileClickListener;
	}
	
}
