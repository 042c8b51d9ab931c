/*
 * Gives every screen a shared lifecycle: subclasses set their layout in afterOnCreate, and only
 * then does the base class look up the optional loading spinner and banner-ad container by id. A
 * listener on the shared ThePlayer shows the spinner before an online ringtone plays and hides it
 * on play or stop; onDestroy removes that listener. Banner ads load only while the network is
 * connected. They are reloaded on each resume, paused on pause, and destroyed on finish or
 * destroy. The player is paused whenever the activity pauses.
 */
package com.cytetra.funnyringtones;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.cytetra.apprater.RateUtils;
import com.cytetra.funnyringtones.model.Ringtone;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Base class
 * 
 */
public abstract class BaseActivity extends AppCompatActivity {
	protected Typeface mTypeface;
	protected ProgressBar waitProgressBar;

	protected AdView mAdView = null;
	protected View mLayoutAd = null;
	private ThePlayer.OnPlayRingStateListener playStateListener;

	/**
	 * Called from onCreate before any view lookup, so implementations must call setContentView
	 * here; otherwise the spinner and ad container are not found and stay null.
	 */
	protected abstract void afterOnCreate(Bundle savedInstanceState);

	/*
	 * Show wait progress bar
	 */
	public void showWaitProgressBar() {
		if (waitProgressBar != null)
			waitProgressBar.setVisibility(View.VISIBLE);
	}

	/*
	 * hide wait progress bar
	 */
	public void hideWaitProgressBar() {
		if (waitProgressBar != null)
			waitProgressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		afterOnCreate(savedInstanceState);

		waitProgressBar = findViewById(R.id.progress_bar_loading);

		mLayoutAd = findViewById(R.id.layout_gms_ads);
		// With no ad container in the layout or no network, mAdView stays null, and resumeAdv and
		// pauseAdv then leave the banner alone.
		if (mLayoutAd != null && RateUtils.isNetworkConnected(this)) {
			mLayoutAd.setVisibility(View.VISIBLE);

			mAdView = mLayoutAd.findViewById(R.id.ad_detail);
			AdRequest mAdRequest = MainApplication.buildAdRequest();
			mAdView.loadAd(mAdRequest);
		}
		// The player is a shared instance: each activity adds its own listener and removes it in
		// onDestroy.
		ThePlayer.getInstances().setOnPlayRingStateListener(playStateListener =
				new ThePlayer.OnPlayRingStateListener() {
					@Override
					public void onStop(Ringtone ring) {
						hideWaitProgressBar();
					}

					@Override
					public void onPlay(Ringtone ring) {
						hideWaitProgressBar();
					}

					@Override
					public void onPause(Ringtone ring) {
					}

					@Override
					public void onBeforePlay(Ringtone ring) {
						if (ring != null && ring.isOnline())
							showWaitProgressBar();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeAdv(true);
	}

	/**
	 * When isRebuild is true a fresh ad request is sent; when false the existing view is only
	 * resumed. Without network or an ad view, the container is hidden.
	 */
	protected void resumeAdv(boolean isRebuild) {
		if (mAdView != null && RateUtils.isNetworkConnected(this)) {
			mLayoutAd.setVisibility(View.VISIBLE);
			if (isRebuild) {
				mAdView.loadAd(MainApplication.buildAdRequest());
			} else {
				mAdView.resume();
			}
		} else if (mLayoutAd != null) {
			mLayoutAd.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ThePlayer.getInstances().pause();
		pauseAdv();
	}

	protected void pauseAdv() {
		if (mAdView != null) {
			mAdView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		ThePlayer.getInstances().removeOnPlayRingStateListener(playStateListener);
		super.onDestroy();
	}

	@Override
	public void finish() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.finish();
	}

	/**
	 * Loads the font from assets on the first call and returns the same instance afterwards.
	 */
	public Typeface getTypeface() {
		if (mTypeface == null) {
			mTypeface = Typeface.createFromAsset(getAssets(),
					"fonts/MyriadPro-BoldSemice.otf");
		}
		return mTypeface;
	}

}
