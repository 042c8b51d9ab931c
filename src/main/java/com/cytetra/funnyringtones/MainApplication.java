/*
 * Sets up process-wide state at start: a static handle to this object, preferences, the shared
 * player, server settings and an interstitial ad. A background task reads the stored server
 * settings. With network access it also resolves the country, fetches server info, picks the
 * settings for that country with an "OT" fallback, saves them, builds the URLBuilder instance and,
 * when needed, rewrites the cached online ringtone list. On completion it closes the start screen,
 * passes the interstitial flag to the player and broadcasts the list update MainActivity listens
 * for. The interstitial is reloaded after each close and shown on the main thread on request.
 */
package com.cytetra.funnyringtones;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.cytetra.apprater.RateUtils;
import com.cytetra.funnyringtones.model.CommonInfo;
import com.cytetra.funnyringtones.model.JsonSetting;
import com.cytetra.funnyringtones.model.Ring;
import com.cytetra.funnyringtones.model.Ringtone;
import com.cytetra.funnyringtones.model.Settings;
import com.cytetra.funnyringtones.preferences.RingPreferences;
import com.cytetra.funnyringtones.request.DownService;
import com.cytetra.funnyringtones.request.HttpRequest;
import com.cytetra.funnyringtones.request.URLBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MainApplication extends Application {
	/**
	 * Set first thing in onCreate, so get() returns null only before the application has been
	 * created.
	 */
	private static MainApplication _instance;

	public static MainApplication get() {
		return _instance;
	}

	/**
	 * Overwritten with the device's secure Android id in initMInterstitialAd; buildAdRequest adds
	 * whatever value it holds at call time as a test device.
	 */
	private static String ANDROID_ID = "08A3885D9463AE365B56C859AF40041A";
	private InterstitialAd mInterstitialAd;

	public static AdRequest buildAdRequest() {
		return new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(ANDROID_ID).build();
	}

	@Override
	public void onCreate() {
		_instance = this;
		super.onCreate();

		Utils.initPrivateKey(null);
		RingPreferences.newInstance(getApplicationContext());
		ThePlayer.getInstances();

		// settingRingtone starts before initMInterstitialAd runs, so the task receives the value
		// ANDROID_ID holds at that moment.
		settingRingtone();
		initMInterstitialAd();
	}

	private void settingRingtone() {
		final Context context = getApplicationContext();
		try {
			new AsyncTask<String, Integer, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					RingPreferences preferences = RingPreferences.getInstance();
					// Stored values, or URLBuilder defaults, stand as they are when offline, or
					// when the server data is no newer than setting_last_update.
					String country = preferences.getString("setting_country",
							"OT");
					String server = preferences.getString("setting_domain",
							URLBuilder.DEFAULT_DOMAIN);
					String serverNtf = preferences.getString(
							"setting_domain_ntf", URLBuilder.DEFAULT_DOMAIN);
					String storage = preferences.getString("setting_storage",
							URLBuilder.DEFAULT_STORAGE);
					long lastUpdate = preferences.getLong(
							"setting_last_update", 1457836462781L);

					String androidId = params[0];
					// The locale tag is the language, "_" and the country, for example "en_" +
					// "US" gives "en_US".
					String lang = Locale.getDefault().getLanguage() + "_";

					if (!RateUtils.isNetworkConnected(context)) {
						URLBuilder.newInstance(
								new Settings(server, serverNtf, storage,
										country), lang + country, androidId);
					} else {
						// The country is fetched only while it is still "OT"; a successful lookup
						// is stored, so later starts skip the request.
						if ("OT".equals(country)) {
							try {
								String info = HttpRequest
										.sendGet(DownService.urlCountry);
								JSONObject object = new JSONObject(info);
								country = object.getString("country")
										.toUpperCase();
								preferences.putValue("setting_country", country);
							} catch (Exception e2) {
								Utils.LOG(e2, getClass().getName());
							}
						}
						Settings settings, otSetting;
						// Both start from the stored values, which remain in use if the request
						// fails or its data is not newer.
						settings = otSetting = new Settings(server, serverNtf,
								storage, country);
						CommonInfo commonInfo = new CommonInfo();
						try {
							boolean isSet = false;
							String info = HttpRequest
									.sendGet(DownService.urlServerInfo);
							if (info != null && !info.trim().isEmpty()) {
								JsonSetting jsonSetting = new Gson().fromJson(
										info, JsonSetting.getType());
								commonInfo = jsonSetting.getCommonInfo();
								// Server settings apply only when their lastUpdate exceeds the
								// stored one. Example: for country "FR" with entries "US" and "OT"
								// but no "FR", isSet stays false and the "OT" entry is used; a
								// matched entry with no ringtones takes OT's list.
								if (commonInfo.getLastUpdate() > lastUpdate) {
									List<Settings> setList = jsonSetting
											.getServerInfo();
									for (Settings set : setList) {
										if (set.getCountry().equalsIgnoreCase(
												country)) {
											settings = set;
											isSet = true;
										}
										if (set.getCountry()
												.equalsIgnoreCase("ot")) {
											otSetting = set;
										}
									}
									if (!isSet) {
										settings = otSetting;
									}
									if (settings.getRingtones().isEmpty()) {
										settings.setRingtones(otSetting
												.getRingtones());
									}
									preferences.putValue("setting_domain",
											settings.getServer());
									preferences.putValue("setting_storage",
											settings.getStorage());
									preferences.putValue("setting_last_update",
											commonInfo.getLastUpdate());
								}
								// The notification server, the interstitial flag and the await
								// value are saved on every non-empty response, even when the
								// settings themselves are not newer.
								settings.setServerNtf(commonInfo
										.getServerNtf());
								preferences.putValue("setting_domain_ntf",
										settings.getServerNtf());
								preferences.putValue("supportNative",
										commonInfo.isSupportInter());
								preferences.putValue("await_send",
										commonInfo.getAwaitSend());
							}
						} catch (Exception e1) {
							Utils.LOG(e1, getClass().getName());
						}

						URLBuilder.newInstance(
								settings, lang + settings.getCountry(),
								androidId);

						// The cache is rewritten when the file is missing or the server data is
						// newer; a null or empty ringtone list leaves the existing file untouched.
						if (!Utils.isExitsFileCache(context,
								Utils.CACHE_FILE)
								|| commonInfo.getLastUpdate() > lastUpdate) {
							try {
								List<Ring> ringtones = settings.getRingtones();
								if (ringtones != null && !ringtones.isEmpty()) {
									List<Ringtone> ringtoneList = new ArrayList<Ringtone>();
									for (Ring ring : ringtones) {
										ringtoneList.add(Ringtone
												.newRingtone(ring.getId(),
														ring.getName(),
														ring.getPath())
												.isOnline(true));
									}
									Utils.writeFileCache(context,
											Utils.CACHE_FILE,
											ringtoneList.toString());
								}
							} catch (Exception e) {
								Utils.LOG(e, getClass().getName(),
										"Get info error ");
							}
						}
						Utils.LOG("INFO: ", "Setting OK");
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// Runs on the main thread after the task: closes the start screen if it is
					// still open, clears Utils.defaultOnlineRingtones, and broadcasts this
					// list-update intent with MainActivity's simple name so its receiver reloads
					// the list.
					if (StartingActivity.get() != null) {
						StartingActivity.get().finish();
					}
					Utils.defaultOnlineRingtones = null;
					ThePlayer.getInstances().setSupportInter(
							RingPreferences.getInstance().getBoolean(
									"supportNative"));
					Intent intent = new Intent("UpdateListRingtone");
					ArrayList<String> updateKeys = new ArrayList<String>();
					updateKeys.add(MainActivity.class.getSimpleName());
					intent.putStringArrayListExtra("BroadCastUpdateRingtones", updateKeys);
					context.sendBroadcast(intent);
				}
			}.execute(ANDROID_ID);
		} catch (Exception e) {
			Utils.LOG(e, getClass().getName());
		}
	}

	private void initMInterstitialAd() {
		ANDROID_ID = android.provider.Settings.Secure.getString(
				getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		mInterstitialAd = new InterstitialAd(getApplicationContext());
		mInterstitialAd.setAdUnitId(Utils.INTERSTITIAL_AD_UNIT_ID);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// If the player reports playing, pauseResume is called on it; the next ad is then
				// requested so one is loading before the next show.
				if (ThePlayer.getInstances().isPlaying())
					ThePlayer.getInstances().pauseResume();
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = buildAdRequest();
		mInterstitialAd.loadAd(adRequest);
	}

	public void showMInterstitialAd() {
		// Posts to the main looper so callers on any thread can trigger the ad; the player's play
		// counter is reset to 0 after each show.
		Handler mainHandler = new Handler(getApplicationContext()
				.getMainLooper());
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					if (mInterstitialAd != null) {
						mInterstitialAd.show();
						ThePlayer.getInstances().setPlayConter(0);
					} else {
						// After removeInterstitialAd the ad is rebuilt and a load requested before
						// show is called.
						initMInterstitialAd();
						if (mInterstitialAd != null) {
							mInterstitialAd.show();
							ThePlayer.getInstances().setPlayConter(0);
						}
					}
				} catch (Exception e) {
				}
			}
		};
		mainHandler.post(myRunnable);
	}

	public void removeInterstitialAd() {
		// Called from MainActivity.finish; the next showMInterstitialAd call creates a new ad.
		mInterstitialAd = null;
	}

}
