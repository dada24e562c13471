/*
 * Uploads a file by handing it to the doNetPost overload that takes a File, along with a "device"
 * field set to "android", and reports the server's reply to an UploadFileDataListener. Unlike the
 * other models, it posts to an absolute URL and logs no call stack. onOK forwards the response
 * text and onFail signals failure, while onStart and onFault do nothing.
 */
package com.sc.taxishark.model;

import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.impl.UploadFileWorker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadFileModel extends BaseModel implements UploadFileWorker {
    public interface UploadFileDataListener {
        void onUploadFileOk(String result);

        void onUploadFileFail();
    }

    private UploadFileDataListener uploadFileDataListener;

    public UploadFileModel(UIListener uiListener,
                                 UploadFileDataListener uploadFileDataListener) {
        super(uiListener);
        this.uploadFileDataListener = uploadFileDataListener;
    }

    @Override
    public void doUploadFile(File file, boolean isAvatar, boolean isSyn) {
        // A full address, not a service-relative path like the ones the other models use.
        String url = "http://www.cabapp.example/upload_image.php";
        Map<String, Object> param = new HashMap<>();
        param.put("device", "android");

        doNetPost(url, param, new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onOK(String s) {
                // Skipped when no listener was supplied.
                if (uploadFileDataListener != null) {
                    uploadFileDataListener.onUploadFileOk(s);
                }
            }

            @Override
            public void onFault(Throwable throwable) {

            }

            @Override
            public void onFail() {
                if (uploadFileDataListener != null) {
                    uploadFileDataListener.onUploadFileFail();
                }
            }
        }, isSyn, file);
    }
}
