/*
 * Fetches the latest bid on one auction with a GET and passes the raw reply to
 * GetLastedBidDataListener without checking or parsing it. A transport failure maps to
 * onGetLastedBidFail, while onStart and onFault do nothing.
 */
package com.sc.taxishark.model;

import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.GetLastedBidWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.LogUtil;

public class GetLastedBidModel extends BaseModel implements
	GetLastedBidWorker {
    private final static String TAG = "GetLastedBidModel";
    private GetLastedBidDataListener getLastedBidDataListener = null;

    public GetLastedBidModel(UIListener dataReceiver,
	    GetLastedBidDataListener receiver) {
	super(dataReceiver);
	getLastedBidDataListener = receiver;
    }

    public interface GetLastedBidDataListener {
	void onGetLastedBidOk(String response);

	void onGetLastedBidFail();
    }

    @Override
    public void doGetLastedBid(String auctionID, boolean isSync) {
	LogUtil.stack(TAG, "doGetLastedBid");
	// auctionID goes between "auctions/" and "/latestbid" as given, so "42" builds
	// AuctionService/auctions/42/latestbid.
	String uri = "AuctionService/auctions/" + auctionID + "/latestbid";
	doNetGet(uri, new RequestListener() {
	    @Override
	    public void onOK(String response) {
		// A null or empty body still arrives as onGetLastedBidOk, so the listener has to handle
		// parsing and emptiness itself.
		if (getLastedBidDataListener != null) {
		    getLastedBidDataListener.onGetLastedBidOk(response);
		}
	    }

	    @Override
	    public void onFault(Throwable arg0) {
	    }

	    @Override
	    public void onFail() {
		if (getLastedBidDataListener != null) {
		    getLastedBidDataListener.onGetLastedBidFail();
		}
	    }

	    @Override
	    public void onStart() {
	    }
	}, isSync);
    }
}
