/*
 * Uploads the results of one finished sheet to an XML-RPC server and then pulls newer analysis
 * sheets from it into the local AppDataSource. The host comes from the "fahrschule" preference.
 * doInBackground does all network and database work on a worker thread. An IOException or
 * XMLRPCException there sets the error field, and onPostExecute then records the sheet's date
 * through insertInUnsendData for a later resend. With no network, the sheet is recorded that way
 * at once and nothing is sent. Online, the order is: pending class data, sheet summary,
 * per-question answers, deal-check push and pull, progress, two analysis fetches, and finally the
 * fetch timestamp.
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
import de.obrator.easytheory.Objects.Question;
import de.obrator.easytheory.Objects.Sheet;
import de.obrator.easytheory.R;
import de.timroes.axmlrpc.XMLRPCException;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The String parameters are unused: the sheet arrives through the constructor, and the activity
 * supplies both preferences and resources. Like any AsyncTask, an instance is executed once, from
 * the UI thread.
 */
public class SendSheetDataTask extends AsyncTask<String, Integer, Boolean> {
    private final Activity activity;
    private ProgressDialog dialog;
    /**
     * Opened at the start of doInBackground and reused by onPostExecute, so both callbacks share
     * one data source.
     */
    private AppDataSource db;
    /**
     * Stays NO_ERROR unless a caught exception in doInBackground sets IO_ERROR; onPostExecute acts
     * on this field, not on the returned Boolean.
     */
    private eError error = eError.NO_ERROR;
    /**
     * Supplies both the summary counters and the question list; generateAnswerDict iterates its
     * questions, so that list must be filled before execute.
     */
    private Sheet sheet;
    private String domain;
    private String errormsg;


    public SendSheetDataTask(Activity act, Sheet sheet) {
        this.activity = act;
        this.sheet = sheet;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(String... params) {
        String domain, tmp;
        int i;
        try {

            db = new AppDataSource(this.activity);
            domain = "https://" + DataManager.getInstance().getPreferenceForKey(activity, "fahrschule") + "/" + activity.getResources().getString(R.string.API);

            // A malformed address throws MalformedURLException, a subclass of IOException, so it
            // ends in the IO_ERROR branch.
            URL url = new URL(domain);
            XMLRPCManager client = new XMLRPCManager(url);

            // Offline, nothing is sent: the else branch records the sheet's date for a later
            // resend, and error stays NO_ERROR.
            if (Utils.isNetworkAvailable(activity)) {
                //classinit
                tmp = db.getUnsendClassData();
                Integer user_id;
                String userIdStr = DataManager.getInstance().getPreferenceForKey(activity, "USERID");
                // USERID must hold a decimal integer string; the same string, unparsed, goes into
                // the user_id field of both payloads.
                user_id = Integer.parseInt(userIdStr);
                // Class data is sent only when getUnsendClassData returns a non-empty string.
                if (tmp.length() > 0)
                    client.setClass(user_id, tmp);

                // The batch is keyed by position starting at "1"; here it always holds just the
                // current sheet.
                Map allData = new HashMap<String, HashMap>();
                HashMap<String, Object> innerData = new HashMap<String, Object>();

                innerData.put("checked_5", String.valueOf(sheet.fivePointsFailCount));
                innerData.put("classes", DataManager.getInstance().getPreferenceForKey(activity, "userClasses"));
                innerData.put("failure_points", String.valueOf(sheet.failurePoints));
                innerData.put("false_answer", String.valueOf(sheet.falseAnswerCount));
                // In this first payload, questions carries the sheet's questionMD5 string; the
                // second payload replaces it with the per-question answer map.
                innerData.put("questions", sheet.questionMD5);
                innerData.put("sheet", String.valueOf(sheet.topicSheetNr));
                innerData.put("topic", String.valueOf(sheet.topicID));
                innerData.put("total_counter", String.valueOf(sheet.totalQuestionCount));
                innerData.put("tstamp", String.valueOf(sheet.date));
                innerData.put("user_id", userIdStr);
                allData.put("1", innerData);

                // updateAnalyse runs before updateLast5Analyse; if it throws, the second upload
                // and every later step are skipped.
                client.updateAnalyse(allData);




                // Fresh maps are built because the first pair was already handed to the client;
                // every field repeats except questions.
                allData = new HashMap<String, HashMap>();
                innerData = new HashMap<String, Object>();

                innerData.put("checked_5", String.valueOf(sheet.fivePointsFailCount));
                innerData.put("classes", DataManager.getInstance().getPreferenceForKey(activity, "userClasses"));
                innerData.put("failure_points", String.valueOf(sheet.failurePoints));
                innerData.put("false_answer", String.valueOf(sheet.falseAnswerCount));

                Map<String, Map> QAHashmap = generateAnswerDict();
                innerData.put("questions", QAHashmap);
                innerData.put("sheet", String.valueOf(sheet.topicSheetNr));
                innerData.put("topic", String.valueOf(sheet.topicID));
                innerData.put("total_counter", String.valueOf(sheet.totalQuestionCount));
                innerData.put("tstamp", String.valueOf(sheet.date));
                innerData.put("user_id", userIdStr);
                allData.put("1", innerData);

                client.updateLast5Analyse(allData);


                //dealcheck senden
                if (DataManager.getInstance().getPreferenceForKey(activity, "unsendDealcheck") != null)
                    if (DataManager.getInstance().getPreferenceForKey(activity, "unsendDealcheck").equals("1")) {
                        // A locally changed deal-check value is pushed before the server value is
                        // read back below, so the pull cannot replace an unsent change.
                        client.setDealCheck(user_id, DataManager.getInstance().getPreferenceForKey(activity, "Dealcheck"));
                        // The flag is cleared only after setDealCheck returns; if that call
                        // throws, the flag stays "1" and the next run pushes again.
                        DataManager.getInstance().savePreferenceForKeyValue(activity, "unsendDealcheck", "0");
                    }


                //speicherung des progreswertes
                client.setProgress(user_id, DataManager.getInstance().getPreferenceForKey(activity, "ProgressValue"));
                //dealcheck auslesen und speichern
                tmp = client.getDealCheck(user_id);
                // Whatever the server returns replaces the local Dealcheck preference.
                DataManager.getInstance().savePreferenceForKeyValue(activity, "Dealcheck", tmp);


                //##Update Results for SheetCenter

                //<editor-fold desc="#5 Blatt updates from Last 5 Test">

                Object[] sheets = null;

                // Both getAnalyse calls pass the stored GetAnalyseTstmp. It is advanced to the
                // current epoch seconds only after both loops finish, so an exception here leaves
                // it unchanged for the next run.
                sheets = client.getAnalyse(user_id, DataManager.getInstance().getPreferenceForKey(activity, "GetAnalyseTstmp"), 1);
                if (sheets.length > 0) {
                    for (i = 0; i < sheets.length; i++) {

                        Sheet s = new Sheet();
                        // Each result is a string map; every numeric field goes through
                        // Integer.parseInt, so a missing key or non-numeric value throws
                        // NumberFormatException.
                        Map<String, String> data = (Map<String, String>) sheets[i];
                        s.questions = null;
                        s.date = Integer.parseInt(data.get("tstamp"));
                        s.questionMD5 = data.get("questions");
                        s.topicID = Integer.parseInt(data.get("topic"));
                        s.failurePoints = Integer.parseInt(data.get("failure_points"));
                        s.falseAnswerCount = Integer.parseInt(data.get("false_answer"));
                        s.fivePointsFailCount = Integer.parseInt(data.get("checked_5"));
                        s.totalQuestionCount = Integer.parseInt(data.get("total_counter"));
                        s.topicSheetNr = Integer.parseInt(data.get("sheet"));
                        // passed is derived from the maximum failure points for the sheet's
                        // classes, together with its failure points and checked_5 count.
                        s.passed = db.setPassedForMaxFailPoints(activity, db.getMaxFailurePoints(data.get("classes")), Integer.parseInt(data.get("failure_points")), Integer.parseInt(data.get("checked_5")));
                        s.isMobile = 0;
                        s.isForeign = 0;
                        s.totalPoints = 0;
                        // Mode 1 results are inserted without a duplicate check and with isMobile
                        // 0; the mode 0 loop below first checks tstamp and uses isMobile 1.
                        db.insertPassedSheet(activity, s);
                    }

                }
                //</editor-fold>

                //<editor-fold desc="#Normale Blätter updates">

                sheets = client.getAnalyse(user_id, DataManager.getInstance().getPreferenceForKey(activity, "GetAnalyseTstmp"), 0);
                if (sheets.length > 0) {
                    for (i = 0; i < sheets.length; i++) {

                        Sheet s = new Sheet();
                        Map<String, String> data = (Map<String, String>) sheets[i];

                        //check if sheet allready in Localcashe
                        if (!db.sheetAllreadyInTable(data.get("tstamp"))) {
                            s.questions = null;
                            s.date = Integer.parseInt(data.get("tstamp"));
                            s.questionMD5 = data.get("questions");
                            s.topicID = Integer.parseInt(data.get("topic"));
                            s.failurePoints = Integer.parseInt(data.get("failure_points"));
                            s.falseAnswerCount = Integer.parseInt(data.get("false_answer"));
                            s.fivePointsFailCount = Integer.parseInt(data.get("checked_5"));
                            s.totalQuestionCount = Integer.parseInt(data.get("total_counter"));
                            s.topicSheetNr = Integer.parseInt(data.get("sheet"));
                            s.passed = db.setPassedForMaxFailPoints(activity, db.getMaxFailurePoints(data.get("classes")), Integer.parseInt(data.get("failure_points")), Integer.parseInt(data.get("checked_5")));
                            s.isMobile = 1;
                            s.isForeign = 0;
                            s.totalPoints = 0;
                            db.insertPassedSheet(activity, s);
                        }
                    }

                }
                //</editor-fold>


                //setze Zeitstempel der Analyse-Abfrage auf aktuelle Zeit
                DataManager.getInstance().savePreferenceForKeyValue(activity, "GetAnalyseTstmp", Long.toString(System.currentTimeMillis() / 1000L));




            } else {

                // Type 1 with the sheet's date marks this sheet as unsent; onPostExecute writes
                // the same record when a network step fails.
                db.insertInUnsendData(1, String.valueOf(sheet.date));
            }


        } catch (IOException e) {
            error = eError.IO_ERROR;
            e.printStackTrace();
        } catch (XMLRPCException e) {
            error = eError.IO_ERROR;
            e.printStackTrace();
        }


        // Always true; the outcome is carried by error instead.
        return true;
    }

    /**
     * Builds the questions value of the second upload, with one entry per question. For a question
     * with answer2IsSelected 1 and manualUserAnswer1 "7", the entry is answer1 {"0":"","1":""},
     * answer2 {"0":"","1":"checked"}, answer3 like answer1, digit "7" and digit2 "".
     */
    private Map<String, Map> generateAnswerDict() {

        Map<String, Map> QuestionAnswerDic = new HashMap<String, Map>();


        for (Question quest : sheet.questions) {
            String answer1status = "", answer2status = "", answer3status = "", digit = "", eingabe2 = "";
            // A selection counts only when the flag is non-null and exactly 1; any other value
            // leaves the status empty.
            if (quest.answer1IsSelected != null) if (quest.answer1IsSelected == 1) answer1status = "checked";
            if (quest.answer2IsSelected != null) if (quest.answer2IsSelected == 1) answer2status = "checked";
            if (quest.answer3IsSelected != null) if (quest.answer3IsSelected == 1) answer3status = "checked";
            //digit
            if(quest.manualUserAnswer1!=null)if(quest.manualUserAnswer1.length()>0 && !quest.manualUserAnswer1.equals("(null)") &&!quest.manualUserAnswer1.equals("null"))digit = quest.manualUserAnswer1;
            // Manual answers are copied only when non-null, non-empty and not the literal text
            // "null" or "(null)"; otherwise digit and digit2 stay empty.
            if(quest.manualUserAnswer2!=null)if(quest.manualUserAnswer2.length()>0 && !quest.manualUserAnswer2.equals("(null)") && !quest.manualUserAnswer2.equals("null"))eingabe2 = quest.manualUserAnswer2;

            Map<String, String> answer1map = new HashMap<String, String>();
            answer1map.put("0", "");
            answer1map.put("1", answer1status);

            Map<String, String> answer2map = new HashMap<String, String>();
            answer2map.put("0", "");
            answer2map.put("1", answer2status);

            Map<String, String> answer3map = new HashMap<String, String>();
            answer3map.put("0", "");
            answer3map.put("1", answer3status);

            Map<String, Object> questionmap = new HashMap<String, Object>();

            questionmap.put("answer1", answer1map);
            questionmap.put("answer2", answer2map);
            questionmap.put("answer3", answer3map);
            questionmap.put("digit", digit);
            questionmap.put("digit2",eingabe2);

            // SelectedLanguage is read for each question: "0" keys the entry by questionUID, any
            // other value by slQuestionUID. Two questions with the same key end up as one entry,
            // the later one winning.
            if (DataManager.getInstance().getPreferenceForKey(activity, "SelectedLanguage").equals("0"))
                QuestionAnswerDic.put(String.valueOf(quest.questionUID), questionmap);
            else
                QuestionAnswerDic.put(String.valueOf(quest.slQuestionUID), questionmap);
        }

        return QuestionAnswerDic;
    }


    @Override
    protected void onPostExecute(Boolean aBoolean) {

        // Runs on the UI thread. After any caught failure the sheet's date is recorded as unsent,
        // even if an earlier upload step had already returned.
        if (error != eError.NO_ERROR) db.insertInUnsendData(1, String.valueOf(sheet.date));
        super.onPostExecute(aBoolean);
    }
}
