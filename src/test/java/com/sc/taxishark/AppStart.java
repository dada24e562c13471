/*
 * Robolectric run that boots the app the way a launcher would and reports what appears. After
 * starting the test server, it resolves the package's launch intent and loads that activity class
 * by name. It builds the activity through setup, then gives it time to settle. Finally it prints
 * every text on screen and writes a PNG of the screen, with graphics drawn natively so the image
 * holds real pixels.
 */
package com.sc.taxishark;

import android.app.Activity;
import android.content.Intent;

import com.sc.taxishark.host.Host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does (README: the start command): the stub server, then the
 * activity that the manifest's MAIN/LAUNCHER filter names, under the manifest's Application.
 * Prints the texts on the screen and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.startServer();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is found by name from the resolved intent, so the test follows the
        // manifest rather than naming the activity itself.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class
                .forName(launch.getComponent().getClassName());
        // setup runs the activity through create, start and resume, passing the launch intent as a
        // real start would.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Waits before reading the screen, so text filled in by work after start-up is already
        // shown.
        Host.settle(500);
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        for (String text : Host.texts(activity)) {
            System.out.println("  " + text);
        }
        // The path is relative to the working directory the tests run in.
        File png = new File("target/start.png");
        Host.savePng(activity, png);
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
