/*
 * Sends a push-message counter for a user through doNetPost and tells a
 * SetPushMessageCountDataListener whether it succeeded. The user id goes in the query string in
 * lower case, and the count goes under "params_key" as plain digits. The success callback carries
 * no data, because onOK drops the response text. onStart and onFault are empty, so only onOK and
 * onFail reach the listener.
 */
package com.sc.taxishark.model;

import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.SetPushMessageCountWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class SetPushMessageCountModel extends BaseModel implements SetPushMessageCountWorker {
    public interface SetPushMessageCountDataListener {
        void onSetPushMessageCountOk();

        void onSetPushMessageCountFail();
    }

    private SetPushMessageCountDataListener setPushMessageCountDataListener;
    private static final String TAG = "SetPushMessageCountModel";

    public SetPushMessageCountModel(UIListener uiListener,
                                    SetPushMessageCountDataListener setPushMessageCountDataListener) {
        super(uiListener);
        this.setPushMessageCountDataListener = setPushMessageCountDataListener;
    }

    @Override
    public void doSetPushMessageCount(String userId, int count, boolean isSyn) {
        LogUtil.stack(TAG, "doSetPushMessageCount");
        // User ABC7 gives ...setcounter?userid=abc7; a null userId throws here, before any request
        // is made.
        String url = "AuctionService/mobilepush/android/setcounter?userid=" + userId.toLowerCase();
        Map<String, Object> param = new HashMap<>();
        // A count of 3 is sent as 3 with no quotes, unlike the string values in the other models;
        // a negative count passes through as, for example, -1.
        String paramStr = String.valueOf(count);
        param.put("params_key", paramStr);

        doNetPost(url, param, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onOK(String s) {
                // With a null listener the outcome is dropped without notice.
                if (setPushMessageCountDataListener != null) {
                    setPushMessageCountDataListener.onSetPushMessageCountOk();
                }
            }

            @Override
            public void onFault(Throwable throwable) {

            }

            @Override
            public void onFail() {
                if (setPushMessageCountDataListener != null) {
                    setPushMessageCountDataListener.onSetPushMessageCountFail();
                }
            }
        }, isSyn);
    }
}
