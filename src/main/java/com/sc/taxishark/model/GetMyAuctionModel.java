/*
 * Fetches the sold auctions won by a given user and rebuilds the shared "my auction" list from
 * them. getDealAuctions posts a filter (winner, service-time start and state SOLD) to the deals
 * endpoint. On a non-empty reply it parses the auctions, splits them by deal state, sorts each
 * group and writes them into MemorySharedData, then calls onGetMyAuctionOk with the raw response.
 * An empty body or an onFail callback leads to onGetMyAuctionFail and leaves the cached list
 * unchanged.
 */
package com.sc.taxishark.model;

import android.text.TextUtils;

import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.GetMyAuctionWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.CommonUtil;
import com.sc.taxishark.utils.LogUtil;
import com.sc.taxishark.utils.SortHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 模型：获取买方的如下拍卖 1. 成交的拍卖 2. 未成交的拍卖
 * 
 * 
 */
public class GetMyAuctionModel extends BaseModel implements GetMyAuctionWorker {

	private static final String TAG = "GetMyAuctionModel";

	// Interface变量
	private GetMyAuctionDataListener getMyAuctionDataListener;

	/**
	 * Interface
	 */
	public interface GetMyAuctionDataListener {
		/**
		 * 接口方：获取我的成交拍卖成功
		 * 
		 */
		public void onGetMyAuctionOk(String response);

		/**
		 * 接口方：获取我的拍卖失败
		 */
		public void onGetMyAuctionFail();
	}

	/**
	 * Constructor
	 * 
	 * @param baseUIListener
	 * @param myAuctionDataListener
	 */
	public GetMyAuctionModel(UIListener baseUIListener, GetMyAuctionDataListener myAuctionDataListener) {
		super(baseUIListener);
		this.getMyAuctionDataListener = myAuctionDataListener;
	}

	// 实现GetMyAuctionWorker
	@Override
	public void getDealAuctions(String strLoginName, String strFromDay, String strToDay, int nPageCount, boolean isSync) {

		LogUtil.stack(TAG, "getDealAuctions");

		// The page index is fixed at 0 and nPageCount sets only the page size; nPageCount 20 gives
		// "AuctionService/auctions/list/deals?pageindex=0&pagecount=20".
		String strUri = "AuctionService/auctions/list/deals" + "?pageindex=" + 0 + "&pagecount=" + nPageCount;
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("IsAsc", true);
		// WinnerID is sent lower-cased, so strLoginName must be non-null or this throws before any
		// request is made.
		params.put("WinnerID", strLoginName.toLowerCase());
		params.put("ServiceTimeFrom", strFromDay);
		params.put("State", "SOLD");

		doNetPost(strUri, params, new RequestListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onOK(String response) {
				// 解析Json
				if (!TextUtils.isEmpty(response)) {
					ArrayList<Auction> auctions = CommonUtil.getAuctionList(response);
					if (!auctions.isEmpty()) {

						ArrayList<Auction> livedatas = new ArrayList<Auction>();
						ArrayList<Auction> myenddatas = new ArrayList<Auction>();

						for (Auction auction : auctions) {
							String dealState = auction.getDealState();
							// Auctions whose deal state is exactly "UNPAID" go to livedatas, and
							// every other state goes to myenddatas. equals is called on the
							// returned value, so a null deal state throws a NullPointerException.
							if (dealState.equals("UNPAID")) {
								livedatas.add(auction);
							} else {
								myenddatas.add(auction);
							}
						}

						// 根据拍卖开始时间，进行排序
						MemorySharedData.getInstance().getMyauctionlistdatas().clear();
						// The list was just cleared, so inserting at index 0 here is the same as
						// appending. The unpaid group sorted with sortListAsc comes first,
						// followed by the other auctions sorted with sortListDsc.
						if (!livedatas.isEmpty()) {
							SortHelper sorthelper = new SortHelper();
							sorthelper.sortListAsc(livedatas);
							MemorySharedData.getInstance().getMyauctionlistdatas().addAll(0, livedatas);
						}

						if (!myenddatas.isEmpty()) {
							SortHelper sorthelper = new SortHelper();
							sorthelper.sortListDsc(myenddatas);
							MemorySharedData.getInstance().getMyauctionlistdatas().addAll(myenddatas);
						}

						if (getMyAuctionDataListener != null) {
							// The listener gets the raw response rather than the split lists; the
							// ordered result is read from MemorySharedData.
							getMyAuctionDataListener.onGetMyAuctionOk(response);
						}
					} else {
						// An empty parse reports success with the raw response and an empty list.
						MemorySharedData.getInstance().getMyauctionlistdatas().clear();
						if (getMyAuctionDataListener != null) {
							getMyAuctionDataListener.onGetMyAuctionOk(response);
						}
					}
				} else {
					// Only a null or empty body fails here; unlike the live-auction model, the
					// text is not checked for "ERROR".
					if (getMyAuctionDataListener != null) {
						getMyAuctionDataListener.onGetMyAuctionFail();
					}
				}
			}

			@Override
			public void onFail() {
				// A failed request leaves whatever the cached list last held.
				if (getMyAuctionDataListener != null) {
					getMyAuctionDataListener.onGetMyAuctionFail();
				}
			}

			@Override
			public void onFault(Throwable error) {
			}
		}, isSync);
	}
}
