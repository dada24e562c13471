/*
 * Base for request models: it runs HTTP POST or GET calls either on the caller's thread or on a
 * pooled worker thread, and routes the outcome to a RequestListener. Asynchronous calls wrap the
 * result in a Message whose what field is the result code. That Message goes to a main-looper
 * Handler, so onOK, onFail and the UIListener run on the UI thread. Synchronous calls invoke the
 * listener directly on the calling thread and never notify the UIListener.
 */
package com.sc.taxishark.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sc.taxishark.activities.TaxisharkApplication;
import com.sc.taxishark.base.utils.AppConfig;
import com.sc.taxishark.beans.HttpReponseResult;
import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.http.ServerMobileHttpProvider;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.thread.CacheThreadExecutor;
import com.sc.taxishark.utils.LogUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseModel {
    private static final String TAG = "BaseModel";

    //The callback to UIwork
    private UIListener uiListener = null;

    /**
     * Rebuilt on every asynchronous call. Each instance targets the main looper, so whichever one
     * a worker thread reads still delivers on the UI thread.
     */
    private Handler mHandler;

    // Sometime we do not want the SERVER_ADDRESS
    private String priorGetUri;

    protected TaxisharkApplication taxisharkApp = TaxisharkApplication.getInstance();

    public BaseModel(UIListener uiListener) {
        this.uiListener = uiListener;
    }

    protected void setPriorGetUri(String uri) {
        priorGetUri = uri;
    }

    protected void doNetPost(final String uri, final Map<String, Object> params, final RequestListener requestListener, final boolean isSyncModel) {
        // An empty uri throws in debug builds. In release builds it returns without calling the
        // listener at all.
        if(TextUtils.isEmpty(uri)) {
            if(AppConfig.isDebugMode()) {
                throw new NullPointerException("The uri is empty!");
            }
            return;
        }

        if (!isSyncModel) {
            initHanlder();
            Runnable runnable = new Runnable() {

                public void run() {
                    // With no handler to post to, the request is dropped and no callback runs.
                    if (mHandler == null || mHandler.getLooper() == null) {
                        LogUtil.e("Sienna", "mhanlder has no looper!!!");
                        return;
                    }
                    HttpReponseResult result = doNetPostBySync(uri, params);
                    result.requestListener = requestListener;
                    Message msg = new Message();
                    // The result code becomes msg.what, which handleMsg switches on.
                    msg.what = result.code;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            CacheThreadExecutor.getInstance().execute(runnable);
        } else {
            HttpReponseResult result = doNetPostBySync(uri, params);
            // A null result or any code other than CODE_OK is reported as failure.
            if (result != null && result.code == HttpReponseResult.CODE_OK) {
                requestListener.onOK(result.response);
            } else {
                requestListener.onFail();
            }
        }

    }

    /**
     * Same dispatch as the other doNetPost, but the params and file go to the provider directly.
     * The uri is used as given, without the JSON encoding or server prefix of doNetPostBySync.
     */
    protected void doNetPost(final String uri, final Map<String, Object> params, final RequestListener requestListener, final boolean isSyncModel, final File file) {


        if(TextUtils.isEmpty(uri)) {
            if(AppConfig.isDebugMode()) {
                throw new NullPointerException("The uri is empty!");
            }
            return;
        }

        if (!isSyncModel) {
            initHanlder();
            Runnable runnable = new Runnable() {

                public void run() {
                    if (mHandler == null || mHandler.getLooper() == null) {
                        LogUtil.e("Sienna", "mhanlder has no looper!!!");
                        return;
                    }
                    HttpReponseResult result = ServerMobileHttpProvider.disposePost(uri, params, file);
                    result.requestListener = requestListener;
                    Message msg = new Message();
                    msg.what = result.code;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            CacheThreadExecutor.getInstance().execute(runnable);
        } else {
            HttpReponseResult result = ServerMobileHttpProvider.disposePost(uri, params, file);
            if (result != null && result.code == HttpReponseResult.CODE_OK) {
                requestListener.onOK(result.response);
            } else {
                requestListener.onFail();
            }
        }

    }


    private HttpReponseResult doNetPostBySync(final String uri, Map<String, Object> params) {
        String poSTstring = "";
        // With two or more entries, the map is sent as a JSON object built from its keys. With one
        // entry, that entry must sit under params_key, and its toString is the raw body. For
        // example, a map holding params_key mapped to "\"abc\"" sends "abc" including its quotes,
        // a JSON string literal.
        if (params.size() > 1) {
            JSONObject requsetJson = new JSONObject();
            try {
                for(String key : params.keySet()) {
                    requsetJson.put(key, params.get(key));
                }
                poSTstring = requsetJson.toString();
            } catch (Exception e) {
            }
        } else {
            poSTstring = params.get("params_key").toString();
        }

        // Relative uris are joined onto the fixed server base address.
        String requstUri = "http://server.example:8090/" + uri;
        HttpReponseResult result = ServerMobileHttpProvider.disposePost(requstUri, poSTstring);

        return result;
    }


    protected void doNetGet(final String uri, final RequestListener requestListener, final boolean isSyncModel) {

        if(TextUtils.isEmpty(uri)) {
            if(AppConfig.isDebugMode()) {
                throw new NullPointerException("The uri is empty!");
            }
            return;
        }

        if (!isSyncModel) {
            initHanlder();
            Runnable runnable = new Runnable() {

                public void run() {
                    if (mHandler == null || mHandler.getLooper() == null) {
                        LogUtil.e("Sienna", "mhanlder has no looper!!!");
                        return;
                    }
                    HttpReponseResult result = doNetGetBySync(uri);
                    result.requestListener = requestListener;
                    Message msg = new Message();
                    msg.what = result.code;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            CacheThreadExecutor.getInstance().execute(runnable);
        } else {
            HttpReponseResult result =  doNetGetBySync(uri);
            if (result != null && result.code == HttpReponseResult.CODE_OK) {
                requestListener.onOK(result.response);
            } else {
                requestListener.onFail();
            }
        }

    }

    private HttpReponseResult doNetGetBySync(final String uri) {
        String requstUri = "";
        // A prior address set through setPriorGetUri wins over the uri argument.
        if (!TextUtils.isEmpty(priorGetUri)) {
            requstUri= priorGetUri;
        } else {
            requstUri = "http://server.example:8090/" + uri;
        }
        HttpReponseResult result = ServerMobileHttpProvider.disposeGet(requstUri);
        return result;
    }

    //Below is the common method

    private void initHanlder() {
        // The main looper makes handleMessage run on the UI thread no matter which thread started
        // the request.
        mHandler =new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleMsg(msg);
            }
        };
    }

    private void handleMsg(Message msg) {
        HttpReponseResult httpReponseResult = (HttpReponseResult)msg.obj;
        final RequestListener listener = httpReponseResult.requestListener;
        // Codes other than CODE_FAIL and CODE_OK reach neither listener method, yet the UIListener
        // below is still notified.
        switch (msg.what) {
            case HttpReponseResult.CODE_FAIL:
                listener.onFail();
                break;
            case HttpReponseResult.CODE_OK:
                String reponse = httpReponseResult.response;
                listener.onOK(reponse);
                break;
        }

        if (uiListener != null) {
            uiListener.notifyToUIChange();
        }

    }

}
