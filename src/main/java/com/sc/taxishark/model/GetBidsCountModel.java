/*
 * Fetches the number of bidders on one auction with a GET and turns the quoted reply into an int
 * for GetBidsCountDataListener. A null or empty body, an unparsable count and a transport failure
 * all lead to onGetBidsCountFail. onStart and onFault do nothing.
 */
package com.sc.taxishark.model;

import android.text.TextUtils;

import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.GetBidsCountWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.LogUtil;

public class GetBidsCountModel extends BaseModel implements GetBidsCountWorker {
    private final static String TAG = "GetBidsCountModel";
    private GetBidsCountDataListener getBidsCountDataListener = null;

    public GetBidsCountModel(UIListener dataReceiver, GetBidsCountDataListener receiver) {
	super(dataReceiver);
	getBidsCountDataListener = receiver;
    }

    public interface GetBidsCountDataListener {
	void onGetBidsCountOk(int bidsCount);
	void onGetBidsCountFail();
    }
    
    @Override
	public void doGetBidsCount(String auctionID, boolean isSync) {
	    LogUtil.stack(TAG, "doGetBidsCount");
	    // For auction "42" this builds AuctionService/auctions/42/bidder/count.
	    String uri = "AuctionService/auctions/" + auctionID + "/bidder/count";
	    doNetGet(uri, new RequestListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onOK(String response) {
				if (!TextUtils.isEmpty(response)) {
					// strip the surrounding quotes of the returned count
					String bidsCountStr = response.substring(1,response.length()-1);
					try {
						// For example, the reply "7" with quotes, three characters long, becomes
						// substring(1, 2), which is "7", and then the int 7.
						int bidsCount = Integer.valueOf(bidsCountStr);
						if (getBidsCountDataListener != null) {
							getBidsCountDataListener.onGetBidsCountOk(bidsCount);
						}
					} catch (Exception e) {
						if (getBidsCountDataListener != null) {
							getBidsCountDataListener.onGetBidsCountFail();
						}
					}
				} else {
					if (getBidsCountDataListener != null) {
						getBidsCountDataListener.onGetBidsCountFail();
					}
				}
			}
			
			@Override
			public void onFault(Throwable arg0) {
			}
			
			@Override
			public void onFail() {
				if (getBidsCountDataListener != null) {
					getBidsCountDataListener.onGetBidsCountFail();
				}
			}
		}, isSync);
	}
}
