/*
 * Shows the ringtones from downloaded, default online and bundled asset sources in one
 * RecyclerView, and opens a detail screen for the one chosen. The search button or an
 * "onSearchKey" extra slides a search fragment over the list. Back presses close search step by
 * step; outside search they open an exit or rate dialog from the rater library. The list reloads
 * when an "UpdateListRingtone" broadcast names this class, which MainApplication sends after its
 * settings task. Runtime permissions are requested at creation, and finish and onDestroy release
 * shared data and the receiver.
 */
package com.cytetra.funnyringtones;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.cytetra.apprater.AppRater;
import com.cytetra.apprater.model.RaterModel;
import com.cytetra.funnyringtones.adapter.AdapterListRing;
import com.cytetra.funnyringtones.fragment.FragmentSearch;
import com.cytetra.funnyringtones.model.Ringtone;
import com.cytetra.funnyringtones.preferences.RingPreferences;
import com.cytetra.funnyringtones.request.URLBuilder;
import com.cytetra.funnyringtones.service.NotificationService;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

	public static final int CODE_WRITE_SETTINGS_PERMISSION = 2222;
	public static final int REQUEST_PERMISSION_REQ_CODE = 34;

	public static final String KEY_SEND_RING = "keysendring";

	private String keySearch = "";
	private RecyclerView mRecyclerView;
	private AdapterListRing mAdapterListRing;
	private List<Ringtone> mListRing = new ArrayList<Ringtone>();

	private FragmentSearch fragmentSearch;
	private boolean isShowSearch = false;

	/**
	 * Hands out the pending search key once: the field is cleared on read, so a second call
	 * returns an empty string.
	 */
	public String getKeySearch() {
		String key = keySearch;
		keySearch = "";
		return key;
	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);

		Intent intent = new Intent(this, NotificationService.class);
		startService(intent);

		mRecyclerView = findViewById(R.id.lv_ring);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
				this);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// The adapter is given this activity and the mListRing list; loadRingtone later replaces
		// what it shows through setListRing.
		mAdapterListRing = new AdapterListRing(this, mListRing, mRecyclerView);
		mRecyclerView.setAdapter(mAdapterListRing);

		// search key
		String setSearchKey = getIntent().getStringExtra("onSearchKey");
		if (setSearchKey != null && !setSearchKey.isEmpty()) {
			keySearch = setSearchKey;
			showLayoutSearch();
		}
		String onWebsite = getIntent().getStringExtra("onWebsite");
		if (onWebsite != null && !onWebsite.isEmpty()) {
			AppRater.openById(this, onWebsite, null);
		}
		String openApp = getIntent().getStringExtra("openApp");
		if (openApp != null && !openApp.isEmpty()) {
			AppRater.openById(this, openApp, null);
		}

		findViewById(R.id.btn_search).setOnClickListener(clickSearch);
		loadRingtone();
		// Registered here and unregistered in both finish and onDestroy; the unregisterReceiver
		// override below absorbs the second call.
		registerReceiver(update, new IntentFilter("UpdateListRingtone"));

		// Runtime permissions apply above API 22. The missing permissions are asked for in one
		// request, since the system handles one request at a time.
		if (Build.VERSION.SDK_INT > 22) {
			String[] perms = { "android.permission.WRITE_CONTACTS",
					"android.permission.WRITE_EXTERNAL_STORAGE",
					"android.permission.READ_CONTACTS",
					"android.permission.READ_PHONE_STATE" };
			List<String> missing = new ArrayList<>();
			for (String per : perms) {
				int grantResult = ContextCompat
						.checkSelfPermission(this, per);
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					missing.add(per);
				}
			}
			if (!missing.isEmpty()) {
				ActivityCompat.requestPermissions(this,
						missing.toArray(new String[0]), REQUEST_PERMISSION_REQ_CODE);
			}

			Utils.requestWriteSettingsPermission(this);
		}
	}

	@Override
	public void onBackPressed() {
		// Playback is reset on every back press, whether it closes search or leads to the exit
		// dialog.
		ThePlayer.getInstances().reset();
		// While searching, a non-empty key is cleared first, so leaving search with text typed
		// takes two presses: for "dog" the first press empties the key and the second removes the
		// fragment and resumes the banner without reloading it.
		if (isShowSearch) {
			if (fragmentSearch.getKeySearch().trim().isEmpty()) {
				hideSearch();
				resumeAdv(false);
			} else {
				fragmentSearch.setKeySearch("");
			}
		} else {
			RingPreferences preferences = RingPreferences.getInstance();
			// Collects what the rater dialogs use: the more-apps URL, an ad-click URL built with a
			// literal "%s", this app's shared preferences and the storage value from URLBuilder.
			RaterModel raterModel = RaterModel.newRaterModel()
					.moreAppUrl(URLBuilder.getInstance().moreApps().url())
					.requestAppUrl(
							URLBuilder.getInstance().clickadvertis("%s").url())
					.context(this)
					.sharedPreferences(preferences.getSharedPreferences())
					.storeData(URLBuilder.getInstance().getStorage());
			// When "supportNative" is unset or false the exit popup is shown; otherwise the rate
			// dialog is shown.
			boolean isShowMore = preferences.getBoolean("supportNative");
			if (!isShowMore) {
				 AppRater.newAppRate(raterModel).showPopupExit(false);
			}else {
				 AppRater.newAppRate(raterModel).showRateAlertDialog();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Settings.System.canWrite exists from API 23, which the lint suppression covers; a
		// granted result is only logged.
		if (requestCode == CODE_WRITE_SETTINGS_PERMISSION
				&& Settings.System.canWrite(this)) {
			Utils.LOG("TAG", "CODE_WRITE_SETTINGS_PERMISSION success");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
		case REQUEST_PERMISSION_REQ_CODE: {
			// If request is cancelled, the result arrays are empty. Granted means every permission
			// asked for was granted.
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				// For example {GRANTED, DENIED} ends with granted false, and an empty array leaves
				// it false from the start.
				granted = granted && result == PackageManager.PERMISSION_GRANTED;
			}
			if (granted) {
				// permission was granted
				Toast.makeText(getApplicationContext(), "Permission granted.",
						Toast.LENGTH_SHORT).show();
			} else {
				// permission denied
				Toast.makeText(getApplicationContext(), "Permission denied.",
						Toast.LENGTH_SHORT).show();
			}
		}
		}
	}

	View.OnClickListener clickSearch = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stops playback before opening search, then runs Utils.checkInternetShowDiglog for
			// this activity.
			ThePlayer.getInstances().reset();
			showLayoutSearch();
			Utils.checkInternetShowDiglog(MainActivity.this);
		}
	};

	public void showOption(Ringtone ring) {
		Intent intent = new Intent(getApplicationContext(),
				RingtoneDetailActivity.class);
		// Sends the ringtone under KEY_SEND_RING and starts the detail screen with the moveleft
		// and moveright animations.
		intent.putExtra(KEY_SEND_RING, ring);
		Bundle bd = ActivityOptions.makeCustomAnimation(
				getApplicationContext(), R.anim.moveleft, R.anim.moveright)
				.toBundle();
		startActivity(intent, bd);
	}

	private BroadcastReceiver update = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Only broadcasts whose name list contains this class's simple name trigger a reload;
			// a missing list or one naming only other classes is ignored.
			List<String> value = intent.getStringArrayListExtra("BroadCastUpdateRingtones");
			if (value != null && value.contains(MainActivity.class.getSimpleName())) {
				loadRingtone();
			}
		}
	};

	/**
	 * Appends each item of src not already in desc, judged by Ringtone.equals, so entries already
	 * present keep their place and instance.
	 */
	private void addList(List<Ringtone> desc, List<Ringtone> src) {
		for (Ringtone ring : src) {
			if (!desc.contains(ring))
				desc.add(ring);
		}
	}

	private void loadRingtone() {
		// Precedence follows call order: downloaded first, then default online, then bundled
		// assets; a ringtone both downloaded and in assets appears once, as the downloaded entry.
		List<Ringtone> listRingtone = new ArrayList<Ringtone>();
		listRingtone.addAll(Utils.dataDownloaded());
		addList(listRingtone, Utils.loadDefaultOnlineRingtones(this));
		addList(listRingtone, Utils.loadRingtoneFromAsset(this));
		((AdapterListRing) mRecyclerView.getAdapter())
				.setListRing(listRingtone);
	}

	/**
	 * Removes whatever fragment currently sits in the search container and marks search as closed.
	 */
	private void hideSearch() {
		isShowSearch = false;
		getSupportFragmentManager()
				.beginTransaction()
				.remove(getSupportFragmentManager().findFragmentById(
						R.id.frag_layout_search)).commit();
	}

	private void showLayoutSearch() {
		// Pauses the banner while search covers the screen; onBackPressed resumes it when search
		// closes.
		pauseAdv();

		isShowSearch = true;
		// The fragment is created once and reused, so its state carries over between openings.
		if (fragmentSearch == null) {
			fragmentSearch = new FragmentSearch();
		}
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.setCustomAnimations(R.anim.movedownin, R.anim.moveout);

		transaction.replace(R.id.frag_layout_search, fragmentSearch,
				"layout_search");
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	protected void onDestroy() {
		// Releases the data held by Utils and unregisters the receiver; finish may already have
		// done both, hence the tolerant unregisterReceiver.
		Utils.destroyData();
		unregisterReceiver(update);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Also empties the list and drops the application's interstitial ad; a later
		// showMInterstitialAd call builds a new one.
		Utils.destroyData();
		mListRing.clear();
		unregisterReceiver(update);
		MainApplication.get().removeInterstitialAd();
		super.finish();
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		try {
			super.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
}
