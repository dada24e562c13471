/*
 * Posts a caller-supplied filter map to the auction list endpoint and turns the reply into an
 * ArrayList of Auction with CommonUtil.getAuctionList. The list goes to
 * GetAuctionsByFilterDataListener. The caller owns the filter map, and this class adds nothing to
 * it. A null or empty body and a transport failure both map to onGetAuctionsByFilterFail. onStart
 * and onFault do nothing.
 */
package com.sc.taxishark.model;

import android.text.TextUtils;

import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.GetAuctionsByFilterWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.CommonUtil;
import com.sc.taxishark.utils.LogUtil;

import java.util.ArrayList;
import java.util.Map;

public class GetAuctionsByFilterModel extends BaseModel implements GetAuctionsByFilterWorker {
    private final static String TAG = "GetAuctionsByFilterModel";
    private GetAuctionsByFilterDataListener getAuctionsByFilterDataListener = null;

    public GetAuctionsByFilterModel(UIListener dataReceiver, GetAuctionsByFilterDataListener receiver) {
	super(dataReceiver);
	getAuctionsByFilterDataListener = receiver;
    }

    public interface GetAuctionsByFilterDataListener {
	void onGetAuctionsByFilterOk(ArrayList<Auction> auctionList);
	void onGetAuctionsByFilterFail();
    }
    
    @Override
	public void doGetAuctionsByFilter(boolean isSync, Map<String, Object> reqHashMap) {
		LogUtil.stack(TAG, "doGetAuctionsByFilter");
		// The query always asks for page index 0 with count 300. There is no paging loop, so only
		// that single page is requested.
		String uri = "AuctionService/auctions/list?pageindex=0&count=300";

		doNetPost(uri, reqHashMap, new RequestListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onOK(String response) {
				// On the empty-body path this empty list is never delivered. On the success path
				// it is replaced by getAuctionList's result.
				ArrayList<Auction> filterAuctionList = new ArrayList<Auction>();
				if (TextUtils.isEmpty(response)) {
					if (getAuctionsByFilterDataListener != null) {
						getAuctionsByFilterDataListener.onGetAuctionsByFilterFail();
					}
					return;
				}
				
				// No exception handling here, so how a malformed body behaves depends on
				// getAuctionList.
				filterAuctionList = CommonUtil.getAuctionList(response);
				if (getAuctionsByFilterDataListener != null) {
					getAuctionsByFilterDataListener.onGetAuctionsByFilterOk(filterAuctionList);
				}	
			}

			

			@Override
			public void onFault(Throwable arg0) {		
			}

			@Override
			public void onFail() {
				if (getAuctionsByFilterDataListener != null) {
					getAuctionsByFilterDataListener.onGetAuctionsByFilterFail();
				}	
			}
		}, isSync);
    
	}
}
