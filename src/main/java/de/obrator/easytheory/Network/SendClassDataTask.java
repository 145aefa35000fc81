/*
 * Sends the pupil's selected class list to the driving school's server in the background.
 * doInBackground treats any reply other than "1", or any caught exception, as IO_ERROR.
 * onPostExecute then either closes the activity on success, or stores the classes as unsent data
 * and leaves the activity open.
 */
package de.obrator.easytheory.Network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Classes.eError;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Data.XMLRPCManager;
import de.obrator.easytheory.R;
import de.timroes.axmlrpc.XMLRPCException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class SendClassDataTask extends AsyncTask<String, Integer, Boolean> {
    private final Activity activity;
    /**
     * The class string is sent exactly as passed in and, after a failure, saved exactly as passed
     * in.
     */
    private String classes;
    private eError error = eError.NO_ERROR;
    private ProgressDialog dialog;
    private AppDataSource db;

    public SendClassDataTask(Activity activity, String classes) {
        this.activity = activity;
        this.classes = classes;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getResources().getText(R.string.Senden));
        dialog.setCancelable(false);
        dialog.show();
        Utils.handleTabProgress(activity, dialog);
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            db = new AppDataSource(activity);
            String urlString = "https://" + DataManager.getInstance().getPreferenceForKey(activity, "fahrschule") + "/" + activity.getResources().getString(R.string.API);
            URL url = new URL(urlString);
            XMLRPCManager manager = new XMLRPCManager(url);
            String result;
            // The user id and host come from the preferences that LoginTask writes.
            int userid = Integer.parseInt(DataManager.getInstance().getPreferenceForKey(activity, "USERID"));
            result = manager.setClass(userid,classes);
            // Only the exact reply "1" counts as success; a reply such as "0" or an empty string
            // sets IO_ERROR.
            if(!result.equals("1")){
                error = eError.IO_ERROR;
            }
        } catch (MalformedURLException e) {
            error = eError.IO_ERROR;
            e.printStackTrace();
        } catch (IOException e) {
            error = eError.IO_ERROR;
            e.printStackTrace();
        } catch (XMLRPCException e) {
            error = eError.IO_ERROR;
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

        // The progress dialog closes first, in both branches.
        dialog.dismiss();
        if(error != eError.NO_ERROR){
            try {
                AppDataSource db = new AppDataSource(activity);
                // A failed send is recorded in the unsent data table under code 2, together with
                // the class string. An IOException from this insert is only printed, and the
                // activity stays open.
                db.insertInUnsendData(2,classes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            activity.finish();
        }

        super.onPostExecute(aBoolean);
    }
}
