/*
 * Sends the pupil's chosen answer for one question to the driving school's server in the
 * background, then refreshes the question view. onPreExecute shows a blocking progress dialog, and
 * doInBackground makes the single XML-RPC call and records failures in error. onPostExecute clears
 * the given answer on IO_ERROR before the fragment redraws.
 */
package de.obrator.easytheory.Network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Classes.eError;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Data.XMLRPCManager;
import de.obrator.easytheory.Fragments.QuestionsFragment;
import de.obrator.easytheory.Objects.FLQuestion;
import de.obrator.easytheory.R;
import de.timroes.axmlrpc.XMLRPCException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class SendAnswerTask extends AsyncTask<String, Integer, Boolean> {

    private final Activity activity;
    private FLQuestion question;
    /**
     * Only IO_ERROR is ever set here, and only onPostExecute reads it.
     */
    private eError error = eError.NO_ERROR;
    private ProgressDialog dialog;
    private AppDataSource db;
    private QuestionsFragment fragment;

    public SendAnswerTask(Activity activity, FLQuestion question, QuestionsFragment fragment) {
        this.activity = activity;
        this.question = question;
        this.fragment = fragment;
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
            // The host and user id come from the fahrschule and USERID preferences that LoginTask
            // stores, so this task needs a completed login.
            String urlString = "https://" + DataManager.getInstance().getPreferenceForKey(activity, "fahrschule") + "/" + activity.getResources().getString(R.string.API);
            URL url = new URL(urlString);
            XMLRPCManager manager = new XMLRPCManager(url);
            int userid = Integer.parseInt(DataManager.getInstance().getPreferenceForKey(activity, "USERID"));
            // The question's flquUid and givenAnswer are sent together with the user id; the
            // server's reply is not checked.
            manager.setPuzzleUserAnswer(question.flquUid,userid,question.givenAnswer);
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
        // A failure is recorded in error; onPostExecute then takes the answer back.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

        switch (error) {
            case IO_ERROR:
                // The answer did not arrive: the pupil is told, and can send it again.
                question.givenAnswer = null;
                AlertDialog alert = new AlertDialog.Builder(activity).create();
                alert.setMessage(activity.getResources().getString(R.string.Es_ist_ein_Fehler_aufgetreten));
                // With a null listener the button just closes the alert.
                alert.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getResources().getString(R.string.Okay), (DialogInterface.OnClickListener) null);
                alert.show();
                break;
        }
        // The fragment shows the question as sent, or after a failure as open again.
        fragment.setViewForCurrentQuestion();
        // The progress dialog closes only after the view has been updated.
        dialog.dismiss();
        super.onPostExecute(aBoolean);
    }
}
