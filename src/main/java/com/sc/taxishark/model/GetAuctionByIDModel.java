/*
 * Loads one auction by id with a GET, parses the body into a JSONObject, and converts it to an
 * Auction with CommonUtil.mapAuction. The Auction is delivered to GetAuctionByIDDataListener. An
 * empty body, JSON that does not parse and a transport failure all end in onGetAuctionByIDFail, so
 * the listener cannot tell them apart. onStart and onFault do nothing.
 */
package com.sc.taxishark.model;

import android.text.TextUtils;

import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.GetAuctionByIDWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.CommonUtil;
import com.sc.taxishark.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAuctionByIDModel extends BaseModel implements GetAuctionByIDWorker {
    private final static String TAG = "GetAuctionByIDModel";
    private GetAuctionByIDDataListener getAuctionByIDDataListener = null;

    public GetAuctionByIDModel(UIListener dataReceiver, GetAuctionByIDDataListener receiver) {
	super(dataReceiver);
	getAuctionByIDDataListener = receiver;
    }

    public interface GetAuctionByIDDataListener {
	void onGetAuctionByIDOk(Auction auction);
	void onGetAuctionByIDFail();
    }
    
    @Override
	public void doGetAuctionByID(String auctionID,boolean isSync) {
	    LogUtil.stack(TAG, "doGetAuctionByID");
		// auctionID is appended as a path segment exactly as given.
		String uri = "AuctionService/auctions/" + auctionID;
		doNetGet(uri, new RequestListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onOK(String response) {
				Auction auctionGet = null;
				if (TextUtils.isEmpty(response)) {
					if (getAuctionByIDDataListener != null) {
						getAuctionByIDDataListener.onGetAuctionByIDFail();
					}
					return;
				}
				JSONObject jsonAuction;
				// A JSONException from either the parse or mapAuction sends the failure callback,
				// and the return stops the success callback below.
				try {
					jsonAuction = new JSONObject(response);
					auctionGet = CommonUtil.mapAuction(jsonAuction);
					
				} catch (JSONException e) {
					if (getAuctionByIDDataListener != null) {
						getAuctionByIDDataListener.onGetAuctionByIDFail();
					}
					return;
				}
				// Reached only after a successful parse, so auctionGet holds whatever mapAuction
				// returned.
				if (getAuctionByIDDataListener != null)
					getAuctionByIDDataListener.onGetAuctionByIDOk(auctionGet);
			}
			
			@Override
			public void onFault(Throwable arg0) {
			}
			
			@Override
			public void onFail() {
				if (getAuctionByIDDataListener != null) {
					getAuctionByIDDataListener.onGetAuctionByIDFail();
				}
			}
		}, isSync);
	}
}
