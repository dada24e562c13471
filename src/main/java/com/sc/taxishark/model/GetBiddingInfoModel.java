/*
 * Asks for one user's bidding info on a batch of auctions in a single POST. The id list is turned
 * into JSON with CommonUtil.StringList2json and sent as the only body entry. A non-empty reply is
 * parsed into UserBid objects with CommonUtil.getBidList and delivered to
 * GetBiddingInfoDataListener. A null or empty body and a transport failure both give
 * onGetBiddingInfoFail.
 */
package com.sc.taxishark.model;

import android.text.TextUtils;

import com.sc.taxishark.beans.UserBid;
import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.GetBiddingInfoWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.CommonUtil;
import com.sc.taxishark.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GetBiddingInfoModel extends BaseModel implements GetBiddingInfoWorker {
    private final static String TAG = "GetBiddingInfoModel";
    private GetBiddingInfoDataListener getBiddingInfoDataListener = null;

    public GetBiddingInfoModel(UIListener dataReceiver, GetBiddingInfoDataListener receiver) {
	super(dataReceiver);
	getBiddingInfoDataListener = receiver;
    }

    public interface GetBiddingInfoDataListener {
	void onGetBiddingInfoOk(ArrayList<UserBid> bidsInfo);
	void onGetBiddingInfoFail();
    }
    
    @Override
	public void doGetBiddingInfo(ArrayList<String> auctionIDList, String username, boolean isSync) {
	    LogUtil.stack(TAG, "doGetLiveAuction");
	    // The user name is lowercased and sent as the userid query parameter. A null username
	    // throws NullPointerException before the request.
	    String uri = "AuctionService/auctions/live/biddinginfosbyids?userid=" + username.toLowerCase();
		Map<String, Object> req = new HashMap<String, Object>();
		String idJsonStr = CommonUtil.StringList2json(auctionIDList);
		req.put("params_key",idJsonStr);
		
		doNetPost(uri, req, new RequestListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onOK(String response) {
				if (!TextUtils.isEmpty(response)) {
					// getBidList is called without a try, so a parse problem is handled however
					// that method handles it.
					ArrayList<UserBid> myBidInfos = CommonUtil.getBidList(response);
					if (getBiddingInfoDataListener != null) {
						getBiddingInfoDataListener.onGetBiddingInfoOk(myBidInfos);
					}
				} else {
					if (getBiddingInfoDataListener != null) {
						getBiddingInfoDataListener.onGetBiddingInfoFail();
					}
				}
			}

			
			@Override
			public void onFault(Throwable arg0) {
			}

			@Override
			public void onFail() {
				if (getBiddingInfoDataListener != null) {
					getBiddingInfoDataListener.onGetBiddingInfoFail();
				}
			}
	    	    	
		}, isSync);
	}
}
