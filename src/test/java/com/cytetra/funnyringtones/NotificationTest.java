/*
 * Tests NotificationService from start to finish: the service started with the app and again on
 * the boot broadcast, the notifications it posts, what tapping each one opens in MainActivity, and
 * the sent ids it keeps in RingPreferences under "idSentList". The hour of day is forced by
 * swapping the JVM's default TimeZone for one with a chosen offset, and restoreZone puts the
 * original back after each test. post() moves the main looper's clock forward, runs one round of
 * createNotification on another thread, and returns the tap intent of the single notification that
 * round added.
 */
package com.cytetra.funnyringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cytetra.funnyringtones.fragment.FragmentSearch;
import com.cytetra.funnyringtones.preferences.RingPreferences;
import com.cytetra.funnyringtones.service.NotificationService;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class NotificationTest extends AppHost {

    /**
     * Captured when JUnit builds the test instance, before any hourOfDay call, so that restoreZone
     * can undo every later change.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** Makes it this hour of the day here. */
    private static void hourOfDay(int hour) {
        // The offset is the wanted hour minus the current UTC hour, so local HOUR_OF_DAY comes out
        // as hour. Example: at 09:40 UTC, hourOfDay(12) sets an offset of 3 × 3600000 = 10800000
        // ms, which makes it 12:40 here.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((hour - utc) * 3600000, "test"));
    }

    @After
    public void restoreZone() {
        // TimeZone.setDefault affects the whole JVM, so without this reset the forced hour would
        // carry over into later tests.
        TimeZone.setDefault(zone);
    }

    /** The service's next round, await_send minutes after the last one. */
    private static Intent post(NotificationService service) {
        // Moves the clock forward by 30 minutes, the await_send value that StartTest finds stored,
        // so the wait since the previous round has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // A snapshot of what is already posted. Removing it from the later list leaves only what
        // this round adds, and that must come to exactly one notification.
        List<Notification> posted = new ArrayList<>(shadowOf(manager).getAllNotifications());
        // on the service's own thread, as its onHandleIntent runs it
        inBackground(service::createNotification);
        List<Notification> now = new ArrayList<>(shadowOf(manager).getAllNotifications());
        now.removeAll(posted);
        assertEquals(1, now.size());
        // contentIntent is a PendingIntent, and its shadow returns the Intent it was built from,
        // which is what a tap on the notification would deliver.
        return shadowOf(now.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void postsTheServersUnsentNotificationsWhoseTapOpensWhatTheySay() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AppHost.start();
        // getNextStartedService takes each start off Robolectric's queue, so this assertion and
        // the one after the boot broadcast check separate starts.
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Noon falls inside the hours in which the service posts; the second test shows that hours
        // 6, 22 and 23 post nothing.
        hourOfDay(12);
        // The service is created but never started, so the test can call createNotification
        // itself, one round at a time.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();

        Intent search = post(service);
        assertEquals("funny", search.getStringExtra("onSearchKey"));
        assertEquals(Set.of("1"), RingPreferences.getInstance().getStringSet("idSentList"));
        // Opening MainActivity with the search intent shows the search fragment on the intent's
        // key, with a first page of 20 results.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, search).setup().get();
        settle();
        FragmentSearch fragment = (FragmentSearch) opened.getSupportFragmentManager().findFragmentById(R.id.frag_layout_search);
        assertEquals("funny", fragment.getKeySearch());
        assertEquals(20, AppHost.names((RecyclerView) opened.findViewById(R.id.list_search_media)).size());

        Intent app2 = post(service);
        assertEquals("com.example.soundboard", app2.getStringExtra("openApp"));
        Robolectric.buildActivity(MainActivity.class, app2).setup();
        // An openApp extra makes MainActivity open a view intent on the store page for that
        // package.
        assertEquals("market://details?id=com.example.soundboard", AppHost.nextView().getDataString());

        Intent site = post(service);
        assertEquals("http://www.ringtones.example/tips", site.getStringExtra("onWebsite"));
        Robolectric.buildActivity(MainActivity.class, site).setup();
        assertEquals("http://www.ringtones.example/tips", AppHost.nextView().getDataString());

        // all sent: nothing more today
        inBackground(service::createNotification);
        // Called directly instead of through post(), because post() asserts that exactly one new
        // notification appears.
        assertEquals(3, shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
        assertEquals(Set.of("1", "2", "3"), RingPreferences.getInstance().getStringSet("idSentList"));
    }

    @Test
    public void postsNothingOutsideItsHoursAndLateAtNightForgetsALongSentList() {
        AppHost.start();
        Set<String> sent = new HashSet<>();
        // Eleven sent ids, 100 to 110, a list long enough that the late-night round replaces it.
        for (int i = 100; i < 111; i++) {
            sent.add(String.valueOf(i));
        }
        RingPreferences.getInstance().putStringSet("idSentList", sent);
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // Hours 6 and 22 both post nothing and leave all 11 ids in place, so neither hour triggers
        // the reset.
        hourOfDay(6);
        service.createNotification();
        hourOfDay(22);
        service.createNotification();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(11, RingPreferences.getInstance().getStringSet("idSentList").size());

        // Hour 23 still posts nothing, but the long list is replaced by the single id "1000".
        hourOfDay(23);
        service.createNotification();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(Set.of("1000"), RingPreferences.getInstance().getStringSet("idSentList"));
    }
}
