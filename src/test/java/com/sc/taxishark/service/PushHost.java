/*
 * Shared set-up and probes for the push, receiver and service tests. loggedInService must run
 * first: it builds a fresh process, logs the driver in against a started server and creates the
 * service with its timer stopped. mainScreen then opens the main screen once that data is loaded.
 * The rest reach private parts of the services by reflection and read back notifications, rides
 * and server data.
 */
package com.sc.taxishark.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sc.taxishark.GCMIntentService;
import com.sc.taxishark.R;
import com.sc.taxishark.activities.MainTabActivity;
import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.host.Host;
import com.sc.taxishark.utils.CommonUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Host's part for the push and service tests; the timer's work runs on the test thread. */
public final class PushHost {
    /**
     * The driver that loggedInService logs in, also used as the userid in every server call here.
     */
    public static final String DRIVER = "driver@example.nl";

    private PushHost() {
    }

    /** A fresh process with the driver logged in as login leaves it, and the service created. */
    public static TaxisharkService loggedInService() throws Exception {
        Host.freshProcess();
        Host.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Host.loggedIn(DRIVER, "geheim1", "1,2", null);
        // Puts the main screen on top of the running tasks from the start.
        topActivity(new ComponentName(app, MainTabActivity.class));
        // Registers the raw whistle sound as a one-second media file that is ready at once, so the
        // service can prepare and play it under ShadowMediaPlayer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.taxi_whistle), new ShadowMediaPlayer.MediaInfo(1000, 0));
        TaxisharkService service = Host.createService();
        // Cancels the service's own timer so that no pass runs on another thread; tests run passes
        // with timerPass instead.
        Field timer = TaxisharkService.class.getDeclaredField("mServiceTimer");
        timer.setAccessible(true);
        ((Timer) timer.get(service)).cancel();
        Host.timersAtRest(); // the pass begun at once: the phone-state listener started the service
        return service;
    }

    /**
     * Replaces the activity manager's task list with a single task whose top activity is the given
     * component, which is what any code reading the running tasks then sees.
     */
    public static void topActivity(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The main screen, once the service's first data (2 live, 2 won rides) is in. */
    public static MainTabActivity mainScreen(TaxisharkService service) throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Host.deliverStarts(service);
        // Polls until both lists hold two entries; the settle that follows lets the tab screens
        // draw them.
        Host.await(() -> MemorySharedData.getInstance().getLivedatas().size() == 2
                && MemorySharedData.getInstance().getMyauctionlistdatas().size() == 2);
        Host.settle(200);
        return main;
    }

    public static Auction live(String id) {
        return CommonUtil.hasAuctionInList(id, MemorySharedData.getInstance().getLivedatas());
    }

    /** A push as the push stand-in hands it to GCMIntentService. */
    public static Intent push(String msg, String title) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg).putExtra("title", title);
    }

    public static GCMIntentService newGcmService() {
        return Robolectric.buildService(GCMIntentService.class).create().get();
    }

    /** GCMBaseIntentService.onHandleIntent, as the IntentService's worker calls it. */
    public static void handle(GCMIntentService gcm, Intent intent) throws Exception {
        // onHandleIntent is declared on the superclass and is not public, so it is looked up there
        // and opened by reflection. The call runs on the test thread and returns when handling is
        // done.
        Method m = GCMIntentService.class.getSuperclass().getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(gcm, intent);
    }

    /** One pass of the resident timer's task. */
    public static void timerPass(TaxisharkService service) throws Exception {
        // Tries TaxisharkService$1, $2 and so on in order and runs the first that is a TimerTask,
        // built with the service as its outer instance. Class.forName throws once the numbering
        // runs out.
        for (int i = 1; ; i++) {
            Class<?> c = Class.forName(TaxisharkService.class.getName() + "$" + i);
            if (TimerTask.class.isAssignableFrom(c)) {
                java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor(TaxisharkService.class);
                k.setAccessible(true);
                ((TimerTask) k.newInstance(service)).run();
                return;
            }
        }
    }

    /** One of the timer's private work methods. */
    public static Object call(TaxisharkService service, String name) throws Exception {
        Method m = TaxisharkService.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(service);
    }

    /** The text of the app's notification, or null. */
    public static String notice() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads notification id 0 only.
        return shadowOf(nm).getNotification(0) == null ? null
                : shadowOf(shadowOf(nm).getNotification(0)).getContentText().toString();
    }

    public static JSONObject appUser() throws Exception {
        return Host.appUser(DRIVER);
    }

    public static void setCounter(int count) throws Exception {
        Host.http("POST", "AuctionService/mobilepush/android/setcounter?userid=" + DRIVER, String.valueOf(count));
    }
}
