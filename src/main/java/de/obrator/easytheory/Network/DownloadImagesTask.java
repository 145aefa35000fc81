/*
 * Downloads every image the local database lists as not yet loaded, one at a time, while a
 * horizontal progress dialog counts the successful downloads. Each image that downloads is removed
 * from the unloaded-media list, so a later run retries only the ones that failed. Each phase does
 * work only while the activity is alive.
 */
package de.obrator.easytheory.Network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Classes.eError;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.Network;
import de.obrator.easytheory.R;

import java.io.IOException;
import java.util.ArrayList;

public class DownloadImagesTask extends AsyncTask<String, Integer, Boolean> {

    private final Activity activity;
    private ProgressDialog dialog;
    private eError error = eError.NO_ERROR;

    public DownloadImagesTask(Activity ctx) {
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
            // The maximum is reset to the real number of pending images in doInBackground.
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
                ArrayList<String> images = db.getUnloadImages();
                // The bar's maximum is the number of pending images, so it is full only when all
                // succeed; with 8 images and 2 failures it ends at 6 of 8.
                dialog.setMax(images.size());
                for (String i : images) {
                    // A false result keeps the entry for the next run, while an IOException ends
                    // the loop and leaves every remaining entry in place.
                    boolean answer = Network.downloadImage(activity,i);
                    if (answer) {
                        dialog.incrementProgressBy(1);
                        System.out.println("<< deleteFromUnloadMedia " + i + "");
                        db.deleteFromUnloadMedia(i);
                    }else{
                        System.out.println("<< error downloading file " + i + "");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("<< error downloading file " + e.getLocalizedMessage() + "");
            }

            // true is returned even after an IOException; the outcome is only printed to standard
            // output.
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

            try {


                // The dialog is dismissed only while showing. Any exception from dismiss is
                // ignored, and the reference is cleared either way.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            } catch (Exception e) {
            } finally {
                dialog = null;
            }
            super.onPostExecute(result);
        }
    }
}
