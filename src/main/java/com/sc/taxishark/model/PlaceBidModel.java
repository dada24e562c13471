/*
 * Places a bid on one auction by posting the caller's bid JSON to that auction's placebid
 * endpoint, and passes the outcome on to a listener. doPlaceBid builds the path from the auction
 * id and sends the bid text as the single params_key value. The RequestListener forwards the raw
 * body to onPlaceBidOk, or calls onPlaceBidFail on onFail.
 */
package com.sc.taxishark.model;

import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.PlacesBidWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 模型：投标
 * 
 * 
 */
public class PlaceBidModel extends BaseModel implements PlacesBidWorker {

	private static final String TAG = "PlaceBidModel";

	// Interface变量
	private PlaceBidDataListener placeBidDataListener;

	/**
	 * Interface
	 */
	public interface PlaceBidDataListener {
		/**
		 * 接口方：TaxiBid成功
		 */
		public void onPlaceBidOk(String response);

		/**
		 * 接口方：TaxiBid失败
		 */
		public void onPlaceBidFail();
	}

	/**
	 * Constructor
	 * 
	 * @param baseUIListener
	 * @param dataNotifyListener
	 */
	public PlaceBidModel(UIListener baseUIListener, PlaceBidDataListener dataNotifyListener) {
		super(baseUIListener);
		this.placeBidDataListener = dataNotifyListener;
	}

	// 实现PlacesBidWorker
	@Override
	public void doPlaceBid(String strAuctionID, String strBidInfoJSON, boolean isSync) {

		LogUtil.stack(TAG, "doPlaceBid");

		// The auction id goes into the path as given, not lower-cased; "A12" gives
		// "AuctionService/auctions/A12/placebid".
		String strUri = "AuctionService/auctions/" + strAuctionID + "/placebid";

		final Map<String, Object> params = new HashMap<String, Object>();
		// The bid JSON is sent as-is, without the extra double quotes the single-string bodies in
		// the other models get.
		params.put("params_key", strBidInfoJSON);

		doNetPost(strUri, params, new RequestListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onOK(String response) {
				if (placeBidDataListener != null) {
					// The reply is not inspected, so a server-side refusal carried in the body
					// still arrives through onPlaceBidOk.
					placeBidDataListener.onPlaceBidOk(response);
				}
			}

			@Override
			public void onFault(Throwable error) {
			}

			@Override
			public void onFail() {
				if (placeBidDataListener != null) {
					placeBidDataListener.onPlaceBidFail();
				}
			}
		}, isSync);
	}
}
