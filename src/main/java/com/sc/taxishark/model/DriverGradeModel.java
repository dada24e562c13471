/*
 * Sends a rating from the auction winner. The grade's comment, time and star value are posted to
 * the auction's rating/fromwinner endpoint, and the outcome goes to a DriverGradeDataListener.
 */
package com.sc.taxishark.model;

import com.sc.taxishark.beans.Grade;
import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.DriverGradeWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class DriverGradeModel extends BaseModel implements DriverGradeWorker{
    private static final String TAG = "CancelBidModel";

    private DriverGradeDataListener driverGradeDataListener;

    public DriverGradeModel(UIListener uiListener, DriverGradeDataListener driverGradeDataListener) {
        super(uiListener);
        this.driverGradeDataListener = driverGradeDataListener;

    }

    @Override
    public void doDriverGrade(String auctionId, Grade grade, boolean isSync) {
        LogUtil.stack(TAG, "doDriverGrade");

        String uri = "AuctionService/auctions/" + auctionId + "/rating/fromwinner";

        // With three entries, BaseModel sends the map as a JSON object keyed Comment, CreateTime
        // and Value, not as a params_key body. The grade must not be null, or this line throws
        // before any request is made.
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("Comment", grade.getGradeContent());
        req.put("CreateTime", grade.getGradeTime());
        req.put("Value", grade.getGradeStar());

        // Do Http Post
        doNetPost(uri, req, new RequestListener() {

            // Left empty because BaseModel calls only onOK and onFail.
            public void onStart() {
            }

            public void onOK(String resultStr) {
                if (driverGradeDataListener != null) {
                    driverGradeDataListener.onDriverGradeOk(resultStr);
                }
            }

            public void onFault(Throwable fault) {
            }

            public void onFail() {
                if (driverGradeDataListener != null) {
                    driverGradeDataListener.onDriverGradeFail();
                }
            }

        }, isSync);


    }


    /**
     * Both callbacks run on the main thread when the grade was posted asynchronously, and only
     * after the server replies.
     */
    public interface DriverGradeDataListener {
        public abstract void onDriverGradeOk(String response);
        public abstract void onDriverGradeFail();
    }

}
