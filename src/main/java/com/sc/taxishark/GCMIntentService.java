/*
 * Handles the push-messaging lifecycle for the app. On registration it sends the registration id,
 * the saved postcodes and the user's email to the server, then broadcasts
 * "com.google.ctp.UPDATE_UI" with a status. On unregistration it tells the server and broadcasts
 * an unregistered status. Each incoming message that differs from the previous one is passed to
 * the app's service in a Bundle. The push count on the server is then reset to zero, and the
 * refresh time is stored. The static email field is filled by onRegistered and reused by
 * onUnregistered, and the msg field carries the last message text between calls.
 */
package com.sc.taxishark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.sc.taxishark.activities.TaxisharkApplication;
import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.beans.TaxisharkUser;
import com.sc.taxishark.impl.MobileRegisterWorker;
import com.sc.taxishark.impl.MobileUnRegisterWorker;
import com.sc.taxishark.impl.SetPushMessageCountWorker;
import com.sc.taxishark.manager.TaxishakNotificationManager;
import com.sc.taxishark.model.MobileRegisterModel;
import com.sc.taxishark.model.MobileUnRegisterModel;
import com.sc.taxishark.model.SetPushMessageCountModel;
import com.sc.taxishark.utils.LogUtil;

import java.util.Date;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Status codes carried in the STATUS_EXTRA of the UPDATE_UI broadcast, so receivers can tell
     * registered, unregistered and error results apart.
     */
    public static final int REGISTERED_STATUS = 1;
    public static final int AUTH_ERROR_STATUS = 2;
    public static final int UNREGISTERED_STATUS = 3;
    public static final int ERROR_STATUS = 4;
    public static final String STATUS_EXTRA = "Status";
    private static final String TAG = "GCMIntentService";

    /**
     * Text of the last message handled by this service instance; onMessage drops a message whose
     * text equals it.
     */
    private String msg;
    /**
     * Static, so it survives across callbacks: onRegistered sets it, and onUnregistered reads
     * preferences only when it is still empty.
     */
    private static String email = null;

    private TaxisharkApplication taxisharkApp;
    /**
     * Reassigned to a different preference file in each callback, so it holds whichever file was
     * opened last.
     */
    private TaxiSharkSharedPreferencesUtil sharedPreferencesUtil;

    /**
     * Constructor
     */
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onMessage relies on this reference, so it must be set before any message is handled.
        taxisharkApp = TaxisharkApplication.getInstance();
    }

    @Override
    protected void onRegistered(final Context context, String regId) {
        LogUtil.v(TAG, "Device registered: regId = " + regId);

        String postcodes;
        
        // Saved postcodes are only sent when they belong to the current user.
        sharedPreferencesUtil = TaxiSharkSharedPreferencesUtil
                .newInstance("com.sc.taxishark.postcode");
        postcodes = sharedPreferencesUtil.getPostCode();
        String postcodeEmail = sharedPreferencesUtil.getPostCodeEmail();
        
        sharedPreferencesUtil = TaxiSharkSharedPreferencesUtil
							.newInstance("com.sc.taxishark.userpref");
		email = sharedPreferencesUtil.getEmail();
		
		// Example: postcodes were saved while a@x was signed in, but b@x is the current user, so
		// an empty postcode string is sent instead.
		if(!postcodeEmail.equals(email)){
            postcodes = "";
        }
        
        // One intent is shared by both listener callbacks; whichever callback runs fills in the
        // status and broadcasts it.
        final Intent updateUIIntent = new Intent("com.google.ctp.UPDATE_UI");
        MobileRegisterWorker mobileRegisterWorker = new MobileRegisterModel(null, new MobileRegisterModel.MobileRegisterDataListener() {

            @Override
            public void onMobileRegisterOk(String result) {
                // Only the literal reply "true" marks the device as registered on the server.
                // Anything else leaves that flag false, so the base activities call
                // GCMRegistrar.register again the next time they are created.
                if (!TextUtils.isEmpty(result) && result.equals("true")) {
                    GCMRegistrar.setRegisteredOnServer(context, true);
                    updateUIIntent.putExtra(STATUS_EXTRA, REGISTERED_STATUS);

                } else {
                    updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
                }
                context.sendBroadcast(updateUIIntent);

            }

            @Override
            public void onMobileRegisterFail() {
                updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
                context.sendBroadcast(updateUIIntent);
            }
        });
        // Passes the registration id, the filtered postcodes and the email with the role "driver".
        // The UI broadcast comes only from the listener above.
        mobileRegisterWorker.doMobileRegister(false, regId, postcodes, email,
                "driver");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onUnregistered(final Context context, String regId) {
        LogUtil.v(TAG, "Device unregistered");

        final Intent updateUIIntent = new Intent("com.google.ctp.UPDATE_UI");
        // Empty when the process has restarted since the last onRegistered, because the field is
        // static.
        if(TextUtils.isEmpty(email)){
        	email = TaxiSharkSharedPreferencesUtil
        			.newInstance("com.sc.taxishark.userpref").getEmail();
        }
        MobileUnRegisterWorker mobileUnRegisterWorker = new MobileUnRegisterModel(
                null, new MobileUnRegisterModel.MobileUnRegisterDataListener() {

                    @Override
                    public void onMobileUnRegisterOk(String result) {
                        if (!TextUtils.isEmpty(result)
                                && result.equals("true")) {
                            // The server flag is cleared only on a "true" reply; otherwise it
                            // stays as it was.
                            GCMRegistrar.setRegisteredOnServer(context, false);
                        } else {
                            LogUtil.v(TAG, "Ignoring unregister callback");
                        }
                    }

                    @Override
                    public void onMobileUnRegisterFail() {
                        LogUtil.v(TAG, "Ignoring unregister callback");
                    }
                });
        mobileUnRegisterWorker.doMobileUnRegister(email, false);

        // Broadcast at once, without waiting for the server reply, so the UI shows unregistered
        // even if the server call fails.
        updateUIIntent.putExtra(STATUS_EXTRA, UNREGISTERED_STATUS);
        context.sendBroadcast(updateUIIntent);

    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // An empty bundle is ignored completely; the push flag is not set for it.
        if (!extras.isEmpty()) { // has effect of unparcelling
            // Bundle
            taxisharkApp.setIsPush(true);
            extras = intent.getExtras();
            // The "msg" extra must be present; title may be absent.
            String receivedMsg = extras.get("msg").toString();
            String title = extras.getString("title");
            LogUtil.i(TAG, "Received message--" + new Date() + "---" + receivedMsg);

            // Only the immediately previous message is compared, so a repeat of the same text
            // after a different message is handled again.
            if (!receivedMsg.equals(msg)) {
                msg = receivedMsg;
                // Requires a message of at least three characters; for example "won123" gives
                // "won".
                String msgType = msg.substring(0, 3);

                Bundle bundle = new Bundle();
                bundle.putString("MsgType", "Auction");
                bundle.putString("AuctionType", msg);
                // The title is attached only for the types new, bod, won and acc with a non-empty
                // title. For example "bod7" with title "X" gets AuctionTitle, while "xyz" does
                // not.
                if ((msgType.equals("new") || msgType.equals("bod")
                        || msgType.equals("won") || msgType.equals("acc"))
                        && !TextUtils.isEmpty(title)) {
                    bundle.putString("AuctionTitle", title);
                }

                taxisharkApp.startTSService(bundle);

                SetPushMessageCountWorker setPushMessageCountWorker = new SetPushMessageCountModel(
                        null, null);
                // Resets this user's push count to 0; the null listeners mean the result is not
                // read.
                setPushMessageCountWorker.doSetPushMessageCount(
                        TaxisharkUser.getInstance().getUserEmail(), 0, false);
				sharedPreferencesUtil = TaxiSharkSharedPreferencesUtil
						.newInstance("com.google.android.app");
				// Stores the current time in milliseconds in the "com.google.android.app"
				// preferences.
				sharedPreferencesUtil.setRefreshDate(new Date().getTime());
                LogUtil.v("c2dmReceiver:onMessage", msg);
            }
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        LogUtil.v(TAG, "Received deleted messages notification");
        // The count of deleted messages is inserted into the gcm_deleted string.
        String message = getString(R.string.gcm_deleted, total);
        TaxishakNotificationManager notificationManager = TaxishakNotificationManager
                .getInstance(context);
        notificationManager.showNotification(message, null);

    }

    @Override
    public void onError(Context context, String errorId) {
        LogUtil.v(TAG, "Received error: " + errorId);
        // This broadcast carries no STATUS_EXTRA, unlike the others.
        context.sendBroadcast(new Intent("com.google.ctp.UPDATE_UI"));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        LogUtil.v(TAG, "Received recoverable error: " + errorId);
        return super.onRecoverableError(context, errorId);
    }
}
