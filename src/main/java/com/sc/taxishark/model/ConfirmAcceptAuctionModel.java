/*
 * Confirms acceptance of an auction by posting the user id to the auction's assignwinnerbyconfirm
 * endpoint through BaseModel. The outcome goes to a ConfirmAcceptListener, and the callbacks are
 * skipped when it is null.
 */
package com.sc.taxishark.model;

import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.ConfirmAcceptAuctionWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class ConfirmAcceptAuctionModel extends BaseModel implements ConfirmAcceptAuctionWorker {

    private static final String TAG = "ConfirmAcceptAuctionModel";

    private ConfirmAcceptListener confirmAcceptListener;

    public ConfirmAcceptAuctionModel(UIListener uiListener, ConfirmAcceptListener confirmAcceptListener) {
        super(uiListener);
        this.confirmAcceptListener = confirmAcceptListener;
    }


    @Override
    public void doConfirmAcceptAuction(String auctionid, String userid, boolean isSync) {
        LogUtil.stack(TAG, "doConfirmAcceptAuction");

        String uri = "AuctionService/auctions/" + auctionid + "/assignwinnerbyconfirm";

        Map<String, Object> req = new HashMap<String, Object>();
        // Unlike the cancel-bid request, the id keeps its case. Quoting it makes the single
        // params_key value a JSON string, so userid "Ab1" is sent as "Ab1" with its quotes.
        String userString = "\"" + userid + "\"";
        req.put("params_key", userString);

        // Do Http Post
        doNetPost(uri, req, new RequestListener() {

            // Left empty because BaseModel dispatches only onOK and onFail.
            public void onStart() {
            }

            public void onOK(String resultStr) {
                if (confirmAcceptListener != null) {
                    confirmAcceptListener.onConfirmAcceptOk(resultStr);
                }
            }

            public void onFault(Throwable fault) {
            }

            public void onFail() {
                if (confirmAcceptListener != null) {
                    confirmAcceptListener.onConfirmAcceptFail();
                }
            }

        }, isSync);


    }

    //=========================
    //Callback
    //=========================
    public interface ConfirmAcceptListener {
        /**
         * Success receives the raw body returned by the server; failure carries no detail. Both
         * run on the main thread when the post was asynchronous.
         */
        public void onConfirmAcceptOk(String response);
        public void onConfirmAcceptFail();
    }

}
