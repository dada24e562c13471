/*
 * Gives the tests the parts of an Android host that Robolectric lacks. It runs a stub HTTP server
 * in a child JVM, resets the app's static state between tests, and creates and binds
 * TaxisharkService as the system would. It also offers helpers that run the main looper until
 * background work has posted its answers. The server process and the last service controller are
 * held in static fields shared by every test in the JVM. A test usually calls startServer and
 * freshProcess in setUp, logs in with loggedIn or the UI, then uses settle, until or await after
 * each action and checks the server directly through http and appUser.
 */
package com.sc.taxishark.host;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sc.taxishark.activities.TaxisharkApplication;
import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.beans.HttpReponseResult;
import com.sc.taxishark.http.HttpConnectionManager;
import com.sc.taxishark.service.TaxisharkService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part of running the app under Robolectric: the stub server, a fresh process state
 * per test, the service the system would create and bind, and a look at the screen.
 */
public final class Host {
    /**
     * The child server process when this JVM started it; null when stopped, or when a server that
     * was already listening was reused.
     */
    private static Process server;
    /**
     * The last built service controller, kept so that the next freshProcess can destroy it.
     */
    private static ServiceController<TaxisharkService> service;

    private Host() {
    }

    /** Starts stubs/ server once per JVM (or uses one already listening) and waits until it is up. */
    public static synchronized void startServer() throws Exception {
        // A server already on port 8090 is reused and server stays null, so stopServer cannot stop
        // that one.
        if (server != null || listening()) {
            return;
        }
        // Runs the same Java executable with the classpath from the stub.classpath system
        // property; stderr is merged into stdout so that the ready line can be read.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("stub.classpath"), "stub.StubServer", "stubs/seed.json")
                .redirectErrorStream(true).start();
        final Process p = server;
        // Destroys the child when the JVM exits, even if no test stopped it.
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        // Blocks until the server prints a line containing ready; if the stream ends first, the
        // process has exited.
        for (String line; (line = out.readLine()) != null;) {
            if (line.contains("ready")) {
                // Keeps draining the output on its own thread, so the child never stalls on a full
                // pipe.
                new Thread(() -> out.lines().forEach(l -> { })).start();
                return;
            }
        }
        throw new IllegalStateException("stub server did not start");
    }

    /** Stops the stub server this JVM started and starts it again from its seed. */
    public static synchronized void restartServer() throws Exception {
        stopServer();
        startServer();
    }

    /** Stops the stub server this JVM started, as a network that drops would. */
    public static synchronized void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            // waitFor returns only once the process has exited, before a following startServer
            // checks the port.
            server.waitFor();
            server = null;
        }
    }

    private static boolean listening() {
        // Any failure to connect, refused or otherwise, counts as not listening.
        try (Socket s = new Socket("127.0.0.1", 8090)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A new process on a device starts with empty statics and no service; Robolectric keeps one
     * class loader for all tests, so the last test's service is destroyed and its timer left at
     * rest, the app's singletons are cleared, the context is this test's application and no pooled
     * connection is left.
     */
    public static void freshProcess() throws Exception {
        if (service != null) {
            try {
                service.destroy();
            } catch (IllegalArgumentException receiverGoneWithLastTest) {
                // Robolectric has already dropped the last test's receivers; its timer is stopped.
            }
            service = null;
            // Gives a timer thread of the destroyed service time to finish its pass before this
            // test goes on.
            timersAtRest();
        }
        // Nulls static fields by reflection; a wrong class or field name throws here rather than
        // being skipped.
        clear("com.sc.taxishark.activities.TaxisharkApplication", "instance");
        clear("com.sc.taxishark.beans.TaxisharkUser", "instance");
        clear("com.sc.taxishark.data.MemorySharedData", "instance");
        clear("com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil", "instance", "currentName");
        clear("com.sc.taxishark.manager.TaxishakNotificationManager", "instance");
        clear("com.sc.taxishark.GCMIntentService", "email");
        // Points the app's static context at this test's application object.
        TaxisharkApplication.mContext = RuntimeEnvironment.getApplication();
        // Closes pooled connections idle for any length of time, so no request reuses a socket
        // opened to an earlier server process.
        HttpConnectionManager.getHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
    }

    /** Waits (at most about 5 s) until no timer thread is in the middle of a pass. */
    public static void timersAtRest() throws InterruptedException {
        // 500 checks 10 ms apart give the 5 s bound; any RUNNABLE thread whose name starts with
        // Timer- counts as mid-pass, whoever owns it.
        for (int i = 0; i < 500 && Thread.getAllStackTraces().keySet().stream().anyMatch(
                t -> t.getName().startsWith("Timer-") && t.getState() == Thread.State.RUNNABLE); i++) {
            Thread.sleep(10);
        }
    }

    private static void clear(String className, String... fields) throws Exception {
        for (String name : fields) {
            Field f = Class.forName(className).getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The state DriverLoginActivity leaves for a driver; a null postcodes or auctionType is not stored. */
    public static void loggedIn(String email, String password, String postcodes, String auctionType) {
        TaxiSharkSharedPreferencesUtil user = TaxiSharkSharedPreferencesUtil.newInstance("com.sc.taxishark.userpref");
        user.saveUserData(email, password);
        if (auctionType != null) {
            user.setActionFilterType(auctionType, email);
        }
        if (postcodes != null) {
            TaxiSharkSharedPreferencesUtil.newInstance("com.sc.taxishark.postcode").rememberPostCode(postcodes, email);
        }
        TaxiSharkSharedPreferencesUtil app = TaxiSharkSharedPreferencesUtil.newInstance("com.google.android.app");
        app.setUserRole("TAXIDRIVER");
        app.setIsLogined(true);
    }

    /** Creates the service as the system would and hands its binder to bindService. */
    public static TaxisharkService createService() {
        // create runs onCreate only; onStartCommand runs when deliverStarts is called.
        return buildService().create().get();
    }

    /** The service built but not yet created, its binder handed to bindService; freshProcess destroys it. */
    public static ServiceController<TaxisharkService> buildService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(TaxisharkService.class);
        // onBind(null) is called before onCreate, and bindService calls for TaxisharkService
        // receive that binder from then on.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TaxisharkService.class), service.get().onBind(null));
        return service;
    }

    /** Hands every startService intent sent so far to the service's onStartCommand. */
    public static void deliverStarts(TaxisharkService service) {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the started-service queue; intents for other components are dropped, not put
        // back.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
            if (i.getComponent() != null
                    && i.getComponent().getClassName().equals(TaxisharkService.class.getName())) {
                // Every intent is delivered with flags 0 and start id 1.
                service.onStartCommand(i, 0, 1);
            }
        }
    }

    /** Runs the main looper until the background work of the app has posted its answers. */
    public static void settle(long millis) throws InterruptedException {
        // Idles at least once and sleeps 50 ms between passes so background threads can post; 600
        // ms gives about twelve passes plus a final idle.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles the main looper until done holds (at most about 5 s); returns whether it holds. */
    public static boolean until(Callable<Boolean> done) throws Exception {
        // Up to 100 rounds of settle(50), each at least 50 ms, give the 5 s bound; done is checked
        // once more after the loop.
        for (int i = 0; i < 100 && !done.call(); i++) {
            settle(50);
        }
        return done.call();
    }

    /** Waits (at most about 5 s), running nothing on the main thread, until a server answer is queued there. */
    public static void untilAnswerQueued() throws Exception {
        // Walks the queue's linked list of messages by reflection without running any, so the
        // answer found stays unhandled.
        MessageQueue queue = Looper.getMainLooper().getQueue();
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        for (int i = 0; i < 500; i++) {
            // MessageQueue guards its list with its own monitor, so holding it keeps the chain
            // from changing mid-walk.
            synchronized (queue) {
                for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                    // A server answer is recognised as a message whose obj is an
                    // HttpReponseResult.
                    if (m.obj instanceof HttpReponseResult) {
                        return;
                    }
                }
            }
            Thread.sleep(10);
        }
        fail("no answer queued");
    }

    /** As until, failing the test if done does not come to hold. */
    public static void await(Callable<Boolean> done) throws Exception {
        assertTrue("timed out", until(done));
    }

    /** A call to the stub server as another client would make it (null body: none sent). */
    public static String http(String method, String path, String body) throws Exception {
        // Port 8090 is the one listening() checks for.
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:8090/" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // A status of 400 or above makes getInputStream throw, so error answers fail the caller.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The server's push record of the user. */
    public static JSONObject appUser(String email) throws Exception {
        return new JSONObject(http("GET", "AuctionService/mobilepush/android/appuser?userid=" + email, null));
    }

    /** The texts of the shown views of the activity's window, in tree order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // A view that is INVISIBLE or GONE is skipped with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts are included; empty texts are
        // left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file (needs native graphics). */
    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 480x800 size measured EXACTLY, so the picture does not depend on the test's
        // display settings.
        int w = 480;
        int h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates any missing parent directories before writing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
