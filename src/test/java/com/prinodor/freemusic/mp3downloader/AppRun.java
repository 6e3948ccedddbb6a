/*
 * Helpers the app's Robolectric tests use to drive a run from start to end. A run begins with
 * startServer, which resets EventBus's main-thread queue and points the app at a new stub server
 * through a system property, and ends with stopServer, which closes open activities before
 * clearing that property. launch prepares the process as Android would, installing the manifest's
 * providers and binding the media browser service, then starts the launcher; follow and open start
 * whatever an activity asked for next. waitFor runs the main looper while background work goes on,
 * and the other helpers read rows, texts, started services and screenshots from what is on screen.
 */
package com.prinodor.freemusic.mp3downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media.MediaBrowserServiceCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.api.RetrofitClient;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app as a user would under Robolectric: the stub server, the launcher activity the manifest declares,
 * the activities it starts, and what a screen shows.
 */
public final class AppRun {

    private AppRun() {
    }

    /** Starts the stub server on a free port and points the app at it; a run starts here (see dropMainThreadEvents). */
    public static StubServer startServer() throws IOException {
        // Must run before anything posts to EventBus in the new test, or the stale handlerActive
        // flag would hold back its main-thread events.
        dropMainThreadEvents();
        // Port 0 lets the system pick a free port; baseUrl carries the port it chose.
        StubServer server = StubServer.start(0);
        System.setProperty(RetrofitClient.SERVER_SETTING, server.baseUrl());
        return server;
    }

    /** Ends the run: closes the activities left open (see closeActivities), then stops the server. */
    public static void stopServer(StubServer server) {
        // Activities are closed first, so their pending work cannot send requests to a server that
        // has already stopped.
        closeActivities();
        System.clearProperty(RetrofitClient.SERVER_SETTING);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Drops the events that EventBus (a static singleton, which outlives a test) still holds for the main thread.
     * Robolectric empties the main looper between tests: an event that a background thread posted for the main
     * thread just before the last test ended lost its looper message with the rest, and EventBus, which sends one
     * message for a batch and waits for it, would from then on deliver no event to the main thread.
     */
    private static void dropMainThreadEvents() {
        try {
            // mainThreadPoster, queue and handlerActive are private EventBus fields reached by
            // reflection; if one cannot be found the run stops with IllegalStateException.
            Object poster = field(EventBus.class, "mainThreadPoster").get(EventBus.getDefault());
            Object queue = field(poster.getClass(), "queue").get(poster);
            Method poll = queue.getClass().getDeclaredMethod("poll");
            poll.setAccessible(true);
            // Draining the queue and resetting the flag happen while holding the poster's monitor,
            // so code that locks the same poster cannot act between them.
            synchronized (poster) {
                while (poll.invoke(queue) != null) {
                    // dropped, as Robolectric dropped its message
                }
                // With handlerActive false, the next queued event sends a new looper message
                // instead of waiting for the one that was lost.
                field(poster.getClass(), "handlerActive").setBoolean(poster, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The user allows storage access when asked. */
    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // Both the newer media permissions and the older storage ones are granted, so the app has
        // access whichever of them it checks for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Creates the content providers the manifest declares, as Android does when the app's process starts
     * (Robolectric leaves them out): the startup initializer that runs ProcessLifecycleOwner, Picasso's context.
     */
    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Each provider class is loaded by its manifest name and registered under the
            // authority the manifest declares.
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(info.name), info.authority);
        }
    }

    /**
     * Lets bindService reach the app's media browser service as Android would: the service is created and hands
     * its binder (Robolectric alone connects with none).
     */
    @SuppressWarnings("unchecked")
    public static void bindableServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only services that answer the media browser action are wired up; other services keep
        // Robolectric's default behaviour.
        Intent query = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(query, 0)) {
            ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name);
            Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(name.getClassName()), bind)
                    .create().get();
            // Registers the real binder for this exact intent, so a bindService with a matching
            // intent connects to the created service.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service.onBind(bind));
        }
    }

    /** Starts the launcher activity of the manifest, in a process started as Android starts it. */
    public static Activity launch() throws Exception {
        // Providers and services are ready before the activity exists, because creating it may
        // already use them.
        installProviders();
        bindableServices();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so the activity returned is
        // on screen.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /**
     * How long a wait for the app's own work (a server answer, a database write, a download) may take on a slow,
     * busy machine; a wait ends as soon as its condition holds.
     */
    public static final long PATIENCE_MS = 60000;

    /** Runs the main looper until the condition holds, for up to PATIENCE_MS. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, PATIENCE_MS);
    }

    /** Runs the main looper until the condition holds (background threads and timers go on meanwhile). */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // Uses wall-clock time, not Robolectric's clock, because the work being awaited runs on
        // real threads.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Idling runs every main-looper task already due, such as results posted from
            // background threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Gives background threads time between checks; the method returns true at the first
            // check after the condition holds, and false once the time runs out.
            Thread.sleep(50);
        }
        return false;
    }

    /** Starts the page the tap asked for and checks its type. */
    public static CommonActivity open(Activity from, int type) {
        // peek leaves the intent in the queue, so follow can still take it.
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertNotNull("the tap opened nothing", next);
        // An intent without the type extra reads as -1 and so fails the comparison.
        assertEquals(type, next.getIntExtra(CommonActivity.KEY_ACTIVITY_TYPE, -1));
        return (CommonActivity) follow(from);
    }

    /** The page a CommonActivity shows. */
    public static Fragment page(CommonActivity activity) {
        // Returns null while no fragment is attached to R.id.container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What the app handed to the player service last. */
    public static Intent playerStart() {
        Intent last = null;
        // Drains the whole queue of started services, so each call sees only the starts made since
        // the previous call; intents for other services are discarded.
        for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (FloatingPlayerService.class.getName().equals(start.getComponent().getClassName())) {
                last = start;
            }
        }
        assertNotNull("nothing handed to the player", last);
        return last;
    }

    /** The call's result, run on the io scheduler as the app runs its queries; Maybe, so that null comes back as null. */
    public static <T> T io(Callable<T> call) {
        // blockingGet waits on the calling thread and rethrows a failure; a callable that returns
        // null completes the Maybe empty, which comes back as null.
        return Maybe.fromCallable(call).subscribeOn(Schedulers.io()).blockingGet();
    }

    /** Empties the app's database: it is a static instance that outlives a test. */
    public static void clearDatabase() {
        io(() -> {
            // Room's clearAllTables refuses to run on the main thread, which is why the call goes
            // through io.
            BasicApp.getInstance().getDatabase().clearAllTables();
            return true;
        });
    }

    /** The row at the position, scrolled into view and laid out. */
    public static View row(RecyclerView list, int position) {
        // Measuring and laying out at the list's current size applies the scroll at once, so the
        // holder exists; for a position with no holder the lookup returns null and the call throws
        // NullPointerException.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger drawn upwards over the list, as a user scrolls on. */
    public static void drag(RecyclerView list) {
        // Every event shares this down time, and the event times step on by 10 ms.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Example: starting at 80% of the list's height, five moves rise 30 px each, reaching
            // 150 px higher, where the up event lands.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 150, 0));
    }

    /** Starts, as the system would, the next activity that the given one asked for. */
    public static Activity follow(Activity from) {
        // Takes the next started intent out of the queue; when there is none, nothing is started
        // and null comes back.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(c, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Finishes and destroys every activity a test left open, as leaving the app would, so that none of their
     * pending work reaches the next test.
     */
    public static void closeActivities() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        // Stages are visited from the furthest along to the least, and each activity gets only the
        // callbacks its stage still lacks, ending with destroy.
        for (Stage stage : new Stage[]{Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED}) {
            // A copy is iterated because the callbacks move activities between stages while the
            // loop runs.
            for (Activity activity : new ArrayList<>(monitor.getActivitiesInStage(stage))) {
                activity.finish();
                if (stage == Stage.RESUMED) {
                    instrumentation.callActivityOnPause(activity);
                }
                if (stage == Stage.RESUMED || stage == Stage.PAUSED || stage == Stage.STARTED) {
                    instrumentation.callActivityOnStop(activity);
                }
                instrumentation.callActivityOnDestroy(activity);
                // Removes the window, so the decor view is no longer attached once its activity is
                // destroyed.
                if (activity.getWindow().getDecorView().isAttachedToWindow()) {
                    activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
                }
            }
        }
        // Runs what the callbacks posted, so it does not spill into the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown on screen, in view order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped and the rest trimmed, so surrounding spaces do not affect
            // comparisons.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Writes the screen as target/NAME.png and its visible texts as target/NAME.txt; returns the texts. */
    public static List<String> snapshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out has size 0; 1080 by 1920 is used in that case.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target");
        // target is relative to the working directory; mkdirs leaves an existing directory as it
        // is.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = visibleTexts(root);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".txt"))) {
            // One text per line with a trailing newline, written as UTF-8.
            out.write(String.join("\n", texts).concat("\n").getBytes("UTF-8"));
        }
        return texts;
    }
}
