/*
 * Adds paging to the ringtone list. showLoading appends a null placeholder row, and updateListRing
 * drops that placeholder when it is last, appends the new page and re-enables load-more. An empty
 * or null list is replaced by the page instead.
 */
package com.cytetra.funnyringtones.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.cytetra.funnyringtones.MainActivity;
import com.cytetra.funnyringtones.model.Ringtone;

import java.util.List;

public class SearchAdapter extends AdapterListRing {


	public SearchAdapter(MainActivity activity, List<Ringtone> listMedia, RecyclerView recycler) {
		super(activity, listMedia, recycler);
	}

	public void showLoading() {
		mListRing.add(null);
		notifyItemInserted(mListRing.size() - 1);
	}

	public void updateListRing(List<Ringtone> ringtones) {
		if (mListRing != null && !mListRing.isEmpty()) {
			Ringtone r = mListRing.get(mListRing.size() - 1);
			if (r == null) {
				mListRing.remove(mListRing.size() - 1);
				// After the removal, size() equals the removed row's old index; for example, 21
				// entries with the null at 20 leave size 20.
				notifyItemRemoved(mListRing.size());
			}
			int index = mListRing.size();
			mListRing.addAll(ringtones);
			notifyItemRangeInserted(index, ringtones.size());
			setLoaded();
		} else {
			// This path swaps the list reference rather than appending, and it does not call
			// setLoaded.
			mListRing = ringtones;
			notifyDataSetChanged();
		}

	}

}
