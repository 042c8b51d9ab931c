/*
 * Shows either a rating prompt or an exit prompt over the host activity. The user's choice is
 * remembered in shared preferences, and the exit prompt can list other apps fetched from a URL.
 * showRateAlertDialog picks the dialog from the stored flag. Both dialogs share the background and
 * text-colour helpers and end through MyDialog.onExit, which finishes the activity and drops the
 * model. When apps are listed, showMoreApp stores the grid in gvMoreApp, and GetDataTask fills it
 * and shows the dialog once the download ends; tapping an app opens its link and fires a second
 * request through TaskRequestCode.
 */
package com.cytetra.apprater;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytetra.apprater.model.Model;
import com.cytetra.apprater.model.RaterModel;
import com.cytetra.apprater.request.HttpRequestApps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.List;

public class AppRater {

    private static final String TAG = AppRater.class.getSimpleName();

    /**
     * Two preference keys: the flag that switches from the rating dialog to the exit dialog, and
     * the millisecond timestamp that lets the flag expire, where 0 means it never expires.
     */
    private static final String KEY_SAVE_DONT_SHOW_AGAIN = "dontshowagain";
    private static final String KEY_TIME = "timeLive";

    /**
     * Supplies the context, activity, preferences, colours and URLs; it is set to null when a
     * dialog exits, so each showing needs a fresh instance from newAppRate.
     */
    private RaterModel raterModel;

    /**
     * Found by showMoreApp and filled later by GetDataTask.onPostExecute, which reaches it through
     * the task's AppRater reference.
     */
    private GridView gvMoreApp;

    private AppRater(RaterModel raterModel) {
        this.raterModel = raterModel;
    }

    public static synchronized AppRater newAppRate(RaterModel raterModel) {
        return new AppRater(raterModel);
    }

    public void showRateAlertDialog() {
        // Once the flag is set, the exit dialog with the app list appears instead of the rating
        // dialog.
        if (raterModel.sharedPreferences().getBoolean(KEY_SAVE_DONT_SHOW_AGAIN, false)) {
            // A stored time of 0, written after a star rating, never expires. A positive time,
            // written by the later/yes button, clears the flag once the interval has passed, so
            // the next call shows the rating dialog again; this call still shows the exit dialog.
            long time = raterModel.sharedPreferences().getLong(KEY_TIME, 0);
            // 5 * 24 * 3600 * 1000
            if (time > 0 && (System.currentTimeMillis() - time) > 432000000L) {
                saveSetting(false, 0l);
            }
            showPopupExit(true);
        } else {
            showRating();
        }
    }

    /**
     * Writes both keys together with commit, which stores them before returning.
     */
    private void saveSetting(boolean isShow, long time) {
        SharedPreferences.Editor editor = raterModel.sharedEditor();
        editor.putBoolean(KEY_SAVE_DONT_SHOW_AGAIN, isShow);
        editor.putLong(KEY_TIME, time);
        editor.commit();
    }

    private void saveDontShowAgainSetting(long time) {
        saveSetting(true, time);
    }

    private String getString(int resId) {
        return raterModel.context().getString(resId);
    }

    private void showRating() {
        final MyDialog dialog = new MyDialog(raterModel.activity());
        dialog.setContentView(R.layout.ratingbar);
        String title = getString(R.string.dialog_title) + " " + getString(R.string.app_name);
        ((TextView) dialog.findViewById(R.id.tv_note_more_app)).setText(title);

        // A drawable background also gets the header text colour, while a plain colour background
        // leaves the header colour unchanged.
        if (!processBackGroundResource(dialog)) {
            processBackGroundColor(dialog);
        } else {
            processTextColorMoreApp(dialog);
        }

        // The no button exits without saving, so the rating dialog returns on the next call; the
        // later/yes button stores the flag with the current time so that it can expire.
        dialog.findViewById(R.id.btn_rate_no).setOnClickListener(new MyOnClickListener(dialog));
        dialog.findViewById(R.id.btn_later_yes).setOnClickListener(new MyOnClickListener(dialog, true));

        final RatingBar rate = dialog.findViewById(R.id.ratingBar);
        // The bar starts at 4.5 stars, and any change by the user ends the dialog.
        rate.setRating(4.5f);
        rate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A rating above 3.5, such as 4, first opens this app's store page. Every rating,
                // low ones included, then saves a non-expiring flag and finishes the activity.
                if (rating > 3.5) {
                    clickMoreThreeStar(dialog);
                }
                exitDialogRated(dialog);
            }
        });
        dialog.show();
    }

    public void showPopupExit(boolean isShowMore) {
        final MyDialog dialog = new MyDialog(raterModel.activity());

        dialog.setContentView(R.layout.fragment_dialog);

        // Yes finishes the host activity through onExit.
        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.onExit();
            }
        });
        // No only closes the dialog, leaving the activity running, and clears the model.
        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                raterModel = null;
                dialog.cancel();
            }
        });

        if (!processBackGroundResource(dialog)) {
            processBackGroundColor(dialog);
        }

        // With the list requested and a network present, GetDataTask shows the dialog later, once
        // the list arrives; otherwise the dialog is shrunk to the short cancel layout and shown at
        // once.
        if (isShowMore && RateUtils.isNetworkConnected(raterModel.context())) {
            showMoreApp(dialog);
        } else {
            processResetHeight(dialog);
            processTextColorMoreApp(dialog);
            processTextColorTitle(dialog);
            dialog.show();
        }
    }

    /**
     * Reveals the grid, header and separator lines before the download starts.
     */
    private void showMoreApp(MyDialog dialog) {
        gvMoreApp = dialog.findViewById(R.id.gridview);
        gvMoreApp.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.tv_note_more_app).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.line1).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.line2).setVisibility(View.VISIBLE);
        GetDataTask.doExecuteGetdata(this, raterModel.moreAppUrl(), dialog);
    }

    private void processBackGroundColor(MyDialog dialog) {
        // Uses the model's colour unless it equals NO_COLOR, in which case the default background
        // resource applies.
        if (raterModel.backgroundColor() != RaterModel.NO_COLOR) {
            dialog.findViewById(R.id.fragmentdialog).setBackgroundColor(raterModel.backgroundColor());
        } else {
            dialog.findViewById(R.id.fragmentdialog).setBackgroundResource(R.color.bg_default);
        }
    }

    /**
     * Returns true only when the model supplies a drawable; the window background is made
     * transparent so the drawable's own edges show.
     */
    private boolean processBackGroundResource(MyDialog dialog) {
        boolean result = false;
        if (raterModel.backgroundDrawable() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.findViewById(R.id.fragmentdialog).setBackground(raterModel.backgroundDrawable());
            result = true;
        }
        return result;
    }

    /**
     * Static so that GetDataTask can call it as well. It hides the note, shows the cancel message
     * as the header and sets the root height to the minHeight_fragment dimension; it is used when
     * there is no network or the fetched list is empty.
     */
    private static void processResetHeight(MyDialog dialog) {
        RelativeLayout mainView = dialog.findViewById(R.id.fragmentdialog);

        mainView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.tv_show_note).setVisibility(View.GONE);

        TextView title = mainView.findViewById(R.id.tv_note_more_app);
        title.setText(R.string.cancel_message);
        title.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams params = mainView.getLayoutParams();

        params.height = (int) mainView.getContext().getResources().getDimension(R.dimen.minHeight_fragment);

        mainView.setLayoutParams(params);
    }

    private void processTextColorMoreApp(MyDialog dialog) {
        if (raterModel.headerColor() != RaterModel.NO_COLOR) {
            ((TextView) dialog.findViewById(R.id.tv_note_more_app)).setTextColor(raterModel.headerColor());
        }
    }

    /**
     * Colours the note text; this is skipped when the model holds NO_COLOR.
     */
    private void processTextColorTitle(MyDialog dialog) {
        if (raterModel.titleColor() != RaterModel.NO_COLOR) {
            ((TextView) dialog.findViewById(R.id.tv_show_note)).setTextColor(raterModel.titleColor());
        }
    }

    private void clickMoreThreeStar(MyDialog dialog) {
        // Passes this app's own package name, so openById goes to its store listing.
        AppRater.openById(dialog.getContext(), dialog.getContext().getPackageName(), null);
    }

    public static void openById(Context context, String packageName, InputStream inputStream) {
        // A given stream has one line read and is closed before the link opens; read and close
        // errors are ignored.
        if (inputStream != null) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                bufferedReader.readLine();

            } catch (IOException e) {

            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
        }
        try {
            if (packageName.startsWith("http"))
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(packageName)));
            else {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        } catch (Exception e) {
            Log.e("Error: ", TAG, e);
        }
    }

    /**
     * Saves the flag with time 0, which the expiry check skips, so the exit dialog replaces the
     * rating dialog from then on.
     */
    private void exitDialogRated(MyDialog dialog) {
        try {
            saveDontShowAgainSetting(0);
            dialog.onExit();
        } catch (Exception e) {
            Log.e("Error: ", TAG, e);
        }

    }

    /**
     * Dialog without a title bar that keeps its activity, so it can size itself from the display
     * and finish the activity on exit.
     */
    private class MyDialog extends Dialog {
        private Activity activity;

        public MyDialog(Activity activity) {
            super(activity);
            this.activity = activity;
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        @Override
        public void show() {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            // The width is set in the window attributes before super.show: the display width plus
            // 40 pixels above SDK 21, minus 40 otherwise, so 1080 becomes 1120 or 1040.
            if(Build.VERSION.SDK_INT>21){
                this.getWindow().getAttributes().width = size.x + 40;
            }else{
                this.getWindow().getAttributes().width = size.x - 40;
            }
            super.show();
        }

        /**
         * Shows a thank-you toast, closes the dialog, finishes the activity and clears the outer
         * model; it does nothing when the activity is null.
         */
        public void onExit() {
            if (activity != null) {
                Toast.makeText(activity, R.string.thanks_for_use, Toast.LENGTH_LONG).show();
                cancel();
                activity.finish();
                raterModel = null;
                System.gc();
            }
        }
    }

    /**
     * Shared by the two rating-dialog buttons; isYes decides whether the flag is saved before
     * exiting.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private MyDialog dialog;
        private boolean isYes = false;

        public MyOnClickListener(MyDialog dialog) {
            this.dialog = dialog;
        }

        public MyOnClickListener(MyDialog dialog, boolean isYes) {
            this.dialog = dialog;
            this.isYes = isYes;
        }

        @Override
        public void onClick(View v) {
            if (isYes) {
                saveDontShowAgainSetting(System.currentTimeMillis());
            }
            dialog.onExit();
        }
    }

    /**
     * Downloads the app list off the main thread, then fills the grid and shows the exit dialog;
     * it also serves as the grid's click listener.
     */
    private static class GetDataTask extends AsyncTask<String, Void, List<Model>>
            implements AdapterView.OnItemClickListener {

        private WeakReference<AppRater> weakreference;
        private AppRater apprate;
        private MyDialog dialogShowMore;


        public GetDataTask(AppRater app, MyDialog dialog) {
            weakreference = new WeakReference<AppRater>(app);
            apprate = weakreference.get();
            this.dialogShowMore = dialog;
        }

        public static void doExecuteGetdata(AppRater app, String urlGetdata, MyDialog dialog) {
            new GetDataTask(app, dialog).execute(urlGetdata);
        }

        @Override
        protected List<Model> doInBackground(String... urlGetdata) {

            String data = null;

            try {
                // A failed request leaves data null, and that null is still passed to
                // getListModel.
                data = HttpRequestApps.getString(HttpRequestApps.sendGetInputStream(urlGetdata[0]));

            } catch (Exception e) {
                Log.e("Error: ", TAG, e);
            }

            return HttpRequestApps.getListModel(data);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The item comes from the tag the adapter sets on each row in getView.
            Model model = (Model) view.getTag(R.id.id_set_itemmodel);
            String url = model.getmLink();

            if (!RateUtils.isEmpty(url)) {
                apprate.raterModel.context().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }

            // When a request URL template is set, the item id is put into it with String.format,
            // and the resulting request runs in the background with its response unused.
            String storage = apprate.raterModel.requestAppUrl();
            if (!RateUtils.isEmpty(storage)) {
                String strRequest = String.format(apprate.raterModel.requestAppUrl(), model.getId());
                TaskRequestCode.doExcuteRequestTask(strRequest);
            }
            // Every tap, with or without a link, ends the dialog and the activity.
            dialogShowMore.onExit();
        }

        @Override
        protected void onPostExecute(List<Model> listModel) {
            super.onPostExecute(listModel);
            // The user may have left while the list loaded; a finished activity shows no dialog.
            if (dialogShowMore.activity.isFinishing()
                    || (Build.VERSION.SDK_INT >= 17 && dialogShowMore.activity.isDestroyed())) {
                return;
            }

            // An empty list shrinks the dialog to the cancel layout, but the adapter is still set
            // and the dialog still shown.
            if (listModel.isEmpty()) {
                processResetHeight(dialogShowMore);
            }
            // The adapter prefixes each icon link with storeData.
            apprate.gvMoreApp.setAdapter(new GrildViewMoreAppAdapter(apprate.raterModel, listModel, apprate.raterModel.storeData()));
            apprate.gvMoreApp.setOnItemClickListener(this);

            apprate.processTextColorMoreApp(dialogShowMore);
            apprate.processTextColorTitle(dialogShowMore);

            dialogShowMore.show();
        }

    }

    /**
     * Sends one GET in the background and ignores the result; failures are only logged.
     */
    private static class TaskRequestCode extends AsyncTask<String, Void, Void> {

        public static void doExcuteRequestTask(String urlRequest) {
            new TaskRequestCode().execute(urlRequest);
        }


        @Override
        protected Void doInBackground(String... urlRequest) {
            try {
                HttpRequestApps.sendGetInputStream(urlRequest[0]);
            } catch (Exception e) {
                Log.e("Error: ", TAG, e);
            }
            return null;
        }
    }
}
