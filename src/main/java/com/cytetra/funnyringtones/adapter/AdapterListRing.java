/*
 * Shows a scrolling list of ringtones in a RecyclerView, draws any null list entry as a loading
 * spinner row, and drives playback through the shared ThePlayer instance. A scroll listener asks
 * the registered OnLoadMoreListener for more rows once the last visible row comes within five of
 * the end, then stays quiet until setLoaded is called. Tapping a row's name or status icon plays
 * that ringtone or toggles pause. The three-dot icon resets the player and opens the activity's
 * option screen. The row whose id matches the player's position shows the progress bar and pause
 * icon, and its views are handed to the player.
 */
package com.cytetra.funnyringtones.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytetra.funnyringtones.MainActivity;
import com.cytetra.funnyringtones.R;
import com.cytetra.funnyringtones.ThePlayer;
import com.cytetra.funnyringtones.model.Ringtone;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdapterListRing extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View type 1 marks null list entries and 0 marks real ringtones; getItemViewType picks
	 * between them.
	 */
	private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;
	private MainActivity activity;
	protected List<Ringtone> mListRing;
	private ThePlayer thePlayer;
	private itemClick mItemClick;
	private OnLoadMoreListener mOnLoadMoreListener;
	/**
	 * True while no load-more request is pending; the scroll listener sets it false after firing
	 * and only setLoaded sets it back, so each approach to the end triggers at most one request.
	 */
	private boolean isLoaded = true;
	private int totalItemCount, lastVisibleItem, visibleThreshold = 5;

	public void setItemClick(itemClick itemClick) {
		this.mItemClick = itemClick;
	}

	public AdapterListRing(final MainActivity activity, List<Ringtone> listRing,
			RecyclerView recyclerView) {
		this.activity = activity;
		mListRing = listRing;
		thePlayer = ThePlayer.getInstances();
		if (recyclerView != null) {
			// The cast requires a LinearLayoutManager to be set on the RecyclerView before this
			// adapter is built; it is captured once here.
			final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
					.getLayoutManager();
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					totalItemCount = linearLayoutManager.getItemCount();
					lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
					// Example: with 20 items and the last visible position at 15, 20 <= 15 + 5
					// holds and a load is requested; at position 14 it does not.
					if (isLoaded && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
						if (mOnLoadMoreListener != null) {
							mOnLoadMoreListener.onLoadMore();
						}
						// The flag is cleared even when no listener is registered, so later
						// scrolls request nothing until setLoaded runs.
						isLoaded = false;
					}
				}
			});
		}

	}

	/**
	 * Replaces the backing list reference and redraws every row.
	 */
	public void setListRing(List<Ringtone> mListRing) {
		this.mListRing = mListRing;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return mListRing.get(position) == null ? VIEW_TYPE_LOADING
				: VIEW_TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// Stays null for any other view type, but getItemViewType only ever returns the two
		// handled here.
		RecyclerView.ViewHolder vh = null;
		if (viewType == VIEW_TYPE_ITEM) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.sigle_row_list_media, parent, false);
			vh = new MyViewHolder(view, this);
		} else if (viewType == VIEW_TYPE_LOADING) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.layout_loading_item, parent, false);
			vh = new LoadingViewHolder(view);
		}
		return vh;
	}



	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder,
			final int position) {
		if (holder instanceof MyViewHolder) {
			final MyViewHolder myViewHolder = (MyViewHolder) holder;
			Ringtone ring = mListRing.get(position);
			myViewHolder.nameRing.setText(ring.name());
			myViewHolder.nameRing.setTypeface(activity.getTypeface());
			// Stores the Ringtone under the id_sendview tag on each clickable view, so
			// MyViewHolder.onClick can read it back from whichever view was tapped.
			myViewHolder.nameRing.setTag(R.id.id_sendview, ring);
		   	myViewHolder.iconNomarl.setTag(R.id.id_sendview, ring);
	        myViewHolder.icon3dot.setTag(R.id.id_sendview, ring);
			setHideAndShowProgess(myViewHolder, ring);

		} else if (holder instanceof LoadingViewHolder) {
			LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
			loadingViewHolder.waitingProgress.setIndeterminate(true);
		}

	}

	private void setHideAndShowProgess(MyViewHolder holder, Ringtone ring) {
		// The player's position is compared as a string with the ringtone id, so the current row
		// is found by id, not by adapter position.
		if (ring.id().equals(String.valueOf(thePlayer.getPos()))) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.iconNomarl
					.setBackgroundResource(R.drawable.icon_pausenew);
			holder.icon3dot.setVisibility(View.VISIBLE);
			// Hands this row's views to the player. Holders are recycled, so binding is where the
			// player gets the views now showing the current ringtone.
			thePlayer.setChangeView(holder.progressBar, holder.iconNomarl, holder.icon3dot);

		} else {
			// Resets a recycled holder that may still show the playing state from a previous row.
			holder.icon3dot.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.iconNomarl
					.setBackgroundResource(R.drawable.icon_left);
		}
	}

	@Override
	public int getItemCount() {
		return mListRing.size();
	}

	public static class MyViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		private ImageView iconNomarl, icon3dot;
		private TextView nameRing;
		private WeakReference<AdapterListRing> mmWeak;
		private AdapterListRing mmAdapter;
		private ProgressBar progressBar;

		public MyViewHolder(View itemView, AdapterListRing adapterListRing) {
			super(itemView);
			mmWeak = new WeakReference<>(adapterListRing);
			mmAdapter = mmWeak.get();
			iconNomarl = itemView.findViewById(R.id.icon_list_ringtone_status);
			nameRing = itemView.findViewById(R.id.name_ring);
			icon3dot = itemView.findViewById(R.id.icon_3dot);
			progressBar = itemView.findViewById(R.id.progressBarTimeRingDetail);

			nameRing.setOnClickListener(this);
			iconNomarl.setOnClickListener(this);
			icon3dot.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

            // The tag was set in onBindViewHolder, so it holds the ringtone last bound to this
            // row.
            Ringtone ring =  (Ringtone)v.getTag(R.id.id_sendview);
			if (v.getId() == R.id.icon_3dot) {
				ThePlayer.getInstances().reset();
				mmAdapter.activity.showOption(ring);
			} else {
				int position = getLayoutPosition();
				mmAdapter.clickItem(ring, progressBar, iconNomarl, icon3dot, position);
			}
		}
	}

	private void clickItem(Ringtone ring, ProgressBar progressBar,
			ImageView iconNomarl, ImageView icon3dot, int position) {
		// A tap on the ringtone that is playing toggles pause. Any other tap, including one on the
		// current ringtone while it is not playing, goes through play.
		if (thePlayer.isPlaying()
				&& ring.id().equals(String.valueOf(thePlayer.getPos()))) {
			thePlayer.pauseResume();
		} else {
			thePlayer.play(ring, activity, progressBar, iconNomarl, icon3dot);
			// Rebinds all rows so the previously playing row hides its progress bar and the new
			// row hands its views to the player.
			notifyDataSetChanged();
		}
	}

	static class LoadingViewHolder extends RecyclerView.ViewHolder {
		public ProgressBar waitingProgress;

		public LoadingViewHolder(View inflate) {
			super(inflate);
			waitingProgress = itemView.findViewById(R.id.progressBar1);
		}
	}

	public void setmOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
		this.mOnLoadMoreListener = mOnLoadMoreListener;
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * Called once the requested page has been added; it re-enables the scroll listener's load-more
	 * trigger.
	 */
	public void setLoaded() {
		isLoaded = true;
	}

	public interface itemClick {
		public void clickItem(View v);
	}
}
