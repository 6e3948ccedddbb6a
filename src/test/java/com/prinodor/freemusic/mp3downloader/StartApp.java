/*
 * Drives the app end to end through AppRun's helpers and prints what each reached screen shows,
 * asserting only that the splash opened something. The stub server is started first and stopped in
 * the finally block, so a failed wait or assertion does not leave it running. Storage is granted
 * before launch. The splash activity is polled until it has queued a start, and follow turns that
 * queued intent into the next activity.
 */
package com.prinodor.freemusic.mp3downloader;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The README's start command: runs the app from its launcher activity with the stub server, lets the splash flow
 * finish and writes the main screen to target/screen-main.png and .txt. With -Dscreen.type=N it then opens
 * CommonActivity type N the way the app does and writes target/screen-type-N.png and .txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            AppRun.grantStorage();
            Activity splash = AppRun.launch();
            // Polls for up to 30000 ms for a queued start. The result is not checked here; the
            // assertNotNull after follow catches a splash that opened nothing.
            AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 30000);
            Activity main = AppRun.follow(splash);
            assertNotNull("the splash screen opened nothing", main);
            // A condition that never holds makes this a fixed 3000 ms wait, which gives the screen
            // time to load before it is captured.
            AppRun.waitFor(() -> false, 3000);
            print("screen-main", main);

            // Without the property only the main screen is captured. A value that is not an
            // integer makes parseInt throw, and finally still stops the server.
            String type = System.getProperty("screen.type");
            if (type != null) {
                // Goes through NavigationHelper, as the app's own links do, so the intent carries
                // the type the way the app builds it.
                NavigationHelper.openCommonActivity(main, Integer.parseInt(type));
                Activity screen = AppRun.follow(main);
                AppRun.waitFor(() -> false, 3000);
                print("screen-type-" + type, screen);
            }
        } finally {
            AppRun.stopServer(server);
        }
    }

    /**
     * Prints the screen name, the activity's class and the image path, then each text that
     * AppRun.snapshot returns for the activity under that name.
     */
    private static void print(String name, Activity activity) throws Exception {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): target/" + name + ".png");
        for (String text : AppRun.snapshot(activity, name)) {
            System.out.println("  " + text);
        }
    }
}
