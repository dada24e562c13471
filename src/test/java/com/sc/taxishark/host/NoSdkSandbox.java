/*
 * Robolectric shadow that answers every SDK-sandbox check with no, so each intent
 * LocalActivityManager starts is handled as an ordinary activity.
 */
package com.sc.taxishark.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** No intent is an SDK sandbox activity here, so LocalActivityManager can start tab children. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
        isInAndroidSdk = false)
public class NoSdkSandbox {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Constant, whatever context or intent is passed.
        return false;
    }
}
