/*
 * Covers the back key on MainActivity. With supportNative stored as false, the exit popup hides
 * the grid of other apps. Otherwise the first back asks for a rating, and a rating of 4 opens the
 * store page and finishes. The next back shows the other apps from the server, and tapping the
 * first one opens its page, counts a click and finishes. Further tests check that no popup shows
 * once the activity is gone while the apps load, and that DownloadImageTask caches only decodable
 * icons and falls back to the default uri.
 */
package com.cytetra.funnyringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cytetra.apprater.request.DownloadImageTask;
import com.cytetra.apprater.request.LoadImageInfo;
import com.cytetra.funnyringtones.preferences.RingPreferences;
import com.cytetra.funnyringtones.request.URLBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ringserver.RingServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExitTest extends AppHost {

    /**
     * settle lets the popup's loading finish before the latest dialog is taken, so the dialog
     * returned is the one this press opened.
     */
    static Dialog back(MainActivity activity) {
        activity.onBackPressed();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    static MainActivity startAgain() {
        // Builds MainActivity directly, without StartingActivity, and relies on the preferences
        // and static state left by the earlier start in the same test.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    @Test
    public void withoutSupportNativeBackGivesTheShortExitPopup() {
        MainActivity activity = AppHost.start();
        RingPreferences.getInstance().putValue("supportNative", false);

        Dialog popup = back(activity);
        assertEquals("Do you want to exit?", ((TextView) popup.findViewById(R.id.tv_note_more_app)).getText().toString());
        assertEquals(View.GONE, popup.findViewById(R.id.gridview).getVisibility());
        popup.findViewById(R.id.btn_no).performClick();
        assertFalse(popup.isShowing());
        assertFalse(activity.isFinishing());

        back(activity).findViewById(R.id.btn_yes).performClick();
        assertEquals("Thanks for using the app", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withSupportNativeBackAsksForARatingThenShowsTheOtherApps() {
        MainActivity activity = AppHost.start();
        Dialog rate = back(activity);
        assertEquals("Do you like Funny Ringtones", ((TextView) rate.findViewById(R.id.tv_note_more_app)).getText().toString());
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        // Setting the rating above is enough to open the store link; no other button is pressed.
        assertEquals("market://details?id=com.cytetra.funnyringtones", nextView().getDataString());
        assertTrue(activity.isFinishing());

        activity = startAgain();
        Dialog popup = back(activity);
        GridView apps = (GridView) popup.findViewById(R.id.gridview);
        assertEquals(View.VISIBLE, apps.getVisibility());
        assertEquals(2, apps.getAdapter().getCount());
        View first = apps.getAdapter().getView(0, null, apps);
        // settle after getView lets the icon download finish before its drawable is checked; any
        // drawable other than default_app shows the icon came from the server.
        settle();
        assertEquals("Sound Board", ((TextView) first.findViewById(R.id.title_more_app)).getText().toString());
        ImageView icon = (ImageView) first.findViewById(R.id.icon_more_app);
        assertNotEquals(R.drawable.default_app, shadowOf(icon.getDrawable()).getCreatedFromResId());

        int clicks = RingServer.count("clickadvertis", "1");
        apps.performItemClick(first, 0, 0);
        assertEquals("http://apps.ringtones.example/soundboard", nextView().getDataString());
        waitFor(() -> RingServer.count("clickadvertis", "1") == clicks + 1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWhileTheOtherAppsLoadShowsNoPopup() {
        AppHost.start();
        // commit writes the flag synchronously, so the MainActivity built next already reads
        // dontshowagain as set.
        RingPreferences.getInstance().getSharedPreferences().edit().putBoolean("dontshowagain", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        List<Runnable> loading = new ArrayList<>();
        // Queued AsyncTask bodies are held instead of run, so the activity can be destroyed before
        // the other apps' list arrives. They then run on a separate thread, where anything they
        // throw fails the test through inBackground.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        inBackground(() -> loading.forEach(Runnable::run));
        settle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup == null || !popup.isShowing());
    }

    @Test
    public void anIconThatDoesNotDecodeIsNotCachedAndAnUnreadableDefaultFallsToTheDefaultUri() throws Exception {
        MainActivity activity = AppHost.start();
        // as on a device, data that is no image decodes to nothing
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ImageView icon = new ImageView(activity);
        Uri defaultUri = Uri.parse("android.resource://com.cytetra.funnyringtones/" + R.drawable.default_app);
        LoadImageInfo info = LoadImageInfo.newLoadImageInfo(activity, icon)
                .packageName("com.cytetra.apprater.model").with("default.png").with(defaultUri);
        DownloadImageTask task = DownloadImageTask.newDownloadImageTask(info);

        // The target is an mp3, not an image, so decoding yields nothing and no cache file named
        // after it may remain.
        task.execute(URLBuilder.getInstance().getStorage() + "ringtones/burp.mp3");
        settle();
        assertFalse(task.fileImage(activity, "burp.mp3").exists());

        // An empty file under the default name cannot be decoded, so the second task has to fall
        // back to defaultUri, the default_app drawable.
        File unreadable = task.fileImage(activity, "default.png");
        assertTrue(unreadable.getParentFile().isDirectory() && unreadable.createNewFile());
        task = DownloadImageTask.newDownloadImageTask(info);
        task.execute("no image");
        settle();
        assertEquals(R.drawable.default_app, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
