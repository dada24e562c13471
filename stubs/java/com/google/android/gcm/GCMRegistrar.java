/*
 * Plain stand-in for the push client library's GCMRegistrar, written for this project from the
 * app's calls; it is not the library. There is no push server behind it: register makes a
 * registration id on the device, keeps it in a preferences file of its own and hands it to the
 * app's GCMIntentService; pushes reach that service as intents (see GCMBaseIntentService).
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

    static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_MESSAGE_TYPE = "message_type";
    static final String EXTRA_TOTAL_DELETED = "total_deleted";
    static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** Push needs Android 2.2 (API 8) or later. */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
                    + Build.VERSION.SDK_INT + ")");
        }
    }

    /** The app must declare the service that receives the callbacks. */
    public static void checkManifest(Context context) {
        // Only the service is looked up here; the library's checkManifest checks the push
        // permission and the broadcast receivers instead.
        try {
            context.getPackageManager().getServiceInfo(serviceComponent(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not declare "
                    + serviceComponent(context).getClassName() + " in its manifest", e);
        }
    }

    /** Makes (or keeps) the device's registration id and hands it to the app's service. */
    public static void register(Context context, String... senderIds) {
        // No push service is asked: unlike the library, which sends a request and gets the id back
        // later by broadcast, an id is made and kept on the device, an existing one is reused, and
        // the app's service gets it at once.
        String regId = getRegistrationId(context);
        if (regId.length() == 0) {
            regId = "APA91" + UUID.randomUUID().toString().replace("-", "");
            getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
        }
        context.startService(serviceIntent(context, INTENT_REGISTRATION)
                .putExtra(EXTRA_REGISTRATION_ID, regId));
    }

    /** Drops the registration id and tells the app's service which one it was. */
    public static void unregister(Context context) {
        String regId = getRegistrationId(context);
        getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
        context.startService(serviceIntent(context, INTENT_REGISTRATION)
                .putExtra(EXTRA_UNREGISTERED, regId));
    }

    /** The registration id kept on the device, or "" when there is none. */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    /** An intent for the app's <package>.GCMIntentService, as the push service sends it. */
    static Intent serviceIntent(Context context, String action) {
        return new Intent(action).setComponent(serviceComponent(context));
    }

    private static ComponentName serviceComponent(Context context) {
        return new ComponentName(context.getPackageName(),
                context.getPackageName() + ".GCMIntentService");
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
