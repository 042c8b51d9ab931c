/*
 * Tests the search input's suggestions: one typed character leaves the adapter empty, two
 * characters fill it with Ringtone items, and completing with the first item puts its name in the
 * input and runs a search for it.
 */
package com.cytetra.funnyringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.cytetra.funnyringtones.model.Ringtone;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SuggestionTest extends AppHost {

    @Test
    public void typingTwoCharactersListsTheServersSuggestionsAndPickingOneSearchesIt() {
        MainActivity activity = AppHost.start();
        activity.findViewById(R.id.btn_search).performClick();
        settle();
        SearchAutoCompleteTextView input = (SearchAutoCompleteTextView) activity.findViewById(R.id.input);
        input.requestFocus();

        input.setText("d");
        settle();
        // A single character asks for nothing, so the count is still 0 even after settling.
        assertEquals(0, input.getAdapter().getCount());

        input.setText("du");
        // The test polls until suggestions arrive instead of relying on a single settle.
        waitFor(() -> input.getAdapter().getCount() > 0);
        ListAdapter suggestions = input.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) {
            names.add(((Ringtone) suggestions.getItem(i)).name());
        }
        assertEquals(List.of("Funny Duck Quack"), names);
        assertTrue(input.isPopupShowing());

        input.setListSelection(0);
        // performCompletion takes the selected item as a tap in the popup would, and the search
        // for it then runs.
        input.performCompletion();
        settle();
        assertEquals("Funny Duck Quack", input.getText().toString());
        assertEquals(List.of("Funny Duck Quack"), AppHost.names((RecyclerView) activity.findViewById(R.id.list_search_media)));
    }
}
