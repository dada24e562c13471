package com.sc.taxishark.activities;

import android.app.Activity;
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
import android.view.inputmethod.InputMethodManager;

import com.google.android.gcm.GCMRegistrar;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.manager.TaxishakNotificationManager;
import com.sc.taxishark.service.TaxisharkService;
import com.sc.taxishark.utils.ConstantUtil;
import com.sc.taxishark.utils.LogUtil;

/**
 * Base for the app's activities. onCreate calls init, registers with GCM if needed, starts and
 * binds TaxisharkService, then sets the content view and calls prepareComplete. Service events end
 * up in handlerTSEventMessage.
 */
public abstract class BaseActivity extends Activity implements UIListener {
    private static final String TAG = "BaseActivity";

    public static final int ACTIVITE_EVENT = 1000;
    public static final int NO_ACTIVITE_EVENT = 1001;

    protected ProgressDialog mProgressDialog;
    protected TaxisharkService taxisharkService;
    protected TaxisharkApplication taxisharkApp;
    /**
     * Subclasses can set this to false in init to skip GCM registration and service binding,
     * because init runs before both.
     */
    protected boolean isNeedStartService = true;
    /**
     * Set as soon as bindService is called, whatever it returns. onDestroy unbinds only when this
     * is set.
     */
    protected boolean isBound = false;
    protected TaxishakNotificationManager notificationManager;

    protected ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            LogUtil.i("song", "onServiceConnected");
            taxisharkService = ((TaxisharkService.LocalBinder) service)
                    .getService();
            // handle the eventhandler for taxishark message.
            taxisharkService.setCurrentEventHandler(mHandler);
            // The same handler is both made current and added to the service's handler list.
            taxisharkService.addEventHandler(mHandler);
            onEventHandlerAdded();
        }

        public void onServiceDisconnected(ComponentName className) {
            // After a disconnect this field is null, so subclasses must check it before use.
            taxisharkService = null;
        }
    };

    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.arg1 == ACTIVITE_EVENT) {
            }

            switch (msg.what) {
            // A network-lost message closes the progress dialog first. Every message, this one
            // included, still reaches handlerTSEventMessage.
            case ConstantUtil.OPTION_NETWORK_UNAVAILABLE:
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
        // init runs first so subclasses can read the intent and change isNeedStartService before
        // it is checked.
        init(getIntent());

        if (isNeedStartService) {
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
                // Binds through the application context. onDestroy unbinds through the same
                // context.
                boolean isBindOk = getApplicationContext().bindService(intent,
                        mServiceConnection, Context.BIND_AUTO_CREATE);
                LogUtil.i("song", "bind state " + isBindOk);
                isBound = true;
            }
        }
        setContentView(getContentView());
        // Called after setContentView, so findViewById works inside prepareComplete.
        prepareComplete();
        notificationManager = TaxishakNotificationManager.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Dismiss the ProgressDialog
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void notifyToUIChange() {
        dismissProgressDialog();
    }

    /**
     * show the ProgressDialog
     */
    public void showNetQueryProgressDialog(String title, String msg) {
        // Only one dialog is kept at a time. It cannot be cancelled by back or an outside touch;
        // it closes only through dismissProgressDialog, a network-lost message or notifyToUIChange.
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

    protected void hideSoftInputWindow() {
        View v = getWindow().peekDecorView();
        // Without a decor view or window token there is no keyboard to hide.
        if (v != null && v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away.
        dismissProgressDialog();
        if (taxisharkService != null) {
            taxisharkService.removeEventHandler(mHandler);
        }
        if (isBound) {
            getApplicationContext().unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    /**
     * Called once the service sends its messages to this activity. What the service sent before
     * reached only the other screens; subclasses can show what the shared store holds by now.
     */
    protected void onEventHandlerAdded() {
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
