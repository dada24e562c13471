/*
 * Fetches the latest rating an auction owner received from a given winner, caches its integer
 * score in MemorySharedData under the owner id, and notifies a listener. doGetRatingInfoFromWinner
 * builds a GET path from both lower-cased ids. onOK rejects blank or "ERROR" replies, reads the
 * "Value" field and stores it with setRatingInfos, then calls onGetRatingInfoFromWinnerOk with the
 * owner id and the raw response. A Value that is not an integer, or an onFail callback, leads to
 * onGetRatingInfoFromWinnerFail.
 */
package com.sc.taxishark.model;

import android.text.TextUtils;

import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.GetRatingInfoFromWinnerWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.CommonUtil;
import com.sc.taxishark.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模型：获取拍卖主的评分
 * 
 * 
 */
public class GetRatingInfoFromWinnerModel extends BaseModel implements GetRatingInfoFromWinnerWorker {

	private static final String TAG = "GetRatingInfoFromWinnerModel";

	// Interface变量
	private GetRatingInfoFromWinnerDataListener getRatingInfoFromWinnerDataListener;

	/**
	 * Interface
	 */
	public interface GetRatingInfoFromWinnerDataListener {
		/**
		 * 接口方：获取评论成功
		 * 
		 * @param ownerId
		 *            拍卖主ID
		 * @param jsonStr
		 */
		public void onGetRatingInfoFromWinnerOk(String ownerId, String jsonStr);

		/**
		 * 接口方：获取评论失败
		 */
		public void onGetRatingInfoFromWinnerFail();
	}

	/**
	 * Constructor
	 * 
	 * @param baseUIListener
	 * @param dataListener
	 */
	public GetRatingInfoFromWinnerModel(UIListener baseUIListener, GetRatingInfoFromWinnerDataListener dataListener) {
		super(baseUIListener);
		this.getRatingInfoFromWinnerDataListener = dataListener;
	}

	// 实现GetRatingInfoFromWinnerWorker
	@Override
	public void doGetRatingInfoFromWinner(final String ownerId, String winerId, boolean isSync) {

		LogUtil.stack(TAG, "doGetRatingInfoFromWinner");

		// Both ids are lower-cased, so neither may be null; owner "Ann" and winner "Tom" give
		// "AuctionService/auctions/rating/owner/ann/latest?from=tom".
		String strUri = "AuctionService/auctions/rating/owner/" + ownerId.toLowerCase() + "/latest?from=" + winerId.toLowerCase();
		doNetGet(strUri, new RequestListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onOK(String response) {
				if (TextUtils.isEmpty(response) || response.contains("ERROR")) {
					if (getRatingInfoFromWinnerDataListener != null) {
						getRatingInfoFromWinnerDataListener.onGetRatingInfoFromWinnerFail();
					}
					return;
				}

				// 拍卖主的好评分数
				int bestRatScore = 0;
				// 解析Json
				if (!TextUtils.isEmpty(response)) {
					JSONObject jsonRat;
					try {
						jsonRat = new JSONObject(response);
						String strRatScore = CommonUtil.getJsonString(jsonRat, "Value");
						// Integer.valueOf rejects values such as "4.5" or an empty string with a
						// NumberFormatException, which sends control to the fail branch before
						// anything is cached.
						bestRatScore = Integer.valueOf(strRatScore);
						MemorySharedData.getInstance().setRatingInfos(ownerId, bestRatScore);
					} catch (JSONException e) {
						// A JSONException is only printed. Control then falls through to the
						// success callback below, with no score cached for this owner.
						e.printStackTrace();
					} catch (NumberFormatException e) {
						// A missing or non-integer Value is a failure.
						if (getRatingInfoFromWinnerDataListener != null) {
							getRatingInfoFromWinnerDataListener.onGetRatingInfoFromWinnerFail();
						}
						return;
					}
				}else {
					MemorySharedData.getInstance().setRatingInfos(ownerId, 0);
				}
				if (getRatingInfoFromWinnerDataListener != null) {
					// The owner id is passed back so the listener can look up the score just
					// cached under it.
					getRatingInfoFromWinnerDataListener.onGetRatingInfoFromWinnerOk(ownerId, response);
				}
			}

			@Override
			public void onFail() {
				if (getRatingInfoFromWinnerDataListener != null) {
					getRatingInfoFromWinnerDataListener.onGetRatingInfoFromWinnerFail();
				}
			}

			@Override
			public void onFault(Throwable error) {
			}
		}, isSync);
	}
}
