/*
 * Splash screen that shows a layout, waits about one second after it resumes and then replaces
 * itself with MainActivity. doWaitingToFinish sleeps on the AsyncTask thread pool and finishes the
 * current instance on the UI thread. The overridden finish launches MainActivity, clears the
 * static instance and re-arms the wait flag.
 */
package com.cytetra.funnyringtones;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

public class StartingActivity extends Activity {


	private static StartingActivity instance;
	/**
	 * Only the first doWaitingToFinish call after a reset sleeps; later calls before finish runs
	 * skip the delay.
	 */
	private static boolean isWait = true;
	/**
	 * get current active or null
     */
	public static StartingActivity get() {
		return instance;
	}

	public static void doWaitingToFinish() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if(isWait) {
					isWait = false;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The instance is null when finish already ran, for example after an earlier task.
				if(StartingActivity.get() != null) {
					StartingActivity.get().finish();
				}
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_starting);
		instance = this;
	}

	@Override
	protected void onResume() {

		doWaitingToFinish();

		super.onResume();
	}

	@Override
	public void finish() {
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		// Starting an activity from the application context, rather than an activity, needs
		// FLAG_ACTIVITY_NEW_TASK.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(i);
		instance = null;
		// Re-armed so the next launch of the splash waits again.
		isWait = true;
		super.finish();
	}


}
