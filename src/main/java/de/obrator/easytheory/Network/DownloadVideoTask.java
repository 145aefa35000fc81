/*
 * Downloads every video the local database lists as not yet loaded, one at a time, while a
 * horizontal progress dialog counts the successes. Each downloaded video is removed from the
 * unloaded-media list, so failures are retried on a later run. When the task ends with the
 * activity still alive, it refreshes the navigation drawer of the main activity and closes the
 * dialog.
 */
package de.obrator.easytheory.Network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Classes.eError;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.Network;
import de.obrator.easytheory.R;

import java.io.IOException;
import java.util.ArrayList;

public class DownloadVideoTask extends AsyncTask<String, Integer, Boolean> {

    private final Activity activity;
    private ProgressDialog dialog;
    private eError error = eError.NO_ERROR;

    public DownloadVideoTask(Activity ctx) {
        activity = ctx;
    }

    @Override
    protected void onPreExecute() {

        if (activity != null && !activity.isFinishing()) {

            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getResources().getString(R.string.Lade_Medien));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setProgress(0);
            // doInBackground replaces this maximum with the number of pending videos.
            dialog.setMax(10);

            dialog.show();
            Utils.handleTabProgress(activity, dialog);

        }

        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (activity != null && !activity.isFinishing()) {

            try {
                AppDataSource db = new AppDataSource(activity);
                ArrayList<String> download_videos = db.getUnloadVideos();
                // For example, with 5 pending videos and one that fails, the bar ends at 4 of 5.
                dialog.setMax(download_videos.size());
                for (String i : download_videos) {
                    // A false result keeps the entry for the next run; an IOException stops the
                    // loop and leaves the rest listed.
                    if (Network.downloadVideo(activity,i)) {
                        db.deleteFromUnloadMedia(i);
                        dialog.incrementProgressBy(1);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // true is returned even after an IOException, which is only printed.
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (activity != null && !activity.isFinishing()) {

            switch (error) {

                case NO_ERROR:
                    break;

            }
            // The drawer refresh goes through the MainActivity instance held in its static field,
            // not through this task's activity.
            MainActivity mainActivity = (MainActivity) MainActivity.activity;
            mainActivity.mNavigationDrawerFragment.updateView();
            dialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
