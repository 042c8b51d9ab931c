/*
 * Shows one ringtone passed in the launching intent and lets the user apply it as phone ringtone,
 * notification, alarm or contact ringtone, or download it. Every button in allAction is tagged
 * with its SET_TYPE and shares clickSetRingtone, which hands the type to setRingtone. For a local
 * ringtone, getRingtoneUri inserts a MediaStore row on the calling thread and the result is
 * applied right away. For an online one, an AsyncTask stores the row's uri in the volatile ringUri
 * while a separate thread polls that field and applies it once it appears. A finished download is
 * also added to a preference string set and announced with a broadcast.
 */
package com.cytetra.funnyringtones;

import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cytetra.funnyringtones.enum_ring.SET_TYPE;
import com.cytetra.funnyringtones.model.Ringtone;
import com.cytetra.funnyringtones.preferences.RingPreferences;
import com.cytetra.funnyringtones.request.DownService;
import com.cytetra.funnyringtones.request.MakeURL;
import com.cytetra.funnyringtones.request.URLBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public class RingtoneDetailActivity extends BaseActivity {

	/**
	 * Written by the AsyncTask's background thread and read by the polling thread, so it is
	 * volatile to make the write visible across threads.
	 */
	private volatile Uri ringUri = null;
	/**
	 * Maps each button's view id to the action it applies; registerAction walks it in ascending
	 * key order, since a SparseArray keeps its keys sorted.
	 */
	private static final SparseArray<SET_TYPE>  allAction = new SparseArray<SET_TYPE>() {
		{
			put(R.id.btnphone, SET_TYPE.RINGTONE);
			put(R.id.btn_sms, SET_TYPE.NOTIFICATION);
			put(R.id.btn_alarm, SET_TYPE.ALARM);
			put(R.id.btn_contact, SET_TYPE.CONTACT);
			put(R.id.btn_download, SET_TYPE.DOWNLOAD);
		}
	};
	private Ringtone ringtone;
	private static final String TAG = "RingtoneDetailActivity";
	/**
	 * One listener serves every button; the action comes from the view tag, not from the view id.
	 */
	private View.OnClickListener clickSetRingtone = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The tag is set in regisetAction; a view given this listener without that tag fails
			// here with a null saveType.
			SET_TYPE saveType = (SET_TYPE)v.getTag(R.id.id_set_tag_save_type);
			v.setBackgroundResource(saveType.getResIdBackgroundPress());
			setRingtone(ringtone, saveType);
		}
	};

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_detail_ringtone);

		// setup name ringtone.
		ringtone = (Ringtone) getIntent().getSerializableExtra(MainActivity.KEY_SEND_RING);
		if(ringtone != null) {
			Utils.LOG("devuser: test send ringtone: " + ringtone.name());
		}
		
		TextView tvShowName = findViewById(R.id.tv_option_namering);
		// The name view and every option title use the typeface from getTypeface.
		tvShowName.setText(ringtone.name());
		tvShowName.setTypeface(getTypeface());

		registerAction();
	}

	public void backClick(View view) {
		super.onBackPressed();
	}

	private void registerAction() {
		for (int i = 0; i < allAction.size(); i++) {
			regisetAction(allAction.keyAt(i), allAction.valueAt(i));
		}
	}

	/**
	 * Besides tagging the button, each type names its own title TextView, which gets the shared
	 * typeface.
	 */
	private void regisetAction(int id, SET_TYPE type) {

		View v = findViewById(id);
		TextView tv = findViewById(type.getTvTitleOption());
		tv.setTypeface(getTypeface());
		v.setTag(R.id.id_set_tag_save_type, type);
		v.setOnClickListener(clickSetRingtone);
	}

	/**
	 * Bundles the ringtone and action into the single parameter type that AsyncTask's varargs
	 * accepts.
	 */
	private class ObjectInput {
		public ObjectInput(Ringtone ringtone, SET_TYPE saveType) {
			this.ringtone = ringtone;
			this.saveType = saveType;
		}
		public Ringtone ringtone;
		public SET_TYPE saveType;
	}

	/**
	 * A download is skipped with a toast when the ringtone is already stored or already listed;
	 * contact actions open a picker, and every other action goes to processSetRingtone.
	 */
	private void setRingtone(final Ringtone ringtone, final SET_TYPE saveType) {

		if(saveType == SET_TYPE.DOWNLOAD) {
			if(ringtone.checkDownloadFile() || Utils.dataDownloaded().contains(ringtone)) {
				showToast(R.string.downloaded);
				return;
			}
		}

		if(!ringtone.isOnline()) {
			Uri newUri = getRingtoneUri(ringtone, saveType);
			if (saveType == SET_TYPE.CONTACT) {
				chooseContactForRingtone(newUri);
			} else {
				processSetRingtone(newUri, saveType);
			}
		} else {

			// Nothing is started when the connectivity check fails.
			if (Utils.checkInternetShowDiglog(this)) {

				// Cleared first, so the polling thread cannot apply a uri left over from an
				// earlier click.
				ringUri = null;
				new AsyncTask<ObjectInput, Integer, Ringtone>() {

					protected Ringtone doInBackground(ObjectInput... ringtonesWrapper) {
						ObjectInput objectInput = ringtonesWrapper[0];
						Ringtone r = objectInput.ringtone;
						Uri newUri = getRingtoneUri(r, objectInput.saveType);
						// The uri is published before DownService.getSource runs, so the polling
						// thread may apply it while that call is still in progress.
						ringUri = newUri;
						MakeURL downloadUrl = URLBuilder.getInstance().download().callbackWidth(r.id());
						DownService.getSource(downloadUrl, false);
						return r;
					}

					protected void onPostExecute(Ringtone ring) {
						// Only downloads update the saved list; saveType is the outer method's
						// final parameter.
						if(saveType == SET_TYPE.DOWNLOAD) {
							// save the ringtone to the local download list.
							RingPreferences preferences = RingPreferences.getInstance();
							Set<String> downloadData = preferences.getStringSet("RINGTONE_CACHE_DATA");
							// Stores an offline clone whose index is the set's size plus one; for
							// example, with 3 entries stored, the new entry gets index 4.
							downloadData.add(ring.clone().isOnline(false).setIndex(downloadData.size() + 1).toString());
							preferences.putStringSet("RINGTONE_CACHE_DATA", downloadData);
							Utils.downloadRingtones = null;

							// Receivers get the simple name of MainActivity in the
							// "BroadCastUpdateRingtones" list extra.
							Intent intent = new Intent("UpdateListRingtone");
							ArrayList<String> updateKeys = new ArrayList<>();
							updateKeys.add(MainActivity.class.getSimpleName());
							intent.putStringArrayListExtra("BroadCastUpdateRingtones", updateKeys);
							sendBroadcast(intent);
						}
					}

				}.execute(new ObjectInput(ringtone, saveType));

				// Polls every 300 ms for at most 51 checks (about 15 s); if ringUri is still null
				// then, nothing is applied and the failure toast shows.
				Thread waitThread = new Thread() {

					@Override
					public void run() {
						try {
							// wait a limited time for the background task to provide the uri
							int i = 0;
							while (i <= 50) {
								if (ringUri != null) {
									// Runs on the polling thread; the toasts this leads to are
									// posted through runOnUiThread in showToast.
									if (saveType == SET_TYPE.CONTACT) {
										chooseContactForRingtone(ringUri);
									} else {
										processSetRingtone(ringUri, saveType);
									}
									return;
								}
								try {
									sleep(300);
									i++;
								} catch (Exception e) {
									Utils.LOG(e, TAG, "Thread waiting error: ");
									return;
								}
							}
							showToast(saveType.getNok());
						} catch (Exception e) {
							Utils.LOG(e, TAG, "InterruptedException error: ");
						}

					}

				};
				try {
					waitThread.start();
				} catch (Exception e) {
					Utils.LOG(e, TAG, "InterruptedException error: ");
				}
			}
		}

	}

	/**
	 * Returns null when Utils.copyRing yields no file or when computing the content uri throws;
	 * otherwise returns the uri of the newly inserted row.
	 */
	private Uri getRingtoneUri(Ringtone ringtone, SET_TYPE saveType) {

		Uri newUri = null;
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		// Sets each flag column of every type except CONTACT; only the column equal to saveType's
		// is true.
		for (SET_TYPE type : SET_TYPE.values()) {
			if (type != SET_TYPE.CONTACT) {
				values.put(type.getType(), type.getType().equals(saveType.getType()));
			}
		}
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		File newFile = Utils.copyRing(getApplicationContext(), ringtone, saveType);
		if (newFile != null) {

			if(saveType == SET_TYPE.DOWNLOAD) {
				ringtone.hashCode();
				// For a download, the ringtone object records the path of the new file.
				ringtone.setFile(newFile.getPath());
			}
			Uri uri = null;
			try {
				values.put(MediaStore.Audio.Media.ARTIST, "ringsite.example");
				values.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
				values.put(MediaStore.MediaColumns.TITLE, newFile.getName());
				values.put(MediaStore.MediaColumns.SIZE, newFile.length());
				uri = MediaStore.Audio.Media.getContentUriForPath(newFile.getAbsolutePath());

				// Removes any existing row for the same file path before the insert, so repeated
				// applies of one file leave a single row.
				getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?",
						new String[]{newFile.getAbsolutePath()});
			} catch(Exception ex) {
				Utils.LOG(ex, TAG, "Exception");
			}

			// Stays null when getContentUriForPath threw, and the method then returns null.
			if (uri != null) {
				newUri = getContentResolver().insert(uri, values);
			}
		}
		return newUri;
	}

	/**
	 * Opens ChooseContactActivity with ACTION_EDIT on the new uri; the result arrives under
	 * Utils.REQUEST_CODE_CHOOSE_CONTACT. The return value is always true and is ignored by both
	 * callers.
	 */
	private boolean chooseContactForRingtone(Uri newUri) {
		try {

			Intent intent = new Intent(Intent.ACTION_EDIT, newUri);
			intent.setClassName(R.class.getPackage().getName(), ChooseContactActivity.class.getName());
			startActivityForResult(intent, Utils.REQUEST_CODE_CHOOSE_CONTACT);
		} catch (Exception e) {
			Utils.LOG(e, TAG, "Couldn't open Choose Contact window");
		}
		return true;
	}

	/**
	 * A null uri means the copy or insert failed and only the failure toast shows. A download only
	 * reports success, while other actions set the system default for saveType's media type;
	 * success also triggers the interstitial ad.
	 */
	private void processSetRingtone(Uri newUri, SET_TYPE saveType) {
		if (newUri != null) {
			if(saveType != SET_TYPE.DOWNLOAD) {
				RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),
						saveType.getMediaType(), newUri);
			}
			showToast(saveType.getOk());
			MainApplication.get().showMInterstitialAd();

		} else {
			showToast(saveType.getNok());
		}
	}

	/**
	 * Posted to the UI thread because callers include the background polling thread.
	 */
	private void showToast(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
