/*
 * Declines a pending auction confirmation by posting the user id to an endpoint whose path
 * includes the caller's role. The outcome goes to a DenyAcceptAuctionListener through BaseModel's
 * synchronous or asynchronous post.
 */
package com.sc.taxishark.model;

import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.DenyAcceptAuctionWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class DenyAcceptAuctionModel extends BaseModel implements DenyAcceptAuctionWorker {
    private static final String TAG = "DenyAcceptAuctionModel";

    private DenyAcceptAuctionListener denyAcceptAuctionDataListener;

    public DenyAcceptAuctionModel(UIListener uiListener, DenyAcceptAuctionListener denyAcceptAuctionDataListener) {
        super(uiListener);
        this.denyAcceptAuctionDataListener = denyAcceptAuctionDataListener;
    }

    @Override
    public void doDenyAcceptAuction(String auctionid, String userid, String role, boolean isSync) {
        LogUtil.stack(TAG, "doDenyAcceptAuction");

        // The role is its own path segment. For example, auctionid "42" with role "winner" gives
        // AuctionService/auctions/42/winner/denyconfirm.
        String uri = "AuctionService/auctions/" + auctionid + "/" + role + "/denyconfirm";

        Map<String, Object> req = new HashMap<String, Object>();
        // Quoted so the single params_key entry goes out as a JSON string. The id keeps its
        // original case.
        String userString = "\"" + userid + "\"";
        req.put("params_key", userString);

        // Do Http Post
        doNetPost(uri, req, new RequestListener() {

            // Empty because BaseModel only calls onOK and onFail.
            public void onStart() {
            }

            public void onOK(String resultStr) {
                if (denyAcceptAuctionDataListener != null) {
                    denyAcceptAuctionDataListener.onDenyAcceptAuctionOk(resultStr);
                }
            }

            public void onFault(Throwable fault) {
            }

            public void onFail() {
                if (denyAcceptAuctionDataListener != null) {
                    denyAcceptAuctionDataListener.onDenyAcceptAuctionFail();
                }
            }

        }, isSync);


    }

    //=========================
    //Callback
    //=========================
    public interface DenyAcceptAuctionListener {
        /**
         * Success receives the raw server response; failure carries no detail. Both run on the
         * main thread in asynchronous mode.
         */
        public void onDenyAcceptAuctionOk(String response);
        public void onDenyAcceptAuctionFail();
    }

}
