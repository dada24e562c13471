/*
 * Marks an auction as expired by posting to a path built from the auction id, then reports the
 * result to a SetAuctionExpiredDataListener. No data beyond the id is sent, so "params_key"
 * carries an empty string. onOK forwards the response text and onFail reports failure. onStart and
 * onFault are empty, so a fault reaches neither listener method.
 */
package com.sc.taxishark.model;

import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.SetAuctionExpiredWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class SetAuctionExpiredModel extends BaseModel implements SetAuctionExpiredWorker {
    public interface SetAuctionExpiredDataListener {
        void onSetAuctionExpiredOk(String result);

        void onSetAuctionExpiredFail();
    }

    /**
     * The constructor accepts null; each callback checks before calling, so a null listener means
     * results are ignored.
     */
    private SetAuctionExpiredDataListener auctionExpiredDataListener;
    private static final String TAG = "SetAuctionExpiredModel";

    public SetAuctionExpiredModel(UIListener uiListener,
                                  SetAuctionExpiredDataListener auctionExpiredDataListener) {
        super(uiListener);
        this.auctionExpiredDataListener = auctionExpiredDataListener;
    }

    @Override
    public void doSetAuctionExpired(String auctionId, boolean isSyn) {
        LogUtil.stack(TAG, "doSetAuctionExpired");
        // For auction id 42 this gives AuctionService/auctions/42/deal/expired.
        String url = "AuctionService/auctions/" + auctionId + "/deal/expired";
        Map<String, Object> param = new HashMap<>();
        param.put("params_key", "");

        doNetPost(url, param, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onOK(String s) {
                if (auctionExpiredDataListener != null) {
                    auctionExpiredDataListener.onSetAuctionExpiredOk(s);
                }
            }

            @Override
            public void onFault(Throwable throwable) {

            }

            @Override
            public void onFail() {
                if (auctionExpiredDataListener != null) {
                    auctionExpiredDataListener.onSetAuctionExpiredFail();
                }
            }
        }, isSyn);
    }
}
