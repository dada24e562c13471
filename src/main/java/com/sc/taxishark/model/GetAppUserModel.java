/*
 * Fetches the record for a user id from the mobilepush appuser endpoint with a GET. The raw
 * response string goes to GetAppUserDataListener unparsed. A transport failure maps to
 * onGetAppUserFail, while onStart and onFault do nothing.
 */
package com.sc.taxishark.model;

import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.GetAppUserWorker;
import com.sc.taxishark.impl.UIListener;

public class GetAppUserModel extends BaseModel implements GetAppUserWorker {
    private final static String TAG = "GetAppUserModel";
    private GetAppUserDataListener getAppUserDataListener = null;

    public GetAppUserModel(UIListener dataReceiver, GetAppUserDataListener receiver) {
	super(dataReceiver);
	getAppUserDataListener = receiver;
    }

    public interface GetAppUserDataListener {
	void onGetAppUserOk(String user);
	void onGetAppUserFail();
    }
    
    @Override
	public void doGetAppUser(String userID,boolean isSync) {
	    // The id is lowercased before it goes into the query string. A null userID throws
	    // NullPointerException here.
	    String uri = "AuctionService/mobilepush/android/appuser?userid=" + userID.toLowerCase();
	    doNetGet(uri, new RequestListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onOK(String response) {
		    	// There is no emptiness check, so a null or empty body is still passed to
		    	// onGetAppUserOk.
		    	if (getAppUserDataListener != null)
			    	getAppUserDataListener.onGetAppUserOk(response);
			}
			
			@Override
			public void onFault(Throwable arg0) {
			}
			
			@Override
			public void onFail() {
		    	if (getAppUserDataListener != null)
			    	getAppUserDataListener.onGetAppUserFail();
			}
		}, isSync);
	}
}
