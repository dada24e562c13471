/*
 * Sends an email request for one user through BaseModel's doNetPost and reports the outcome to a
 * SendEmailDataListener. doSendEmail builds a relative URL from the user id and puts the quoted
 * content under "params_key". The anonymous RequestListener passes the server's response text on
 * through onOK and signals failure through onFail, while onStart and onFault do nothing.
 */
package com.sc.taxishark.model;

import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.SendEmailWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class SendEmailModel extends BaseModel implements SendEmailWorker {
    public interface SendEmailDataListener {
        void onSendEmailOk(String result);

        void onSendEmailFail();
    }

    /**
     * May be null; each callback checks it first, so with no listener the result is dropped.
     */
    private SendEmailDataListener sendEmailDataListener;
    private static final String TAG = "SendEmailModel";

    public SendEmailModel(UIListener uiListener,
                               SendEmailDataListener sendEmailDataListener) {
        super(uiListener);
        this.sendEmailDataListener = sendEmailDataListener;
    }


    @Override
    public void doSendEmail(String content,String userId, boolean isSyn) {
        LogUtil.stack(TAG, "doSendEmail");
        // The user id travels in the path, while the content travels in the body.
        String url = "UserService/users/" + userId + "/sendemail";
        Map<String, Object> param = new HashMap<>();
        // The content is wrapped in double quotes, so hello is sent as "hello".
        param.put("params_key", "\"" + content + "\"");

        doNetPost(url, param, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onOK(String s) {
                if (sendEmailDataListener != null) {
                    sendEmailDataListener.onSendEmailOk(s);
                }
            }

            @Override
            public void onFault(Throwable throwable) {

            }

            @Override
            public void onFail() {
                if (sendEmailDataListener != null) {
                    sendEmailDataListener.onSendEmailFail();
                }
            }
        }, isSyn);
    }
}
