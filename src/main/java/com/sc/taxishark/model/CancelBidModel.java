/*
 * Cancels the user's bids on an auction by posting the user id to the auction's cancelbids
 * endpoint, and forwards the outcome to a CancelBidDataListener. The post goes through BaseModel,
 * synchronously or on a worker thread as the caller chooses.
 */
package com.sc.taxishark.model;

import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.CancelBidWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class CancelBidModel extends BaseModel implements CancelBidWorker {
    private static final String TAG = "CancelBidModel";

    private CancelBidDataListener cancelBidDataListener;

    public CancelBidModel(UIListener uiListener, CancelBidDataListener cancelBidDataListener) {
        super(uiListener);
        this.cancelBidDataListener = cancelBidDataListener;
    }

    @Override
    public void doCancelBid(String auctionId, String userId, boolean isSync) {

        LogUtil.stack(TAG, "doCancelBid");

        String uri = "AuctionService/auctions/" + auctionId + "/cancelbids";

        Map<String, Object> req = new HashMap<String, Object>();
        // The id is lowercased and wrapped in quotes, so the single params_key entry is sent as a
        // JSON string. For example, userId "AB12" gives the body "ab12" with its quotes.
        String userIdStr = "\"" + userId.toLowerCase() + "\"";
        req.put("params_key", userIdStr);

        // Do Http Post
        doNetPost(uri, req, new RequestListener() {

            // BaseModel calls only onOK and onFail, so onStart and onFault stay empty.
            public void onStart() {
            }

            public void onOK(String resultStr) {
                if (cancelBidDataListener != null) {
                    cancelBidDataListener.onCancelBidOk(resultStr);
                }
            }

            public void onFault(Throwable fault) {

            }

            public void onFail() {
                if (cancelBidDataListener != null) {
                    cancelBidDataListener.onCancelBidFail();
                }
            }

        }, isSync);

    }


    /**
     * On success the listener receives the raw server response. In asynchronous mode both
     * callbacks run on the main thread.
     */
    public interface CancelBidDataListener {
        public abstract void onCancelBidOk(String response);
        public abstract void onCancelBidFail();
    }
}
