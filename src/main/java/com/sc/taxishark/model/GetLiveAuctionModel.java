/*
 * Requests the live auctions from the server, caches the parsed list in MemorySharedData and
 * reports the auction IDs to a listener. doGetLiveAuction builds the query string and POST body,
 * then hands doNetPost a RequestListener whose onOK passes the reply to getDataFromJson. That
 * method replaces the cached live list and calls onGetLiveAuctionOk with the IDs in list order. A
 * blank reply, one containing "ERROR", an empty parse or an onFail callback ends in
 * onGetLiveAuctionFail instead. Each callback checks the listener for null, so a model built with
 * null still fetches and caches.
 */
package com.sc.taxishark.model;

import android.text.TextUtils;

import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.GetLiveAuctionWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.CommonUtil;
import com.sc.taxishark.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 模型：获取直播中的拍卖
 * 
 * 
 */
public class GetLiveAuctionModel extends BaseModel implements GetLiveAuctionWorker {

	private static final String TAG = "GetLiveAuctionModel";

	// Interface变量
	private GetLiveAuctionDataListener getLiveAuctionDataListener;

	/**
	 * Interface
	 */
	public interface GetLiveAuctionDataListener {
		/**
		 * 接口方：获取直播拍卖成功
		 * 
		 * @param allAuctionIDs
		 */
		public void onGetLiveAuctionOk(ArrayList<String> allAuctionIDs);

		/**
		 * 接口方：获取直播拍卖失败
		 */
		public void onGetLiveAuctionFail();

	}

	/**
	 * Constructor
	 * 
	 * @param baseUIListener
	 * @param getLiveAuctionLister
	 */
	public GetLiveAuctionModel(UIListener baseUIListener, GetLiveAuctionDataListener getLiveAuctionLister) {
		super(baseUIListener);
		this.getLiveAuctionDataListener = getLiveAuctionLister;
	}

	// 实现GetLiveAuctionWorker
	@Override
	public void doGetLiveAuction(final String keywords, final String actionType, boolean isSync) {

		LogUtil.stack(TAG, "doGetLiveAuction");

		// The page index and count are fixed in the URI, so every call asks for page 0 with a
		// count of 500; callers cannot page through results.
		String strUri = "AuctionService/auctions/live?pageindex=0&count=500";
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("IsAsc", true);
		params.put("OrderBy", "ServiceTime");
		params.put("Keywords", keywords);
		// AuctionType is sent only when actionType is exactly "registered"; any other value,
		// including null, leaves the key out. Keywords is put even when it is null.
		if ("registered".equals(actionType)) {
			params.put("AuctionType", actionType);
		}

		doNetPost(strUri, params, new RequestListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onOK(String response) {
				// onOK does no checks of its own; all validation of the body happens in
				// getDataFromJson.
				getDataFromJson(response);
			}

			@Override
			public void onFail() {
				if (getLiveAuctionDataListener != null) {
					getLiveAuctionDataListener.onGetLiveAuctionFail();
				}
			}

			@Override
			public void onFault(Throwable error) {
			}
		}, isSync);
	}

	/**
	 * 提取返回服务器数据
	 */
	private void getDataFromJson(String jsonStrAuction) {
		// 解析Json String，获取所有拍卖ID
		if (TextUtils.isEmpty(jsonStrAuction) || (jsonStrAuction.contains("ERROR"))) {
			// The "ERROR" test is case-sensitive and matches anywhere in the body, not just a
			// status field.
			if (getLiveAuctionDataListener != null) {
				getLiveAuctionDataListener.onGetLiveAuctionFail();
			}
			return;
		}

		ArrayList<Auction> tmpAuctionList = CommonUtil.getAuctionList(jsonStrAuction);
		// An empty parse counts as failure and leaves the cached live list untouched, because the
		// clear below runs only on a non-empty result.
		if (!tmpAuctionList.isEmpty()) {
			// 存储所有拍卖ID
			ArrayList<String> allAuctionIDs = new ArrayList<String>();

			// 缓存提取的拍卖数据
			MemorySharedData.getInstance().getLivedatas().clear();
			// Clearing before addAll makes the cache hold exactly this response's auctions instead
			// of piling up across calls. The cache is filled before the listener is told, so the
			// listener can read it at once.
			MemorySharedData.getInstance().getLivedatas().addAll(tmpAuctionList);

			// 生成所有拍卖ID
			for (Auction auction : tmpAuctionList) {
				String auctionID = auction.getAuctionID();
				// IDs are added in the same order as tmpAuctionList, so position i in
				// allAuctionIDs matches position i of the auctions just cached.
				allAuctionIDs.add(auctionID);
			}

			if (getLiveAuctionDataListener != null) {
				getLiveAuctionDataListener.onGetLiveAuctionOk(allAuctionIDs);
			}
		} else {
			if (getLiveAuctionDataListener != null) {
				getLiveAuctionDataListener.onGetLiveAuctionFail();
			}
		}
	}
}
