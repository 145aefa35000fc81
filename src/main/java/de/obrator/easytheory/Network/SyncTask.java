/*
 * Runs a full two-way sync with the XML-RPC server behind a non-cancelable progress dialog.
 * doInBackground first pushes pending local data: class data, queued sheets, the deal-check value
 * and progress. It then pulls the deal-check value, newer analysis sheets, news with images and
 * puzzle questions with answers. While mediaChecked is "0", it also checks whether media files
 * exist on storage. Any IOException, XMLRPCException or JSONException skips the remaining steps
 * and sets error, which onPostExecute turns into an alert before refreshing MainActivity's drawer.
 * When getCountFromUserClass returns 0, it then opens ChooseClassActivity.
 */
package de.obrator.easytheory.Network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import de.obrator.easytheory.Activities.ChooseClassActivity;
import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Classes.JsonHelper;
import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Classes.eError;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Data.Network;
import de.obrator.easytheory.Data.XMLRPCManager;
import de.obrator.easytheory.Objects.Sheet;
import de.obrator.easytheory.R;
import de.timroes.axmlrpc.XMLRPCException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncTask extends AsyncTask<String, Integer, Boolean> {
    private final Activity activity;
    /**
     * Created only when the activity was alive in onPreExecute; onProgressUpdate changes its text
     * and onPostExecute dismisses it.
     */
    private ProgressDialog dialog;
    private AppDataSource db;
    /**
     * Set to IO_ERROR by any caught exception in doInBackground; onPostExecute switches on it.
     */
    private eError error = eError.NO_ERROR;

    public SyncTask(Activity act) {
        this.activity = act;
    }

    @Override
    protected void onPreExecute() {
        // A finishing activity gets no dialog.
        if (null != this.activity && !activity.isFinishing()) {
            dialog = new ProgressDialog(this.activity);
            dialog.setMessage(this.activity.getResources().getString(R.string.Synchronisiere_Daten));
            dialog.setCancelable(false);
            dialog.show();
            Utils.handleTabProgress(this.activity,dialog);
        }
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Checked again on the worker thread, because the activity may finish between onPreExecute
        // and here; returning false skips all sync work.
        if (null == this.activity || activity.isFinishing()) {
            return false;
        }
        String domain, tmp;
        int i;
        try {

            db = new AppDataSource(this.activity);
            domain = "https://" + DataManager.getInstance().getPreferenceForKey(activity, "fahrschule") + "/" + activity.getResources().getString(R.string.API);

            URL url = new URL(domain);
            XMLRPCManager client = new XMLRPCManager(url);

            //classinit
            tmp = db.getUnsendClassData();
            Integer user_id;
            // USERID must hold a decimal integer string.
            user_id = Integer.parseInt(DataManager.getInstance().getPreferenceForKey(activity, "USERID"));
            if (tmp.length() > 0)
                client.setClass(user_id, tmp);
            //Unsend Sheet Data senden

            if(db.unsendSheetDataExists()){
                // Each queued sheet map goes into the summary upload under keys "1" to n, in list
                // order.
                ArrayList<Map> analyzeList = db.getUnsendSheetData(activity);
                Map allData = new HashMap<String, HashMap>();
                Map sheetdata;
                for(i=0;i<analyzeList.size();i++){sheetdata = analyzeList.get(i);allData.put(String.valueOf(i+1), sheetdata);}
                // Sent before the question dictionaries are added below, so this call carries the
                // maps exactly as getUnsendSheetData built them.
                client.updateAnalyse(allData);



                // With more than five queued sheets, only list entries 0 to 5 go into the
                // per-question upload, keyed "1" to "6". For eight queued sheets, updateAnalyse
                // gets eight and updateLast5Analyse gets six.
                if(analyzeList.size()>5){

                    allData = new HashMap<String, HashMap>();
                    for(i=0;i<6;i++){sheetdata = analyzeList.get(i);
                        // put changes the same map objects already passed to updateAnalyse, adding
                        // the question dictionary looked up by the sheet's tstamp.
                        sheetdata.put("questions",db.getunsendSheetQuestionDict((String)sheetdata.get("tstamp")));
                        allData.put(String.valueOf(i+1), sheetdata);
                    }
                }
                // One to five queued sheets are all sent, keyed "1" to n; this check and the one
                // above never both match.
                if(analyzeList.size()>0 && analyzeList.size()<6){
                    allData = new HashMap<String, HashMap>();
                    for(i=1;i<=analyzeList.size();i++){
                        sheetdata = analyzeList.get(i-1);
                        sheetdata.put("questions",db.getunsendSheetQuestionDict((String)sheetdata.get("tstamp")));
                        allData.put(String.valueOf(i), sheetdata);
                    }
                }

                client.updateLast5Analyse(allData);
                // The queue is emptied only after both uploads return, so a failure in either
                // leaves all queued sheets for the next run.
                db.truncateUnsendData();
            }

            //dealcheck senden
            if (DataManager.getInstance().getPreferenceForKey(activity, "unsendDealcheck") != null)
                if (DataManager.getInstance().getPreferenceForKey(activity, "unsendDealcheck").equals("1")) {
                    // Pushing the local value before the pull below keeps an unsent change from
                    // being replaced; the flag is reset only after the push returns.
                    client.setDealCheck(user_id, DataManager.getInstance().getPreferenceForKey(activity, "Dealcheck"));
                    DataManager.getInstance().savePreferenceForKeyValue(activity, "unsendDealcheck", "0");
                }


            //speicherung des progreswertes
            client.setProgress(user_id, DataManager.getInstance().getPreferenceForKey(activity, "ProgressValue"));
            //dealcheck auslesen und speichern
            tmp = client.getDealCheck(user_id);
            // The server's deal-check value then replaces the local one.
            DataManager.getInstance().savePreferenceForKeyValue(activity, "Dealcheck", tmp);


            //##Update Results for SheetCenter

            //<editor-fold desc="#5 Blatt updates from Last 5 Test">

            Object[] sheets = null;

            // Both fetches pass the stored GetAnalyseTstmp. It advances to the current epoch
            // seconds only after both loops, so a failure here leaves it as it was.
            sheets = client.getAnalyse(user_id, DataManager.getInstance().getPreferenceForKey(activity, "GetAnalyseTstmp"), 1);
            if (sheets.length > 0) {
                for (i = 0; i < sheets.length; i++) {

                    Sheet s = new Sheet();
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
                    // passed comes from the maximum failure points for the sheet's classes, its
                    // failure points and its checked_5 count; every numeric field arrives as a
                    // string and goes through Integer.parseInt.
                    s.passed = db.setPassedForMaxFailPoints(activity, db.getMaxFailurePoints(data.get("classes")), Integer.parseInt(data.get("failure_points")), Integer.parseInt(data.get("checked_5")));
                    s.isMobile = 0;
                    s.isForeign = 0;
                    s.totalPoints = 0;
                    // Unlike the single-sheet upload task, this path also stores classes and
                    // inserts through insertSheetFromApi.
                    s.classes = data.get("classes");

                    // Mode 1 results are inserted unchecked, with isMobile 0 and flag 0. Mode 0
                    // results below are skipped when their tstamp is already stored, and otherwise
                    // inserted with isMobile 1 and flag 1.
                    db.insertSheetFromApi(this.activity, s, 0);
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
                        s.classes = data.get("classes");

                        db.insertSheetFromApi(this.activity, s, 1);
                    }
                }

            }
            //</editor-fold>

            //setze Zeitstempel der Analyse-Abfrage auf aktuelle Zeit
            DataManager.getInstance().savePreferenceForKeyValue(activity, "GetAnalyseTstmp", Long.toString(System.currentTimeMillis() / 1000L));

            //<editor-fold desc="#Cockpitnews">


            if (DataManager.getInstance().getPreferenceForKey(activity, "Fahrschuldata") != null) {
                // News and puzzles run only when the "Fahrschuldata" preference is set and parses
                // as a JSON object; a parse failure throws JSONException.
                String fahrschulStr = DataManager.getInstance().getPreferenceForKey(activity, "Fahrschuldata");
                Map<String, Object> fahrschulraw = JsonHelper.toMap(new JSONObject(fahrschulStr));
                Integer userID = 0;
                // uid, when present, must be a JSON string of decimal digits; otherwise userID
                // stays 0 for both the news and the puzzle-list requests.
                if (fahrschulraw.get("uid") != null)
                    userID = Integer.parseInt((String) fahrschulraw.get("uid"));

                // Switches the dialog text just before the news request.
                publishProgress(1);
                HashMap<String, HashMap> newsData = client.getCockpitNews(userID);
                if (newsData != null) {
                    // The whole news map is stored first; the loop below only handles images.
                    db.insertNews((HashMap) newsData);
                    Iterator it = newsData.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pairs = (Map.Entry) it.next();
                        String newsID = (String) pairs.getKey();
                        Map dataInside = (Map) pairs.getValue();
                        // An image is downloaded only when the entry has an image value, no image
                        // is stored yet for that news id, and the URL is longer than four
                        // characters.
                        if (dataInside.get("image") != null) {
                            if (!db.newsImageAllreadyInDB(newsID)) {
                                String imageUrl = (String) dataInside.get("image");
                                if (imageUrl.length() > 4) {
                                    Network.downloadNewsImage(activity, imageUrl, newsID);
                                }
                            }
                        }

                    }

                }

                //</editor-fold>

                //<editor-fold desc="Puzzle Section">
                String FLQuestionUids = client.getPuzzleUids(userID);
                // The puzzle list arrives as one string; a null or empty result skips the whole
                // puzzle section.
                if (FLQuestionUids != null && FLQuestionUids.length() > 0) {
                    //Klammern und Anführungszeichen entfernen
                    FLQuestionUids = FLQuestionUids.replace("[", "");
                    FLQuestionUids = FLQuestionUids.replace("]", "");
                    FLQuestionUids = FLQuestionUids.replace("\"", "");
                    if (FLQuestionUids.length() > 0) {
                        String[] uidArray = FLQuestionUids.split(",");
                        // checkDeletedFLQuestions receives the full comma-separated list before
                        // any new puzzle is inserted.
                        db.checkDeletedFLQuestions(FLQuestionUids);


                        for (String uid : uidArray) {
                            // An unknown uid fetches and stores the puzzle, then the user's
                            // answer; a known uid fetches the answer only when none is stored yet.
                            if (!db.uidInFlQuestionExists(Integer.valueOf(uid))) {
                                HashMap<String, String> puzzle = client.getPuzzle(Integer.valueOf(uid));
                                db.insertFlQuestion(puzzle);
                                // Answers are requested with user_id from USERID, while the puzzle
                                // list above was requested with the Fahrschuldata uid.
                                Map puzzleAswerMap = client.getPuzzleUserAnswer(Integer.valueOf(uid), user_id);
                                if (puzzleAswerMap != null) {
                                    // answered, puzzleId and declined arrive as strings and are
                                    // parsed to integers; a null answer map stores nothing.
                                    db.insertAnswer(Integer.valueOf((String) puzzleAswerMap.get("answered")), Integer.valueOf((String) puzzleAswerMap.get("puzzleId")), (String) puzzleAswerMap.get("crdate"), Integer.valueOf((String) puzzleAswerMap.get("declined")));
                                }
                            } else {
                                if (!db.puzzleAlreadyAnswerd(Integer.valueOf(uid))) {
                                    Map puzzleAswerMap = client.getPuzzleUserAnswer(Integer.valueOf(uid), user_id);
                                    if (puzzleAswerMap != null) {
                                        db.insertAnswer(Integer.valueOf((String) puzzleAswerMap.get("answered")), Integer.valueOf((String) puzzleAswerMap.get("puzzleId")), (String) puzzleAswerMap.get("crdate"), Integer.valueOf((String) puzzleAswerMap.get("declined")));
                                    }

                                }

                            }
                        }


                    }
                }


                //</editor-fold>
            }


            //<editor-fold desc="Check Media Files on SDCard">
            //Check Mediafiles on SdCard if mediaChecked is 0
            if (DataManager.getInstance().getPreferenceForKey(activity, "mediaChecked").equals("0")) {
                db.truncateUnloadMedia();

                //Check Videos
                if (db.unloadVideoCount() == 0) {
                    ArrayList<String> videoListe = db.getVideoFileNames();
                    String filename = null;
                    File SDCardRoot;
                    // Only the first listed file is tested: if it is missing, the whole video list
                    // is recorded as not loaded, and if it exists nothing is recorded.
                    if (videoListe.size() > 0) {
                        filename = videoListe.get(0);
                        SDCardRoot = new File(Utils.getVideoFolder(activity), filename);
                        if (!SDCardRoot.exists()) db.insertIntoUnloadVideo(videoListe);
                    }
                }

                //Check Images
                if (db.unloadImagesCount() == 0) {
                    ArrayList<String> imagelist = db.getImageFileNames();
                    String filename = null;
                    File SDCardRoot;
                    // Images use the same first-file test against the image folder.
                    if (imagelist.size() > 0) {
                        filename = imagelist.get(0);
                        SDCardRoot = new File(Utils.getImageFolder(activity), filename);
                        if (!SDCardRoot.exists()) db.insertIntoUnloadImages(imagelist);
                    }
                }

                // While this stays "1", later runs skip the media check; equals above also needs
                // the preference to be set.
                DataManager.getInstance().savePreferenceForKeyValue(activity, "mediaChecked", "1");

            }
            //</editor-fold>


        } catch (IOException e) {
            // A failure sets IO_ERROR, which onPostExecute reports.
            error = eError.IO_ERROR;
            e.printStackTrace();
        } catch (XMLRPCException e) {
            error = eError.IO_ERROR;
            e.printStackTrace();
        } catch (JSONException e) {
            error = eError.IO_ERROR;
            e.printStackTrace();
        }


        // True after any attempt, even a failed one; onPostExecute relies on error instead.
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // 1 is the only code published, sent just before the news request.
        if (values[0] == 1) {
            dialog.setMessage(activity.getResources().getString(R.string.Suche_nach_neuen_Mitteilungen));
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

        // When the activity has finished, nothing is shown or refreshed and the dialog is not
        // dismissed.
        if (null != this.activity && !activity.isFinishing()) {

            switch (error) {

                case IO_ERROR:
                    // The sync broke off: the pupil is told, then the screens show what did arrive.
                    AlertDialog alert = new AlertDialog.Builder(activity).create();
                    alert.setMessage(activity.getResources().getString(R.string.Es_ist_ein_Fehler_aufgetreten));
                    alert.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getResources().getString(R.string.Okay), (DialogInterface.OnClickListener) null);
                    alert.show();
                // IO_ERROR has no break, so after the alert it falls into this branch and the
                // screens refresh in both cases.
                case NO_ERROR:
                default:

                    // The refresh acts on the static MainActivity.activity instance, not on the
                    // activity this task was given.
                    MainActivity mainActivity = (MainActivity) MainActivity.activity;
                    mainActivity.mNavigationDrawerFragment.updateView();
                    mainActivity.mNavigationDrawerFragment.updateStartFragment();
                    // The dialog is dismissed only here, after the drawer refresh.
                    dialog.dismiss();
                    //no class chosen yet: open class selection (Prüfungen)
                    AppDataSource tmp_db = null;
                    try {
                        // A fresh data source is opened on the UI thread for the class count; if
                        // opening throws IOException, class selection is not started.
                        tmp_db = new AppDataSource(this.activity);

                        if (tmp_db.getCountFromUserClass() == 0) {
                            // With no user class stored, class selection starts from MainActivity
                            // with CLEAR_TOP and NEW_TASK.
                            Intent i = new Intent(MainActivity.activity, ChooseClassActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MainActivity.activity.startActivity(i);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;


            }
            // super.onPostExecute runs only inside the live-activity check.
            super.onPostExecute(aBoolean);
        }
    }
}
