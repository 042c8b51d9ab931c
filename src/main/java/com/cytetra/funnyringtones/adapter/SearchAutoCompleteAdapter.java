/*
 * Backs an autocomplete drop-down. Its Filter asks DownService for up to MAX_RESULTS ringtone
 * suggestions for the typed text and hands the list to the adapter, which shows each ringtone's
 * name in the activity's typeface. Text equal to lastKeySearch, set through setLastKeySearch,
 * makes no request and yields an empty result. A picked row is written back into the input as the
 * ringtone's name.
 */
package com.cytetra.funnyringtones.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cytetra.funnyringtones.MainActivity;
import com.cytetra.funnyringtones.model.Ringtone;
import com.cytetra.funnyringtones.request.DownService;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down of the search input: the server's suggestions for the typed text, shown by name.
 */
public class SearchAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private static final int MAX_RESULTS = 10;
    private MainActivity activity;
    private List<Ringtone> resultList = new ArrayList<>();
    /**
     * Text that the fragment put in the input itself; it asks for no suggestions.
     */
    private String lastKeySearch = "";

    public SearchAutoCompleteAdapter(MainActivity activity) {
        this.activity = activity;
    }

    public void setLastKeySearch(String lastKeySearch) {
        this.lastKeySearch = lastKeySearch;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Ringtone getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id refers to the same ringtone only until the next
        // published result replaces resultList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        TextView name = convertView.findViewById(android.R.id.text1);
        name.setText(getItem(position).name());
        name.setTypeface(activity.getTypeface());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // performFiltering runs on the Filter's worker thread, so the network call does
                // not block the UI. A null constraint, or one equal to lastKeySearch, leaves count
                // at 0.
                if (constraint != null && !constraint.toString().equals(lastKeySearch)) {
                    List<Ringtone> suggestions = DownService.getSuggestion(constraint.toString(), MAX_RESULTS);
                    results.values = suggestions;
                    results.count = suggestions.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only a non-empty result replaces resultList. An empty one keeps the old list but
                // invalidates the data set.
                if (results.count > 0) {
                    resultList = (List<Ringtone>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((Ringtone) resultValue).name();
            }
        };
    }
}
