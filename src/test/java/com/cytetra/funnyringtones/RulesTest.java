/*
 * Tests the rules behind the rate prompt shown when leaving MainActivity, the downloaded-ringtone
 * list rebuilt from RingPreferences, and when two Ringtone objects count as equal. days() moves
 * the stored "timeLive" time backwards, so that days can seem to pass without touching the clock.
 * ExitTest.back returns the dialog that leaving shows, and ExitTest.startAgain supplies the next
 * launch.
 */
package com.cytetra.funnyringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RatingBar;

import com.cytetra.funnyringtones.model.Ringtone;
import com.cytetra.funnyringtones.preferences.RingPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RulesTest extends AppHost {

    private static boolean asksForRating(Dialog dialog) {
        // A dialog counts as the rating request only when it contains a ratingBar; the other popup
        // that leaving can show has none.
        return dialog.findViewById(R.id.ratingBar) != null;
    }

    /** Moves the time of the last answer to the rate prompt these days back. */
    private static void days(int days) {
        SharedPreferences preferences = RingPreferences.getInstance().getSharedPreferences();
        long time = preferences.getLong("timeLive", 0);
        // A stored 0 stays 0, so days() does nothing until an answer has stored a time. Example:
        // days(4) turns a stored time T into T − 345600000 ms.
        preferences.edit().putLong("timeLive", time == 0 ? 0 : time - Duration.ofDays(days).toMillis()).commit();
    }

    @Test
    public void laterPutsTheRatingOffForFiveDaysARatingEndsItAndNoDoesNot() {
        MainActivity activity = AppHost.start();
        Dialog rate = ExitTest.back(activity);
        rate.findViewById(R.id.btn_rate_no).performClick();
        assertTrue(activity.isFinishing());
        rate = ExitTest.back(ExitTest.startAgain());
        assertTrue(asksForRating(rate));

        rate.findViewById(R.id.btn_later_yes).performClick();
        // Four days back is still inside the five days, so no rating is asked.
        days(4);
        assertFalse(asksForRating(ExitTest.back(ExitTest.startAgain())));
        // Two more days make six in all, which is past the five-day limit.
        days(2);
        // past five days: the popup shows once more, then the rating is asked again
        assertFalse(asksForRating(ExitTest.back(ExitTest.startAgain())));
        rate = ExitTest.back(ExitTest.startAgain());
        assertTrue(asksForRating(rate));

        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(3);
        Intent started;
        // Drains every activity started so far. None of them may be an ACTION_VIEW, so a rating of
        // 3 must not open the store page.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals("no store page", Intent.ACTION_VIEW, started.getAction());
        }
        // Even thirty days later, a rating that was given keeps the prompt from asking again.
        days(30);
        assertFalse(asksForRating(ExitTest.back(ExitTest.startAgain())));
        assertFalse(asksForRating(ExitTest.back(ExitTest.startAgain())));
    }

    /**
     * Returns the stored string form of a downloaded Ringtone, as kept in RINGTONE_CACHE_DATA,
     * whose file sits in the cache directory.
     */
    private static String downloaded(String id, int index, boolean fileExists) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), id + ".mp3");
        if (fileExists) {
            // createNewFile returns false if the file already exists, so the assertion needs a
            // cache directory with no file left from before.
            assertTrue(file.createNewFile());
        }
        return Ringtone.newRingtone(id, "Ring " + id, "ringtones/" + id + ".mp3").setFile(file.getPath()).setIndex(index).toString();
    }

    @Test
    public void theDownloadedListIsNewestFirstAndForgetsFilesThatAreGone() throws Exception {
        AppHost.start();
        Set<String> data = new HashSet<>(List.of(downloaded("1", 1, true), downloaded("2", 2, false), downloaded("3", 3, true)));
        RingPreferences.getInstance().putStringSet("RINGTONE_CACHE_DATA", data);
        // Reset so that the call below works from the set that was just stored.
        Utils.downloadRingtones = null;

        List<String> names = new ArrayList<>();
        for (Ringtone ring : Utils.dataDownloaded()) {
            names.add(ring.name() + "#" + ring.getIndex());
        }
        // Ring 2's file was never created, so it is dropped and the stored set shrinks from 3 to
        // 2. The rest come out with the highest index first, and Ring 3 is renumbered from index 3
        // to 2.
        assertEquals(List.of("Ring 3#2", "Ring 1#1"), names);
        assertEquals(2, RingPreferences.getInstance().getStringSet("RINGTONE_CACHE_DATA").size());
    }

    @Test
    public void ringtonesFromTwoSourcesAreTheSameWhenTheirIdOrUrlIs() {
        Ringtone online = Ringtone.newRingtone("102", "Funny Dog Bark", "ringtones/dog_bark.mp3");
        Ringtone downloaded = online.clone().isOnline(false).setIndex(1);
        downloaded.setFile("/sdcard/Download/down_dog_bark.mp3");
        // Two ringtones are equal when either their id or their url matches. That covers a clone
        // with another file and index, the same id with another name and url, and another id with
        // the same url. A different id together with a different url is not equal.
        assertEquals(online, downloaded);
        assertEquals(online, Ringtone.newRingtone("102", "Other name", "ringtones/other.mp3"));
        assertEquals(online, Ringtone.newRingtone("999", "Funny Dog Bark", "ringtones/dog_bark.mp3"));
        assertFalse(online.equals(Ringtone.newRingtone("9001", "Laughing Baby", "bundled/laughing_baby.mp3")));
        // one without an id is the same only by its url
        assertFalse(Ringtone.newRingTone().url("ringtones/cat_meow.mp3").equals(online));
    }
}
