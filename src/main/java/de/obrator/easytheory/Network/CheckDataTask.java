/*
 * Refreshes a logged-in pupil's data from the school server before the general sync runs. The task
 * opens an XML-RPC client on the host stored under "fahrschule" and pushes any unsent class data.
 * It then checks that the server still grants this user id access, and refreshes the school colour
 * and data, the pupil's classes, the second-language choice and the question texts in the local
 * database and preferences. onPreExecute shows a blocking progress dialog, and doInBackground does
 * the network and database work, reporting stages 1 to 3 through publishProgress. The error field
 * carries the outcome to onPostExecute, which either shows an alert or dismisses the dialog and
 * starts a SyncTask.
 */
package de.obrator.easytheory.Network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AlertDialog;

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
import de.timroes.axmlrpc.XMLRPCServerException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//Prüft auf neue Schulen Infos, zb. Farbe und ob noch Rechte vorhanden sind, dann wird der SyncTask ausgeführt
public class CheckDataTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * Used in every phase for resources, preferences, the database and the liveness checks that
     * decide whether a phase does anything.
     */
    private final Activity activity;
    /**
     * Created only in onPreExecute and only while the activity is alive, so it can stay null;
     * onPostExecute null-checks it before dismissing.
     */
    private ProgressDialog dialog;
    private AppDataSource db;
    /**
     * Starts as NO_ERROR. doInBackground sets IO_ERROR on any caught exception, or NO_ACCESS_ERROR
     * when the access check fails, and onPostExecute maps the value to an alert text.
     */
    private eError error = eError.NO_ERROR;
    /**
     * Reset to null at the start of onPostExecute and set to the alert text only when an error is
     * shown.
     */
    private String errormsg;

    public CheckDataTask(Activity ctx) {
        activity = ctx;
    }

    @Override
    protected void onPreExecute() {

        // When the activity is gone or finishing, no dialog is built, and dialog stays null for
        // the later phases.
        if (activity != null && !activity.isFinishing()) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getResources().getString(R.string.Aktualisiere_Daten));
            dialog.setCancelable(false);
            dialog.show();
            Utils.handleTabProgress(activity, dialog);
        }
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The background work runs only while the activity is alive; otherwise false is returned
        // without touching error.
        if (activity != null && !activity.isFinishing()) {
            try {
                db = new AppDataSource(activity);
                String line = DataManager.getInstance().getPreferenceForKey(activity, "fahrschule");
                String url_string = "https://" + line + "/" + activity.getResources().getString(R.string.API);
                URL url;
                url = new URL(url_string);
                XMLRPCManager xmlRPCManager = new XMLRPCManager(url);
                // Unsent class data is pushed before the access check, and only when the string is
                // non-empty.
                String UnSendClass = db.getUnsendClassData();
                String userid = DataManager.getInstance().getPreferenceForKey(activity, "USERID");
                // USERID must hold a decimal integer here; the string form is kept as well for the
                // access comparison below.
                Integer user = Integer.parseInt(userid);
                if (UnSendClass.length() > 0) {
                    xmlRPCManager.setClass(user, UnSendClass);
                }
                // Access counts as granted only when the server returns exactly this user's id as
                // a string; any other answer takes the else branch, which removes USERID and shows
                // the login.
                if (xmlRPCManager.getAllowancePupil(user).equals(userid)) {
                    HashMap school_hash = xmlRPCManager.getDateDrivingSchool();
                    JSONObject jObjSchoolData = (JSONObject) JsonHelper.toJSON(school_hash);
                    // The colour is stored only when the key is present and not JSON null. Spaces
                    // are stripped first, so "#12 34 56" is saved as "#123456".
                    if (!jObjSchoolData.isNull("color")) {
                        String color = jObjSchoolData.getString("color");
                        color = color.replace(" ", "");
                        DataManager.getInstance().savePreferenceForKeyValue(activity, "schoolColor", color);
                        Utils.handleSchoolColor(activity, color);
                    }
                    // The whole school record is stored as JSON text whether or not it had a
                    // colour.
                    DataManager.getInstance().savePreferenceForKeyValue(activity, "Fahrschuldata", jObjSchoolData.toString());

                    // The server returns the pupil's classes as one underscore-joined string.
                    String classes = xmlRPCManager.getClassPupil(user);
                    if (classes.length() > 0) {
                        //vergleiche classes mit in der preference und lösche klassen alles neu speichern
                        if (DataManager.getInstance().getPreferenceForKey(activity, "userClasses") == null
                                || !classes.equals(DataManager.getInstance().getPreferenceForKey(activity, "userClasses"))) {
                            db.deleteUserClasses();
                            db.resetUserData(activity);
                            // string exploden von einem unterstrich und Begriffe einzeln hinzfügen
                            String[] nClasses = classes.split("_");
                            for (String nClass : nClasses) {
                                // getClassID has to return a numeric string, because
                                // Integer.valueOf parses it before the insert.
                                String classid = db.getClassID(nClass);
                                db.insertInUserClass(Integer.valueOf(classid), nClass);
                            }
                            // The new class string is stored only after every class has been
                            // inserted.
                            DataManager.getInstance().savePreferenceForKeyValue(activity, "userClasses", classes);
                        }
                    } else {
                        // An empty class answer clears the user classes and data on every run, and
                        // leaves the stored userClasses preference unchanged.
                        db.deleteUserClasses();
                        db.resetUserData(activity);
                    }
                    // languid stays null when the school allows no second language, and that skips
                    // the whole question-refresh block below.
                    String languid = null;
                    // Once an allowance other than "0" is stored, the school allowance is not
                    // asked again and the pupil's language is fetched directly.
                    if (DataManager.getInstance().getPreferenceForKey(activity, "SecondLanguageAllowance") != null && !DataManager.getInstance().getPreferenceForKey(activity, "SecondLanguageAllowance").equals("0")) {
                        languid = xmlRPCManager.getLanguage(activity, user);
                    } else {
                        // The school uid defaults to 0 when the school data has no "uid"; when
                        // present, the value is cast to String, so it must arrive as a string.
                        Integer Schooluid = 0;
                        if (school_hash.get("uid") != null) {
                            String str_school = (String) school_hash.get("uid");
                            Schooluid = Integer.parseInt(str_school);
                        }
                        String language = xmlRPCManager.getAllowanceLanguage(Schooluid);
                        // Any allowance other than "0" is stored, so the next run takes the
                        // shorter branch above.
                        if (!language.equals("0")) {
                            DataManager.getInstance().savePreferenceForKeyValue(activity, "SecondLanguageAllowance", language);
                            languid = xmlRPCManager.getLanguage(activity, user);
                        } else {
                            DataManager.getInstance().savePreferenceForKeyValue(activity, "SecondLanguageAllowance", "0");
                        }
                    }
                    // With no language, neither question texts nor QuestionUpdateTime are touched.
                    if (languid != null) {
                        //zweite Sprache wurde verändert deshalb updaten
                        if (!languid.equals(DataManager.getInstance().getPreferenceForKey(activity, "SecondLanguageUID")) && !languid.equals("0")) {
                            db.deleteForeignLanguagesEntries();
                            DataManager.getInstance().savePreferenceForKeyValue(activity, "SecondLanguageUID", languid);
                            DataManager.getInstance().savePreferenceForKeyValue(activity, "SelectedLanguage", languid);
                            // Progress codes 1, 2 and 3 are mapped to dialog messages in
                            // onProgressUpdate.
                            publishProgress(1);
                            //neue Sprache muss geladen werden
                            HttpAnswer topicresult = Network.getTopicRequest(activity, languid);
                            // The topic answer is parsed without a length check, so a body that is
                            // not a JSON object throws JSONException and ends as IO_ERROR.
                            JSONObject jObjTopics = new JSONObject(topicresult.json_answer);
                            Map<String, Object> topicBack = JsonHelper.toMap(jObjTopics);
                            db.updateTopicSecondLanguage((HashMap) topicBack);
                            //non german questions
                            HttpAnswer questions = Network.getQuestionRequest(activity, languid);
                            // Answers of three characters or fewer are treated as carrying no
                            // questions and are skipped.
                            if (questions.json_answer.length() > 3) {
                                JSONObject jObjResult = new JSONObject(questions.json_answer);
                                Map<String, Object> resultBack = JsonHelper.toMap(jObjResult);
                                db.updateQuestionSecondLanguageWithData((HashMap) resultBack);
                            }
                        }
                        // and now we check new question data
                        publishProgress(2);
                        // This check runs on every refresh that has a language, whether or not the
                        // language changed.
                        HttpAnswer result_questionText = Network.checkForNewQuestionData(activity);
                        if (result_questionText.json_answer.length() > 3) {
                            JSONObject jObjResult = new JSONObject(result_questionText.json_answer);
                            Map<String, Object> resultBack = JsonHelper.toMap(jObjResult);
                            publishProgress(3);
                            db.updateQuestionTbl(activity, (HashMap) resultBack);
                        }
                        // A stored SecondLanguageUID of "0" means only the base texts are
                        // refreshed; otherwise foreign texts are fetched too. Both paths stamp
                        // Unix seconds, so 1700000000123 ms becomes "1700000000".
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
                        //web progress komplett erneuern
                        if (DataManager.getInstance().getPreferenceForKey(activity, "GetNewProgressTblData") != null && DataManager.getInstance().getPreferenceForKey(activity, "GetNewProgressTblData").equals("1")) {
                            HttpAnswer answer = Network.getPercentTblData(activity);
                            JSONObject jObjResult = new JSONObject(answer.json_answer);
                            Map<String, Object> resultBack = JsonHelper.toMap(jObjResult);
                            db.updatePercentTbl(activity, resultBack);
                        }
                    }
                } else {
                    //keine App-Berechtigung mehr, Nutzer muss sich neu anmelden
                    error = eError.NO_ACCESS_ERROR;
                    // Removing USERID means the user has to log in again before the next check.
                    DataManager.getInstance().removePreferenceForKey(activity, "USERID");
                    ((MainActivity) MainActivity.activity).showLogin();
                }
            } catch (XMLRPCServerException e) {
                // Every caught failure becomes IO_ERROR. The method still returns true, so
                // onPostExecute shows the alert and does not start SyncTask.
                error = eError.IO_ERROR;
            } catch (XMLRPCException e) {
                error = eError.IO_ERROR;
            } catch (MalformedURLException e) {
                error = eError.IO_ERROR;
                e.printStackTrace();
            } catch (JSONException e) {
                error = eError.IO_ERROR;
                e.printStackTrace();
            } catch (IOException e) {
                error = eError.IO_ERROR;
                e.printStackTrace();
            }
            // true means only that the work was attempted; success or failure is read from error.
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The codes match the publishProgress calls in doInBackground; any other value leaves the
        // message unchanged.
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
        // If the activity is finishing, nothing happens here, not even dismissing the dialog.
        if (activity != null && !activity.isFinishing()) {

            // NO_ERROR leaves ed null, which leads to the sync path below.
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
                AlertDialog.Builder builder;
                // On API 21 and above the Material light alert theme is used; below that, the
                // device default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog);
                }
                final AlertDialog alertDialog = builder.create();
                alertDialog.setMessage(ed);
                alertDialog.setCancelable(false);
                // The OK button only closes the alert; no retry or sync follows an error.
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

                // The sync starts only after a check without errors, and only after the progress
                // dialog is gone.
                new SyncTask(activity).execute();
            }
            super.onPostExecute(result);
        }
    }

}
