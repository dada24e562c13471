/*
 * Base class for tab-container screens, following the same steps as BaseActivity. onCreate runs
 * init, registers for push messages when the server flag is false, starts and binds the service
 * once, then sets the content view and calls prepareComplete. Once connected, the service gets
 * mHandler as both its current handler and an added handler, and every message is routed through
 * mHandler to handlerTSEventMessage. onDestroy removes the handler and unbinds.
 */
package com.sc.taxishark.activities;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;
import com.sc.taxishark.service.TaxisharkService;
import com.sc.taxishark.utils.ConstantUtil;
import com.sc.taxishark.utils.LogUtil;

public abstract class BaseTabActivity extends ActivityGroup{
    protected ProgressDialog mProgressDialog;
    protected TaxisharkService taxisharkService;
    protected TaxisharkApplication taxisharkApp;
    /**
     * Checked after init, so a subclass can clear it there to skip push registration and the
     * service.
     */
    protected boolean isNeedStartService = true;
    /**
     * Set true right after bindService, whatever the bind result, and onDestroy unbinds whenever
     * it is true.
     */
    protected boolean isBound = false;

    /**
     * Unlike BaseActivity, there is no hook here that tells subclasses when the handler has been
     * added.
     */
    protected ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            LogUtil.i("song", "onServiceConnected");
            taxisharkService = ((TaxisharkService.LocalBinder) service)
                    .getService();
            // handle the eventhandler for taxishark message.
            taxisharkService.setCurrentEventHandler(mHandler);
            taxisharkService.addEventHandler(mHandler);
        }

        public void onServiceDisconnected(ComponentName className) {
            // Only the reference is dropped, so onDestroy then skips removeEventHandler.
            taxisharkService = null;
        }
    };

    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
            // A network-lost message closes the progress dialog. Every message still reaches
            // handlerTSEventMessage.
            case ConstantUtil.OPTION_NETWORK_UNAVAILABLE:
                // A network-lost message closes the dialog, and it is still passed to the subclass
                // afterwards.
                dismissProgressDialog();
                break;
            default:
                break;
            }
            handlerTSEventMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.stack(getClass().getName(), "onCreate");
        taxisharkApp = TaxisharkApplication.getInstance();
        // Runs before setContentView, so views cannot be looked up here.
        init(getIntent());

        if (isNeedStartService) {
            // Runs on every create while the flag is false; GCMIntentService sets the flag only
            // when the server replies "true".
            if (!GCMRegistrar.isRegisteredOnServer(this)) {
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            }
        }
        if (isNeedStartService) {
            if (!isBound) {
                taxisharkApp.startTSService(null);
                // Establish a connection with the service using an explicit
                // class name.
                Intent intent = new Intent(this, TaxisharkService.class);
                // Bound through the application context, so onDestroy must unbind through that
                // same context.
                boolean isBindOk = getApplicationContext().bindService(intent,
                        mServiceConnection, Context.BIND_AUTO_CREATE);
                LogUtil.i("song", "bind state " + isBindOk);
                isBound = true;
            }
        }
        setContentView(getContentView());
        prepareComplete();
    }

    @Override
    protected void onDestroy() {
        // The handler is removed before unbinding, so the service stops sending messages to this
        // group.
        if (taxisharkService != null) {
            taxisharkService.removeEventHandler(mHandler);
        }
        if (isBound) {
            getApplicationContext().unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    /**
     * Dismiss the ProgressDialog
     */
    protected void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * show the ProgressDialog
     */
    protected void showNetQueryProgressDialog(String title, String msg) {
        // Only one dialog is kept at a time. It cannot be cancelled by back or by an outside
        // touch, and closes only through dismissProgressDialog or a network-lost message.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog
                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(msg);

        mProgressDialog.show();
    }

    /**
     * Initialize information will be used in the Activity It will be called on
     * Activity's onCreate()
     * 
     * @param intent
     */
    protected abstract void init(Intent intent);

    /**
     * handler message from TaxisharkService.
     * 
     */
    protected abstract void handlerTSEventMessage(Message msg);

    /**
     * return a contentview of the activity. It will be called on Activity's
     * onCreate()
     * 
     * @return Contentview
     */
    protected abstract View getContentView();

    /**
     * preparing before display the contentview. It will be called on Activity's
     * onCreate() after contentview is set
     */
    protected abstract void prepareComplete();
}
