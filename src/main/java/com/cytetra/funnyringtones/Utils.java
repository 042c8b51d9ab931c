/*
 * Static helpers for the ringtone app: they set the networking endpoints and request patterns,
 * build a time-based numeric token, parse ringtone lists from JSON with Gson, and keep three
 * lazily loaded static lists. Cached text lives in a txt subfolder resolved through RateUtils.
 * copyRing deletes any old copy before writeMp3file streams audio from a local file or a download
 * URL. The downloaded list is rebuilt from a preference string set, pruned of missing files, and
 * written back when pruned. destroyData empties the cached lists so the next load call refills
 * them.
 */
package com.cytetra.funnyringtones;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cytetra.apprater.RateUtils;
import com.cytetra.apprater.request.HttpRequestApps;
import com.cytetra.funnyringtones.enum_ring.SET_TYPE;
import com.cytetra.funnyringtones.model.Ringtone;
import com.cytetra.funnyringtones.preferences.RingPreferences;
import com.cytetra.funnyringtones.request.DownService;
import com.cytetra.funnyringtones.request.URLBuilder;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class Utils {

    public static final int REQUEST_CODE_CHOOSE_CONTACT = 1;
    public static final String CACHE_FILE = "ringtones.json";
    private static final String DIR_TXT = "txt";
    public static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Lazily filled caches shared by every caller; null until first load, and reloaded whenever
     * found null or empty.
     */
    public static List<Ringtone> fromAsset = null;
    public static List<Ringtone> downloadRingtones = null;
    public static List<Ringtone> defaultOnlineRingtones = null;

    /**
     * True for a null or zero-length array, or for exactly one string that is null or whitespace
     * only; with two or more strings it is false even if all are null, e.g. isEmpty(" ") is true
     * but isEmpty("a", null) is false.
     */
    public static boolean isEmpty(final String... str) {
        return str == null || str.length == 0
                || str.length == 1 && str[0] == null
                || (str.length == 1 && str[0].trim().length() == 0);
    }

    private static String TAG = "Utils";

    /**
     * Every other LOG overload funnels into this three-argument form, which has an empty body, so
     * nothing is output.
     */
    public static void LOG(String tag, String msg, Throwable tr) {
    }

    /**
     * One argument becomes the message under the tag "LOG "; two or more use the first as tag and
     * the second as message, and extra arguments are ignored.
     */
    public static void LOG(Throwable tr, String... args) {
        if (args == null) {
            LOG("LOG ", "error: ", tr);
        } else if (args.length == 1) {
            LOG("LOG ", args[0], tr);
        } else {
            LOG(args[0], args[1], tr);
        }
    }

    public static void LOG(String... args) {
        // Overload resolution picks LOG(Throwable, String...) here, passing a null throwable with
        // the same strings.
        LOG(null, args);
    }

    /**
     * Each argument is turned into text with String.valueOf, so null items become "null"; the
     * String[] call then resolves to LOG(String...).
     */
    public static void LOG(Object... args) {
        List<String> strings = new ArrayList<>();
        for (Object each : args) {
            strings.add(String.valueOf(each));
        }
        LOG(strings.toArray(new String[strings.size()]));
    }

    /**
     * Reads and discards the first line of the stream, then closes it; the endpoint setup below
     * runs whether or not a stream was given.
     */
    public static void initPrivateKey(InputStream is) {
        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            try {
                reader.readLine();
            } catch (IOException e) {
                LOG(e, "Exception");
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    LOG(e, "Exception");
                }
            }
        }

        String APP_TYPE = "YOUR_APP_ID";

        DownService.urlCountry = "http://ipinfo.io/json";
        DownService.urlServerInfo = "https://files.example/" + APP_TYPE + "gz_data.json";


        URLBuilder.DEFAULT_DOMAIN = "http://203.0.113.10/minringtone/rest/";
        URLBuilder.DEFAULT_STORAGE = "http://media-store.example/ringstorage/";
        // Seven %s slots in order: endpoint path, query, language, offset, limit, mobile id and
        // token; appid is appended literally.
        URLBuilder.pattern = "%s?q=%s&lang=%s&offset=%s&limit=%s&mobileid=%s&token=%s" + "&appid=" + APP_TYPE;
        URLBuilder.keywordPattern = "statistic?lang=%s&type=keyword&mobileid=%s&token=%s" + "&appid=" + APP_TYPE;
        // Six slots: language, from, to, sent id, mobile id and token.
        URLBuilder.notifyPattern = "notifies?lang=%s&os=android&from=%s&to=%s&sentid=%s&mobileid=%s&token=%s" + "&appid=" + APP_TYPE;
        URLBuilder.downloadPattern = "download/%s?lang=%s&mobileid=%s&token=%s" + "&appid=" + APP_TYPE;
        URLBuilder.topdownPattern = "ringtopdown?lang=%s&mobileid=%s&token=%s" + "&appid=" + APP_TYPE;
        URLBuilder.topnewPattern = "ringtopnew?lang=%s&mobileid=%s&token=%s" + "&appid=" + APP_TYPE;
        URLBuilder.moreAppPattern = "apps?lang=%s&os=android&mobileid=%s&token=%s" + "&appid=" + APP_TYPE;
        URLBuilder.clickadvertis = "clickadvertis?advid=%s&lang=%s&mobileid=%s&token=%s" + "&appid=" + APP_TYPE;

    }

    /**
     * Like initPrivateKey, the stream's first line is read and dropped before the token is built
     * from GMT day, hour and minute plus a random number.
     */
    public static String getToken(InputStream is) {
        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            try {
                reader.readLine();
            } catch (IOException e) {
                LOG(e, "Exception");
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    LOG(e, "Exception");
                }
            }
        }

        int randomValue = randInt(10000, 99999);
        Calendar cal = getGreenwichMeanTime();
        String d = getDValue(cal.get(Calendar.DAY_OF_MONTH), 2);
        String h = getDValue(cal.get(Calendar.HOUR_OF_DAY), 2);
        String m = getDValue(cal.get(Calendar.MINUTE), 2);
        // The padded day, hour and minute are joined and parsed, so day 5 at 09:07 gives "050907"
        // and v = 50907, the leading zero dropped.
        int v = Integer.parseInt(String.valueOf(d + h + m));
        // The sum always has six digits, from 122233 at day 01 00:00 to 424592 at day 31 23:59;
        // with random 45678 the example gives "163140" + "45678" + "3" (45678 % 9), a 12-digit
        // token.
        String tKey = String.valueOf(v + 112233);
        tKey += String.valueOf(randomValue);
        tKey += randomValue % 9;
        return tKey;
    }

    /**
     * Adds a single leading zero when the text is shorter than fix, so 7 with fix 2 becomes "07"
     * and 12 stays "12".
     */
    private static String getDValue(int value, int fix) {
        String sValue = String.valueOf(value);
        if (sValue.length() < fix) {
            sValue = "0" + String.valueOf(value);
        } else {
            sValue = String.valueOf(value);
        }
        return sValue;
    }

    /**
     * Both ends are inclusive: with 10000 and 99999, nextInt(90000) yields 0..89999, shifted to
     * 10000..99999.
     */
    private static int randInt(int min, int max) {
        Random rand = new SecureRandom();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    /**
     * Shifts the current instant back by the zone and DST offset, so the calendar's default-zone
     * fields read GMT wall time; at UTC+7 (25,200,000 ms) a local 14:00 reads as 07:00.
     */
    private static Calendar getGreenwichMeanTime() {
        Calendar calendar;
        int offset;
        calendar = GregorianCalendar.getInstance();
        calendar.setLenient(false);
        //offset from local to GMT
        offset = calendar.get(Calendar.DST_OFFSET) + calendar.get(Calendar.ZONE_OFFSET);
        //system time to GMT
        calendar.setTimeInMillis(System.currentTimeMillis() - offset);

        return calendar;
    }

    /**
     * Strings of two characters or fewer, such as null or "[]", skip Gson and return an empty
     * list; a parse failure is logged and also returns an empty list.
     */
    public static <T> List<T> stringToItems(String data, Type type) {
        List<T> items = new ArrayList<>();
        try {
            if (data != null && data.length() > 2) {
                Gson gson = new Gson();
                items = gson.fromJson(data, type);
            }
            return items;
        } catch (Exception ex) {
            LOG(ex, TAG, "Exception");
            return new ArrayList<>();
        }
    }

    public static List<Ringtone> getListRingTone(String datajson) {
        try {
            // Requires at least one "{" so that an empty array or plain text is treated as no
            // data.
            if (datajson != null && !datajson.isEmpty() && datajson.indexOf("{") >= 0) {
                return stringToItems(datajson, Ringtone.getListType());
            }
        } catch (Exception ex) {
            LOG(ex, TAG, "getListRingTone error: ");
        }
        return new ArrayList<>();
    }

    /**
     * An empty result leaves the cache empty, so every later call reads infodata.json again.
     */
    public static List<Ringtone> loadRingtoneFromAsset(Context context) {
        if (fromAsset == null || fromAsset.isEmpty()) {
            try {
                fromAsset = getListRingTone(HttpRequestApps.getString(context.getAssets().open("infodata.json")));
            } catch (IOException ex) {
                LOG(ex, TAG, "Read asset error");
                fromAsset = new ArrayList<>();
            }
        }
        return fromAsset;
    }

    public static List<Ringtone> loadDefaultOnlineRingtones(Context context) {
        if (defaultOnlineRingtones == null || defaultOnlineRingtones.isEmpty()) {
            try {
                // A missing cache file reads as "", which parses to an empty list and is retried
                // on the next call.
                String jsonDataCache = readTxtFileCache(context, CACHE_FILE);
                defaultOnlineRingtones = getListRingTone(jsonDataCache);
            } catch (Exception ex) {
                LOG(ex, TAG, "Read Cached error");
                defaultOnlineRingtones = new ArrayList<>();
            }
        }
        return defaultOnlineRingtones;
    }

    public static File getCacheFileText(Context context, String fileName) {
        return getCacheFile(context, fileName, DIR_TXT);
    }

    /**
     * The file sits in the folder that RateUtils.dirCache returns for the given subfolder and
     * MainActivity's package name.
     */
    private static File getCacheFile(Context context, String fileName, String folder) {
        File file = RateUtils.dirCache(context, folder, MainActivity.class.getPackage().getName());
        file = new File(file, fileName);
        return file;
    }

    public static boolean isExitsFileCache(File f) {
        return f.exists();
    }

    public static boolean isExitsFileCache(Context context, String fileName) {
        return isExitsFileCache(getCacheFileText(context, fileName));
    }

    /**
     * Returns "" when the file is missing or any exception occurs; errors here are swallowed
     * without logging.
     */
    public static String readTxtFileCache(Context context, String fileName) {
        String o = "";
        try {
            File f = getCacheFileText(context, fileName);
            if (f.exists()) {
                o = HttpRequestApps.getString(new FileInputStream(f));
            }
        } catch (Exception e) {
        }
        return o;
    }

    public static boolean writeFileCache(Context context, String fileName, String dataUpdate) {
        FileOutputStream ow = null;
        BufferedWriter out = null;
        try {
            File f = getCacheFileText(context, fileName);
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException e2) {
                    LOG(e2, TAG, "WriteFileCache Error: " + e2.getMessage());
                    return false;
                }
            } else {
                // An existing file is deleted and recreated empty in the same directory, so the
                // new data replaces the old content.
                File dir = f.getParentFile();
                f.delete();
                f = new File(dir, fileName);
                f.createNewFile();
            }
            ow = new FileOutputStream(f);
            out = new BufferedWriter(new OutputStreamWriter(ow));
            out.write(dataUpdate);
            out.newLine();
            // BufferedWriter holds the text until out is closed in the finally block; a failure
            // there is only logged and true is still returned.
            return true;
        } catch (Exception ex) {
            LOG(ex, TAG, "WriteFileCache Error: " + ex.getMessage());
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (ow != null) {
                    ow.close();
                }
            } catch (IOException e) {
                LOG(e, TAG, "WriteFileCache Close Error: " + e.getMessage());
            }
        }
    }

    public static File copyRing(Context context, Ringtone ring, SET_TYPE saveType) {
        File copyFile, storageDir;
        // With mounted external storage the tone goes into the saveType folder there; otherwise
        // into the app's cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            storageDir = new File(Environment.getExternalStorageDirectory(), saveType.getFolder());
        } else {
            storageDir = context.getCacheDir();
        }

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        String fileName = buildName(ring, saveType);
        copyFile = new File(storageDir, fileName);
        // The stale copy is removed because writeMp3file returns an existing file unchanged
        // instead of rewriting it.
        if (copyFile.exists()) {
            copyFile.delete();
        }
        return writeMp3file(context, ring, storageDir, fileName);//save mp3 version as mp3 for ringtone
    }

    /**
     * For url ".../musicDog Bark.mp3" the last path part becomes "musicDog Bark", then "Dog Bark",
     * "DogBark" and "dogbark", giving shortName_dogbark.mp3; the "music" removal is case
     * sensitive.
     */
    private static String buildName(Ringtone info, SET_TYPE saveType) {
        String subName = info.url();
        if (subName.indexOf("/") >= 0) {
            subName = subName.substring(subName.lastIndexOf("/") + 1);
        }
        // Uses > 0 so a name that begins with ".mp3" is kept whole.
        if (subName.indexOf(".mp3") > 0) {
            subName = subName.substring(0, subName.indexOf(".mp3"));
        }
        subName = saveType.shortName() + "_" + subName.replace("music", "").replace(" ", "").toLowerCase() + ".mp3";
        return subName;
    }

    /**
     * Returns the existing file when one is already there; otherwise it creates an empty file
     * first and fills it from the source chosen below.
     */
    public static File writeMp3file(Context context, Ringtone ring, File storageDir, String fileName) {
        File file = null;
        String stodir = "";
        try {
            InputStream is = null;
            stodir = storageDir.getPath() + "/" + fileName;
            file = new File(storageDir, fileName);
            if (!file.exists()) {
                file.createNewFile();
            } else {
                return file;
            }

            boolean isOnline = false;
            String path = ring.getFile();
            // A ringtone with no local path, or one flagged online, is fetched from its URL
            // through URLBuilder's download pattern instead of a local file.
            if (isEmpty(path) || ring.isOnline()) {
                path = ring.getUrl();
                isOnline = true;
            }
            if (isOnline) {
                is = HttpRequestApps.sendGetInputStream(URLBuilder.getInstance().download().with(path).url());
            } else {
                File f = new File(path);
                if (f.exists()) {
                    is = new FileInputStream(f);
                }
            }
            if (is != null) {
                OutputStream out = new FileOutputStream(file);
                //read 1kB at a time
                byte[] buffer = new byte[1024];

                int len = 0;
                try {
                    // Copies in 1 KB chunks until read returns 0 or -1; both streams are closed
                    // even if a write fails.
                    while ((len = is.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                } finally {
                    out.close();
                    is.close();
                }
                return new File(storageDir, fileName);
            } else {
                // no source available: remove the empty file created above
                try {
                    // No readable source: the empty file created above is deleted and null is
                    // returned.
                    file = new File(storageDir, fileName);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                } catch (Exception ex) {
                }
                return null;
            }
        } catch (Exception e) {
            LOG(e, TAG, "Error save " + stodir + " \n" + ring.toString());
            return null;
        }
    }

    /**
     * Collection.toString joins the elements as "[a, b]", so each stored string must itself be a
     * Ringtone JSON object for the result to parse; datas must not be null, and an empty set gives
     * "[]" and thus an empty list.
     */
    public static List<Ringtone> listDataToRingtones(Collection<String> datas) {
        return stringToItems(datas.toString(), Ringtone.getListType());
    }

    public static List<Ringtone> dataDownloaded() {
        if (downloadRingtones == null || downloadRingtones.isEmpty()) {
            RingPreferences ringPref = RingPreferences.getInstance();
            Set<String> data = ringPref.getStringSet("RINGTONE_CACHE_DATA");
            List<Ringtone> ringtones = listDataToRingtones(data);
            // Sorting ascending first lets the surviving tones be renumbered 1..n in their stored
            // order.
            Collections.sort(ringtones, new ComparatorRingtone(true));
            int index = 1;
            List<Ringtone> outTones = new ArrayList<>();
            for (Ringtone ringtone : ringtones) {
                String file = ringtone.getFile();
                File mp3File = new File(file);
                if (mp3File.exists()) {
                    outTones.add(ringtone.setIndex(index));
                    index++;
                }
            }

            // When files have vanished, the pruned and renumbered tones replace the stored set;
            // e.g. indexes 2, 5, 9 with 5's file missing become 1 and 2 and only those two are
            // saved.
            if (outTones.size() != ringtones.size()) {
                Set<String> newDownload = new HashSet<>();
                for (Ringtone r : outTones) {
                    newDownload.add(r.toString());
                }
                ringPref.putStringSet("RINGTONE_CACHE_DATA", newDownload);
            }

            // The returned list is ordered highest index first.
            Collections.sort(outTones, new ComparatorRingtone(false));
            downloadRingtones = outTones;
        }
        return downloadRingtones;
    }

    /**
     * Lists are cleared in place, so lists callers got earlier are emptied too; the static fields
     * stay non-null but empty, and the loaders then reload.
     */
    public static void destroyData() {
        clearList(fromAsset);
        clearList(downloadRingtones);
        clearList(defaultOnlineRingtones);
    }

    public static void clearList(Collection c) {
        if (c != null) {
            c.clear();
        }
    }

    /**
     * Orders by getIndex ascending when constructed with true and descending with false.
     */
    public static class ComparatorRingtone implements Comparator<Ringtone> {
        private boolean isASC = true;

        public ComparatorRingtone(boolean sort) {
            this.isASC = sort;
        }

        @Override
        public int compare(Ringtone lhs, Ringtone rhs) throws ClassCastException {
            if (isASC) {
                return lhs.getIndex().compareTo(rhs.getIndex());
            } else {
                return rhs.getIndex().compareTo(lhs.getIndex());
            }
        }
    }

    public static void requestWriteSettingsPermission(Activity context) {
        boolean permission;
        // From API 23, write access is checked with Settings.System.canWrite and granted on the
        // system management screen; the result returns through
        // MainActivity.CODE_WRITE_SETTINGS_PERMISSION.
        if (Build.VERSION.SDK_INT >= 23) {
            permission = Settings.System.canWrite(context);
        } else {
            permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS)
                    == PackageManager.PERMISSION_GRANTED;
        }
        // Does nothing when access is already granted.
        if (!permission) {
            if (Build.VERSION.SDK_INT >= 23) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivityForResult(intent, MainActivity.CODE_WRITE_SETTINGS_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_SETTINGS}, MainActivity.CODE_WRITE_SETTINGS_PERMISSION);
            }
        }
    }

    /**
     * Without a network it shows a dialog whose positive button is Cancel and whose negative
     * button opens system settings, and returns false at once without waiting for a choice; true
     * means connected.
     */
    public static boolean checkInternetShowDiglog(final Context context) {
        if (!RateUtils.isNetworkConnected(context)) {
            new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.require_dialog_title))
                    .setMessage(context.getResources().getString(R.string.require_dialog_msg))
                    .setPositiveButton(context.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton(context.getResources().getString(R.string.setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            }).show();
            return false;
        }
        return true;
    }
}
