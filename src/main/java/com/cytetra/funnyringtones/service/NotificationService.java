/*
 * Runs as a long-lived background worker that wakes after a configurable number of minutes, checks
 * connectivity and, during daytime hours, fetches the current day's notification entries through
 * DownService while excluding ids already shown. The first fetched entry becomes a status-bar
 * notification whose tap opens MainActivity with extras taken from the entry's prefixed object id.
 * Shown ids are kept in an in-memory set that is saved to RingPreferences after each notification,
 * so later fetches skip them, and late at night a large set is reset.
 */
package com.cytetra.funnyringtones.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.cytetra.apprater.RateUtils;
import com.cytetra.funnyringtones.MainActivity;
import com.cytetra.funnyringtones.R;
import com.cytetra.funnyringtones.Utils;
import com.cytetra.funnyringtones.model.Notify;
import com.cytetra.funnyringtones.preferences.RingPreferences;
import com.cytetra.funnyringtones.request.DownService;
import com.cytetra.funnyringtones.request.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class NotificationService extends IntentService {
    /**
     * Preference key under which the set of already-shown ids is persisted.
     */
    private static final String ID_SENT_KEY = "idSentList";
    private static final String MORE_APP_KEY = "moreapp:";
    private static final String SEARCH_KEY = "keysearch:";
    private static final String WEBSITE_KEY = "site:";
    public static final SimpleDateFormat inputFormatDate = new SimpleDateFormat(
            "ddMMyyyy");
    private Set<String> idSentList;
    /**
     * Minutes between checks; starts at 60 and is replaced each cycle by the "await_send"
     * preference.
     */
    private int awaiting = 60;

    public NotificationService() {
        super(NotificationService.class.getName());
        // Loaded once here; createNotification adds to this set and writes it back under
        // ID_SENT_KEY.
        idSentList = RingPreferences.getInstance().getStringSet(ID_SENT_KEY);
    }

    public NotificationService(String name) {
        super(name);

    }

    protected void onHandleIntent(Intent intent) {
        // wake up every "awaiting" minutes until interrupted
        long endTime = System.currentTimeMillis() + awaiting * 60 * 1000L;
        while (true) {
            synchronized (this) {
                try {
                    // Waits for the remaining time until endTime, releasing this object's monitor
                    // meanwhile; the loop has no normal exit and only leaves through the catch
                    // below.
                    wait(endTime - System.currentTimeMillis());
                    if (RateUtils.isNetworkConnected(getApplicationContext())) {
                        createNotification();
                    }
                    // Read again every cycle, so a changed preference takes effect from the next
                    // wait.
                    awaiting = RingPreferences.getInstance().getInteger(
                            "await_send", awaiting);
                    endTime = System.currentTimeMillis() + awaiting * 60 * 1000L;
                } catch (Exception e) {
                    Utils.LOG(e, getClass().getSimpleName(), "Error");
                    // Any exception, including interruption of the wait, ends the loop and lets
                    // onHandleIntent return.
                    break;
                }
            }
        }
    }

    public void createNotification() {

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Only hours 7 through 21 post a notification.
        if (calendar.get(Calendar.HOUR_OF_DAY) > 6 && calendar.get(Calendar.HOUR_OF_DAY) < 22) { // limit time.
            // The same formatted date is passed as both range ends, so only the current day's
            // entries are requested.
            String date = inputFormatDate.format(calendar.getTime());
            List<Notify> notifies = DownService.getNotifies(date, date,
                    idSentList);
            if (notifies.size() > 0) {

                String title = getResources().getString(R.string.app_name);
                StringBuilder des = new StringBuilder();
                String appId = "";
                String keySearch = "";
                String website = "";
                Notify noti;
                // Runs once, for index 0; the size check above guarantees that element exists.
                for (int i = 0; i < 1; i++) {// get only one.
                    noti = notifies.get(i);
                    String name = noti.getName();
                    if (name != null && name.length() > 0) {
                        // An "APP_NAME" placeholder in the entry's name is replaced by the app
                        // name resource.
                        title = name.replace("APP_NAME", title);
                    }

                    des.append(noti.getDescription());

                    // Recording the id makes later fetches exclude this entry.
                    idSentList.add(noti.getId());

                    String objectId = noti.getObjectId();
                    if (objectId != null) {
                        // For example "moreapp:abc" gives appId "abc"; replace removes every
                        // occurrence of the prefix text, and an id matching no prefix leaves all
                        // three extras empty.
                        if (noti.getObjectId().startsWith(MORE_APP_KEY)) {
                            appId = noti.getObjectId().replace(MORE_APP_KEY, "");
                        }
                        if (noti.getObjectId().startsWith(SEARCH_KEY)) {
                            keySearch = noti.getObjectId().replace(SEARCH_KEY,
                                    "");
                        }
                        if (noti.getObjectId().startsWith(WEBSITE_KEY)) {
                            website = noti.getObjectId().replace(WEBSITE_KEY,
                                    "");
                        }
                    }
                }
                Intent dayIntent = new Intent(this, MainActivity.class);
                dayIntent.putExtra("openApp", appId);
                dayIntent.putExtra("onSearchKey", keySearch);
                dayIntent.putExtra("onWebsite", website);
                // A request code derived from the current time makes this PendingIntent distinct
                // from earlier ones, so each keeps its own extras.
                PendingIntent pIntent = PendingIntent.getActivity(this,
                        String.valueOf(System.currentTimeMillis()).hashCode(),
                        dayIntent, 0);
                Notification notification;
                int icon = R.mipmap.ic_launcher;
                Notification.Builder builder = new Notification.Builder(
                        this)
                        .setContentTitle(title)
                        .setStyle(new Notification.BigTextStyle() // expanded
                                // view
                                .bigText(des.toString()))
                        .setSmallIcon(icon).setContentIntent(pIntent);

                notification = builder.build();

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // The notification is removed once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                // A time-derived id keeps this notification from replacing one posted earlier.
                notificationManager.notify(
                        String.valueOf(System.currentTimeMillis()).hashCode(),
                        notification);
                // Persisted after posting so the shown id survives a restart of the service.
                RingPreferences.getInstance().putStringSet(ID_SENT_KEY,
                        idSentList);

                HttpRequest.cleanCache();// clean cache too.

            }
        } else if (calendar.get(Calendar.HOUR_OF_DAY) > 22) {
            // Reached only at hour 23, since hour 22 matches neither branch; once more than 10 ids
            // have collected, the set is reset to a single entry and saved.
            if (idSentList.size() > 10) {
                idSentList.clear();
                // add a number at least.
                idSentList.add("1000");
                RingPreferences.getInstance().putStringSet(ID_SENT_KEY,
                        idSentList);
            }
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Passing the intent to onStart queues it for onHandleIntent on IntentService's worker
        // thread.
        onStart(intent, startId);
        // START_STICKY lets the system restart the service after killing it.
        return START_STICKY;
    }

    public void onCreate() {
        super.onCreate();
    }

    public void onDestroy() {
        super.onDestroy();
    }
}
