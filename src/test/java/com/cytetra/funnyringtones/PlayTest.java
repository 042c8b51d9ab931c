/*
 * Tests playback from MainActivity's lv_ring list: tapping a row's name plays it, tapping it again
 * pauses it, the status icon resumes it, and a player error while loading hides the loading bar.
 * row() makes sure a row's view holder exists by scrolling to it, progress() reads that row's
 * progress bar, and advances() idles the main looper for 300 ms and reports whether the progress
 * grew. A growing bar is how the tests tell a playing row from a paused one.
 */
package com.cytetra.funnyringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class PlayTest extends AppHost {

    /**
     * Each test must set this before calling row(), because row() uses it directly.
     */
    private RecyclerView list;

    private View row(int position) {
        if (list.findViewHolderForAdapterPosition(position) == null) { // off screen, or rebinding after a change
            list.scrollToPosition(position);
            // The view holder only appears after a later layout pass, so the method waits after
            // scrolling instead of reading it at once.
            waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int progress(int position) {
        return ((ProgressBar) row(position).findViewById(R.id.progressBarTimeRingDetail)).getProgress();
    }

    private boolean advances(int position) {
        int before = progress(position);
        // Only the main looper's clock moves here, so any rise in progress comes from updates
        // posted to that looper during the 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return progress(position) > before;
    }

    @Test
    public void tappingARowPlaysPausesAndResumesItAndEverySeventhPlayShowsTheInterstitial() {
        MainActivity activity = AppHost.start();
        list = (RecyclerView) activity.findViewById(R.id.lv_ring);

        row(0).findViewById(R.id.name_ring).performClick();
        waitFor(() -> progress(0) > 0);
        assertEquals(101, ThePlayer.getInstances().getPos());
        assertEquals(DataSource.toDataSource("http://storage.ringtones.example/storage/ringtones/cat_meow.mp3"), lastSource);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.progressBarTimeRingDetail).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.icon_3dot).getVisibility());
        assertEquals(R.drawable.icon_pausenew, shadowOf(row(0).findViewById(R.id.icon_list_ringtone_status).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_left, shadowOf(row(1).findViewById(R.id.icon_list_ringtone_status).getBackground()).getCreatedFromResId());
        assertTrue(advances(0));

        row(0).findViewById(R.id.name_ring).performClick();
        // The second tap on the same name leaves the bar still, which shows that the tap paused
        // playback.
        assertTrue(!advances(0));
        // It is the status icon, not the name, that resumes playback here.
        row(0).findViewById(R.id.icon_list_ringtone_status).performClick();
        assertTrue(advances(0));

        // plays two to six, then the seventh: its interstitial shows and closes, and its close
        // handler toggles the player
        for (int position = 1; position <= 6; position++) {
            // position % 6 plays rows 1 to 5 and then row 0 again (6 % 6 = 0). Together with the
            // first play, that makes seven plays in all.
            int playing = position % 6;
            row(playing).findViewById(R.id.name_ring).performClick();
            waitFor(() -> row(playing).findViewById(R.id.progressBarTimeRingDetail).getVisibility() == View.VISIBLE);
            // The assertion expects true for positions 1 to 5 and false for 6, because the seventh
            // play overall ends paused.
            assertEquals(position < 6, advances(playing));
        }
    }

    @Test
    public void aPlayerErrorWhileLoadingEndsTheWait() {
        MainActivity activity = AppHost.start();
        list = (RecyclerView) activity.findViewById(R.id.lv_ring);
        // the stream never gets ready: the player reports an error instead
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, -1));

        // The provider set above gives a 5000 ms duration and a negative preparation delay. In
        // Robolectric that means prepare never completes, so the loading bar stays visible until
        // the error arrives.
        row(0).findViewById(R.id.name_ring).performClick();
        View wait = activity.findViewById(R.id.progress_bar_loading);
        assertEquals(View.VISIBLE, wait.getVisibility());
        // mPlayer is read by reflection so that its shadow can fire the error listener the app
        // registered on that player.
        MediaPlayer player = ReflectionHelpers.getField(ThePlayer.getInstances(), "mPlayer");
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        settle();
        // After the error, the row shows icon_left again, the same icon that non-playing rows
        // show.
        assertEquals(View.GONE, wait.getVisibility());
        assertEquals(R.drawable.icon_left, shadowOf(row(0).findViewById(R.id.icon_list_ringtone_status).getBackground()).getCreatedFromResId());
    }
}
