/*
 * Drives the driver profile inside the settings tab: the avatar taken with the camera, and the
 * avatar and car pictures opened full screen. Each test opens the profile with openProfile and
 * then plays the system's part itself. It writes the camera's photo to the file the app asked for,
 * and hands activity results to the tab host through the hidden dispatchActivityResult. It also
 * builds FullScreenImageActivity from the intent the profile sent, and reads the server's profile
 * with plain GET requests. MediaScanner answers the media provider call made when the camera
 * starts, and pinch with event builds two-finger gestures for the zoom checks.
 */
package com.sc.taxishark.activities;

import static com.sc.taxishark.activities.SettingActivityTest.main;
import static com.sc.taxishark.activities.SettingActivityTest.openSettings;
import static com.sc.taxishark.host.Host.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sc.taxishark.R;
import com.sc.taxishark.host.Host;
import com.sc.taxishark.http.AsynImageLoader;
import com.sc.taxishark.view.TouchImageView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Legacy graphics (real image sizes and pixels, no native runtime): it runs on Arm and x86. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SettingProfileTest {
    @Before
    public void setUp() throws Exception {
        Host.startServer();
        Host.freshProcess();
        // The image loader's cache is static, so clearing it makes each test load pictures from
        // their URLs rather than from what an earlier test left.
        AsynImageLoader.caches.clear();
    }

    /**
     * Logs in, then taps settings and edit profile, and settles so the profile request's answer is
     * already on screen when this returns.
     */
    private static SettingActivity openProfile(String email, String password) throws Exception {
        SettingActivity s = openSettings(email, password);
        s.findViewById(R.id.btnsetting).performClick();
        s.findViewById(R.id.btn_edit_profile).performClick();
        Host.settle(600);
        return s;
    }

    private static JSONObject profile(String email) throws Exception {
        // The profile as the stub server holds it now, read outside the app.
        return new JSONObject(http("GET", "UserService/users/" + email + "/profile", null));
    }

    private static Bitmap shown(Activity a, int id) {
        // Assumes the view holds a BitmapDrawable; any other drawable throws ClassCastException
        // here.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Opens the full-screen view the profile started for result, as the system would. */
    private static Activity fullScreen(IntentForResult started, boolean avatar, String url) throws Exception {
        // The full-screen view is started with request code 24, and returnResult delivers under
        // the same code; isAvatar defaults to the opposite of the expected value, so a missing
        // extra fails.
        assertEquals(24, started.requestCode);
        assertEquals(FullScreenImageActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(avatar, started.intent.getBooleanExtra("isAvatar", !avatar));
        assertEquals(url, started.intent.getStringExtra("imagePath"));
        // Built from the very intent the profile sent, so the activity sees exactly the extras the
        // app set.
        Activity full = Robolectric.buildActivity(FullScreenImageActivity.class, started.intent).setup().get();
        Host.settle(400);
        return full;
    }

    /**
     * A result reaches the tab screen as the system hands it over (the call Robolectric's
     * receiveResult skips at SDK 35), which passes it on to the tab that asked for it.
     */
    private static void deliverResult(int requestCode, int resultCode, Intent data) throws Exception {
        // Looked up with its full parameter list; on a platform where the signature differs,
        // getDeclaredMethod throws NoSuchMethodException.
        Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class,
                int.class, Intent.class, ComponentCaller.class, String.class);
        dispatch.setAccessible(true);
        // The who string setting names the embedded tab the result is meant for; the caller is
        // null.
        dispatch.invoke(main, "setting", requestCode, resultCode, data, null, "ACTIVITY_RESULT");
    }

    /** Hands the finished full-screen view's result back to the settings tab. */
    private static void returnResult(Activity full) throws Exception {
        // Only a finishing activity has a final result code and intent to hand back.
        assertTrue(full.isFinishing());
        deliverResult(24, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        Host.settle(600);
    }

    @Test
    public void cameraPhotoIsDownscaledUploadedShownAndDeleteReloadsTheProfile() throws Exception {
        // Set up before the profile opens, so that starting the camera finds mounted storage and a
        // provider under MediaStore.AUTHORITY.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        SettingActivity s = openProfile("driver2@example.nl", "geheim2");
        assertEquals("Piet Jansen\ndriver2@example.nl\n0687654321\nChauffeur sinds 2015\nMercedes E-klasse, grijs\n\n"
                + "Jansen Vervoer", ((TextView) s.findViewById(R.id.txt_driver_profile)).getText().toString());
        // No avatar yet: the avatar view is GONE and the add button is the way in.
        assertEquals(View.GONE, s.findViewById(R.id.img_avatar).getVisibility());

        s.findViewById(R.id.btn_add_avatar).performClick();
        // The tab host starts activities for its tabs, so the camera intent is read from main
        // rather than from the settings activity.
        IntentForResult camera = shadowOf((Activity) main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera's part: a 1600x1200 photo written where the app asked for it.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo must be on disk at the URI's path before the result is delivered, since the
        // result intent carries no picture.
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera's result comes back under request code 25 with a null data intent.
        deliverResult(25, Activity.RESULT_OK, null);
        Host.settle(800);

        String url = "http://www.rideapp.example/upimages/driver2@example.nl_avatar.jpg";
        assertEquals(url, profile("driver2@example.nl").getString("MainPicture"));
        assertEquals(View.VISIBLE, s.findViewById(R.id.img_avatar).getVisibility());
        assertEquals(View.INVISIBLE, s.findViewById(R.id.btn_add_avatar).getVisibility());
        // The 1600-pixel-wide photo is shown 400 wide after the upload, a quarter of its width.
        assertEquals(400, shown(s, R.id.img_avatar).getWidth());

        s.findViewById(R.id.img_avatar).performClick();
        IntentForResult started = shadowOf((Activity) main).getNextStartedActivityForResult();
        Activity full = fullScreen(started, true, url);
        // Height 300 is 1200 / 4, the same quarter as the width, so the picture kept its 4:3
        // shape.
        assertEquals(300, shown(full, R.id.img_fullview).getHeight());
        full.findViewById(R.id.btn_image_delete).performClick();
        Host.settle(400);
        // Delete clears MainPicture on the server while the full-screen view is still open.
        assertEquals("", profile("driver2@example.nl").getString("MainPicture"));
        // The deleting view finishes with a result; once it reaches the tab, the avatar is hidden
        // and the add button comes back.
        returnResult(full);
        assertEquals(View.GONE, s.findViewById(R.id.img_avatar).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.btn_add_avatar).getVisibility());

        // The server lost before the upload, then after the upload's answer: either way the wait ends.
        for (boolean uploaded : new boolean[] {false, true}) {
            s.findViewById(R.id.btn_add_avatar).performClick();
            output = shadowOf((Activity) main).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = new FileOutputStream(output.getPath())) {
                Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // First pass: no server at all when the upload is sent.
            if (!uploaded) {
                Host.stopServer();
            }
            try {
                deliverResult(25, Activity.RESULT_OK, null);
                // Second pass: the server stops only after the upload's answer is on the main
                // queue, still unhandled, so only the requests after it meet no server.
                if (uploaded) {
                    Host.untilAnswerQueued();
                    Host.stopServer();
                }
                // Settles the looper until the latest dialog is hidden, failing after about 5 s;
                // both passes must end the wait.
                Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());
            } finally {
                // Runs even when an assertion fails, so later code still finds a server; the new
                // server loads its seed again.
                Host.startServer();
            }
            if (!uploaded) {
                assertEquals(View.GONE, s.findViewById(R.id.img_avatar).getVisibility());
            }
        }
        // After both attempts the server holds no avatar for this driver.
        assertEquals("", profile("driver2@example.nl").getString("MainPicture"));
        s.findViewById(R.id.rl_avatar_title).performClick();
        assertTrue(s.findViewById(R.id.cb_driver_action_filter) != null);
    }

    @Test
    public void picturesLoadFromTheirUrlsZoomUpToFourAndBackKeepsTheProfile() throws Exception {
        // This driver's profile has both pictures, so the add-car button is hidden.
        SettingActivity s = openProfile("driver@example.nl", "geheim1");
        assertEquals(View.INVISIBLE, s.findViewById(R.id.btn_add_car).getVisibility());
        // The first pixel's colour tells which picture landed in which view.
        assertEquals(Color.parseColor("#1E88E5"), shown(s, R.id.img_avatar).getPixel(0, 0));
        assertEquals(Color.parseColor("#43A047"), shown(s, R.id.img_car).getPixel(0, 0));

        s.findViewById(R.id.img_car).performClick();
        IntentForResult started = shadowOf((Activity) main).getNextStartedActivityForResult();
        String url = "http://www.rideapp.example/upimages/driver@example.nl_car.png";
        Activity full = fullScreen(started, false, url);
        TouchImageView image = full.findViewById(R.id.img_fullview);
        // Horizontal scale of the picture fitted to the view; the zoom checks are relative to this
        // value.
        float fitted = scale(image.getImageMatrix());
        // The fingers spread from 200 to 2000, ten times the span, yet the scale ends at 4 times
        // the fitted one.
        pinch(image, 200, 250, 500, 1000, 2000);
        assertEquals(4 * fitted, scale(image.getImageMatrix()), 0.01f);
        // Pinching back down to a 180 span brings the view back to its fitted FIT_CENTER state.
        pinch(image, 2000, 1500, 750, 375, 180);
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());

        // The screen's own back button finishes it with a result that returnResult hands to the
        // tab.
        full.findViewById(R.id.btn_image_back).performClick();
        returnResult(full);
        // The phone's Back key returns no data: the profile stays as it is.
        s.findViewById(R.id.img_car).performClick();
        full = fullScreen(shadowOf((Activity) main).getNextStartedActivityForResult(), false, url);
        full.onBackPressed();
        returnResult(full);
        // The server's URL and the shown pixels are both unchanged.
        assertEquals(url, profile("driver@example.nl").getString("ExtraPicture"));
        assertEquals(View.VISIBLE, s.findViewById(R.id.img_car).getVisibility());
        assertEquals(Color.parseColor("#43A047"), shown(s, R.id.img_car).getPixel(0, 0));
    }

    /**
     * The device's media provider, as far as starting the camera asks it: for an app targeting
     * SDK 17 the system has the EXTRA_OUTPUT file scanned and hands the camera the content URI
     * (here content://media followed by the file's path).
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers every method with the content URI built from arg; extras are ignored.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://" + MediaStore.AUTHORITY + arg));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only call is answered: queries and types return null, and writes change nothing.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static float scale(Matrix m) {
        // Only the horizontal scale is read from the 3x3 matrix values.
        float[] v = new float[9];
        m.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** Two fingers on a horizontal line through the view's middle, moved to the given spans. */
    private static void pinch(View v, int... spans) {
        // All events share one clock that moves 20 ms per step, so the gesture detector sees them
        // in time order.
        long t = SystemClock.uptimeMillis();
        float cx = v.getWidth() / 2f;
        float cy = v.getHeight() / 2f;
        v.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, cx, cy, spans[0]));
        // The second finger goes down as pointer index 1, shifted into the action's index bits.
        v.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, cx, cy, spans[0]));
        // The moves run through every span in order, the first one included, so the gesture starts
        // at the span it went down with.
        for (int span : spans) {
            t += 20;
            v.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, 2, cx, cy, span));
        }
        // The fingers lift in reverse order, at the last span.
        v.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, cx, cy, spans[spans.length - 1]));
        v.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, 1, cx, cy, spans[spans.length - 1]));
    }

    private static MotionEvent event(long t, int action, int pointers, float cx, float cy, int span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        // Finger 0 sits half the span left of cx and finger 1 half the span right of it, on the
        // line through cy; span 200 at cx 240 gives x = 140 and x = 340.
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -span / 2f : span / 2f);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time and event time are both t; x and y precision are 1, and meta state, buttons,
        // device, edge flags, source and flags are 0.
        return MotionEvent.obtain(t, t, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
