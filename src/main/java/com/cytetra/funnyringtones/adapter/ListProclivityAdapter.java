package com.cytetra.funnyringtones.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytetra.funnyringtones.MainActivity;
import com.cytetra.funnyringtones.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter for search keywords; the first three rows show the trends heading and the two top lists'
 * labels.
 */
public class ListProclivityAdapter extends RecyclerView.Adapter<ListProclivityAdapter.SearchViewHolder> {

    private List<String> list;
    private ClickItemListProclivity clickItemListProclivity;
   private MainActivity activity;
    public ListProclivityAdapter(MainActivity activity, List<String> list) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        String keyWorlSearch = getItem(position);
        // Rows 0 to 2 take string resources; the list holds the same texts at those positions.
        if (position == 0) {
            holder.mmNameKeyWork.setText(R.string.search_trends);
        } else if (position == 1) {
            holder.mmNameKeyWork.setText(R.string.top_new);
        } else if(position == 2){
            holder.mmNameKeyWork.setText(R.string.top_downloads);
        } else {
            holder.mmNameKeyWork.setText(keyWorlSearch);
        }
        // Only row 0 is in all caps; every other row resets it, because a recycled holder may
        // have come from row 0.
        holder.mmNameKeyWork.setAllCaps(position == 0);
        holder.mmNameKeyWork.setTypeface(activity.getTypeface());
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sigle_search_row, parent, false);
        return new SearchViewHolder(view, this);
    }

    private String getItem(int position) {
        return list.get(position);
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        private TextView mmNameKeyWork;

        private WeakReference<ListProclivityAdapter> mmWeak;
        private ListProclivityAdapter mmListProclivityAdapter;
        public SearchViewHolder(View itemView, ListProclivityAdapter listSearch) {
            super(itemView);
            mmWeak = new WeakReference<>(listSearch);
            mmListProclivityAdapter = mmWeak.get();
            mmNameKeyWork = itemView.findViewById(R.id.search_name_keywork);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Row 0 is a header and ignores taps; rows 1 and 2 pass their labels, which
                    // list the top lists. NO_POSITION (-1) is skipped too.
                    if (position > 0) {
                        // Needs a listener set first, since the field is read with no null check.
                        mmListProclivityAdapter.clickItemListProclivity.onItemClick(mmListProclivityAdapter.getItem(position));
                    }
                }
            });
        }
    }

    public void setClickItemListProclivity(ClickItemListProclivity clickListProclivity) {
        this.clickItemListProclivity = clickListProclivity;
    }


    public interface ClickItemListProclivity {
        void onItemClick(String keyWork);
    }


}
