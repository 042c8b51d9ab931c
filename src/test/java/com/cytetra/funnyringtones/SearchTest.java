/*
 * Tests the search fragment opened from btn_search: the trend keyword rows, typed searches loaded
 * 20 at a time, a retry after a network failure, the empty-result toast, the top-new and
 * top-downloads rows, and leaving the app while a search is still running. type() sets a key,
 * presses Enter and then settles. enter() does the same without settling, for the test that must
 * hold the search back before it runs. list_search_media shows keyword rows before a search and
 * results after one, and rowTexts reads the search_name_keywork text of each row.
 */
package com.cytetra.funnyringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytetra.funnyringtones.fragment.FragmentSearch;
import com.cytetra.funnyringtones.request.DownService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SearchTest extends AppHost {

    private MainActivity activity;

    private RecyclerView results() {
        return (RecyclerView) activity.findViewById(R.id.list_search_media);
    }

    private List<String> rowTexts() {
        List<String> texts = new ArrayList<>();
        // Only attached children are read, so rows scrolled off screen do not appear in the
        // result.
        for (int i = 0; i < results().getChildCount(); i++) {
            texts.add(((TextView) results().getChildAt(i).findViewById(R.id.search_name_keywork)).getText().toString());
        }
        return texts;
    }

    private void type(String key) {
        enter(key);
        settle();
    }

    private void enter(String key) {
        SearchAutoCompleteTextView input = (SearchAutoCompleteTextView) activity.findViewById(R.id.input);
        input.setText(key);
        // Sending Enter's key-down alone is enough to start the search in these tests.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void searchesTrendKeywordsAndTypedKeysPageByPage() {
        activity = AppHost.start();
        activity.findViewById(R.id.btn_search).performClick();
        settle();

        // the trend keywords, counted by the server, under the fixed rows
        List<String> trends = rowTexts();
        // Row 0 is the heading; the trend keywords follow the fixed rows.
        assertEquals("Search trends", trends.get(0));
        assertTrue(trends.toString(), trends.contains("baby"));

        type("funny");
        assertEquals(20, AppHost.names(results()).size());
        results().scrollToPosition(19);
        settle();
        List<String> all = AppHost.names(results());
        // Scrolling to row 19, the last of the first page, loads the next page. Here that adds 2
        // rows, for 22 in all.
        assertEquals(22, all.size());
        assertEquals("Funny Slide Whistle", all.get(21));

        // Back from the results returns to the keyword rows while the fragment stays open.
        activity.onBackPressed();
        settle();
        trends = rowTexts();
        // The row is found by its text, because the order of the trend rows depends on the search
        // counts.
        results().getChildAt(trends.indexOf("baby")).performClick();
        settle();
        assertEquals(List.of("Baby Giggle"), AppHost.names(results()));

        // a search that failed on the network is asked again
        networkDown = true;
        type("duck");
        // With networkDown set, the search fails and shows the same toast as an empty result. The
        // retry below must query again rather than reuse the failed answer.
        assertEquals("No ringtone found", ShadowToast.getTextOfLatestToast());
        networkDown = false;
        type("duck");
        assertEquals(List.of("Funny Duck Quack"), AppHost.names(results()));

        type("no such ringtone");
        assertEquals("No ringtone found", ShadowToast.getTextOfLatestToast());

        FragmentSearch search = (FragmentSearch) activity.getSupportFragmentManager().findFragmentById(R.id.frag_layout_search);
        // The first back clears the key; the second back removes the fragment.
        activity.onBackPressed();
        settle();
        assertEquals("", search.getKeySearch());
        activity.onBackPressed();
        settle();
        assertFalse(search.isAdded());
    }

    @Test
    public void theTopRowsListTheNewestAndTheMostDownloadedRingtones() {
        DetailTest.media();
        activity = AppHost.start();
        // Opens the detail page for row 1, Funny Dog Bark, and downloads it, which is why it heads
        // Top downloads at the end of the test.
        DetailTest.openDetail(activity, 1).findViewById(R.id.btn_download).performClick();
        DetailTest.toast("Ringtone downloaded");
        activity.findViewById(R.id.btn_search).performClick();
        settle();

        List<String> keywords = DownService.getKeywords();
        // Rows 1 to 4 are the two fixed rows followed by the first two keywords from DownService.
        assertEquals(List.of("Top new", "Top downloads", keywords.get(0), keywords.get(1)), rowTexts().subList(1, 5));

        // Child 1 is the Top new row, and clicking it puts its label into the input.
        results().getChildAt(1).performClick();
        settle();
        assertEquals("Top new", ((TextView) activity.findViewById(R.id.input)).getText().toString());
        List<String> newest = AppHost.names(results());
        // Top new arrives as a single page of 20, newest first.
        assertEquals(List.of(20, "Evil Laugh"), List.of(newest.size(), newest.get(0)));
        // one page: its end asks for no more
        results().scrollToPosition(19);
        settle();
        // An unchanged list shows that no second page was fetched.
        assertEquals(newest, AppHost.names(results()));

        activity.onBackPressed();
        settle();
        results().getChildAt(2).performClick();
        settle();
        assertEquals("Funny Dog Bark", AppHost.names(results()).get(0));
    }

    @Test
    public void leavingTheAppBeforeTheSearchResultsComeIsNoCrash() {
        AppHost.start();
        // A second MainActivity under a controller, so it can be paused, stopped and destroyed
        // while its search is held back.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.btn_search).performClick();
        settle();
        FragmentSearch search = (FragmentSearch) activity.getSupportFragmentManager().findFragmentById(R.id.frag_layout_search);
        List<Runnable> searching = new ArrayList<>();
        // AsyncTasks are collected in this list instead of running, which keeps the search pending
        // until the activity is gone.
        ShadowPausedAsyncTask.overrideExecutor(searching::add);
        enter("funny");
        controller.pause().stop().destroy();
        // The held tasks run on another thread only after destroy, so their results arrive too
        // late and must not crash the app.
        inBackground(() -> searching.forEach(Runnable::run));
        settle();
        // Once its activity is destroyed, the fragment is no longer added.
        assertFalse(search.isAdded());
    }
}
