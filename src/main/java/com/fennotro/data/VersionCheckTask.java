/*
 * Background check that scrapes the app's store page for a version string. Afterwards, on the UI
 * thread, it offers an update dialog when that string differs from the installed version name.
 * doInBackground records the outcome in fetchSucceeded and caches the scraped text, and
 * onPostExecute acts only when that flag is set. The listener must be a HomeActivity, since it is
 * cast to one for resources and the dialog.
 */
package com.fennotro.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.fennotro.ExitIfFlaggedCallback;
import com.fennotro.HomeActivity;
import com.fennotro.OpenPlayStoreCallback;
import com.fennotro.UpdateCallback;
import com.fennotro.ViewUtils;

import dialogmodel.DialogButton;
import dialog.ConfirmationDialog;

import in.srplus.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class VersionCheckTask extends AsyncTask{
    public String latestVersion;
    public final Context context;
    public final UpdateCallback listener;

    /**
     * Holds the last scraped version text across runs; it is returned when a fetch is skipped or
     * fails.
     */
    public String cachedVersion = "";
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    public boolean fetchSucceeded = false;
    public boolean updateAvailable;
    public VersionCheckTask(Context context, UpdateCallback listener) {
        this.latestVersion = "";
        this.listener = listener;
        this.context = context;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        try {
            // Cleared before the work starts, so a skipped fetch counts as failed and returns
            // cachedVersion. That is "" unless set earlier.
            fetchSucceeded = false;
            if (ViewUtils.isNetworkConnected(context)) {
                // 60-second timeout; a connection failure throws and is caught below.
                Document document = Jsoup.connect(ApiUrls.PLAY_STORE_URL).timeout(60000).get();
                // Text of this element is compared with the installed version name
                String query = "div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)";
                Elements elements = document.select(query);
                // If the selector matches nothing, first() returns null and text() throws, which
                // the catch below turns into a failed fetch.
                Element span = elements.first();
                cachedVersion = span.text();
                fetchSucceeded = true;
                return cachedVersion;
            }
            return cachedVersion;
        } catch (Exception e) {
            e.printStackTrace();
            fetchSucceeded = false;
            return cachedVersion;
        } catch (Throwable e) {
            fetchSucceeded = false;
            return cachedVersion;
        }
    }

    @Override
    public final void onPostExecute(Object jsonObject) {
        if (fetchSucceeded) {
            latestVersion = (String) jsonObject;
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Case-insensitive equality is the only test, so any difference counts as an update.
            // Installed "2.1" against a scraped "2.0" still shows the dialog, while "2.0" against
            // "2.0" does not.
            if (packageInfo.versionName.equalsIgnoreCase(latestVersion)) {
                updateAvailable = false;
            } else {
                updateAvailable = true;
            }

            if (updateAvailable) {
                // The positive button runs OpenPlayStoreCallback and the negative one runs
                // ExitIfFlaggedCallback, both bound to the HomeActivity listener.
                String title = ((HomeActivity) listener).getResources().getString(R.string.app_name);
                String message = ((HomeActivity) listener).getResources().getString(R.string.app_update_available);
                String positiveText = ((HomeActivity) listener).getResources().getString(R.string.update_now);
                OpenPlayStoreCallback playStoreRun = new OpenPlayStoreCallback(((HomeActivity) listener));
                DialogButton positiveButton = new DialogButton(positiveText, R.drawable.ic_baseline_exit_to_app_24, playStoreRun);
                String negativeText = ((HomeActivity) listener).getResources().getString(R.string.no);
                ExitIfFlaggedCallback negativeRun = new ExitIfFlaggedCallback((HomeActivity) listener);
                DialogButton negativeButton = new DialogButton(negativeText, R.drawable.ic_baseline_close_24, negativeRun);
                new ConfirmationDialog(((HomeActivity) listener), title, message, false, positiveButton, negativeButton).show();
            }
        }
    }

}
