package com.cytetra.funnyringtones;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytetra.funnyringtones.request.DownService;
import com.cytetra.funnyringtones.request.HttpRequest;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import ringserver.RingServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The host's part, as Android would do it: launches the app, runs its main looper and waits for its
 * background tasks. The servers are the stand-in's, started once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    static {
        // Runs once, when the first test class loads. Every later test reuses the same servers.
        RingServer.startOnce();
        // as Android does for the apps that target it, a connection from the main thread is refused;
        // a Filter, which Android runs on its own thread, runs on the caller's here
        ProxySelector direct = ProxySelector.getDefault();
        // The previous default is kept so that every connection that is not refused or sent to the
        // dead proxy goes out as before.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // getMainLooper may still be null this early. A Filter frame anywhere on the stack
                // exempts the call, since on a device that work would not be on the main thread.
                if (Looper.getMainLooper() != null && Looper.getMainLooper().isCurrentThread() && !StackWalker.getInstance()
                        .walk(frames -> frames.anyMatch(frame -> frame.getClassName().equals(Filter.class.getName())))) {
                    throw new NetworkOnMainThreadException();
                }
                if (networkDown) { // through a proxy that no name leads to
                    // An unresolved host makes the connection fail as a network error, not as a
                    // refusal.
                    return List.of(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("network.down", 80)));
                }
                return direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                // Failures are still reported to the previous selector.
                direct.connectFailed(uri, address, e);
            }
        });
    }

    /** While set, every connection fails, as on a network that has dropped. */
    static volatile boolean networkDown;

    /** What the media player was last given to play. */
    static DataSource lastSource;

    /** The next test starts as a new process would: without the app's static state of this one. */
    @After
    public void newProcess() {
        // Lets the test's pending tasks end first; a task that ran late could otherwise set the
        // static state below for the next test.
        settle();
        networkDown = false;
        Utils.fromAsset = null;
        Utils.downloadRingtones = null;
        Utils.defaultOnlineRingtones = null;
        HttpRequest.cleanCache();
        // These fields are private, hence reflection. DownService gets an empty list, not null.
        ReflectionHelpers.setStaticField(ThePlayer.class, "instances", null);
        ReflectionHelpers.setStaticField(DownService.class, "keywords", new ArrayList<String>());
    }

    /** Runs the main looper, and what it has delayed by up to a second and a half, until no AsyncTask runs. */
    public static void settle() {
        // The cast holds because AsyncTask's pool is a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // AsyncTask.execute hands its tasks one by one to the pool: mActive is the one running
        BooleanSupplier idle = () -> ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") == null
                && pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        waitFor(idle);
        // Delayed main-thread posts run only when the clock moves. After 1.5 s have passed, the
        // second wait covers the tasks those posts start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(idle);
    }

    public static void waitFor(BooleanSupplier condition) {
        // A 30 s limit, so a hang fails the test instead of stalling the run.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each round moves the looper's clock 20 ms, then sleeps 20 ms of real time so
            // background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs work on a thread of its own, as the host's background threads do, and waits for it; what it throws ends the app. */
    public static void inBackground(Runnable work) {
        Throwable[] crash = new Throwable[1];
        Thread thread = new Thread(work);
        // The crash is kept rather than lost on the background thread. join makes the write
        // visible below.
        thread.setUncaughtExceptionHandler((crashed, e) -> crash[0] = e);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (crash[0] != null) {
            throw new AssertionError("the app crashed", crash[0]);
        }
    }

    /** The next activity that the app started, as the host would start it. */
    public static Intent nextStarted(Class<?> activity) {
        return nextStarted(next -> next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName()));
    }

    /** The next page or store link that the app opened. */
    public static Intent nextView() {
        return nextStarted(next -> Intent.ACTION_VIEW.equals(next.getAction()));
    }

    public static Intent nextStarted(Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Started activities that do not match are dropped on the way and cannot be found by a
            // later call.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (wanted.test(next)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        // Never null: waitFor throws on timeout before returning.
        return found[0];
    }

    /** Launches StartingActivity, lets the settings load, and starts the MainActivity it asks for. */
    public static MainActivity start() {
        // the host's media player knows each ringtone as five seconds long
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Every source the player prepares is recorded, so a test can check which file played.
            lastSource = source;
            // Duration 5000 ms, ready to play 10 ms after preparing.
            return new ShadowMediaPlayer.MediaInfo(5000, 10);
        });
        Robolectric.buildActivity(StartingActivity.class).setup();
        Intent main = nextStarted(MainActivity.class);
        // The window gets focus, as it does when an activity is shown on a device.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().windowFocusChanged(true).get();
        // the window manager tells the shown window that it is visible
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "handleAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        settle();
        return activity;
    }

    /** The names that a ringtone list shows, each bound by its own adapter; the loading row has none. */
    public static List<String> names(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder per row, so rows outside the laid-out part of the list are read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View name = holder.itemView.findViewById(R.id.name_ring);
            if (name != null) { // not the loading row
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }
}
