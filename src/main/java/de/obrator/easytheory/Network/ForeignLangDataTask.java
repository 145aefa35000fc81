/*
 * Applies a newly chosen second language. The task sends the language uid to the school server
 * over XML-RPC, loads that language's topic and question texts into the local database, and
 * refreshes the base and foreign question texts. On success it closes the calling activity and
 * starts a SyncTask on the main activity. Unlike CheckDataTask, no phase checks whether the
 * activity is alive, so the activity must still be usable in every phase. Progress codes 1 to 3
 * change the dialog message, and any caught failure becomes IO_ERROR with an alert instead of a
 * sync.
 */
package de.obrator.easytheory.Network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Classes.HttpAnswer;
import de.obrator.easytheory.Classes.JsonHelper;
import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Classes.eError;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Data.Network;
import de.obrator.easytheory.Data.XMLRPCManager;
import de.obrator.easytheory.R;
import de.timroes.axmlrpc.XMLRPCException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//Lädt nachdem die Fremdsprache verändert wurde alle neuen Daten und aktualisiert die Übungen mit den neuen Fragen
public class ForeignLangDataTask extends AsyncTask<String, Integer, Boolean> {

    private AppDataSource db;
    private ProgressDialog dialog;
    private eError error = eError.NO_ERROR;
    private String errormsg;
    /**
     * The chosen language uid, sent to the server as a number and used as a string key for the
     * text requests.
     */
    private Integer langUID;
    private final Activity activity;

    public ForeignLangDataTask(Activity ctx, Integer uid) {
        langUID = uid;
        activity = ctx;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is built unconditionally, so it is non-null in the later phases.
        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getResources().getString(R.string.Sende_Fremdsprachenwahl));
        dialog.setCancelable(false);
        dialog.show();
        Utils.handleTabProgress(activity, dialog);
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            db = new AppDataSource(activity);

            String line = DataManager.getInstance().getPreferenceForKey(activity, "fahrschule");
            String url_string = "https://" + line + "/" + activity.getResources().getString(R.string.API);
            URL url = new URL(url_string);
            XMLRPCManager xmlRPCManager = new XMLRPCManager(url);
            // USERID must hold a decimal integer.
            Integer userid = Integer.parseInt(DataManager.getInstance().getPreferenceForKey(activity, "USERID"));
            // The server is told first, so a failure here changes nothing local.
            xmlRPCManager.setLanguage(userid, langUID);

            // webISGerman is set to "0" before any text is fetched, and it stays "0" even if a
            // later step fails.
            DataManager.getInstance().savePreferenceForKeyValue(activity, "webISGerman", "0");
            publishProgress(1);
            //neue Sprache muss geladen werden
            HttpAnswer topicresult = Network.getTopicRequest(activity, String.valueOf(langUID));
            // The topic answer is parsed without the length check used for questions, so a body
            // that is not a JSON object ends as IO_ERROR.
            JSONObject jObjTopics = new JSONObject(topicresult.json_answer);
            Map<String, Object> topicBack = JsonHelper.toMap(jObjTopics);
            db.updateTopicSecondLanguage((HashMap) topicBack);


            //non german questions text
            HttpAnswer questions = Network.getQuestionRequest(activity, String.valueOf(langUID));
            // Answers of three characters or fewer are treated as empty and skipped.
            if (questions.json_answer.length() > 3) {
                JSONObject jObjResult = new JSONObject(questions.json_answer);
                Map<String, Object> resultBack = JsonHelper.toMap(jObjResult);
                db.updateQuestionSecondLanguageWithData((HashMap) resultBack);
            }
            // and now we check new question data
            publishProgress(2);
            HttpAnswer result_questionText = Network.checkForNewQuestionData(activity);
            if (result_questionText.json_answer.length() > 3) {
                JSONObject jObjResult = new JSONObject(result_questionText.json_answer);
                Map<String, Object> resultBack = JsonHelper.toMap(jObjResult);
                publishProgress(3);
                db.updateQuestionTbl(activity, (HashMap) resultBack);
            }
            // A stored SecondLanguageUID of "0" refreshes only the base texts; otherwise foreign
            // texts are fetched too. Both paths stamp the time in Unix seconds.
            if (DataManager.getInstance().getPreferenceForKey(activity, "SecondLanguageUID").equals("0")) {
                DataManager.getInstance().savePreferenceForKeyValue(activity, "QuestionUpdateTime", Long.toString(System.currentTimeMillis() / 1000L));
            } else {
                //foreign questions text
                HttpAnswer result_foreignQuestionText = Network.checkForNewForeignQuestionData(activity);
                if (result_foreignQuestionText.json_answer.length() > 3) {
                    JSONObject jObjResultForeign = new JSONObject(result_foreignQuestionText.json_answer);
                    Map<String, Object> resultBackForeign = JsonHelper.toMap(jObjResultForeign);
                    db.updateQuestionSecondLanguageWithData((HashMap) resultBackForeign);
                }
                DataManager.getInstance().savePreferenceForKeyValue(activity, "QuestionUpdateTime", Long.toString(System.currentTimeMillis() / 1000L));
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
        } catch (JSONException e) {
            error = eError.IO_ERROR;
            e.printStackTrace();
        }
        // true is always returned; the outcome is read from error.
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The codes match the publishProgress calls in doInBackground.
        if (values[0] == 1) {
            dialog.setMessage(activity.getResources().getString(R.string.Lade_Daten_für_Fremdsprache));
        } else if (values[0] == 2) {
            dialog.setMessage(activity.getResources().getString(R.string.Suche_nach_neuen_Prüfungsfragen));
        } else if (values[0] == 3) {
            dialog.setMessage(activity.getResources().getString(R.string.Speichere_neue_Daten_für_Prüfungsfragen));
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // fehler Nachricht erstellen
        String ed = null;
        errormsg = null;
        // NO_ERROR leaves ed null and leads to the success path.
        switch (error) {
            case IO_ERROR:
                ed = activity.getResources().getString(R.string.Es_ist_ein_Fehler_aufgetreten);
                break;
            case NO_ACCESS_ERROR:
                ed = activity.getResources().getString(R.string.Du_hast_keine_App_Berechtigung);
                break;
            default:
                break;
        }
        if (ed != null) {
            errormsg = ed;

            if (dialog != null) {
                dialog.dismiss();
            }

            // A plain AlertDialog with the default theme is used, so it looks different from the
            // alert in CheckDataTask.
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setMessage(ed);
            alertDialog.setCancelable(false);
            // The OK button only closes the alert; the calling activity stays open and no sync
            // runs.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getResources().getString(R.string.Okay), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } else {

            if (dialog != null) {
                dialog.dismiss();
            }

            // On success the calling activity is finished, and the sync is run against the
            // MainActivity held in its static field.
            activity.finish();
            MainActivity mainActivity = (MainActivity) MainActivity.activity;
            new SyncTask(mainActivity).execute();

        }
        super.onPostExecute(result);
    }
}
