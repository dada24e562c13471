/*
 * Records that a user viewed an auction by sending a request through doNetPost. The auction id is
 * placed in the URL path, and the user id, wrapped in double quotes, is sent under "params_key".
 * Results go to a SetAuctionViewedDataListener through the anonymous RequestListener: onOK passes
 * on the response text and onFail reports failure. onStart and onFault have no body, so a fault
 * triggers no listener call.
 */
package com.sc.taxishark.model;

import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.SetAuctionViewedWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class SetAuctionViewedModel extends BaseModel implements SetAuctionViewedWorker {
    public interface SetAuctionViewedDataListener {
        void onSetAuctionViewedOk(String result);

        void onSetAuctionViewedFail();
    }

    private SetAuctionViewedDataListener setAuctionViewedDataListener;
    private static final String TAG = "SetAuctionViewedModel";

    public SetAuctionViewedModel(UIListener uiListener,
                                 SetAuctionViewedDataListener setAuctionViewedDataListener) {
        super(uiListener);
        this.setAuctionViewedDataListener = setAuctionViewedDataListener;
    }

    @Override
    public void doSetAuctionViewed(String auctionId, String userId, boolean isSyn) {
        LogUtil.stack(TAG, "doSetAuctionViewed");
        // Auction 42 gives AuctionService/auctions/42/bidder/viewcount.
        String url = "AuctionService/auctions/" + auctionId + "/bidder/viewcount";
        Map<String, Object> param = new HashMap<>();
        // Unlike SetAuctionTypeModel, the user id keeps its case here, so user ABC7 is sent as
        // "ABC7".
        String paramStr = "\"" + userId + "\"";
        param.put("params_key", paramStr);

        doNetPost(url, param, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onOK(String s) {
                // The null check lets callers pass no listener.
                if (setAuctionViewedDataListener != null) {
                    setAuctionViewedDataListener.onSetAuctionViewedOk(s);
                }
            }

            @Override
            public void onFault(Throwable throwable) {

            }

            @Override
            public void onFail() {
                if (setAuctionViewedDataListener != null) {
                    setAuctionViewedDataListener.onSetAuctionViewedFail();
                }
            }
        }, isSyn);
    }
}
