/*
 * Plain stand-in for the push client library's GCMBaseIntentService, written for this project
 * from the app's GCMIntentService; it is not the library. It turns the intents that GCMRegistrar
 * (or a test or run delivering a push) sends to the app's service into the callbacks:
 * - action com.google.android.c2dm.intent.REGISTRATION: extra "registration_id" -> onRegistered,
 *   extra "unregistered" -> onUnregistered, extra "error" -> onError (for SERVICE_NOT_AVAILABLE
 *   onRecoverableError is asked first; when it answers true, it registers again instead);
 * - action com.google.android.c2dm.intent.RECEIVE: onMessage with the intent (extras "msg" and
 *   "title"), or onDeletedMessages when "message_type" is "deleted_messages" (count, as text, in
 *   "total_deleted").
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    private final String[] mSenderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        mSenderIds = senderIds;
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** Answers whether the stand-in should register again after a recoverable error. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
            String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            if (error != null) {
                if (GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error)
                        && onRecoverableError(context, error)) {
                    // Registers again at once; the client library schedules the retry later with a
                    // growing backoff.
                    GCMRegistrar.register(context, mSenderIds);
                } else {
                    onError(context, error);
                }
            } else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
                onUnregistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED));
            } else {
                // The client library first stores the registration id through GCMRegistrar before
                // calling onRegistered, and clears it on unregistering; this stub does neither.
                onRegistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
            }
        } else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
            if (GCMRegistrar.MESSAGE_TYPE_DELETED.equals(
                    intent.getStringExtra(GCMRegistrar.EXTRA_MESSAGE_TYPE))) {
                String total = intent.getStringExtra(GCMRegistrar.EXTRA_TOTAL_DELETED);
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        }
    }
}
