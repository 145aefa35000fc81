/*
 * Synchronises the pupil's progress with the driving school's server without any visible dialog.
 * doInBackground uploads the Dealcheck and ProgressValue preferences and stores the Dealcheck the
 * server returns. It then pulls exam sheets created since the GetAnalyseTstmp preference, type 1
 * first and type 0 second, and inserts each one into the local database as a Sheet. Finally it
 * advances the timestamp to the current time, so the next run asks only for newer sheets.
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
import de.obrator.easytheory.Objects.Sheet;
import de.obrator.easytheory.R;
import de.timroes.axmlrpc.XMLRPCException;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public class SendDealCheckTask extends AsyncTask<String, Integer, Boolean> {

    private final Activity activity;
    private Sheet sheet;
    private eError error = eError.NO_ERROR;
    private ProgressDialog dialog;
    private String errormsg;
    private AppDataSource db;
    private String domain;

    public SendDealCheckTask(Activity activity, Sheet sheet) {
        this.activity = activity;
        this.sheet = sheet;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            db = new AppDataSource(activity);
            String urlString = "https://" + DataManager.getInstance().getPreferenceForKey(activity, "fahrschule") + "/" + activity.getResources().getString(R.string.API);
            URL url = new URL(urlString);
            XMLRPCManager manager = new de.obrator.easytheory.Data.XMLRPCManager(url);
            int userID = Integer.parseInt(DataManager.getInstance().getPreferenceForKey(activity, "USERID"));
            // The local Dealcheck and progress are uploaded first. The Dealcheck read back right
            // after overwrites the local preference with the server's value.
            manager.setDealCheck(userID, DataManager.getInstance().getPreferenceForKey(activity,"Dealcheck"));
            manager.setProgress(userID, DataManager.getInstance().getPreferenceForKey(activity, "ProgressValue"));
            // Dealcheck vom Server holen
            String dealCheck = manager.getDealCheck(userID);
            DataManager.getInstance().savePreferenceForKeyValue(activity, "Dealcheck", dealCheck);
            // Prüfungen (Typ 1) vom Server holen
            Object[] analyse = manager.getAnalyse(userID, DataManager.getInstance().getPreferenceForKey(activity, "GetAnalyseTstmp"), 1);
            // Type 1 sheets are inserted without a duplicate check, so each one the server returns
            // adds a row.
            if (analyse != null && analyse.length > 0) {
                for (int i = 0; i < analyse.length; i++) {
                    // Inside both loops the name sheet refers to this local map of one server
                    // record, shadowing the field.
                    Map<String, Object> sheet = (Map<String, Object>) analyse[i];
                    Sheet currentSheet = new Sheet();
                    currentSheet.questions = null;
                    // Each numeric field arrives as a string and is parsed with Integer.parseInt;
                    // tstamp becomes the sheet's date.
                    currentSheet.date = Integer.parseInt((String) sheet.get("tstamp"));
                    currentSheet.questionMD5 = (String) sheet.get("questions");
                    currentSheet.topicID = Integer.parseInt((String) sheet.get("topic"));
                    currentSheet.failurePoints = Integer.parseInt((String) sheet.get("failure_points"));
                    currentSheet.falseAnswerCount = Integer.parseInt((String) sheet.get("false_answer"));
                    currentSheet.fivePointsFailCount = Integer.parseInt((String) sheet.get("checked_5"));
                    currentSheet.totalQuestionCount = Integer.parseInt((String) sheet.get("total_counter"));
                    currentSheet.topicSheetNr = Integer.parseInt((String) sheet.get("sheet"));
                    // passed is derived from the maximum failure points allowed for the sheet's
                    // classes, the sheet's failure points and its checked_5 value, which is also
                    // stored as fivePointsFailCount.
                    currentSheet.passed = db.setPassedForMaxFailPoints(activity, db.getMaxFailurePoints((String) sheet.get("classes")), Integer.parseInt((String) sheet.get("failure_points")), Integer.parseInt((String) sheet.get("checked_5")));
                    // Type 1 sheets get isMobile 0 and the type 0 sheets below get 1; isForeign
                    // and totalPoints start at 0 in both.
                    currentSheet.isMobile = 0;
                    currentSheet.isForeign = 0;
                    currentSheet.totalPoints = 0;
                    // Prüfung zur db hinzufügen
                    db.insertPassedSheet(activity, currentSheet);
                }
            }
            // Prüfungen (Typ 0) vom Server holen, sofern noch nicht in der db vorhanden
            Object[] analyse1 = manager.getAnalyse(userID, DataManager.getInstance().getPreferenceForKey(activity, "GetAnalyseTstmp"), 0);
            if (analyse1 != null && analyse1.length > 0) {
                for (int i = 0; i < analyse1.length; i++) {
                    Map<String, Object> sheet = (Map<String, Object>) analyse1[i];
                    // A type 0 sheet is skipped when one with the same tstamp is already stored,
                    // so repeated syncs do not duplicate it.
                    if (!db.sheetAllreadyInTable((String) sheet.get("tstamp"))) {
                        Sheet currentSheet = new Sheet();
                        currentSheet.questions = null;
                        currentSheet.date = Integer.parseInt((String) sheet.get("tstamp"));
                        currentSheet.questionMD5 = (String) sheet.get("questions");
                        currentSheet.topicID = Integer.parseInt((String) sheet.get("topic"));
                        currentSheet.failurePoints = Integer.parseInt((String) sheet.get("failure_points"));
                        currentSheet.falseAnswerCount = Integer.parseInt((String) sheet.get("false_answer"));
                        currentSheet.fivePointsFailCount = Integer.parseInt((String) sheet.get("checked_5"));
                        currentSheet.totalQuestionCount = Integer.parseInt((String) sheet.get("total_counter"));
                        currentSheet.topicSheetNr = Integer.parseInt((String) sheet.get("sheet"));
                        currentSheet.passed = db.setPassedForMaxFailPoints(activity, db.getMaxFailurePoints((String) sheet.get("classes")), Integer.parseInt((String) sheet.get("failure_points")), Integer.parseInt((String) sheet.get("checked_5")));
                        currentSheet.isMobile = 1;
                        currentSheet.isForeign = 0;
                        currentSheet.totalPoints = 0;
                        // Prüfung zur db hinzufügen
                        db.insertPassedSheet(activity, currentSheet);
                    }
                }
            }
            // The timestamp is stored in seconds, so 12345678 ms becomes "12345". Because this
            // line sits inside the try, a caught failure earlier keeps the old timestamp, and the
            // same range is requested again next time.
            DataManager.getInstance().savePreferenceForKeyValue(activity, "GetAnalyseTstmp", Long.toString(System.currentTimeMillis() / 1000));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XMLRPCException e) {
            e.printStackTrace();
        }
        // Always true, whatever happened above.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }
}
