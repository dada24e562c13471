/*
 * Sets an auction type for a user through doNetPost and passes the outcome to a
 * SetAuctionTypeDataListener. The user id goes into the URL path in lower case, and the type is
 * sent as a quoted string under "params_key". The anonymous RequestListener passes the response
 * text on through onOK and signals failure through onFail, leaving onStart and onFault empty.
 */
package com.sc.taxishark.model;

import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.SetAuctionTypeWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class SetAuctionTypeModel extends BaseModel implements SetAuctionTypeWorker {
    public interface SetAuctionTypeDataListener {
        void onSetAuctionTypeOk(String result);

        void onSetAuctionTypeFail();
    }

    private SetAuctionTypeDataListener setAuctionTypeDataListener;
    private static final String TAG = "SetAuctionTypeModel";

    public SetAuctionTypeModel(UIListener uiListener,
                               SetAuctionTypeDataListener setAuctionTypeDataListener) {
        super(uiListener);
        this.setAuctionTypeDataListener = setAuctionTypeDataListener;
    }

    @Override
    public void doSetAuctionType(String userId, String type, boolean isSyn) {
        LogUtil.stack(TAG, "doSetAuctionType");
        // toLowerCase makes a null userId throw before any request is made; ABC7 becomes
        // .../setauctiontype/abc7.
        String url = "AuctionService/mobilepush/android/setauctiontype/" + userId.toLowerCase();
        Map<String, Object> param = new HashMap<>();
        // A type of standard is sent as "standard", quotes included.
        String paramStr = "\"" + type + "\"";
        param.put("params_key", paramStr);

        doNetPost(url, param, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onOK(String s) {
                // Skipped when the listener given to the constructor was null.
                if (setAuctionTypeDataListener != null) {
                    setAuctionTypeDataListener.onSetAuctionTypeOk(s);
                }
            }

            @Override
            public void onFault(Throwable throwable) {

            }

            @Override
            public void onFail() {
                if (setAuctionTypeDataListener != null) {
                    setAuctionTypeDataListener.onSetAuctionTypeFail();
                }
            }
        }, isSyn);
    }
}
