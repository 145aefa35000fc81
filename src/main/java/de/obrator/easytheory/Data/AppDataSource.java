/*
 * Stores and reads one SQLite database for a question catalogue, the user's classes, topics,
 * passed sheets and their answers, news, short stand-alone puzzle questions, languages, a queue of
 * media file names still to fetch, and records not yet sent. Nearly every method wraps its own
 * work in open() and close(). The shared database field is therefore only usable between those two
 * calls, and a method that calls another public method must do so outside its own open/close pair.
 * Many queries also depend on preferences read through DataManager, mainly the user's class
 * string, the selected language and a web-language flag. Questions with sheet 0 are cut into
 * chunks of 20 whose comma-joined uids are hashed with Utils.convertIntoShortMD5, and passed
 * sheets are matched back to those chunks by that hash.
 */
package de.obrator.easytheory.Data;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import de.obrator.easytheory.Classes.CountProgressViewMode;
import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Objects.DLClass;
import de.obrator.easytheory.Objects.FLQuestion;
import de.obrator.easytheory.Objects.News;
import de.obrator.easytheory.Objects.Question;
import de.obrator.easytheory.Objects.Sheet;
import de.obrator.easytheory.Objects.Topic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * State is only the helper and the handle from the latest open(). Nothing read from the database
 * is cached between calls, so each method sees whatever the previous call wrote.
 */
public class AppDataSource {

    /**
     * Handle returned by the most recent open(). It is only usable until the matching close(),
     * which closes the helper that owns it, so every method calls open() again before using it.
     */
    private SQLiteDatabase database;
    /**
     * Hands out the database connection. It is assigned once in the constructor and shared by
     * every method afterwards.
     */
    private SQLITEHelper dbHelper;

    public AppDataSource(Context context) throws IOException {
        // Only builds the helper. No connection is opened here; each method opens one lazily
        // through open().
        dbHelper = new SQLITEHelper(context,null,null,0);
    }

    /**
     * Writes the language row with uid 12, the same uid that getAllForeignLanguages leaves out
     * unless asked to include it. INSERT OR REPLACE lets a repeated call replace a conflicting row
     * instead of failing.
     */
    public void addArabLang()
    {
        open();

        database.execSQL("INSERT OR REPLACE INTO language (languageuid,flag,name) VALUES (12,'ar','Arabisch')");

        close();
    }


    /**
     * Closes the helper and, with it, the handle from open(). The database field still holds the
     * closed handle afterwards, which is why each method reopens before its next query.
     */
    private void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Fetches a writable handle from the helper on every call. If the file cannot be opened, the
     * SQLiteException reaches the caller unchanged.
     */
    private void open() throws SQLiteException {
        database = dbHelper.getWritableDatabase();
    }

    //Reset user data //////
    public void resetUserData(Activity context) throws IOException
    {
        // Overwrites the GetAnalyseTstmp preference with a fixed value before any table is
        // cleared.
        DataManager.getInstance().savePreferenceForKeyValue(context, "GetAnalyseTstmp", "884679633");
        // Each helper called from here opens and closes the database itself. For that reason this
        // method opens its own connection only for the two direct deletes further down.
        truncateUnsendData();
        // truncatePassedSheetsData also runs Utils.calculateProgress, so progress is recomputed
        // over empty sheet tables before the progress preferences are overwritten at the end.
        truncatePassedSheetsData(context);

        deleteUserClasses();
        // Removes the answers stored under timestamp '-1' by the all-questions mode.
        deleteAnswersForAllQuestionModus();
        // This open happens only after the helper calls above have returned, because each of them
        // closes the helper when it finishes.
        open();
        database.execSQL("DELETE FROM news");
        database.execSQL("DELETE FROM fl_question");
        close();

        // These progress values are written last, so they are what remains after the
        // calculateProgress run inside truncatePassedSheetsData.
        DataManager.getInstance().savePreferenceForKeyValue(context, "ProgressValue", "0");
        DataManager.getInstance().savePreferenceForKeyValue(context, "Dealcheck", "0/50");
    }

    /*************************
     * FL Questions
     **************************/
    public boolean uidInFlQuestionExists(int uid){
        // Returns true when at least one puzzle row has this uid. The uid is pasted into the SQL
        // as an int.
        open();
        int anz = 0;

        // COUNT(*) always returns exactly one row, so the loop assigns anz once. The same read
        // pattern recurs in the count methods below.
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM fl_question WHERE uid = " + uid, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            anz = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return anz != 0;
    }

    /**
     * Deletes every puzzle whose uid is missing from the comma-separated list, so the table
     * follows the latest server list. The list is pasted into the SQL as is, for example "4,9"
     * keeps uids 4 and 9 and removes the rest.
     */
    public void checkDeletedFLQuestions(String uids){
        open();
        database.execSQL("DELETE FROM fl_question WHERE uid NOT IN (" + uids + ")");
        close();
    }

    /**
     * Counts rows for this uid that are still open (declined 0 and givenanswer 0) and returns true
     * when there are none. An unknown uid also yields count 0 and therefore counts as answered.
     */
    public boolean puzzleAlreadyAnswerd(int uid){
        open();
        int anz = 0;

        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM fl_question WHERE uid = " + uid + " AND declined = 0 AND givenanswer = 0", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            anz = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return anz == 0;
    }

    /**
     * givenAnswer and declined are inlined as integers and answerDate is bound. A puzzle counts as
     * visible only while both givenanswer and declined are 0, so setting either one hides it from
     * getVisibleFlQuestionCount.
     */
    public void insertAnswer(Integer givenAnswer, Integer uid, String answerDate, Integer declined){
        open();
        database.execSQL("UPDATE fl_question SET givenanswer=" + givenAnswer + ", answerdate = ?, declined = " + declined + " WHERE uid=" + uid, new Object[]{answerDate});
        close();
    }

    /**
     * Expects the map keys uid, questiontxt, choice1 to choice3, solving, createDate and imageB64.
     * Text values are escaped with Utils.escapeString and quoted, uid, solving and createDate are
     * inlined raw, and the image is bound. givenanswer and declined start at 0, so a new puzzle is
     * visible at once.
     */
    public void insertFlQuestion(HashMap<String, String> flQuestion){
        open();
        database.execSQL("INSERT INTO fl_question(uid,questionTxt,answer1,answer2,answer3,rightanswer,givenanswer,createdate,b64image,declined) VALUES (" + flQuestion.get("uid") + ",'" + Utils.escapeString(flQuestion.get("questiontxt")) + "','" + Utils.escapeString(flQuestion.get("choice1")) + "','" + Utils.escapeString(flQuestion.get("choice2")) + "','" + Utils.escapeString(flQuestion.get("choice3")) + "'," + flQuestion.get("solving") + ",0," + flQuestion.get("createDate") + ",?,0)", new Object[]{flQuestion.get("imageB64")});
        close();
    }

    /**
     * Counts puzzles that are neither answered nor declined, the same condition
     * puzzleAlreadyAnswerd checks for a single uid.
     */
    public int getVisibleFlQuestionCount(){
        open();
        int anz = 0;

        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM fl_question WHERE givenanswer = 0 AND declined = 0", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            anz = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return anz;
    }

    /**
     * Counts every stored puzzle regardless of its answer state.
     */
    public int getAllFLQuestionCount(){
        open();
        int anz = 0;

        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM fl_question", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            anz = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return anz;
    }

    /**
     * Returns every stored puzzle, answered or not, in the table's row order. Each column is read
     * by its position in the SELECT list. declined is not selected, so callers only see
     * givenAnswer.
     */
    public ArrayList<FLQuestion> getFlQuestion(){
        open();
        ArrayList<FLQuestion> flQuestions = new ArrayList<FLQuestion>();

        Cursor cursor = database.rawQuery("SELECT uid,questionTxt,answer1,answer2,answer3,rightanswer,givenanswer,b64image,createdate FROM fl_question", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FLQuestion flQuestion = new FLQuestion();
            flQuestion.flquUid = cursor.getInt(0);
            flQuestion.questionTxt = cursor.getString(1);
            flQuestion.answer1 = cursor.getString(2);
            flQuestion.answer2 = cursor.getString(3);
            flQuestion.answer3 = cursor.getString(4);
            flQuestion.rightAnswer = cursor.getInt(5);
            flQuestion.givenAnswer = cursor.getInt(6);
            flQuestion.b64Image = cursor.getString(7);
            flQuestion.createDate = cursor.getInt(8);

            flQuestions.add(flQuestion);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return flQuestions;
    }

    //Foreignlanguages //////////
    public String getImageNameForLanguage(String languid)
    {
        // Returns the flag value plus ".png". When languid matches no row the result is just
        // ".png". languid is pasted into the SQL, so it has to be a numeric string.
        open();

        String name ="";
        Cursor cursor=database.rawQuery("SELECT "+"flag"+" From "+"language"+" WHERE languageuid = "+languid, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            name = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();

        close();
        return name+".png";
    }

    /**
     * Runs the same query as getImageNameForLanguage but returns the flag value without the
     * suffix, or "" when nothing matches.
     */
    public String getLocaleForLanguage(String languid)
    {
        open();

        String name ="";
        Cursor cursor=database.rawQuery("SELECT "+"flag"+" From "+"language"+" WHERE languageuid = "+languid, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            name = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();

        close();
        return name;
    }

    /**
     * Returns the display name column for one language uid, or "" when none matches.
     */
    public String getLanguageNameForLanguage(String languid)
    {
        open();

        String name ="";
        Cursor cursor=database.rawQuery("SELECT "+"name"+" From "+"language"+" WHERE languageuid = "+languid, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            name = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();

        close();
        return name;
    }

    /**
     * Each map holds languid, image (flag plus .png) and name. Values are read by position from
     * SELECT *, so the table's first three columns must be languageuid, flag and name in that
     * order.
     */
    public ArrayList<Map> getAllForeignLanguages(Boolean withArabLang)
    {
        open();

        ArrayList<Map> langArray = new ArrayList();

        // By default rows with uid 0 and uid 12 are left out. withArabLang only lifts the
        // exclusion of 12, the uid that addArabLang writes.
        String sqlQuery = "SELECT * From "+"language"+" WHERE languageuid IS NOT 0 AND languageuid IS NOT 12";

        if(withArabLang){sqlQuery = "SELECT * From "+"language"+" WHERE languageuid IS NOT 0 ";}

        Cursor cursor=database.rawQuery(sqlQuery, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {

            Map langDict=new HashMap();
            langDict.put("languid",cursor.getString(0));
            langDict.put("image",cursor.getString(1)+".png");
            langDict.put("name",cursor.getString(2));

            langArray.add(langDict);
            cursor.moveToNext();
        }
        cursor.close();

        close();
        return  langArray;
    }

    /**
     * Removes fixed sets of question rows and, in the following statements, the matching video
     * names from the download queue. Both are needed because unloadMedia is kept separately from
     * the question table, so deleting a question does not remove its queued file name.
     */
    public void setDeletedAllOldQuestions()
    {
        System.out.println("<<<< setDeletedAllOldQuestions");
        open();
        database.execSQL("DELETE FROM tx_questionary_questions WHERE uid in (21824,21911,21912,21914,21930,21931,70,96,373,419,420,423,424,426,433,476,25693,603,694,707,758,760,775,835,836,837,839,894,895,902,904,908,917,1071,1100,1104,1108,1109,1110,1111,1112,1113,1120,1121,1116,1163,1176,1223,1224,1248,1249,1258,1315,1361,1388,1495,1496)");
        database.execSQL("DELETE FROM unloadMedia WHERE media in ('video_21824.mp4','video_21911.mp4','video_21912.mp4','video_21914.mp4','video_21930.mp4','video_21931.mp4','video_25693.mp4')");
        database.execSQL("DELETE FROM tx_questionary_questions WHERE uid in (235,325,369,372,22490,826,832,842,845,970,1077,1147,1150,1270,1286,1300,1349,1377,1416,1418,21830,21832,21833,21834,25188,21901,21903,21908,21910,25694)");
        database.execSQL("DELETE FROM unloadMedia WHERE media in ('video_21830.mp4','video_21832.mp4','video_21833.mp4','video_21834.mp4','video_25188.mp4','video_21901.mp4','video_21903.mp4','video_21908.mp4','video_21910.mp4','video_25694.mp4')");
        database.execSQL("DELETE FROM tx_questionary_questions WHERE uid in (26,61,26368,295,311,312,462,575,602,644,645,682,683,684,687,688,765,782,784,785,991,1053,1058,1066,1130,1162,1164,1165,1166,1167,1168,1235,1271,1337,1342,1343,1353,1372,1406,1470,1487,21821,21827,25677,21831,25189,21902,21933,25191)");
        database.execSQL("DELETE FROM unloadMedia WHERE media in ('video_25187.mp4','video_21821.mp4','video_21827.mp4','video_25677.mp4','video_21831.mp4','video_25189.mp4','video_21902.mp4','video_21933.mp4','video_25191.mp4')");
        database.execSQL("DELETE FROM tx_questionary_questions WHERE uid in (25187,79,158,237,352,354,355,356,366,403,522,570,872,873,882,874,978,996,1048,1051,1052,1056,1146,1060,1476)");
        database.execSQL("DELETE FROM unloadMedia WHERE media in ('video_25187.mp4','video_21821.mp4','video_21827.mp4','video_25677.mp4','video_21831.mp4','video_25189.mp4','video_21902.mp4','video_21933.mp4','video_25191.mp4','video_25187.mp4')");
        close();

    }

    /**
     * Same query and result as getLocaleForLanguage: the raw flag value, or "" when langUID
     * matches no row.
     */
    public String getFlagForLanguage(String langUID){
        open();
        String flag = "";

        Cursor cursor = database.rawQuery("SELECT flag From language WHERE languageuid = "+langUID, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            flag = cursor.getString(0);
            cursor.moveToNext();
        }

        cursor.close();
        close();
        return flag;
    }


    //unloadMedia ///////////////////
    public void insertIntoUnloadVideo(ArrayList<String> items){
        // Queues each name as type 'video', binding one parameter per name. INSERT OR REPLACE
        // means a name that conflicts with an existing row replaces it instead of raising an
        // error.
        open();
        for(String video : items){
            database.execSQL("INSERT OR REPLACE INTO unloadMedia(media,type) VALUES (?,'video')", new Object[]{video});
        }

        close();
    }

    /**
     * Image counterpart of insertIntoUnloadVideo. The list is printed to standard output before
     * the inserts.
     */
    public void insertIntoUnloadImages(ArrayList<String> items){
        open();

        System.out.println("<< insert unload images: "+items);

        for(String image : items){
            database.execSQL("INSERT OR REPLACE INTO unloadMedia(media,type) VALUES (?,'image')", new Object[]{image});
        }
        close();
    }

    /**
     * Reads the first column of SELECT *, so it assumes media is the table's first column.
     */
    public ArrayList<String> getUnloadVideos() {
        open();
        ArrayList<String> items = new ArrayList();

        Cursor cursor = database.rawQuery("SELECT * FROM unloadMedia where type = 'video'", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            String videoName = cursor.getString(0);
            items.add(videoName);
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return items;
    }

    /**
     * Image counterpart of getUnloadVideos, with the same assumption that media is the first
     * column.
     */
    public ArrayList<String> getUnloadImages() {
        open();
        ArrayList<String> items = new ArrayList();

        Cursor cursor = database.rawQuery("SELECT * FROM unloadMedia where type = 'image'", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            String imageName = cursor.getString(0);
            items.add(imageName);
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return items;
    }

    /**
     * Empties the whole download queue, both videos and images.
     */
    public void truncateUnloadMedia(){
        open();
        database.execSQL("DELETE FROM unloadMedia");
        close();
    }

    /**
     * Removes one name from the queue whatever its type. The name is bound, so any characters are
     * matched literally.
     */
    public void deleteFromUnloadMedia(String item){
        open();
        database.execSQL("DELETE FROM unloadMedia WHERE media = ?", new Object[]{item});
        close();
    }

    /**
     * Counts queued video names.
     */
    public int unloadVideoCount(){
        open();
        int anz = 0;

        Cursor cursor=database.rawQuery("SELECT COUNT(*) FROM unloadMedia where type = 'video'", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            anz = cursor.getInt(0);
            cursor.moveToNext();
        }

        cursor.close();
        close();
        return anz;
    }

    /**
     * Counts queued image names.
     */
    public int unloadImagesCount(){
        open();
        int anz = 0;

        Cursor cursor=database.rawQuery("SELECT COUNT(*) FROM unloadMedia where type = 'image'", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            anz = cursor.getInt(0);
            cursor.moveToNext();
        }

        cursor.close();
        close();
        return anz;
    }

    /**
     * Builds the expected video file names from visible questions (hidden 0, deleted 0) with
     * video_check 1. For example uid 812 gives video_812.mp4, the same pattern updateQuestionTbl
     * queues.
     */
    public ArrayList<String> getVideoFileNames(){
        open();
        ArrayList<String> names = new ArrayList();

        Cursor cursor = database.rawQuery("SELECT uid FROM tx_questionary_questions WHERE video_check = 1 AND deleted=0 And hidden=0", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The uid is read as a string, so the name holds its text exactly as stored.
            names.add("video_"+cursor.getString(0)+".mp4");
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return names;
    }

    /**
     * For each video question adds two stills, e.g. uid 812 gives image_812_s.jpg and
     * image_812_e.jpg. The second query then adds image_812.jpg for picture questions. A question
     * with both flags therefore yields three names.
     */
    public ArrayList<String> getImageFileNames(){
        open();
        ArrayList<String> names = new ArrayList();

        Cursor cursor = database.rawQuery("SELECT uid FROM tx_questionary_questions WHERE video_check = 1 AND deleted=0 And hidden=0", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String uid = cursor.getString(0);
            names.add("image_" + uid + "_s.jpg");
            names.add("image_" + uid + "_e.jpg");
            cursor.moveToNext();
        }
        cursor.close();

        // Second pass over questions with picture 1. It uses the same visibility filter as the
        // video pass.
        Cursor cursor2 = database.rawQuery("SELECT uid FROM tx_questionary_questions WHERE picture = 1 AND deleted=0 And hidden=0", null);
        cursor2.moveToFirst();
        while (!cursor2.isAfterLast()) {
            names.add("image_" + cursor2.getString(0) + ".jpg");
            cursor2.moveToNext();
        }
        cursor2.close();
        close();

        return names;
    }


    /***************************
     * News
     **************************/
    public void insertNews(HashMap<String,Map> newsMap){
        // Syncs the table with the given map, keyed by news uid. First every stored row whose uid
        // is not a map key is deleted, then each entry is updated when its uid exists and inserted
        // when it does not.
        open();

        Cursor cursor = database.rawQuery("SELECT uid FROM news", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String tempNewsUID = cursor.getString(0);

            // The key set holds strings, so the stored uid text must match a key exactly. For
            // example a stored "7" survives only if the map has the key "7".
            if(!newsMap.keySet().contains(tempNewsUID)){
                database.execSQL("DELETE FROM news WHERE uid = " + tempNewsUID);
            }

            cursor.moveToNext();
        }
        cursor.close();

       for(Map.Entry<String, Map> entry : newsMap.entrySet()) {
            String key = entry.getKey();
            Map val = entry.getValue();

            int anz = 0;

           // The key is bound, so the existence check matches the same text that the UPDATE or
           // INSERT below binds.
           Cursor cursor2 = database.rawQuery("SELECT COUNT(*) FROM news WHERE uid = ?", new String[]{key});
           cursor2.moveToFirst();
           while (!cursor2.isAfterLast()) {
              anz = cursor2.getInt(0);
                cursor2.moveToNext();
            }
           cursor2.close();

            // Inverts the incoming flag: a "visible" value of "1" is stored as isVisible 0 and any
            // other integer as 1. A missing or non-numeric value makes parseInt throw
            // NumberFormatException.
            int isVisible = Integer.parseInt((String) val.get("visible")) == 1 ? 0 : 1;

           // The update leaves hasRead and image untouched, so read state and a fetched image
           // survive a refresh of the same uid.
           String sqlQuery = "UPDATE news SET headertxt='"+ Utils.escapeString((String) val.get("title"))+"',bodytxt='"+Utils.escapeString((String) val.get("bodytext"))+"',isVisible="+isVisible +" WHERE uid = ?";

           // Only uids new to the table get hasRead 0, which makes them count as unread in
           // getUnreadNewsCount.
           if (anz == 0){
               sqlQuery = "INSERT OR REPLACE INTO news(uid,headertxt,bodytxt,hasRead,isVisible) VALUES(?,'" + Utils.escapeString((String) val.get("title")) + "','" + Utils.escapeString((String) val.get("bodytext")) + "', '0',"+isVisible+")";
           }

            // The key is the only bound parameter in both statements: the WHERE uid of the UPDATE,
            // or the first value of the INSERT.
            database.execSQL(sqlQuery, new Object[]{key});
       }

        close();
    }

    /**
     * Returns true only for a row whose image is non-empty. An existing news row without an image,
     * and an unknown uid, both return false.
     */
    public Boolean newsImageAllreadyInDB(String newsUID){
        open();
        int anz = 0;

        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM news WHERE uid = ? AND LENGTH(image)> 0", new String[]{newsUID});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            anz = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        close();

        if(anz ==0){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Counts news that are both visible and unread. updateNewsIsRead lowers this count one uid at
     * a time.
     */
    public int getUnreadNewsCount(){
        open();
        int anz = 0;

        Cursor cursor=database.rawQuery("SELECT COUNT(*) FROM news WHERE hasRead = 0 AND isVisible = 1", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            anz = cursor.getInt(0);
            cursor.moveToNext();
        }

        cursor.close();
        close();
        return anz;
    }

    /**
     * Counts visible news whether read or not.
     */
    public int getVisibleNewsCount(){
        open();
        int anz = 0;

        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM news WHERE isVisible = 1",null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            anz = cursor.getInt(0);
            cursor.moveToNext();
        }

        cursor.close();
        close();
        return anz;
    }

    /**
     * Returns visible news only, ordered by hasRead so unread rows (0) come before read ones (1).
     * Fields are read by position from SELECT *.
     */
    public ArrayList<News> getNews(){
        open();

        ArrayList<News> allNews = new ArrayList<News>();

        // ORDER BY hasRead alone fixes no order among rows with the same read state.
        Cursor cursor=database.rawQuery("SELECT * FROM news WHERE isVisible = 1 ORDER BY hasRead",null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            News news = new News();
            news.newsUID = cursor.getInt(0);
            news.newsHeader = cursor.getString(1);
            news.newsBody = cursor.getString(2);
            news.isVisible = cursor.getInt(3);
            news.hasRead = cursor.getInt(4);
            news.newsImage = cursor.getString(5);

            allNews.add(news);
            cursor.moveToNext();
        }

        cursor.close();
        close();

        return allNews;
    }

    /**
     * Both the image string and the uid are bound, so the image text needs no escaping.
     */
    public void updateNewsImage(String imageString,String newsUID){
        open();
        String sqlString = "UPDATE news SET image= ? WHERE uid= ?";
        database.execSQL(sqlString, new Object[]{imageString, newsUID});
        close();
    }

    /**
     * Sets hasRead to 1. This removes the row from getUnreadNewsCount and moves it after unread
     * rows in getNews.
     */
    public void updateNewsIsRead(Integer newsUID){
        open();
        String sqlString = "UPDATE news SET hasRead= 1 WHERE uid="+newsUID;
        database.execSQL(sqlString);
        close();
    }

    /*************************
     * Unsend Data
     **************************/
    public void truncateUnsendData(){
        // Empties the queue of records waiting to be sent. resetUserData calls it first.
        open();
        database.execSQL("DELETE FROM notSendData");
        close();
    }

    /**
     * kind is inlined and value is bound. Every row of that kind with this exact value is removed,
     * not just one.
     */
    public void deleteFromUnsendData(int kind,String val){
        open();
        database.execSQL("DELETE FROM notSendData WHERE kind = " + kind+" AND value=?", new Object[]{val});
        close();
    }

    /**
     * Queues one value under a numeric kind. Kind 1 values are joined to passedSheet timestamps in
     * getUnsendSheetData, and kind 2 values are popped by getUnsendClassData.
     */
    public void insertInUnsendData(int kind,String val){
        open();
        database.execSQL("INSERT INTO notSendData(kind,value) VALUES (" + kind+",?)", new Object[]{val});
        close();
    }

    /**
     * Returns true as soon as any kind 1 row exists.
     */
    public Boolean unsendSheetDataExists(){
        open();
        int anz = 0;

        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM notSendData WHERE kind = 1",null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            anz = cursor.getInt(0);
            cursor.moveToNext();
        }

        cursor.close();
        close();

        if(anz==0){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Takes one kind 2 value off the queue. It keeps the last value the cursor yields, deletes
     * every kind 2 row holding that value and returns it. An empty queue returns "" and deletes
     * nothing, and other distinct values stay for later calls.
     */
    public String getUnsendClassData(){
        open();
        String uid = "";

        Cursor cursor = database.rawQuery("SELECT value FROM notSendData WHERE kind = 2",null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            uid = cursor.getString(0);
            cursor.moveToNext();
        }

        cursor.close();
        // The length check stops an empty result from running a delete for an empty value.
        if(uid.length()>0){
            database.execSQL("DELETE FROM notSendData WHERE kind = 2 AND value=?",new Object[]{uid});
        }

        close();
        return uid;
    }

    /**
     * Builds one map per queued sheet by joining passedSheet rows to notSendData on timestamp =
     * value. The join itself does not filter on kind.
     */
    public ArrayList<Map> getUnsendSheetData(Activity context){
        open();
        ArrayList<Map> unsendSheetsArray = new ArrayList();

        Cursor cursor=database.rawQuery("SELECT * FROM passedSheet INNER JOIN notSendData ON passedSheet.timestamp = notSendData.value",null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            Map sheetDict =new HashMap();
            // Indices 0 to 3 and 6 to 9 follow passedSheet's column order as read in
            // getAllAppPassedSheet: timestamp, questionMD5, topicUID, sheet, then failurePoints,
            // fivePointsErrorCount, totalQuestionCount and falseAnswerCount. isMobile and isRight
            // at 4 and 5 are not copied.
            sheetDict.put("tstamp",cursor.getString(0));
            sheetDict.put("questions",cursor.getString(1));
            sheetDict.put("topic",cursor.getString(2));
            sheetDict.put("sheet",cursor.getString(3));
            sheetDict.put("failure_points",cursor.getString(6));
            sheetDict.put("checked_5",cursor.getString(7));
            sheetDict.put("total_counter",cursor.getString(8));
            sheetDict.put("false_answer",cursor.getString(9));


            // The same two preference values are added to every map, so all queued sheets are sent
            // with the current class string and user id.
            sheetDict.put("classes",DataManager.getInstance().getPreferenceForKey(context,"userClasses"));
            sheetDict.put("user_id", DataManager.getInstance().getPreferenceForKey(context,"USERID"));

            unsendSheetsArray.add(sheetDict);
            cursor.moveToNext();
        }

        cursor.close();
        close();
        return unsendSheetsArray;
    }

    /**
     * Builds the answer map for one sheet timestamp, keyed by questionUID. If two rows share a
     * questionUID, the later one overwrites the earlier.
     */
    public Map getunsendSheetQuestionDict(String timestamp){
        open();
        Map unsendSheetQuestionsDict = new HashMap();

        Cursor cursor = database.rawQuery("SELECT givenManualAnswer1,givenManualAnswer2,answer1IsSelected,answer2IsSelected,answer3IsSelected,questionUID FROM passedSheetQuestions WHERE timestamp =?",new String[]{timestamp});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            Map questionDict =new HashMap();

            String postAnswer1 = "";
            String postAnswer2 = "";
            String postAnswer3 = "";

            // A selected flag of 1 becomes "checked" and anything else stays "". For example
            // answer2IsSelected 1 gives answer2 = {"0":"", "1":"checked"}.
            if(cursor.getInt(2) == 1){postAnswer1 = "checked";}
            if(cursor.getInt(3) == 1){postAnswer2 = "checked";}
            if(cursor.getInt(4) == 1){postAnswer3 = "checked";}

            Map answer1Dict =new HashMap();
            answer1Dict.put("0","");
            answer1Dict.put("1",postAnswer1);
            Map answer2Dict =new HashMap();
            answer2Dict.put("0","");
            answer2Dict.put("1",postAnswer2);
            Map answer3Dict =new HashMap();
            answer3Dict.put("0","");
            answer3Dict.put("1",postAnswer3);

            questionDict.put("answer1",answer1Dict);
            questionDict.put("answer2",answer2Dict);
            questionDict.put("answer3",answer3Dict);
            // digit and digit2 carry the typed answers from givenManualAnswer1 and
            // givenManualAnswer2.
            questionDict.put("digit",cursor.getString(0));
            questionDict.put("digit2",cursor.getString(1));
            unsendSheetQuestionsDict.put(cursor.getString(5),questionDict);

            cursor.moveToNext();
        }
        cursor.close();
        close();
        return unsendSheetQuestionsDict;
    }

    /*************************
     * Questionarytable
     **************************/
    public void questionArrayWithForeignUIDs(ArrayList<Question> items){
        // Fills slQuestionUID on each given Question in place. A question with no matching row
        // keeps its previous value. insertPassedSheet calls this after its own close(), because
        // this method opens and closes the helper itself.
        open();
        for (Question tempQuestions:items
                ) {
            Cursor cursor = database.rawQuery("SELECT sl_questionUID FROM tx_questionary_questions WHERE uid = "+tempQuestions.questionUID, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                tempQuestions.slQuestionUID = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        }
        close();
    }

    /**
     * Looks up a class uid by its name, keeping the last matching row. Returns "" when no class
     * has that name.
     */
    public String getClassID(String className)
    {
        open();

        String uid ="";
        Cursor cursor=database.rawQuery("SELECT uid FROM tx_questionary_class WHERE name = ?", new String[]{className});
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            uid = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return  uid;
    }

    /**
     * Reverse of getClassID: uid to name, "" when no row matches.
     */
    public String getClassName(String uid)
    {
        open();

        String name ="";
        Cursor cursor=database.rawQuery("SELECT name FROM tx_questionary_class WHERE uid = ?", new String[]{uid});
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            name = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return  name;
    }

    /*************************
     * UserClass
     **************************/
    public void deleteUserClasses(){
        // Clears the user's chosen classes. getAllUserParentClassID and every class-filtered query
        // then see an empty list.
        open();
        database.execSQL("DELETE FROM user_classes");
        close();

    }

    /**
     * classID is inlined and the name is bound. INSERT OR REPLACE lets a conflicting row be
     * replaced instead of raising.
     */
    public void insertInUserClass(Integer classID,String className){
        open();
        String sqlString = "INSERT OR REPLACE INTO user_classes (classID,className) VALUES ("+classID+",?)";
        database.execSQL(sqlString, new Object[]{className});
        close();
    }

    /**
     * Reads the single COUNT row directly without the loop used elsewhere. COUNT always returns
     * one row, so moveToFirst always finds it.
     */
    public int getCountFromUserClass(){
        open();
        int anz = 0;

        Cursor cursor=database.rawQuery("SELECT COUNT(*) FROM user_classes", null);
        cursor.moveToFirst();
        anz = cursor.getInt(0);

        cursor.close();
        close();
        return anz;
    }

    /**
     * For each stored class id, looks up its row in tx_questionary_class. An id without a row adds
     * nothing, so the list can be shorter than user_classes.
     */
    public ArrayList<DLClass> getAllUserClasses(){
        open();

        ArrayList<DLClass> classArray = new ArrayList<DLClass>();

        Cursor cursor = database.rawQuery("SELECT classID FROM user_classes", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String classUID = cursor.getString(0);

            // The inner query runs while the outer cursor is still open. Both use the same handle,
            // so neither may be closed early.
            Cursor cursor2 = database.rawQuery("SELECT uid,name,accept_failure_points,exception_five_points_question FROM tx_questionary_class WHERE uid="+ classUID, null);
            cursor2.moveToFirst();
            while (!cursor2.isAfterLast()) {
                DLClass dlc = new DLClass();
                dlc.classUID = cursor2.getInt(0);
                dlc.className = cursor2.getString(1);
                dlc.failurePoints = cursor2.getInt(2);

                // Only the value 1 sets fivePoints; 0, null read as 0, or any other number clears
                // it.
                if(cursor2.getInt(3)==1){
                    dlc.fivePoints = true;
                }else{
                    dlc.fivePoints = false;
                }

                classArray.add(dlc);
                cursor2.moveToNext();
            }
            cursor2.close();
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return classArray;
    }

    /**
     * erw true selects classes with addon 1, otherwise addon 0. The class named 'G' is left out in
     * both cases.
     */
    public ArrayList<DLClass> getAllClassesforErwClass(Boolean erw){
        open();

        ArrayList<DLClass> dlClasses = new ArrayList<DLClass>();

        String sqlQuery = "SELECT uid,name,title,addon,accept_failure_points,exception_five_points_question,total_basic,total_additive,exclude_class,parent_class FROM tx_questionary_class WHERE name IS NOT 'G' AND addon = 0";

        if(erw) {
            sqlQuery = "SELECT uid,name,title,addon,accept_failure_points,exception_five_points_question,total_basic,total_additive,exclude_class,parent_class FROM tx_questionary_class WHERE name IS NOT 'G' AND addon = 1";
        }

        Cursor cursor = database.rawQuery(sqlQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            DLClass dlc = new DLClass();
            dlc.classUID = cursor.getInt(0);
            dlc.className = cursor.getString(1);
            dlc.classTitle = cursor.getString(2);

            if(cursor.getInt(3) == 1){dlc.isErwClass = true;}else {dlc.isErwClass = false;}
            dlc.failurePoints = cursor.getInt(4);
            if(cursor.getInt(5) == 1){dlc.fivePoints = true;}else {dlc.fivePoints = false;}

            dlc.totalBasic = cursor.getInt(6);
            dlc.totalAdditive = cursor.getInt(7);
            // exclude_class holds comma-separated values, e.g. "3,5" becomes {"3","5"}. An empty
            // string still yields one element, the empty string.
            dlc.excludeClass = cursor.getString(8).split(",");
            dlc.parentClassUID = cursor.getInt(9);

            // Every class starts with status 0 here. The value is not read from the table.
            dlc.status = 0;


            dlClasses.add(dlc);
            cursor.moveToNext();
        }


        cursor.close();
        close();
        return dlClasses;
    }

    /**
     * Maps each of the user's classes to its parent when parent_class is above 0, otherwise keeps
     * its own uid. For example class 7 with parent 3 gives "3" and class 5 with parent 0 gives
     * "5". Two classes sharing a parent produce that parent twice.
     */
    public ArrayList<String> getAllUserParentClassID()
    {
        ArrayList<String> parentClasses = new ArrayList<String>();

        open();

        Cursor cursor = database.rawQuery("SELECT classID FROM user_classes", null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String classUID = cursor.getString(0);

            // A class id with no row in tx_questionary_class adds nothing to the result.
            Cursor cursor2 = database.rawQuery("SELECT parent_class FROM tx_questionary_class WHERE uid = "+ classUID, null);
            cursor2.moveToFirst();

            while (!cursor2.isAfterLast()) {
                if(cursor2.getInt(0) > 0){
                    parentClasses.add(cursor2.getString(0));
                }else{
                    parentClasses.add(classUID);
                }
                cursor2.moveToNext();
            }
            cursor2.close();
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return parentClasses;
    }

    /**
     * Matches each "_"-separated part by class name, not by uid, and keeps the highest
     * accept_failure_points. For example "X_Y" with values 10 and 6 returns 10. Unknown names add
     * nothing, and an input with no known names returns 0.
     */
    public int getMaxFailurePoints(String classIDs){
        open();
        int maxFailurePoints = 0;

        String[] classIDArr = classIDs.split("_");

        for (String id:classIDArr
             ) {

            Cursor cursor = database.rawQuery("SELECT accept_failure_points FROM tx_questionary_class WHERE name=?", new String[]{id});
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                int currentFailurePoint = cursor.getInt(0);
                if (currentFailurePoint > maxFailurePoints) {
                    maxFailurePoints = currentFailurePoint;
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        close();
        return maxFailurePoints;
    }

    /**
     * Collects the class names from user_classes (the local variable named classUID holds a name).
     * Returns true when any of them is in the fixed set tested below. An empty table returns
     * false.
     */
    public boolean checkUserLernMinOneBasicClass(){
        open();
        boolean checkUserClasses = false;
        ArrayList<String> userClasses = new ArrayList<String>();

        Cursor cursor = database.rawQuery("SELECT className FROM user_classes", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            String classUID = cursor.getString(0);
            userClasses.add(classUID);
            cursor.moveToNext();
        }
        cursor.close();
        close();

        for (String classes : userClasses) {
            // Names are compared exactly and case-sensitively.
            if (classes.equals("A") || classes.equals("A2") || classes.equals("A1") || classes.equals("B") || classes.equals("AM") || classes.equals("L") || classes.equals("T")) {
                checkUserClasses = true;
            }
        }
        return checkUserClasses;
    }

    /*************************
     * Topic
     **************************/
    public void updateTopicSecondLanguage(HashMap<String, Map> items){
        // Each map value needs name and l10n_parent. The translated name is written to sl_name of
        // the topic whose uid equals l10n_parent.
        open();
        for(Map.Entry<String, Map> entry : items.entrySet()) {
            Map val = entry.getValue();
            database.execSQL("UPDATE tx_questionary_topic SET sl_name = '" + Utils.escapeString((String) val.get("name")) + "' WHERE uid =" + val.get("l10n_parent"));
        }
        close();
    }

    /**
     * Returns all topics ordered by uid. Columns are read by position from SELECT *, with column 2
     * as the second-language name.
     */
    public ArrayList<Topic> getTopics(){
        open();

        ArrayList<Topic> topicArray = new ArrayList<Topic>();

        Cursor cursor = database.rawQuery("SELECT * FROM tx_questionary_topic ORDER BY uid", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {

            Topic topic = new Topic();
            topic.topicID = cursor.getInt(0);
            topic.topicName = cursor.getString(1);

            // Only a null second-language name falls back to the main name. An empty string, as
            // deleteForeignLanguagesEntries writes, is kept as is.
            if(cursor.getString(2) == null){
                topic.fl_topicName = cursor.getString(1);
            }else{
                topic.fl_topicName = cursor.getString(2);
            }

            topicArray.add(topic);

            cursor.moveToNext();
        }

        cursor.close();
        close();
        return topicArray;
    }

    /**
     * isFrn 1 reads sl_name and any other value reads name. Returns "" when topicID matches no
     * row.
     */
    public String getTopicName(Integer topicID, int isFrn){
        open();
        String name = "";

        String columnName = "name";
        if(isFrn == 1){
            columnName ="sl_name";
        }

        Cursor cursor = database.rawQuery("SELECT "+columnName+" FROM tx_questionary_topic WHERE uid = "+topicID, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            name = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return  name;

    }


    /**
     * Exam sheets are stored with topicUID 0, matching the EXAMSHEETS modes of
     * countForProgressViewForModus. Only those with isMobile 1 count here.
     */
    public boolean minOneExamSheetinTbl(){
        open();
        int examSheetsCount = 0;

        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM passedSheet WHERE isMobile = 1 AND topicUID = 0", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            examSheetsCount = cursor.getInt(0);
            cursor.moveToNext();
        }

        cursor.close();
        close();

        if(examSheetsCount == 0){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Takes the highest sheet number in the topic as the number of basic sheets. For example a
     * topic with sheets 1 to 6 gives 6. Questions with sheet 0 do not raise the maximum.
     */
    public int getBasicSheetCountForTopic(Activity context,Integer topicID){
        open();

        String sqlQuery = "SELECT MAX (sheet) FROM tx_questionary_questions WHERE topic = "+topicID;
        String currentUserClasses = DataManager.getInstance().getPreferenceForKey(context,"userClasses");

        // A null class string skips the filter. Otherwise a string containing "mofa" in any case
        // limits the count to questions with only_mofa 1.
        if(currentUserClasses != null){
            if((currentUserClasses.toUpperCase().contains("Mofa".toUpperCase()))){
                sqlQuery = sqlQuery + " AND only_mofa = 1";
            }
        }

        int sheetMax = 0;

        Cursor cursor = database.rawQuery(sqlQuery, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            sheetMax = cursor.getInt(0);
            cursor.moveToNext();
        }

        cursor.close();
        close();
        return sheetMax;
    }

    public int getAdditionalSheetCountForTopic(Integer topicUID){
        // Called before this method's own open() because getAllUserParentClassID opens and closes
        // the helper itself.
        ArrayList<String> parentClassUIDS = getAllUserParentClassID();
        String sqlQueryClasses = "";

        for (String tempClassId : parentClassUIDS
                ) {
            // Builds "…uid_foreign = 3 OR …uid_foreign = 7 OR " for ids 3 and 7. The trailing " OR
            // " is stripped just below.
            sqlQueryClasses = sqlQueryClasses + "tx_questionary_questions_class_mm.uid_foreign = " + tempClassId + " OR ";
        }

        // Cuts the trailing four characters " OR ". With no class ids the string is empty, and "1
        // = 1" counts questions across all classes.
        if(sqlQueryClasses.length() >=4){
            sqlQueryClasses = sqlQueryClasses.substring(0, sqlQueryClasses.length() - 4);
        }else{
            sqlQueryClasses = "1 = 1";
        }

        // The parentheses keep the OR group together. Without them the condition would read (topic
        // AND sheet AND first class) OR the other classes.
        if (parentClassUIDS.size() > 1){
            sqlQueryClasses = "("+sqlQueryClasses+")";
        }

        open();
        // COUNT DISTINCT is needed because a question linked to several of the user's classes
        // appears once per link in the join.
        String sqlQuery = "SELECT COUNT (DISTINCT uid) FROM tx_questionary_questions INNER JOIN tx_questionary_questions_class_mm ON tx_questionary_questions.uid = tx_questionary_questions_class_mm.uid_local WHERE topic = "+topicUID+" AND sheet=0 AND "+sqlQueryClasses;

        int anzAdditionalSheets = 0;

        Cursor cursor = database.rawQuery(sqlQuery, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            anzAdditionalSheets = cursor.getInt(0);
            cursor.moveToNext();
        }

        cursor.close();
        close();

        // Ceiling division into sheets of 20. For example 45 questions give 45/20 = 2 plus 1 for
        // the remainder, so 3; 40 give 2 and 0 give 0.
        anzAdditionalSheets =(anzAdditionalSheets%20)>0?(anzAdditionalSheets/20)+1:(anzAdditionalSheets/20);

        return anzAdditionalSheets;
    }

    /**
     * Uses the server-supplied question total from analyse_percent instead of counting questions
     * locally. A missing row yields 0 sheets.
     */
    public int getAdditionalSheetCountForTopicAndClass(Integer topicUID, Integer classID)
    {
        open();

        String sqlQuery = "SELECT add_total_questions FROM analyse_percent WHERE class_uid = "+ classID+" AND topic_uid = "+topicUID;

        int anzQuestions = 0;

        Cursor cursor = database.rawQuery(sqlQuery, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            anzQuestions = cursor.getInt(0);
            cursor.moveToNext();
        }

        cursor.close();
        close();

        // Dividing by 20.0f makes the division fractional before rounding up. For example 41 gives
        // 2.05, which rounds up to 3.
        int anzAdditionalSheets = (int) Math.ceil(anzQuestions /20.0f);

        return anzAdditionalSheets;
    }

    /**
     * Returns all topic uids as strings in ascending order. allAdditionalSheetMD5 loops over them.
     */
    public ArrayList<String> getTopicUIDS(){
        ArrayList<String> topicUIDSArray = new ArrayList<String>();

        open();
        Cursor cursor = database.rawQuery("SELECT uid FROM tx_questionary_topic ORDER BY uid", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {

            String topicID = cursor.getString(0);
            topicUIDSArray.add(topicID);

            cursor.moveToNext();
        }

        cursor.close();
        close();
        return topicUIDSArray;
    }

    /**
     * Adds basic and additional sheet counts over all topics. Each inner call opens and closes the
     * helper itself, so this method never opens one.
     */
    public int getTotalTopicSheetCount(Activity context){
        ArrayList<Topic> topics = getTopics();
        int totalBasicACount = 0;
        int totalAdditionalCount = 0;
        for (Topic tempTopic:topics
             ) {
            totalBasicACount = totalBasicACount+getBasicSheetCountForTopic(context,tempTopic.topicID);
            totalAdditionalCount = totalAdditionalCount +getAdditionalSheetCountForTopic(tempTopic.topicID);
        }
        return totalBasicACount + totalAdditionalCount;
    }

    public boolean allSheetsForTopicDone(Activity context, Topic currentTopic){
        // Computed before open(), because both calls manage the helper themselves.
        int anzTopicSheets = getBasicSheetCountForTopic(context,currentTopic.topicID) + getAdditionalSheetCountForTopic(currentTopic.topicID);
        int anzTopicSheetsFinished = 0;

        open();

        // Each distinct sheet hash in the topic counts as one sheet to check.
        String sqlQuery = "SELECT DISTINCT questionMD5 FROM passedSheet WHERE topicUID = "+currentTopic.topicID;
        Cursor cursor = database.rawQuery(sqlQuery, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            int wonCount = 0;
            int lostCount = 0;

            String currentMD5 = cursor.getString(0);

            // Counts every attempt stored with this hash. This inner query does not filter on
            // topic.
            Cursor cursor2 = database.rawQuery("SELECT isRight FROM passedSheet WHERE questionMD5 = '"+currentMD5+"'", null);
            cursor2.moveToFirst();
            while (!cursor2.isAfterLast()){
                int val = cursor2.getInt(0);
                if(val == 1) {
                    wonCount++;
                }else {
                    lostCount ++;
                }
                cursor2.moveToNext();
            }
            cursor2.close();

            // A sheet counts as finished only when wins outnumber losses. For example attempts 1,
            // 1, 0 count, while a tie such as 1, 0 does not.
            if(wonCount > lostCount){
                anzTopicSheetsFinished++;
            }

            cursor.moveToNext();
        }

        cursor.close();
        close();

       // Requires an exact match with the expected number of basic plus additional sheets.
       if(anzTopicSheetsFinished == anzTopicSheets){
           return true;

       }else{
           return false;
       }

    }

    /**
     * Adds the per-topic triples index by index. Each triple is ordered won, draw, lost, so the
     * totals follow that same order.
     */
    public ArrayList<String> getSheetCountForColorsForAllTopics(Activity context){
        ArrayList<Topic> topics = getTopics();

        int greenTotalCount = 0;
        int redTotalCount = 0;
        int grayTotalCount = 0;

        for (Topic tempTopic:topics) {

            ArrayList<String> colorArray = new ArrayList<String>();
            colorArray = getSheetCountForColorsForTopic(context,tempTopic);

            // The values come back as decimal strings, so Integer.valueOf parses each before
            // adding.
            greenTotalCount = greenTotalCount + Integer.valueOf(colorArray.get(0));
            redTotalCount = redTotalCount +Integer.valueOf(colorArray.get(1));
            grayTotalCount = grayTotalCount +Integer.valueOf(colorArray.get(2));
        }

        ArrayList<String> retArray = new ArrayList<String>();
        retArray.add(String.valueOf(greenTotalCount));
        retArray.add(String.valueOf(redTotalCount));
        retArray.add(String.valueOf(grayTotalCount));

        return retArray;
    }

    /**
     * Classifies every basic sheet and every additional chunk of this topic as won, draw or lost
     * from all stored attempts. Returns the three counts as strings in that order.
     */
    public ArrayList<String> getSheetCountForColorsForTopic(Activity context, Topic currentTopic){
        // Fetched before open(), because it opens and closes the helper itself.
        int anzFormelA = getBasicSheetCountForTopic(context,currentTopic.topicID);

        open();

        int anzWon = 0;
        int anzDraw = 0;
        int anzLost = 0;

        // Basic sheets are numbered 1 to anzFormelA, so i + 1 is the sheet number queried.
        for (int i = 0; i<anzFormelA; i++) {


            Cursor cursor = database.rawQuery("SELECT isRight FROM passedSheet WHERE topicUID = '"+currentTopic.topicID+"' AND sheet = "+(i+1), null);
            cursor.moveToFirst();

            int wonCount = 0;
            int lostCount = 0;

            while (!cursor.isAfterLast()) {
                int val = cursor.getInt(0);

                if(val == 1) {
                    wonCount++;
                }else {
                    lostCount ++;
                }
                cursor.moveToNext();
            }

            cursor.close();

            // Majority of attempts decides. For example attempts 1, 0 give a draw, while a sheet
            // with no attempts lands in no bucket.
            if(wonCount > lostCount){
                anzWon++;
            }else if(lostCount > wonCount ){
                anzLost ++;
            }else if(wonCount == lostCount && wonCount > 0) {
                anzDraw ++;
            }
        }
        // Closed before getAllUserParentClassID, which opens and closes the helper itself.
        close();
        //////// additional begin
        ArrayList<String> additionalClasses = getAllUserParentClassID();

        // Same OR chain as in getAdditionalSheetCountForTopic, built from the parent class ids.
        String additionalClassesQueryString = "";
        for (String tempClassId : additionalClasses
                ) {
            additionalClassesQueryString = additionalClassesQueryString + "tx_questionary_questions_class_mm.uid_foreign = " + tempClassId + " OR ";
        }
        // Strips the trailing " OR ". The length check only matters for an empty list, which is
        // then replaced by "(1=1)".
        if(additionalClassesQueryString.length() > 4){
            additionalClassesQueryString = additionalClassesQueryString.substring(0, additionalClassesQueryString.length() - 4);
        }
        if (additionalClasses.size() > 1){
            additionalClassesQueryString = "("+additionalClassesQueryString+")";
        }
        if(additionalClassesQueryString.length() == 0){
            additionalClassesQueryString = "(1=1)";
        }

        ArrayList<String> additionalMd5s = new ArrayList<String>();

        String uidString = "";
        int uidStringCount = 0;

        open();

        String sqlStringQuery = "SELECT tx_questionary_questions.uid  FROM tx_questionary_questions INNER JOIN tx_questionary_questions_class_mm ON tx_questionary_questions.uid = tx_questionary_questions_class_mm.uid_local WHERE topic = "+currentTopic.topicID+" AND sheet=0 AND "+additionalClassesQueryString+" GROUP BY tx_questionary_questions.uid";

        String webISGerman = DataManager.getInstance().getPreferenceForKey(context, "webISGerman");

        // webISGerman "1" uses the native uids. Any other value hashes sl_questionUID values, so
        // the chunks match sheets recorded in the second language.
        if (webISGerman.equals("1"))
        {
            sqlStringQuery = "SELECT tx_questionary_questions.uid  FROM tx_questionary_questions INNER JOIN tx_questionary_questions_class_mm ON tx_questionary_questions.uid = tx_questionary_questions_class_mm.uid_local WHERE topic = "+currentTopic.topicID+" AND sheet=0 AND "+additionalClassesQueryString+" GROUP BY tx_questionary_questions.uid";
        }else{
            sqlStringQuery = "SELECT tx_questionary_questions.sl_questionUID FROM tx_questionary_questions INNER JOIN tx_questionary_questions_class_mm ON tx_questionary_questions.uid = tx_questionary_questions_class_mm.uid_local WHERE topic = "+currentTopic.topicID+" AND sheet=0 AND "+additionalClassesQueryString+" GROUP BY tx_questionary_questions.uid";
        }

        Cursor cursor = database.rawQuery(sqlStringQuery, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            // Collects up to 20 ids per chunk. With 45 rows, rows 1 to 20 fill the first chunk;
            // row 21 hashes it and starts the second chunk with count 1; row 41 does the same for
            // the second; the last five are flushed after the loop, giving 3 hashes.
            if(uidStringCount<20){
                uidString =uidString+cursor.getString(0)+",";
                uidStringCount++;
            }else{
                // The trailing comma is removed before hashing, so the hashed text has the form
                // "101,102,…,120".
                uidString = uidString.substring(0, uidString.length() - 1);
                additionalMd5s.add(Utils.convertIntoShortMD5(uidString));

                uidString = cursor.getString(0)+",";
                uidStringCount=1;
            }

            cursor.moveToNext();
        }

        cursor.close();


        // Flushes the last partial or full chunk. An empty result adds nothing.
        if(uidStringCount>0){
            uidString = uidString.substring(0, uidString.length() - 1);
            additionalMd5s.add(Utils.convertIntoShortMD5(uidString));
        }

        for (String additionaltempMD5:additionalMd5s) {

            int wonCount = 0;
            int lostCount = 0;
            Cursor cursor3 = database.rawQuery("SELECT isRight FROM passedSheet WHERE questionMD5 = '" + additionaltempMD5 + "'", null);
            cursor3.moveToFirst();
            while (!cursor3.isAfterLast()) {
                int val = cursor3.getInt(0);
                if (val == 1) {
                    wonCount++;
                } else {
                    lostCount++;
                }
                cursor3.moveToNext();
            }
            cursor3.close();
            // Same majority rule as for basic sheets, applied to all attempts stored with the
            // chunk hash.
            if (wonCount > lostCount) {
                anzWon ++;
            } else if (lostCount > wonCount) {
                anzLost ++;
            } else if (wonCount == lostCount && wonCount > 0) {
                anzDraw ++;
            }
        }
        close();
        ///////// additional end

        ArrayList<String> retArray = new ArrayList<String>();
        // The order won, draw, lost is what getSheetCountForColorsForAllTopics sums by index.
        retArray.add(String.valueOf(anzWon));
        retArray.add(String.valueOf(anzDraw));
        retArray.add(String.valueOf(anzLost));

        return retArray;
    }

    /**
     * Removes passed additional sheets whose hash no longer matches any current chunk, so sheets
     * built from outdated question sets drop out of the statistics.
     */
    public void deleteInvalidSheets(Activity context){
        String invalidAdditionalSheetMD5s = allAdditionalSheetMD5(context);
        // With no hashes (for example no user classes) nothing is deleted.
        if(invalidAdditionalSheetMD5s.length()>0){
            open();

            // topicUID IS NOT 0 and sheet = 0 limit the delete to additional sheets. Basic sheets
            // (sheet above 0) and exam sheets (topicUID 0) are always kept.
            String sqlQueryString = "DELETE FROM passedSheet WHERE questionMD5 NOT IN ("+invalidAdditionalSheetMD5s+") AND topicUID IS NOT 0 AND sheet = 0";

            database.execSQL(sqlQueryString);

            close();
        }
    }

    /**
     * Returns every current chunk hash of every topic, quoted and comma-joined for an SQL IN list,
     * such as 'h1','h2'. Each chunk contributes its uid hash and, when any second-language uids
     * exist, a second hash of those.
     */
    public String allAdditionalSheetMD5(Activity context){
        String additionalSheetMD5s = "";
        String modusQueryString = "";
        // A class string containing "mofa" in any case limits chunks to only_mofa questions,
        // matching getBasicSheetCountForTopic.
        String currentUserClasses = DataManager.getInstance().getPreferenceForKey(context,"userClasses");
        if(currentUserClasses != null){
            if((currentUserClasses.toUpperCase().contains("Mofa".toUpperCase()))){
                modusQueryString = " AND only_mofa = 1";
            }
        }

        ArrayList<String> allUserParentClassIDs = getAllUserParentClassID();

        String userClassQueryString = "";

        for (String userParentClassId:allUserParentClassIDs) {
            // Integer.valueOf normalises each id and throws NumberFormatException for a
            // non-numeric one.
            userClassQueryString=userClassQueryString+"tx_questionary_questions_class_mm.uid_foreign = "+Integer.valueOf(userParentClassId)+" OR ";
        }

        // Only runs with at least one class id. Otherwise the method returns "" and
        // deleteInvalidSheets skips its delete.
        if(userClassQueryString.length() > 4){

            userClassQueryString = userClassQueryString.substring(0, userClassQueryString.length() - 4);

            // Fetched before open(), because getTopicUIDS opens and closes the helper itself.
            ArrayList<String> topicUIDS = getTopicUIDS();

            String webISGerman = DataManager.getInstance().getPreferenceForKey(context,"webISGerman");

            if(webISGerman.equals("0")){
                DataManager.getInstance().getPreferenceForKey(context,"SecondLanguageUID").equals("0");
            }

            // One connection covers the queries for all topics.
            open();

            for (String currentTopicId:topicUIDS) {
                int uidCount = 0;
                String sqlQueryUids = "";
                String sqlQuerySlUids = "";

                //Tabelle ausgeben aller uids die tatsächlich im query enthalten sind
                String sqlQueryAdditional = "SELECT uid,sl_questionUID From tx_questionary_questions INNER JOIN tx_questionary_questions_class_mm ON tx_questionary_questions.uid = tx_questionary_questions_class_mm.uid_local WHERE ("+userClassQueryString+") AND hidden = 0 AND deleted = 0 AND topic= " + currentTopicId + " AND sheet = 0 "+modusQueryString+" GROUP BY tx_questionary_questions.uid";

                // GROUP BY uid gives each question once even when it is linked to several of the
                // user's classes.
                Cursor cursor = database.rawQuery(sqlQueryAdditional, null);
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {

                    // (uidCount + 1) < 21 lets a chunk grow to 20 ids. The 21st row takes the else
                    // branch, which hashes the chunk and starts a new one.
                    if((uidCount+1)<21){
                        sqlQueryUids = sqlQueryUids+cursor.getString(0)+",";

                        // Null or empty sl uids are skipped, so the second-language chunk can hold
                        // fewer ids than the uid chunk and gets its own hash.
                        if(cursor.getString(1) != null){
                            if(cursor.getString(1).length() > 0){
                                sqlQuerySlUids = sqlQuerySlUids + cursor.getString(1)+",";
                            }
                        }
                        uidCount++;
                    }else{
                        // Drops the trailing comma so the hashed text matches what
                        // getSheetCountForColorsForTopic and getadditionalCountFromPassed hash.
                        sqlQueryUids = sqlQueryUids.substring(0, sqlQueryUids.length() - 1);

                        if(sqlQuerySlUids.length() > 0){
                            sqlQuerySlUids = sqlQuerySlUids.substring(0, sqlQuerySlUids.length() - 1);
                        }

                        // Both hashes are kept, so a sheet stored under either language survives
                        // deleteInvalidSheets.
                        additionalSheetMD5s = additionalSheetMD5s +"'"+Utils.convertIntoShortMD5(sqlQueryUids)+"'"+",";

                        if(sqlQuerySlUids.length() > 0){
                            additionalSheetMD5s = additionalSheetMD5s + "'" + Utils.convertIntoShortMD5(sqlQuerySlUids) + "'" + ",";
                        }
                        // The row that triggered the flush becomes the first id of the next chunk,
                        // which is why uidCount restarts at 1.
                        sqlQueryUids = cursor.getString(0)+",";

                        if(cursor.getString(1) != null){
                            if(cursor.getString(1).length() > 0){
                                sqlQuerySlUids =  cursor.getString(1)+",";
                            }else{
                                sqlQuerySlUids = "";
                            }
                        }else{
                            sqlQuerySlUids = "";
                        }

                        uidCount = 1;
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                // uidCount never exceeds 20, so this always holds. The length check then skips
                // topics without additional questions.
                if(uidCount<21){
                    if(sqlQueryUids.length()>0){
                        sqlQueryUids = sqlQueryUids.substring(0, sqlQueryUids.length() - 1);
                        additionalSheetMD5s = additionalSheetMD5s +"'"+Utils.convertIntoShortMD5(sqlQueryUids)+"'"+",";
                        if(sqlQuerySlUids.length()>0){
                            sqlQuerySlUids = sqlQuerySlUids.substring(0,sqlQuerySlUids.length()-1);
                            additionalSheetMD5s = additionalSheetMD5s +"'"+Utils.convertIntoShortMD5(sqlQuerySlUids)+"'"+",";
                        }
                    }
                }
            }
            close();
            // Removes the final comma so the list can go straight into IN ( … ).
            if(additionalSheetMD5s.length()>1){
                additionalSheetMD5s = additionalSheetMD5s.substring(0, additionalSheetMD5s.length() - 1);
            }
        }

        return additionalSheetMD5s;
    }

    /**
     * Returns the server-supplied percent for a class and topic pair, or 0 when no row exists.
     */
    public double getPercentValueForTopic(Integer topicUID, Integer classID){
        open();
        double percentValue = 0;

        Cursor cursor = database.rawQuery("SELECT percent FROM analyse_percent WHERE class_uid = "+classID+" AND topic_uid = "+topicUID, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            percentValue = cursor.getDouble(0);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return percentValue;
    }

     //Passed + PassedQuestions //////
    public void insertPassedSheet(Activity context,Sheet newSheet){
        // Stores the sheet first, then its questions. Questions go in under slQuestionUID when a
        // second language is selected, and progress is recalculated at the end.
        open();
        // All numeric fields are inlined and only questionMD5 is bound. INSERT OR REPLACE lets a
        // conflicting row be replaced instead of failing.
        String sqlQueryString = "INSERT OR REPLACE INTO passedSheet (timestamp,questionMD5,topicUID,sheet,isMobile,isRight,failurePoints,fivePointsErrorCount,totalQuestionCount,falseAnswerCount,isForeign,totalPoints,internAdditionalSheetNr) VALUES("+newSheet.date+",?,"+newSheet.topicID+","+newSheet.topicSheetNr+","+newSheet.isMobile+","+newSheet.passed+","+newSheet.failurePoints+","+newSheet.fivePointsFailCount+","+newSheet.totalQuestionCount+","+newSheet.falseAnswerCount+","+newSheet.isForeign+","+newSheet.totalPoints+","+newSheet.internAdditionalSheetNr+")";

        database.execSQL(sqlQueryString, new Object[]{newSheet.questionMD5});
        // Closed before questionArrayWithForeignUIDs, which opens and closes the helper itself.
        close();


        // A SelectedLanguage other than "0" means the questions were shown in the second language,
        // so their slQuestionUID values are filled first.
        if(!(DataManager.getInstance().getPreferenceForKey(context,"SelectedLanguage").equals("0")))
        {
            if(newSheet.questions != null){
                questionArrayWithForeignUIDs(newSheet.questions);
            }

        }

        // Reopened after questionArrayWithForeignUIDs has closed the helper.
        open();


        if(newSheet.questions != null){
            for (Question tempQuestion:newSheet.questions
                 ) {

                // A null isRightAnswerd is stored as 0, just like false.
                Integer answerIsRight = 0;
                if(tempQuestion.isRightAnswerd != null){

                    if(tempQuestion.isRightAnswerd == true){
                        answerIsRight = 1;
                    }
                }

                int tempQuestionUID = tempQuestion.questionUID;

                // Stores the second-language uid so that getAllPassedQuestionsFromSheet can join
                // the matching row later.
                if(!(DataManager.getInstance().getPreferenceForKey(context,"SelectedLanguage").equals("0")))
                {
                    tempQuestionUID = tempQuestion.slQuestionUID;
                }

                // The two typed answers are bound. Everything else is inlined.
                sqlQueryString = "INSERT INTO passedSheetQuestions (timestamp,questionUID,answer1Position,answer2Position,answer3Position,givenManualAnswer1,givenManualAnswer2,answer1IsSelected,answer2IsSelected,answer3IsSelected,isRight) VALUES ("+newSheet.date+","+tempQuestionUID+","+tempQuestion.answer1Position+","+tempQuestion.answer2Position+","+tempQuestion.answer3Position+",?,?,"+tempQuestion.answer1IsSelected+","+tempQuestion.answer2IsSelected+","+tempQuestion.answer3IsSelected+","+answerIsRight+")";

                database.execSQL(sqlQueryString, new Object[]{tempQuestion.manualUserAnswer1, tempQuestion.manualUserAnswer2});

            }
        }

        close();

        try {
            // Runs after the sheet and its questions are stored. An IOException is only printed,
            // and the stored rows stay.
            Utils.calculateProgress(context);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds a sheet fetched from the server unless its timestamp is already stored.
     * deleteInvalidSheets runs in both cases. No question rows are written here, so
     * getAllAppPassedSheet's join leaves these sheets out.
     */
    public void insertSheetFromApi(Activity context,Sheet newSheet,int isMobile)
    {

        if(!sheetAllreadyInTable(String.valueOf(newSheet.date))){

            // An empty class string is replaced by the first part of the user's class string, e.g.
            // "X_Y" becomes "X". If that preference is null the empty value stays.
            if(newSheet.classes != null){
                if(newSheet.classes.length() == 0){
                    String currentUserClasses = DataManager.getInstance().getPreferenceForKey(context,"userClasses");
                    if(currentUserClasses != null){
                        String[] classArr = currentUserClasses.split("_");
                        newSheet.classes = classArr[0];
                    }
                }
            }else{
                // Same default when classes is null.
                String currentUserClasses = DataManager.getInstance().getPreferenceForKey(context,"userClasses");
                if(currentUserClasses != null){
                    String[] classArr = currentUserClasses.split("_");
                    newSheet.classes = classArr[0];
                }
            }

            // getMaxFailurePoints matches by class name, so classes is expected to hold
            // "_"-separated names.
            int maxFailurePoints = getMaxFailurePoints(newSheet.classes);

            open();
            // isRight is recomputed here from the failure limits instead of taken from the sheet.
            // isForeign, totalPoints and internAdditionalSheetNr are stored as 0.
            String sqlQueryString = "INSERT OR REPLACE INTO passedSheet (timestamp,questionMD5,topicUID,sheet,isMobile,isRight,failurePoints,fivePointsErrorCount,totalQuestionCount,falseAnswerCount,isForeign,totalPoints,internAdditionalSheetNr) VALUES("+newSheet.date+",?,"+newSheet.topicID+","+newSheet.topicSheetNr+","+isMobile+","+setPassedForMaxFailPoints(context, maxFailurePoints,newSheet.failurePoints,newSheet.fivePointsFailCount)+","+newSheet.failurePoints+","+newSheet.fivePointsFailCount+","+newSheet.totalQuestionCount+","+newSheet.falseAnswerCount+",0,0,0)";
            database.execSQL(sqlQueryString, new Object[]{newSheet.questionMD5});
            close();
        }
        deleteInvalidSheets(context);
    }

    /**
     * Returns 1 when failure_points is at most maxFailPoints. Users whose class string lacks
     * "mofa" must also have at most one five-point error. For example max 10, failure 8 and two
     * five-point errors give 0 for such a user and 1 for a mofa user.
     */
    public int setPassedForMaxFailPoints(Activity context,int maxFailPoints,int failure_points,int passedFivePointFailCount){

        int currentFailPoints = maxFailPoints;

        String currentUserClasses = DataManager.getInstance().getPreferenceForKey(context,"userClasses");

        // True when the class string does not contain "mofa" in any case.
        Boolean isAdditionalExamUser = !currentUserClasses.toUpperCase().contains("Mofa".toUpperCase());

        if(failure_points <= currentFailPoints){
            if(isAdditionalExamUser){
                if(passedFivePointFailCount<=1){
                    return 1;
                }
            }else{
                return 1;
            }
        }

        return 0;
    }

    /**
     * Returns true when at least one sheet row has this timestamp.
     */
    public Boolean sheetAllreadyInTable(String timestamp){
        open();
        int anz = 0;

        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM passedSheet WHERE timestamp =?", new String[]{timestamp});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            anz = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        close();

        if(anz == 0){
            return false;

        }else{
            return true;
        }
    }

    /**
     * Also clears the '-1' answer rows of the all-questions mode, since they live in
     * passedSheetQuestions. An IOException from calculateProgress reaches the caller after the
     * deletes are done.
     */
    public void truncatePassedSheetsData(Activity context) throws IOException
    {
        open();
        database.execSQL("DELETE FROM passedSheet");
        database.execSQL("DELETE FROM passedSheetQuestions");
        close();

        Utils.calculateProgress(context);

    }

    /*************************
     * analyse_percent
     **************************/
    public void updatePercentTbl(Activity context,Map<String,Object> items)
    {
        // A null map changes nothing. Otherwise the table is emptied and rebuilt from scratch.
        if(items != null){
            open();
            database.execSQL("DELETE FROM analyse_percent");

            for(Map.Entry<String,Object> entry: items.entrySet())
            {
                // Each value map needs the keys class, topic, percent and add_total_question.
                // percent is quoted and the other three are inlined raw.
                Map<String,Object> values = (Map<String, Object>) entry.getValue();
                database.execSQL("INSERT INTO analyse_percent (class_uid,topic_uid,percent,add_total_questions) VALUES ("+values.get("class")+","+values.get("topic")+",'"+values.get("percent")+"',"+values.get("add_total_question")+")");
            }
            close();

            try {
                Utils.calculateProgress(context);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Resets the flag that updateQuestionTbl sets to "1" whenever it inserts a question.
            DataManager.getInstance().savePreferenceForKeyValue(context,"GetNewProgressTblData","0");

        }
    }

    ///////////ProgressView /////
    public int countForProgressViewForModus(CountProgressViewMode modus)
    {
        // Each mode picks a WHERE clause over passedSheet. topicUID 0 means exam sheets and any
        // other value topic sheets, isRight splits passed from failed, and isMobile 0 or 1 splits
        // web from mobile.
        open();
        int anzBasicSheets = 0;

        // A mode not matched below, or null, leaves this empty, so every row is counted.
        String sqlConditionString = "";

        if(modus==CountProgressViewMode.TOTALFALSECOUNT){

            sqlConditionString = " WHERE isRight = 0";

        }else if(modus==CountProgressViewMode.TOTALRIGHTCOUNT) {

            sqlConditionString = " WHERE isRight = 1";

        }else if(modus==CountProgressViewMode.TOTALWEBCOUNT) {

            sqlConditionString = " WHERE isMobile = 0";

        }else if(modus==CountProgressViewMode.TOTALMOBILECOUNT){

            sqlConditionString = " WHERE isMobile = 1";

        }else if(modus==CountProgressViewMode.TOPICSHEETSCOUNT){

            sqlConditionString = " WHERE topicUID != 0";

        }else if(modus==CountProgressViewMode.TOPICSHEETSFALSECOUNT){

            sqlConditionString = " WHERE topicUID != 0 AND isRight = 0";

        }else if(modus==CountProgressViewMode.TOPICSHEETSRIGHTCOUNT){

            sqlConditionString = " WHERE topicUID != 0 AND isRight = 1";

        }else if(modus==CountProgressViewMode.TOPICSHEETSWEBCOUNT){

            sqlConditionString = " WHERE topicUID != 0 AND isMobile = 0";

        }else if(modus==CountProgressViewMode.TOPICSHEETSMOBILECOUNT){

            sqlConditionString = " WHERE topicUID != 0 AND isMobile = 1";

        }else if(modus==CountProgressViewMode.EXAMSHEETSCOUNT){

            sqlConditionString = " WHERE topicUID = 0";

        }else if(modus==CountProgressViewMode.EXAMSHEETSFALSECOUNT){

            sqlConditionString = " WHERE topicUID = 0 AND isRight = 0";

        }else if(modus==CountProgressViewMode.EXAMSHEETSRIGHTCOUNT){

            sqlConditionString = " WHERE topicUID = 0 AND isRight = 1";

        }else if(modus==CountProgressViewMode.EXAMSHEETSWEBCOUNT){

            sqlConditionString = " WHERE topicUID = 0 AND isMobile = 0";

        }else if(modus==CountProgressViewMode.EXAMSHEETSMOBILECOUNT){

            sqlConditionString = " WHERE topicUID = 0 AND isMobile = 1";

        }


        Cursor cursor=database.rawQuery("SELECT COUNT (*) FROM passedSheet"+sqlConditionString, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            anzBasicSheets = cursor.getInt(0);
            cursor.moveToNext();
        }

        cursor.close();

        close();
        return anzBasicSheets;
    }

    ///////ProgressView detail /////
    public ArrayList<Sheet> getAllAppPassedSheet(Boolean onlyExam){

        // Returns one Sheet per timestamp. Topic sheets are returned by default and exam sheets
        // (topicUID 0) when onlyExam is true.
        open();
        ArrayList<Sheet> sheets = new ArrayList<>();

       // The inner join drops sheets without stored question rows. GROUP BY timestamp then
       // collapses the many question rows of a sheet into one.
       String sqlQuery = "SELECT * FROM passedSheet INNER JOIN passedSheetQuestions ON passedSheet.timestamp = passedSheetQuestions.timestamp WHERE passedSheet.topicUID != 0 GROUP BY passedSheet.timestamp";
        if(onlyExam){sqlQuery=  "SELECT * FROM passedSheet INNER JOIN passedSheetQuestions ON passedSheet.timestamp = passedSheetQuestions.timestamp WHERE passedSheet.topicUID == 0 GROUP BY passedSheet.timestamp";}

        Cursor cursor=database.rawQuery(sqlQuery, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            Sheet tempSheet = new Sheet();

            // The first 13 columns are passedSheet's, in the order insertPassedSheet writes them.
            // The joined passedSheetQuestions columns after them are ignored.
            tempSheet.date = cursor.getInt(0);
            tempSheet.questionMD5 = cursor.getString(1);
            tempSheet.topicID = cursor.getInt(2);
            tempSheet.topicSheetNr = cursor.getInt(3);
            tempSheet.isMobile = cursor.getInt(4);
            tempSheet.passed = cursor.getInt(5);
            tempSheet.failurePoints = cursor.getInt(6);
            tempSheet.fivePointsFailCount = cursor.getInt(7);
            tempSheet.totalQuestionCount = cursor.getInt(8);
            tempSheet.falseAnswerCount = cursor.getInt(9);
            tempSheet.isForeign = cursor.getInt(10);
            tempSheet.totalPoints = cursor.getInt(11);
            tempSheet.internAdditionalSheetNr = cursor.getInt(12);


            sheets.add(tempSheet);
            cursor.moveToNext();
        }

        cursor.close();
        close();

        return sheets;
    }

    /**
     * Counts stored attempts of one basic sheet with the given result. isWon is 1 for passed and 0
     * for failed.
     */
    public int getbasicCountFromPassed(Integer topicUid,Integer sheetNr,Integer isWon)
    {
        open();
        int anz = 0;

        // All three values are inlined. Null Integers would put the word null into the SQL.
        Cursor cursor=database.rawQuery("SELECT COUNT(*) FROM passedSheet WHERE topicUID = "+topicUid+" AND sheet = "+sheetNr+" AND isRight= "+isWon, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            anz = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return anz;
    }

    /**
     * Rebuilds the uid list of the topic, takes the 20 ids of the requested sheet, hashes them and
     * counts stored attempts with that hash and result.
     */
    public int getadditionalCountFromPassed(Activity context,Integer topicUid,Integer sheetNr,Integer isWon)
    {
        // The condition starts with "(" here and is closed after the class terms are appended.
        String sqlUIDS = "SELECT uid From tx_questionary_questions INNER JOIN tx_questionary_questions_class_mm ON tx_questionary_questions.uid = tx_questionary_questions_class_mm.uid_local WHERE (";

        ArrayList<String> enabledClasses = getAllUserParentClassID();

        for (String tempClassID:enabledClasses) {
            sqlUIDS = sqlUIDS +"tx_questionary_questions_class_mm.uid_foreign = "+Integer.valueOf(tempClassID)+" OR ";
        }

        if (sqlUIDS.length() >= 4) {

            // Without classes the condition is 1 = 1, as in getAdditionalSheetCountForTopic.
            sqlUIDS= enabledClasses.isEmpty() ? sqlUIDS + "1 = 1" : sqlUIDS.substring(0, sqlUIDS.length() - 4);
            sqlUIDS = sqlUIDS+" ) AND hidden = 0 AND deleted = 0 AND topic = " + topicUid+" GROUP BY uid";

            String currentLanguage = DataManager.getInstance().getPreferenceForKey(context,"webISGerman");


            // webISGerman "1" keeps the native uid query. Any other value rebuilds it over
            // sl_questionUID, so the hash matches sheets stored in the second language.
            if(currentLanguage.equals("1")){

            }else{
                sqlUIDS = "SELECT sl_questionUID From tx_questionary_questions INNER JOIN tx_questionary_questions_class_mm ON tx_questionary_questions.uid = tx_questionary_questions_class_mm.uid_local WHERE (";

                for (String tempClassID:enabledClasses) {
                    sqlUIDS = sqlUIDS +"tx_questionary_questions_class_mm.uid_foreign = "+Integer.valueOf(tempClassID)+" OR ";
                }

                sqlUIDS= enabledClasses.isEmpty() ? sqlUIDS + "1 = 1" : sqlUIDS.substring(0, sqlUIDS.length() - 4);
                sqlUIDS = sqlUIDS+" ) AND hidden = 0 AND deleted = 0 AND topic = " + topicUid+" GROUP BY uid";
            }
        }

        // Opened after getAllUserParentClassID has already closed the helper.
        open();
        ArrayList<String> uIDs  = new ArrayList<String>();


        Cursor cursor=database.rawQuery(sqlUIDS, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {


            uIDs.add(cursor.getString(0));


            cursor.moveToNext();
        }
        cursor.close();

        // Sheet n covers ids (n-1)*20 to (n-1)*20+19. For example sheet 2 of 45 ids takes ids 20
        // to 39, and sheet 3 takes the remaining five.
        int questionStartCount = (sheetNr-1)*20;

        String questionIDS = "";

        // For a sheet past the end, e.g. sheet 4 of 45 ids, the loop bound is negative. No ids are
        // taken and the count stays 0.
        if(uIDs.size() < questionStartCount+20){

            for(int i=0 ; i < uIDs.size()-questionStartCount;i++){
                questionIDS = questionIDS+uIDs.get(i+questionStartCount)+",";
            }
        }else{

            for(int i=0 ; i < 20;i++){
                questionIDS = questionIDS+uIDs.get(i+questionStartCount)+",";
            }

        }

        int anz = 0;

        if(questionIDS.length()>0){
            questionIDS = questionIDS.substring(0, questionIDS.length() - 1);

            // Hashes the comma-joined ids exactly as allAdditionalSheetMD5 does, so the same 20
            // ids give the same key.
            String md5Check = Utils.convertIntoShortMD5(questionIDS);

            Cursor cursor2=database.rawQuery("SELECT COUNT(*) FROM passedSheet WHERE questionMD5 = '"+md5Check+"' AND isRight= "+isWon, null);
            cursor2.moveToFirst();
            while (!cursor2.isAfterLast()) {
                anz = cursor2.getInt(0);
                cursor2.moveToNext();
            }
            cursor2.close();
        }

        close();
        return anz;
    }

    /**
     * Net score for a topic: +1 for each sheet whose wins outnumber losses and -1 for each where
     * losses outnumber wins. For example three won sheets and one lost sheet give 2.
     */
    public int getCalcNrForTopic(int topicIDInt){

        open();
        int resultNr = 0;

        // Additional sheets are identified by their distinct hashes.
        Cursor cursor = database.rawQuery("SELECT DISTINCT questionMD5 FROM passedSheet WHERE topicUID = "+topicIDInt+" AND sheet = 0", null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            int wonCount = 0;
            int lostCount = 0;

            String currentMD5 = cursor.getString(0);

            Cursor cursor2 = database.rawQuery("SELECT isRight FROM passedSheet WHERE questionMD5 = '"+currentMD5+"'", null);
            cursor2.moveToFirst();
            while (!cursor2.isAfterLast()){
                int val = cursor2.getInt(0);
                if(val == 1) {
                    wonCount++;
                }else {
                    lostCount ++;
                }
                cursor2.moveToNext();
            }
            cursor2.close();

            // A tie leaves the score unchanged.
            if(wonCount > lostCount){
                resultNr++;
            }else if(lostCount >wonCount){
                resultNr--;
            }
            cursor.moveToNext();
        }
        cursor.close();

        // Basic sheets are identified by their distinct sheet numbers. Each number is counted once
        // no matter how many attempts it has.
        Cursor cursor3= database.rawQuery("SELECT DISTINCT sheet FROM passedSheet WHERE topicUID = "+topicIDInt+" AND sheet != 0", null);
        cursor3.moveToFirst();

        while (!cursor3.isAfterLast()) {

            int wonCount = 0;
            int lostCount = 0;

            String currentSheet = cursor3.getString(0);

            Cursor cursor2 = database.rawQuery("SELECT isRight FROM passedSheet WHERE sheet = '"+currentSheet+"' AND topicUID = "+topicIDInt, null);
            cursor2.moveToFirst();
            while (!cursor2.isAfterLast()){
                int val = cursor2.getInt(0);
                if(val == 1) {
                    wonCount++;
                }else {
                    lostCount ++;
                }
                cursor2.moveToNext();
            }
            cursor2.close();

            if(wonCount > lostCount){
                resultNr++;
            }else if(lostCount >wonCount){
                resultNr--;
            }
            cursor3.moveToNext();
        }
        cursor3.close();

        close();

        // A negative balance is reported as 0.
        if(resultNr<0){
            resultNr = 0;
        }

        return resultNr;
    }

    //Fragen //////
    public void updateQuestionTbl(Activity context,HashMap<String, Map> questions)
    {

        // Writes a batch of questions keyed by uid. Each one is updated when its uid exists and
        // inserted otherwise, its class links are replaced, and media names are collected to queue
        // afterwards.
        open();

        if(questions != null){

            ArrayList<String> videoNames = new ArrayList<>();
            ArrayList<String> imageNames = new ArrayList<>();

            for(Map.Entry<String, Map> entry : questions.entrySet()) {
                String key = entry.getKey();
                Map val = entry.getValue();

                // video_check "1" queues video_<uid>.mp4 plus the _s and _e stills. Further down,
                // picture_check "1" queues image_<uid>.jpg. These names match getVideoFileNames
                // and getImageFileNames.
                if(val.get("video_check") != null){
                    Boolean  hasVideo = val.get("video_check").equals("1") ?true : false;

                    if(hasVideo){
                        videoNames.add("video_"+ key +".mp4");
                        imageNames.add("image_" + key + "_s.jpg");
                        imageNames.add("image_" + key + "_e.jpg");
                    }
                }

                if(val.get("picture_check") != null){
                    Boolean  hasPicture = val.get("picture_check").equals("1") ?true : false;

                    if (hasPicture){
                        imageNames.add("image_"+key+".jpg");
                    }
                }


                int anz = 0;

                // The existence check decides between the UPDATE and the INSERT built below.
                Cursor cursor=database.rawQuery("SELECT COUNT(*) FROM tx_questionary_questions WHERE uid =?", new String[]{key});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    anz = cursor.getInt(0);
                    cursor.moveToNext();
                }
                cursor.close();

                // Every field is escaped and quoted. The picture column is filled from the
                // picture_check key.
                String sqlString = "UPDATE tx_questionary_questions SET tstamp = '"+ Utils.escapeString((String) val.get("tstamp"))+"',   deleted = '"+ Utils.escapeString((String) val.get("deleted"))+"', hidden = '"+ Utils.escapeString((String) val.get("hidden"))+"', questions_nr = '"+ Utils.escapeString((String) val.get("questions_nr"))+"', question = '"+ Utils.escapeString((String) val.get("question"))+"', add_text = '"+ Utils.escapeString((String) val.get("add_text"))+"', answer1 = '"+ Utils.escapeString((String) val.get("answer1"))+"', answer1_correct = '"+ Utils.escapeString((String) val.get("answer1_correct"))+"', answer2 = '"+ Utils.escapeString((String) val.get("answer2"))+"', answer2_correct = '"+ Utils.escapeString((String) val.get("answer2_correct"))+"', answer3 = '"+ Utils.escapeString((String) val.get("answer3"))+"', answer3_correct = '"+ Utils.escapeString((String) val.get("answer3_correct"))+"', picture = '"+ Utils.escapeString((String) val.get("picture_check"))+"', failure_points = '"+ Utils.escapeString((String) val.get("failure_points"))+"', class = '"+ Utils.escapeString((String) val.get("class"))+"', topic = '"+ Utils.escapeString((String) val.get("topic"))+"', digit = '"+ Utils.escapeString((String) val.get("digit"))+"' , digit_unit = '"+ Utils.escapeString((String) val.get("digit_unit"))+"', digit2 = '"+ Utils.escapeString((String) val.get("digit2"))+"', digit_unit2 = '"+ Utils.escapeString((String) val.get("digit_unit2"))+"', explication = '"+ Utils.escapeString((String) val.get("explication"))+"', only_mofa = '"+ Utils.escapeString((String) val.get("only_mofa"))+"', sheet = '"+ Utils.escapeString((String) val.get("sheet"))+"', number_q = '"+ Utils.escapeString((String) val.get("number_q"))+"', video_check = '"+ Utils.escapeString((String) val.get("video_check"))+"' WHERE uid = ? ";

                if (anz == 0){
                    sqlString = "INSERT INTO tx_questionary_questions (uid,tstamp,deleted,hidden,questions_nr,question,add_text,answer1,answer1_correct,answer2,answer2_correct,answer3,answer3_correct,picture,failure_points,class,topic,digit,digit_unit,digit2,digit_unit2,explication,only_mofa,sheet,number_q,video_check) VALUES (?,'" + Utils.escapeString((String) val.get("tstamp")) + "','" + Utils.escapeString((String) val.get("deleted")) + "','" + Utils.escapeString((String) val.get("hidden")) + "','" + Utils.escapeString((String) val.get("questions_nr")) + "','" + Utils.escapeString((String) val.get("question")) + "','" + Utils.escapeString((String) val.get("add_text")) + "','" + Utils.escapeString((String) val.get("answer1")) + "','" + Utils.escapeString((String) val.get("answer1_correct")) + "','" + Utils.escapeString((String) val.get("answer2")) + "','" + Utils.escapeString((String) val.get("answer2_correct")) + "','" + Utils.escapeString((String) val.get("answer3")) + "','" + Utils.escapeString((String) val.get("answer3_correct")) + "','" + Utils.escapeString((String) val.get("picture_check")) + "','" + Utils.escapeString((String) val.get("failure_points")) + "','" + Utils.escapeString((String) val.get("class")) + "','" + Utils.escapeString((String) val.get("topic")) + "','" + Utils.escapeString((String) val.get("digit")) + "','" + Utils.escapeString((String) val.get("digit_unit")) + "','" + Utils.escapeString((String) val.get("digit2")) + "','" + Utils.escapeString((String) val.get("digit_unit2")) + "','" + Utils.escapeString((String) val.get("explication")) + "','" + Utils.escapeString((String) val.get("only_mofa")) + "','" + Utils.escapeString((String) val.get("sheet")) + "','" + Utils.escapeString((String) val.get("number_q")) + "','" + Utils.escapeString((String) val.get("video_check")) + "')";
                    // Marks that analyse data should be fetched again. updatePercentTbl resets
                    // this flag to "0".
                    DataManager.getInstance().savePreferenceForKeyValue(context,"GetNewProgressTblData","1");
                }
                // The key is the only bound parameter: the WHERE uid of the UPDATE, or the first
                // value of the INSERT.
                database.execSQL(sqlString, new Object[]{key});

                //Falls sich die Klassen ändern ersetzen

                if(val.get("class") != null){
                    // A class value of "3,5" becomes two link rows. The old links are deleted
                    // first, so classes removed on the server disappear locally.
                    String[] classArray = val.get("class").toString().split(",");
                    database.execSQL("DELETE FROM tx_questionary_questions_class_mm WHERE uid_local = ?", new Object[]{key});
                    for (String tempUID :classArray
                            ) {
                        database.execSQL("INSERT INTO tx_questionary_questions_class_mm (uid_local,uid_foreign) VALUES (?,?)", new Object[]{key, tempUID});
                    }
                }
            }
            // Media are queued after close(), because insertIntoUnloadVideo and
            // insertIntoUnloadImages open and close the helper themselves.
            close();

            if (videoNames.size()>0){
                insertIntoUnloadVideo(videoNames);
            }
            if(imageNames.size()>0){

                insertIntoUnloadImages(imageNames);
            }
        }
    }

    /**
     * Builds "… uid in (12,15)" from the questions' uids and returns their sl_questionUID values
     * joined by commas. Questions without a row add nothing.
     */
    public String getSLQuestionUIDStringForQuestions(ArrayList<Question> questions){
        String querysuffix = ")";

        String queryPrefix = "SELECT sl_questionUID FROM tx_questionary_questions WHERE uid in (";

        for (Question tempQuestion:questions
                ) {
            queryPrefix = queryPrefix +tempQuestion.questionUID+",";
        }
        // Drops the trailing comma of the id list before the closing parenthesis is added.
        queryPrefix = queryPrefix.substring(0,queryPrefix.length()-1);
        queryPrefix = queryPrefix + querysuffix;

        open();
        String returnString = "";

        Cursor cursor=database.rawQuery(queryPrefix, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
                returnString=returnString+cursor.getString(0)+",";
            cursor.moveToNext();
        }
        cursor.close();
        close();

        if(returnString.length()>0){
            returnString = returnString.substring(0,returnString.length()-1);
        }

        return returnString;
    }

    /**
     * The map key is stored as sl_questionUID. The row to update is found by the value's
     * l10n_parent, not by the key.
     */
    public void updateQuestionSecondLanguageWithData(HashMap<String, Map> questions)
    {
        open();

        for(Map.Entry<String, Map> entry : questions.entrySet()) {
            String key = entry.getKey();
            Map val = entry.getValue();
            // All translated fields are escaped and quoted. Only the key is bound.
            String sqlQuery = "UPDATE tx_questionary_questions SET sl_question = '"+ Utils.escapeString((String) val.get("question"))+"', sl_add_text = '"+ Utils.escapeString((String) val.get("add_text"))+"', sl_answer1 = '"+ Utils.escapeString((String) val.get("answer1"))+"', sl_answer2 = '"+ Utils.escapeString((String) val.get("answer2"))+"', sl_answer3 = '"+ Utils.escapeString((String) val.get("answer3"))+"', sl_answer1_correct = '"+Utils.escapeString((String) val.get("answer1_correct"))+"', sl_answer2_correct = '"+Utils.escapeString((String) val.get("answer2_correct"))+"', sl_answer3_correct = '"+Utils.escapeString((String) val.get("answer3_correct"))+"', sl_digit = '"+Utils.escapeString((String) val.get("digit"))+"', sl_digit2 = '"+Utils.escapeString((String) val.get("digit2"))+"', sl_digit_unit = '"+Utils.escapeString((String) val.get("digit_unit"))+"', sl_digit_unit2 = '"+Utils.escapeString((String) val.get("digit_unit2"))+"',sl_questionUID=? WHERE uid = '"+Utils.escapeString((String) val.get("l10n_parent"))+"' ";

            database.execSQL(sqlQuery, new Object[]{key});

        }
        close();
    }

    /////QUESTIONS BEGIN /////
    private String getQuestionQuery(Activity context,String sqlSuffix){
        // Builds a plain SELECT over the question table. It returns 21 columns for the native
        // language or 22 when a second language is selected, in the order questionFromCursor reads
        // them. sqlSuffix must begin with WHERE or another clause that may follow the table name.
        open();

        String queryEnding = sqlSuffix;

        String currentLanguage = DataManager.getInstance().getPreferenceForKey(context,"SelectedLanguage");

        String selectString = "SELECT questions_nr,answer1_correct,answer2_correct,answer3_correct,digit,digit2,failure_points,picture,topic,number_q,is_marker,question,add_text,answer1,answer2,answer3,digit_unit,digit_unit2,explication,uid,video_check From tx_questionary_questions "+queryEnding;

        // A SelectedLanguage other than "0" swaps in the sl_ columns and appends sl_questionUID as
        // the 22nd column.
        if(!(currentLanguage.equals("0")))
        {
           selectString = "SELECT questions_nr,sl_answer1_correct,sl_answer2_correct,sl_answer3_correct,sl_digit,sl_digit2,failure_points,picture,topic,number_q,is_marker,sl_question,sl_add_text,sl_answer1,sl_answer2,sl_answer3,sl_digit_unit,sl_digit_unit2,explication,uid,video_check, sl_questionUID From tx_questionary_questions "+queryEnding;
        }

        close();
        return selectString;
    }

    /**
     * Builds the class-filtered SELECT shared by most question lists. Rows are limited to
     * questions linked to the user's parent classes, visible and not deleted, with the mofa
     * restriction when it applies. Columns are laid out as in getQuestionQuery.
     */
    public String getQuestionJoinQuery(Activity context,String extraCondition,String sqlSuffix ,Boolean onlyOne)
    {
        open();


        // With onlyOne true the condition starts with the fixed class 13 term, so those questions
        // are always included.
        String dividerTxt = "tx_questionary_questions_class_mm.uid_foreign = 13 OR ";

        // getAllUserParentClassID opens and closes the helper itself. No query runs on this
        // method's own connection.
        ArrayList<String> userClasses = getAllUserParentClassID();

        // With onlyOne false only the user's classes are used, and an empty list falls back to 1 =
        // 1 below.
        if(!(onlyOne)){
            dividerTxt ="";
        }

        for (String tempClassID:userClasses) {

            dividerTxt = dividerTxt+"tx_questionary_questions_class_mm.uid_foreign = "+ tempClassID+" OR ";

        }

       // Without classes (onlyOne false) the condition is 1 = 1, as in getAdditionalSheetCountForTopic.
       String tempAppendingAnd = dividerTxt.length() > 0 ? dividerTxt.substring(0,dividerTxt.length()-4) : "1 = 1";

        // Used only when the class string contains "mofa" in any case.
        String userOnlyMofaExams = " AND only_mofa = 1";
        boolean checkTempOnlyMofaExams = true;
        String currentUserClasses = DataManager.getInstance().getPreferenceForKey(context,"userClasses");
        checkTempOnlyMofaExams = currentUserClasses.toUpperCase().contains("Mofa".toUpperCase());

        if(!(checkTempOnlyMofaExams)){
            userOnlyMofaExams = "";
        }

        String currentLanguage = DataManager.getInstance().getPreferenceForKey(context,"SelectedLanguage");

        // GROUP BY uid collapses rows duplicated by several class links. extraCondition must begin
        // with AND, and sqlSuffix follows GROUP BY, where ORDER BY or LIMIT can go.
        String selectString = "SELECT questions_nr,answer1_correct,answer2_correct,answer3_correct,digit,digit2,failure_points,picture,topic,number_q,is_marker,question,add_text,answer1,answer2,answer3,digit_unit,digit_unit2,explication,uid,video_check From tx_questionary_questions INNER JOIN tx_questionary_questions_class_mm ON tx_questionary_questions.uid = tx_questionary_questions_class_mm.uid_local WHERE ("+ tempAppendingAnd+" ) AND hidden = 0 AND deleted = 0 "+extraCondition+" "+userOnlyMofaExams+" GROUP BY uid "+sqlSuffix;

        if(!(currentLanguage.equals("0")))
        {
            selectString = "SELECT questions_nr,sl_answer1_correct,sl_answer2_correct,sl_answer3_correct,sl_digit,sl_digit2,failure_points,picture,topic,number_q,is_marker,sl_question,sl_add_text,sl_answer1,sl_answer2,sl_answer3,sl_digit_unit,sl_digit_unit2,explication,uid,video_check, sl_questionUID From tx_questionary_questions INNER JOIN tx_questionary_questions_class_mm ON tx_questionary_questions.uid = tx_questionary_questions_class_mm.uid_local WHERE ("+ tempAppendingAnd+" ) AND hidden = 0 AND deleted = 0 "+extraCondition+" "+userOnlyMofaExams+" GROUP BY uid "+sqlSuffix;
        }

        close();

        return selectString;
    }

    /**
     * Maps one row in getQuestionQuery's column order into a Question and resets all answer state
     * to unanswered defaults. Answer texts and the typed correct answers go through
     * Utils.escapeString, while question text and explanation do not.
     */
    private Question questionFromCursor(Cursor cursor){
        Question question = new Question();
        question.slQuestionUID = 0;
        question.questionNumber = cursor.getString(0);
        question.answer1IsRight = cursor.getInt(1);
        question.answer2IsRight  = cursor.getInt(2);
        question.answer3IsRight  = cursor.getInt(3);
        question.manualRightAnswer1 = Utils.escapeString(cursor.getString(4));
        question.manualRightAnswer2  = Utils.escapeString(cursor.getString(5));
        question.points = cursor.getInt(6);
        question.hasPicture  = cursor.getInt(7);
        question.topicUID = cursor.getInt(8);
        question.isFormulaQuestion  = cursor.getInt(9);
        question.isMarker  = cursor.getInt(10);
        question.questionText = cursor.getString(11);
        question.questionAddText =  cursor.getString(12);
        question.answer1Text = Utils.escapeString(cursor.getString(13));
        question.answer2Text = Utils.escapeString(cursor.getString(14));
        question.answer3Text = Utils.escapeString(cursor.getString(15));
        question.manualAnswer1Suffix = cursor.getString(16);
        question.manualAnswer2Suffix = cursor.getString(17);
        question.explanationText = cursor.getString(18);
        question.questionUID = cursor.getInt(19);
        question.hasVideo = cursor.getInt(20);

        // videoCount is fixed at 5 for every question built here.
        question.videoCount = 5;

        // Fresh answer state. getAllQuestions overwrites these fields afterwards from any stored
        // '-1' answer.
        question.answer1Position  = -1;
        question.answer2Position = -1;
        question.answer3Position = -1;

        question.manualUserAnswer1 = "";
        question.manualUserAnswer2= "";
        question.showQuestion = false;
        question.allreadyAnswerd  = false;

        question.answer1IsSelected = 0;
        question.answer2IsSelected = 0;
        question.answer3IsSelected = 0;
        question.resolvedShown = false;

        // foreign-language queries carry sl_questionUID as the 22nd column
        if (cursor.getColumnCount() == 22){
            question.slQuestionUID = cursor.getInt(21);
        }

        return question;
    }
    ///////Basic Test
    public ArrayList<Question> getBasicQuestions(Activity context,Integer topicUid,Integer sheetNr){
        // Loads the questions of one basic sheet of a topic, with the mofa restriction when the
        // class string contains "mofa". There is no class join, so every question of that sheet is
        // returned.
        String sqlQuerySuffix = "";

        String currentUserClasses = DataManager.getInstance().getPreferenceForKey(context,"userClasses");
        Boolean isAdditionalExamUser = currentUserClasses.toUpperCase().contains("Mofa".toUpperCase());

        if(isAdditionalExamUser){
            sqlQuerySuffix = " AND only_mofa = 1";
        }

        ArrayList<Question> questions = new ArrayList<Question>();

        String questionSqlString = "";

        // topicUid and sheetNr are inlined into the WHERE clause.
        questionSqlString = getQuestionQuery(context,"WHERE hidden = 0 AND deleted = 0 AND topic= " + topicUid + " AND sheet = " + sheetNr + " " + sqlQuerySuffix);

        open();
        Cursor cursor = database.rawQuery(questionSqlString, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            questions.add(questionFromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return questions;
    }
    ///////ZusatzTest
    public ArrayList<Question> getAdditionalQuestions(Activity context,Integer topicUid,Integer sheetNr){
        // Loads every class-filtered question of the topic, then returns only the 20-question
        // slice for sheetNr, the same slicing as getadditionalCountFromPassed.
        ArrayList<Question> questions = new ArrayList<Question>();

        String sqlSuffix = "AND topic= " + topicUid+" ";
        // onlyOne false leaves out the fixed class term, so only the user's own classes count.
        String questionSqlString = getQuestionJoinQuery(context,sqlSuffix,"",false);

        open();

        Cursor cursor = database.rawQuery(questionSqlString, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            questions.add(questionFromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        close();

        ArrayList<Question> additionalQuestions = new ArrayList<Question>();

        // For example sheet 2 of 45 questions returns items 20 to 39, and sheet 3 returns the last
        // five.
        int questionStartCount = (sheetNr-1)*20;

        // A sheet past the end, e.g. sheet 4 of 45, makes the loop bound negative, so an empty
        // list comes back.
        if(questions.size() < questionStartCount+20){

            for(int i=0 ; i < questions.size()-questionStartCount;i++){
                additionalQuestions.add(questions.get(i+questionStartCount));
            }
        }else{

            for(int i=0 ; i < 20;i++){
                additionalQuestions.add(questions.get(i+questionStartCount));
            }

        }

        return additionalQuestions;
    }
    ///////all Test
    public void  insertAnswerQuestionforAllQuestions(Question answerQuestion)
    {
        // Stores an all-questions answer only when something was typed or selected. Both typed
        // answers must be non-null because their lengths are read.
        int anzGetTextAnswers =answerQuestion.manualUserAnswer1.length();

        if((anzGetTextAnswers>0)||(answerQuestion.manualUserAnswer2.length()>0)||(answerQuestion.answer1IsSelected==1)||(answerQuestion.answer2IsSelected==1)||(answerQuestion.answer3IsSelected==1)){

            open();

            // Timestamp '-1' marks answers of the all-questions mode. One row per questionUID is
            // kept by updating an existing row or inserting a new one.
            String sqlCheckQuery="SELECT COUNT(*) FROM passedSheetQuestions WHERE timestamp ='-1' AND  questionUID = "+answerQuestion.questionUID;
            Cursor cursor = database.rawQuery(sqlCheckQuery, null);
            cursor.moveToFirst();

            Integer isRightAnswer = 0;

            // A null isRightAnswerd throws NullPointerException here on unboxing.
            if(answerQuestion.isRightAnswerd){
                isRightAnswer = 1;
            }

            while (!cursor.isAfterLast()) {

                String sqlQueryString = "";

                // The loop body runs exactly once because COUNT returns one row.
                if(cursor.getInt(0)>0){

                    sqlQueryString = "UPDATE  passedSheetQuestions SET answer1Position = " + answerQuestion.answer1Position + " ,answer2Position = " + answerQuestion.answer2Position + " ,answer3Position = " + answerQuestion.answer3Position + " , givenManualAnswer1 = ? ,givenManualAnswer2 = ?,answer1IsSelected = " + answerQuestion.answer1IsSelected + " , answer2IsSelected = " + answerQuestion.answer2IsSelected+ " , answer3IsSelected = " + answerQuestion.answer3IsSelected + " , isRight = "+isRightAnswer+" WHERE timestamp = '-1' AND questionUID = " + answerQuestion.questionUID;

                }else{

                    sqlQueryString = "INSERT INTO passedSheetQuestions (timestamp,questionUID,answer1Position,answer2Position,answer3Position,givenManualAnswer1,givenManualAnswer2,answer1IsSelected,answer2IsSelected,answer3IsSelected,isRight) VALUES ('-1'," + answerQuestion.questionUID + "," + answerQuestion.answer1Position + "," + answerQuestion.answer2Position + "," + answerQuestion.answer3Position + ",?,?," + answerQuestion.answer1IsSelected+ "," + answerQuestion.answer2IsSelected+","+answerQuestion.answer3IsSelected+"," + isRightAnswer + ")";
                }
                // Both statements bind the two typed answers as their only parameters.
                database.execSQL(sqlQueryString, new Object[]{answerQuestion.manualUserAnswer1, answerQuestion.manualUserAnswer2});
                cursor.moveToNext();
            }
            cursor.close();
            close();
        }
    }
    ///////Finale Test
    public ArrayList<Question> getQuestionsForFinalTest(Activity context) {
        // Draws a random set of at most 50 five-point questions from numbered sheets (sheet not
        // 0), with the mofa restriction when it applies.
        ArrayList<Question> questions = new ArrayList<Question>();

        String sqlSuffix = "";

        String currentUserClasses = DataManager.getInstance().getPreferenceForKey(context,"userClasses");
        Boolean isAdditionalExamUser = currentUserClasses.toUpperCase().contains("Mofa".toUpperCase());

        if(isAdditionalExamUser){
            sqlSuffix = " AND only_mofa = 1";
        }

        // ORDER BY RANDOM() gives a new selection on every call.
        String questionSqlString = getQuestionQuery(context,"WHERE hidden = 0 AND deleted = 0  AND sheet IS NOT 0 " + sqlSuffix + " AND failure_points = 5  ORDER BY RANDOM() LIMIT 50 ");

        open();
        Cursor cursor = database.rawQuery(questionSqlString, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            questions.add(questionFromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return questions;
    }
    /**
     * Loads all class-filtered questions, fills in any stored '-1' answer, and returns the
     * answered ones first, then the rest, each group in query order.
     */
    public ArrayList<Question> getAllQuestions(Activity context)
    {
        ArrayList<Question> questionsAll = new ArrayList<Question>();
        ArrayList<Question> questionAnswer = new ArrayList<Question>();
        ArrayList<Question> questionDidntAnswer = new ArrayList<Question>();

        String sqlSuffix = "";

        String questionSqlString = getQuestionJoinQuery(context,sqlSuffix,"",true);
        open();
        Cursor cursor = database.rawQuery(questionSqlString, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Question tempQuestion = questionFromCursor(cursor);

            // A question has at most one '-1' row, as insertAnswerQuestionforAllQuestions keeps
            // it.
            String sqlForAnsCheck = "SELECT * FROM passedSheetQuestions WHERE timestamp = '-1' AND questionUID = "+ tempQuestion.questionUID;

            Cursor cursor2 = database.rawQuery(sqlForAnsCheck, null);
            cursor2.moveToFirst();

                while (!cursor2.isAfterLast()) {
                    // Indexes follow the table's column order, the order
                    // insertAnswerQuestionforAllQuestions writes: 0 timestamp, 1 questionUID, 2 to
                    // 4 positions, 5 and 6 typed answers, 7 to 9 selections, 10 isRight.
                    tempQuestion.answer1Position = cursor2.getInt(2);
                    tempQuestion.answer2Position= cursor2.getInt(3);
                    tempQuestion.answer3Position = cursor2.getInt(4);
                    tempQuestion.manualUserAnswer1 = cursor2.getString(5);
                    tempQuestion.manualUserAnswer2 = cursor2.getString(6);
                    tempQuestion.answer1IsSelected = cursor2.getInt(7);
                    tempQuestion.answer2IsSelected = cursor2.getInt(8);
                    tempQuestion.answer3IsSelected = cursor2.getInt(9);
                    tempQuestion.allreadyAnswerd = true;
                    if(cursor2.getInt(10) == 1){
                        tempQuestion.isRightAnswerd  = true;
                    }else {
                        tempQuestion.isRightAnswerd  = false;
                    }

                    cursor2.moveToNext();
                }

            cursor2.close();

            // allreadyAnswerd is true only when a stored row was found, because questionFromCursor
            // starts it as false.
            if(tempQuestion.allreadyAnswerd){
                questionAnswer.add(tempQuestion);
            }else{
                questionDidntAnswer.add(tempQuestion);
            }

            cursor.moveToNext();
        }
        cursor.close();
        close();

        // Answered questions come first, so the user sees their earlier answers at the start.
        questionsAll.addAll(questionAnswer);
        questionsAll.addAll(questionDidntAnswer);
        return questionsAll;
    }
    /**
     * Rebuilds the questions of one stored sheet with the answers given then, joined by timestamp.
     * For foreign sheets the join uses the stored second-language uid, so the text columns come
     * from the sl_ fields.
     */
    public ArrayList<Question> getAllPassedQuestionsFromSheet(Sheet detailSheet) {
        String sqlQuery ="";
        ArrayList<Question> questions = new ArrayList<Question>();

        // isForeign 1 adds sl_questionUID as column 21, which shifts every answer column one place
        // to the right.
        if(detailSheet.isForeign == 1){
            sqlQuery = "SELECT q.questions_nr,q.sl_answer1_correct,q.sl_answer2_correct,q.sl_answer3_correct,q.sl_digit,q.sl_digit2,q.failure_points,q.picture,q.topic,q.number_q,q.is_marker,q.sl_question,q.sl_add_text,q.sl_answer1,q.sl_answer2,q.sl_answer3,q.sl_digit_unit,q.sl_digit_unit2,q.explication,q.uid,q.video_check,q.sl_questionUID, pq.answer1Position, pq.answer2Position, pq.answer3Position, pq.givenManualAnswer1, pq.givenManualAnswer2, pq.answer1IsSelected, pq.answer2IsSelected, pq.answer3IsSelected,  pq.isRight From tx_questionary_questions AS q INNER JOIN passedSheetQuestions AS pq ON q.uid=pq.questionUID WHERE pq.timestamp = "+detailSheet.date;


        }else{
            sqlQuery = "SELECT q.questions_nr,q.answer1_correct,q.answer2_correct,q.answer3_correct,q.digit,q.digit2,q.failure_points,q.picture,q.topic,q.number_q,q.is_marker,q.question,q.add_text,q.answer1,q.answer2,q.answer3,q.digit_unit,q.digit_unit2,q.explication,q.uid,q.video_check , pq.answer1Position, pq.answer2Position, pq.answer3Position, pq.givenManualAnswer1, pq.givenManualAnswer2, pq.answer1IsSelected, pq.answer2IsSelected, pq.answer3IsSelected,  pq.isRight  From tx_questionary_questions AS q INNER JOIN passedSheetQuestions AS pq ON q.uid=pq.questionUID WHERE pq.timestamp = "+detailSheet.date;
        }

        open();
        Cursor cursor = database.rawQuery(sqlQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            Question newQuestion = new Question();
            newQuestion.questionNumber = cursor.getString(0);
            newQuestion.answer1IsRight = cursor.getInt(1);
            newQuestion.answer2IsRight = cursor.getInt(2);
            newQuestion.answer3IsRight = cursor.getInt(3);
            newQuestion.manualRightAnswer1 = Utils.escapeString(cursor.getString(4));
            newQuestion.manualRightAnswer2 = Utils.escapeString(cursor.getString(5));
            newQuestion.points = cursor.getInt(6);
            newQuestion.hasPicture = cursor.getInt(7);
            newQuestion.topicUID = cursor.getInt(8);
            newQuestion.isFormulaQuestion = cursor.getInt(9);
            newQuestion.isMarker = cursor.getInt(10);
            newQuestion.questionText = cursor.getString(11);
            newQuestion.questionAddText = cursor.getString(12);
            newQuestion.answer1Text = Utils.escapeString(cursor.getString(13));
            newQuestion.answer2Text = Utils.escapeString(cursor.getString(14));
            newQuestion.answer3Text = Utils.escapeString(cursor.getString(15));
            newQuestion.manualAnswer1Suffix = cursor.getString(16);
            newQuestion.manualAnswer2Suffix = cursor.getString(17);
            newQuestion.explanationText = cursor.getString(18);
            newQuestion.questionUID = cursor.getInt(19);
            newQuestion.hasVideo = cursor.getInt(20);

            newQuestion.videoCount = 5;

            // Native sheets read answer1Position at 21 and isRight at 29. Foreign sheets read them
            // at 22 and 30.
            int lastCursorIndex = 21;

            if(detailSheet.isForeign == 1){

                newQuestion.slQuestionUID = cursor.getInt(21);
                lastCursorIndex = 22;
            }

            newQuestion.answer1Position = cursor.getInt(lastCursorIndex);

            lastCursorIndex++;

            newQuestion.answer2Position = cursor.getInt(lastCursorIndex);

            lastCursorIndex++;

            newQuestion.answer3Position = cursor.getInt(lastCursorIndex);

            lastCursorIndex++;

            newQuestion.manualUserAnswer1 = cursor.getString(lastCursorIndex);

            lastCursorIndex++;

            newQuestion.manualUserAnswer2 =  cursor.getString(lastCursorIndex);

            lastCursorIndex++;

            newQuestion.answer1IsSelected  = cursor.getInt(lastCursorIndex);

            lastCursorIndex++;

            newQuestion.answer2IsSelected = cursor.getInt(lastCursorIndex);

            lastCursorIndex++;

            newQuestion.answer3IsSelected  = cursor.getInt(lastCursorIndex);

            lastCursorIndex++;

            // Only a stored isRight of exactly 1 marks the question as answered correctly.
            newQuestion.isRightAnswerd= false;

            if(cursor.getInt(lastCursorIndex) == 1){
                newQuestion.isRightAnswerd = true;
            }

            newQuestion.allreadyAnswerd = true;
            // Stored answers are shown already resolved.
            newQuestion.resolvedShown = true;

            questions.add(newQuestion);

            cursor.moveToNext();
        }
        cursor.close();
        close();

        return  questions;
    }
    /**
     * Counts answers stored by the all-questions mode.
     */
    public int getAnsweredCountAllQuestionModus()
    {
        open();
        int anzQuestions = 0;

        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM passedSheetQuestions WHERE timestamp = '-1'", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            anzQuestions = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return anzQuestions;
    }
    /**
     * Removes only the '-1' rows. Answers that belong to stored sheets are kept.
     */
    public void deleteAnswersForAllQuestionModus(){
        open();
        database.execSQL("DELETE FROM passedSheetQuestions WHERE timestamp ='-1'");
        close();
    }
            /**
             * Counts distinct visible questions of the user's parent classes plus the fixed class
             * 13, with the mofa restriction when it applies.
             */
            public int getAllQuestionCount(Activity context)
            {
                String sqlClassString = "tx_questionary_questions_class_mm.uid_foreign = 13 OR ";

                ArrayList<String> userParentClassIDS = getAllUserParentClassID();

                for (String tempClassId:userParentClassIDS
                     ) {
                    sqlClassString = sqlClassString +"tx_questionary_questions_class_mm.uid_foreign = "+tempClassId + " OR ";
                }

                // The fixed class term is always present, so cutting the final " OR " always
                // leaves a valid condition.
                sqlClassString = sqlClassString.substring(0,sqlClassString.length()-4);

                String sqlAdditionalString="";
                String currentUserClasses = DataManager.getInstance().getPreferenceForKey(context,"userClasses");
                if(currentUserClasses != null){
                    if(currentUserClasses.toUpperCase().contains("Mofa".toUpperCase())){
                        sqlAdditionalString= " AND only_mofa = 1";
                    }
                }

                open();
                int anzQuestions = 0;
                String sqlQueryString = "SELECT COUNT(DISTINCT uid) From tx_questionary_questions INNER JOIN tx_questionary_questions_class_mm ON tx_questionary_questions.uid = tx_questionary_questions_class_mm.uid_local WHERE (" + sqlClassString + " ) AND hidden = 0 AND deleted = 0  " + sqlAdditionalString;

                Cursor cursor = database.rawQuery(sqlQueryString, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    anzQuestions = cursor.getInt(0);
                    cursor.moveToNext();
                }
                cursor.close();
                close();
        return anzQuestions;
    }
    ////////BEGIN MARKER
    public void upDateQuestion(Integer status,Integer questionUID)
    {
        // Sets is_marker for one question. A status of 1 makes it part of the marker lists below.
        open();
        database.execSQL("UPDATE  tx_questionary_questions SET is_marker="+status+"  WHERE uid="+questionUID);
        close();
    }
    /**
     * Returns true when any question has is_marker 1. It does not check hidden or deleted, unlike
     * getAllMarkerQuestion.
     */
    public Boolean markerQuestionsExistsInDB () {
        open();

        int anzMarkers = 0;

        Cursor cursor= database.rawQuery("SELECT COUNT(*) FROM tx_questionary_questions WHERE is_marker=1", null);
        cursor.moveToFirst();
        anzMarkers = cursor.getInt(0);
        cursor.close();

        close();

        if(anzMarkers==0){
            return false;
        }else {
            return true;
        }

    }
    /**
     * Returns the marked questions that are visible and not deleted. There is no class join, so
     * the user's classes do not narrow this list.
     */
    public ArrayList<Question> getAllMarkerQuestion(Activity context)
    {
        ArrayList<Question> questions = new ArrayList<Question>();
        String questionSqlString = getQuestionQuery(context,"WHERE hidden = 0 AND deleted = 0 AND is_marker=1");

        open();
        Cursor cursor = database.rawQuery(questionSqlString, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            questions.add(questionFromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return questions;


    }
    ////////END MARKER
    //// EXTRA QUESTIONS ////
    public ArrayList<Question> getAllExtraQuestion(Activity context,String sqlCondition, String sqlSuffix){
        // Prefixes "AND " to sqlCondition, so the caller passes a bare expression. sqlSuffix is
        // placed after GROUP BY.
        String jointString = "AND "+sqlCondition;
        String questionSqlString = getQuestionJoinQuery(context,jointString,sqlSuffix,true);

        open();
        ArrayList<Question> questions = new ArrayList<Question>();

        Cursor cursor = database.rawQuery(questionSqlString, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            questions.add(questionFromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return questions;
    }


    ///////Final Test vorbereiten
    public void prepareStuff(ArrayList<String> baseClassIDS,Map<String, String> additionalTestArray)
    {
        // Splits the user's classes into two caller-owned containers. Names containing C or D in
        // any case go into additionalTestArray as name to id, and all others add their id to
        // baseClassIDS. Neither container is cleared first.
        open();
        Cursor cursor = database.rawQuery("SELECT classID,className FROM user_classes", null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            String classID = cursor.getString(0);
            String className = cursor.getString(1);
            // A name that contains either letter anywhere lands in the map, not only a name made
            // of just that letter.
            if ((className.toUpperCase().contains("C")) || (className.toUpperCase().contains("D"))) {

                additionalTestArray.put(className,classID);
            }else{
                baseClassIDS.add(classID);
            }
            cursor.moveToNext();
        }

        cursor.close();
        close();
    }

    /**
     * Returns the parent class uid when parent_class is above 0, otherwise the given id. For
     * example class 7 with parent 3 returns 3, and an unknown class returns its own id.
     */
    public int checkParentUserClass(int userClassID){
        int parentClassID = userClassID;

        open();

        Cursor cursor = database.rawQuery("SELECT parent_class FROM tx_questionary_class WHERE uid = "+"'"+userClassID+"'", null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            int checkInt = cursor.getInt(0);
            if(checkInt > 0){
                parentClassID = checkInt;
            }
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return parentClassID;
    }

    /**
     * Appends random questions of one class to the list in three rounds, by failure points 4, 3
     * and 2. Each round uses its count from totalArray. Every picked uid joins the exclusion list,
     * so later rounds and later calls cannot pick it again.
     */
    public void addZusatzQuestionsForClass(ArrayList<Question> questions, int classID, Integer[] totalArray, int questionTopic, int isForeignClass, String excludeFrageLIDS,int lastClassTopic){
        String excludeLIDS = excludeFrageLIDS;

        open();

        // Starts at 4 and drops by one after each round, so round i uses 4 - i points.
        int failurePoints = 4;

        for(int i = 0; i < 3 ; i++){

            // totalArray needs at least three entries, since round i reads totalArray[i] as its
            // LIMIT.
            Cursor cursor = database.rawQuery(queryForZusatzForClass(classID,failurePoints,totalArray[i],isForeignClass,excludeLIDS), null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Question newQuestion = questionFromCursor(cursor);
                // classuid is set to the questionTopic argument, not to classID.
                newQuestion.classuid = questionTopic;
                newQuestion.isBasicQuestion = false;

                // Appends ", uid" to the exclusions. excludeFrageLIDS must already hold at least
                // one id, e.g. "0" becomes "0,512", or the IN list would start with a comma.
                excludeLIDS = excludeLIDS + ","+ String.valueOf(newQuestion.questionUID);

                newQuestion.points.intValue();

                questions.add(newQuestion);
                cursor.moveToNext();
            }
            cursor.close();

            failurePoints--;
        }

        close();

    }

    /**
     * Builds the random pick for one class and failure-point value. The foreign form returns 22
     * columns with sl_questionUID and the native form 21, matching questionFromCursor.
     */
    public String queryForZusatzForClass(int questionClassUID,int failurePoints,int questionCount, int isForeignClass,String excludeLIDS){

        String queryString = "";

        // excludeLIDS is pasted into NOT IN ( … ) as is, so it must be a comma-separated list of
        // ids.
        if(isForeignClass == 1){

            queryString = "SELECT questions_nr,sl_answer1_correct,sl_answer2_correct,sl_answer3_correct,sl_digit,sl_digit2,failure_points,picture,topic,number_q,is_marker,sl_question,sl_add_text,sl_answer1,sl_answer2,sl_answer3,sl_digit_unit,sl_digit_unit2,explication,uid,video_check,sl_questionUID From tx_questionary_questions INNER JOIN tx_questionary_questions_class_mm ON tx_questionary_questions.uid = tx_questionary_questions_class_mm.uid_local WHERE tx_questionary_questions_class_mm.uid_foreign = "+questionClassUID +" AND tx_questionary_questions.uid NOT IN (" + excludeLIDS +  ")  AND hidden = 0 AND deleted = 0 AND failure_points = " + failurePoints + " ORDER BY RANDOM() LIMIT " + questionCount;

        }else {

            queryString = "SELECT questions_nr,answer1_correct,answer2_correct,answer3_correct,digit,digit2,failure_points,picture,topic,number_q,is_marker,question,add_text,answer1,answer2,answer3,digit_unit,digit_unit2,explication,uid,video_check  From tx_questionary_questions INNER JOIN tx_questionary_questions_class_mm ON tx_questionary_questions.uid = tx_questionary_questions_class_mm.uid_local WHERE tx_questionary_questions_class_mm.uid_foreign = "+questionClassUID+ " AND tx_questionary_questions.uid NOT IN ("+excludeLIDS+")  AND hidden = 0 AND deleted = 0 AND failure_points = "+failurePoints+" ORDER BY RANDOM() LIMIT "+questionCount;
        }
        return queryString;
    }

    //// NEW QUESTIONS ////
    public ArrayList<Question> newOktQuestions(Activity context){
        ArrayList<Question> questions = new ArrayList<Question>();
        // Loads the user's class-filtered questions whose number is in a fixed list, through
        // getQuestionJoinQuery with the fixed class term and the mofa restriction.
        String questionSqlString = getQuestionJoinQuery(context,"AND (questions_nr in ( '1.1.02-135','1.1.03-113-M','1.2.12-128-M','1.2.34-113','1.2.36-011','1.2.36-012','1.2.36-013','1.4.42-141','2.1.04-105','2.1.05-103','2.1.07-209','2.1.08-018','2.2.03-304','2.2.03-305','2.2.04-302','2.2.04-303','2.2.04-304','2.2.04-305','2.2.04-306','2.2.04-307','2.2.17-406','2.2.18-207','2.2.18-208','2.2.18-209','2.2.18-210','2.2.18-211','2.2.18-212','2.2.18-213','2.2.18-214','2.4.41-002','2.4.41-003','2.4.41-205','2.6.02-414','2.6.02-416','2.6.03-002','2.6.03-003','2.6.06-215','2.7.01-060','2.7.01-061','2.7.01-062','2.7.01-305','2.7.01-306','2.7.01-307','2.7.01-308','2.7.01-309','2.7.02-304','1.1.02-134-M','1.1.06-127-M','1.1.07-148','1.1.07-149','1.1.07-150','1.1.07-151','1.2.04-103','1.2.07-115','1.2.09-128-M','1.2.11-110-M','1.2.11-111','1.2.37-018','2.1.05-104-M','2.1.06-012-M','2.1.08-019','2.1.08-020','2.2.05-102-M'))","",true);

        open();
        Cursor cursor = database.rawQuery(questionSqlString, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            questions.add(questionFromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return questions;
    }

    public ArrayList<Question> newOKT18Questions(Activity context){
        // Same pattern as the method above with another fixed list of question numbers.
        ArrayList<Question> questions = new ArrayList<Question>();
        String questionSqlString = getQuestionJoinQuery(context,"AND questions_nr in ('1.2.07-116','1.2.20-107-M','2.1.05-106-M','2.1.06-019-M','2.1.07-021-M','2.1.08-024-M','2.2.05-016-M','2.2.05-017','2.2.05-402-M','2.2.09-005-M','2.2.18-015-M','2.1.08-025','1.1.07-023','1.1.09-028','1.2.19-115','1.2.23-007','1.2.23-008','1.2.34-006','1.5.01-124','1.7.01-006','2.1.10-003','2.1.11-010','2.1.11-011','2.1.11-012','2.1.11-132','2.1.11-201','2.2.03-023','2.2.15-201','2.2.18-216','2.2.21-301','2.2.22-123','2.2.23-119','2.2.29-205','2.6.01-003','2.6.01-209','2.6.02-036','2.6.02-227','2.6.02-301','2.6.02-302','2.6.03-112','2.6.03-113','2.7.01-063','2.7.01-133','2.7.01-134','2.7.01-135','2.7.01-136','2.7.01-137','2.7.01-138','2.7.02-033','2.7.05-218','2.7.05-219','2.7.06-110','2.7.06-111','2.7.06-112','2.7.06-113','2.7.09-225','2.7.10-215')","",true);

        open();
        Cursor cursor = database.rawQuery(questionSqlString, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            questions.add(questionFromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return questions;
    }

    public ArrayList<Question> newApril19Questions(Activity context){
        // Same pattern with another fixed list of question numbers.
        ArrayList<Question> questions = new ArrayList<Question>();
        String questionSqlString = getQuestionJoinQuery(context,"AND questions_nr in ('1.1.07-155-M','2.1.06-020-M','2.1.07-120-M','2.1.08-026-M','2.2.02-009-M','2.2.09-006-M','2.2.18-016-M','2.2.18-017-M','2.2.34-001-M','2.2.34-002-M','1.1.04-111','1.2.09-131-M','1.3.01-127-M','2.1.03-031-M','2.2.18-018-M','2.7.05-001','2.7.05-220','2.7.05-221','1.1.01-004','1.1.01-113','1.1.06-111','1.2.04-104','1.2.12-122','1.2.22-109','1.5.01-015','2.2.02-201','2.2.15-113','2.2.17-011','2.2.18-019','2.2.21-121','2.2.23-053','2.2.23-054','2.2.23-055','2.2.23-056','2.2.23-215','2.2.23-216','2.2.23-217','2.2.23-302','2.2.32-203','2.2.32-204','2.5.01-119','2.6.02-228','2.6.02-229','2.6.03-307','2.7.01-131','2.7.01-139','2.7.01-140','2.7.01-310','2.7.02-127','2.7.02-305','2.7.03-211','2.7.03-212','2.7.03-213','2.7.04-001','2.7.05-101','2.7.05-102','2.7.05-222','2.7.06-228','2.7.06-229','2.7.06-313','2.7.06-314','2.7.06-315','2.7.06-316','2.7.08-212','2.7.09-226','2.7.09-227','2.7.09-228','2.7.09-229','2.7.09-230','2.8.01-012')","",true);

        open();
        Cursor cursor = database.rawQuery(questionSqlString, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            questions.add(questionFromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return questions;
    }

    public ArrayList<Question> newOkt19Questions(Activity context){
        // Same pattern with another fixed list of question numbers.
        ArrayList<Question> questions = new ArrayList<Question>();
        String questionSqlString = getQuestionJoinQuery(context,"AND questions_nr in ('1.1.07-156-M','1.1.07-201-M','2.1.06-007-M','2.1.06-008-M','2.1.06-021-M','2.1.06-022-M','2.1.06-023-M','2.1.07-007-M','2.1.07-121-M','1.1.02-114','1.1.03-006-M','1.2.19-111','2.1.06-024-M','2.1.06-025-M','2.1.07-008-M','2.7.05-103','2.7.05-223','1.1.09-029','2.1.03-032','2.1.05-008','2.2.02-202','2.2.09-101','2.2.23-120','2.2.30-103','2.5.01-120','2.6.02-230','2.6.07-001','2.6.07-224','2.6.07-225','2.7.01-064','2.7.01-141','2.7.01-142','2.7.02-213','2.7.02-214','2.7.02-215','2.7.02-306','2.7.03-101','2.7.03-214','2.7.03-215','2.7.04-002','2.7.05-002','2.7.05-104','2.7.05-105','2.7.05-106','2.7.05-224','2.7.05-225','2.7.05-226','2.7.06-114','2.7.06-230','2.7.06-231','2.7.06-232','2.7.06-233','2.7.06-234','2.7.06-235','2.7.06-317','2.7.06-318','2.7.06-319','2.7.06-320','2.7.06-406','2.7.07-324','2.7.07-325','2.7.07-326','2.7.07-327','2.7.07-328','2.7.07-329')","",true);

        open();
        Cursor cursor = database.rawQuery(questionSqlString, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            questions.add(questionFromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return questions;
    }

    public ArrayList<Question> newApril2020Questions(Activity context){
        // Same pattern with another fixed list of question numbers.
        ArrayList<Question> questions = new ArrayList<Question>();
        String questionSqlString = getQuestionJoinQuery(context,"AND questions_nr in ('1.1.02-201-M','1.1.07-157-M','1.1.07-202-M','1.2.09-132-M','1.2.09-201-M','1.2.11-113-M','2.1.03-033','2.1.03-117','2.1.06-026-M','2.1.07-009-M','2.1.07-211-M','2.1.08-027-M','1.1.02-048-M','1.2.11-201-M','1.4.40-153','1.4.40-154','1.4.40-155','2.4.40-201','1.3.01-034-M','1.4.40-147','1.4.40-148','1.4.40-149','1.4.40-150','1.4.40-151','1.4.40-152','1.1.07-158','1.2.02-111','1.2.02-201','1.2.09-016','1.2.09-111','1.2.12-124','1.2.19-116','1.2.37-019','2.1.08-010','2.1.10-004','2.1.10-005','2.2.02-010','2.2.05-018','2.2.21-122','2.2.22-124','2.2.22-125','2.2.22-126','2.2.22-217','2.2.23-057','2.2.23-121','2.2.29-001','2.2.30-201','2.2.30-202','2.2.30-203','2.6.06-101','2.6.07-226','2.6.07-227','2.7.05-003','2.7.06-236','2.7.07-401','2.7.08-001','2.8.01-201','2.8.01-202','2.8.01-203')","",true);

        open();
        Cursor cursor = database.rawQuery(questionSqlString, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            questions.add(questionFromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return questions;
    }

    public ArrayList<Question> newApril2021Questions(Activity context){
        // Same pattern with another fixed list of question numbers.
        ArrayList<Question> questions = new ArrayList<Question>();
        String questionSqlString = getQuestionJoinQuery(context,"AND questions_nr in ('1.1.06-128','1.1.09-030','1.1.09-031','1.2.05-123','1.2.05-124','1.2.09-017','1.2.09-018','1.2.16-002','1.2.17-102','1.4.41-019','1.5.01-016','1.5.01-125','1.5.01-126','1.5.01-127','1.5.01-128','1.5.01-129','1.5.01-130','1.5.01-131','1.5.01-132','1.5.01-133','1.5.01-134','2.1.01-006','2.1.01-103','2.1.03-034','2.1.03-035','2.1.07-013','2.1.10-006','2.1.11-013','2.2.07-011','2.2.09-201','2.2.12-006','2.2.14-008','2.2.14-009','2.2.15-114','2.2.17-012','2.2.18-020','2.2.18-217','2.2.18-301','2.2.21-009','2.2.21-010','2.2.21-123','2.2.22-127','2.2.22-128','2.2.22-218','2.2.22-219','2.2.22-220','2.2.23-058','2.2.23-059','2.2.23-060','2.2.23-061','2.2.23-122','2.2.23-412','2.2.32-403','2.5.01-121','2.5.01-122','2.6.02-037','2.6.03-114','2.6.07-101','2.7.01-065','2.7.01-066','2.7.01-067','2.7.01-068','2.7.01-143','2.7.01-256','2.7.01-257','2.7.02-034','2.7.02-035','2.7.02-128','2.7.02-216','2.7.03-102','2.7.04-003','2.7.04-101','2.7.05-004','2.7.06-237','2.7.06-238','2.7.06-239','2.7.06-240','2.7.06-241','2.7.07-330','1.1.03-112-M','1.1.03-120','1.1.06-129-M','1.1.07-159-M','1.2.06-101-M','1.2.09-019-M','1.2.09-133-M','1.2.26-009-M','1.2.36-014-M','1.3.01-128-M','1.3.01-129-M','1.4.40-010','1.4.40-156','1.4.40-157','1.4.41-017','1.4.41-018','1.4.41-168','1.4.41-169','1.4.42-146','1.4.42-147-M','2.1.07-010-M','2.4.40-007','2.5.01-012','1.1.02-202-M','1.1.07-160-M','1.1.07-203-M','1.1.07-204-M','1.2.09-202-M','1.2.09-203-M','1.2.09-204-M','1.2.09-205-M','1.2.11-202-M','1.2.20-201-M','1.2.37-201-M','2.1.01-007-M','2.1.06-027-M','2.1.07-011-M','2.1.07-012-M','2.1.07-014-M','2.2.34-003-M','2.6.01-108','2.6.01-210')","",true);

        open();
        Cursor cursor = database.rawQuery(questionSqlString, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            questions.add(questionFromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return questions;
    }

    public ArrayList<Question> newApr18Questions(Activity context){
        // Same pattern, but the fixed list selects by uid instead of question number.
        ArrayList<Question> questions = new ArrayList<Question>();
        String questionSqlString = getQuestionJoinQuery(context,"AND uid in (34001,34002,34003,34004,34005,34006,34007,34008,34009,34010,34011,34012,34013,34014,34015,34016,34017,34018,34024,34025,34026,34028,34029,34030,34031,34032,34034,34036,34037,34038,34040,34019,34020,34021,34022,34023,34027,34033,34035,34039,34041)","",true);

        open();
        Cursor cursor = database.rawQuery(questionSqlString, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            questions.add(questionFromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return questions;
    }

    public ArrayList<Question> newOKT17Questions(Activity context){
        // Same pattern with another fixed list of uids.
        ArrayList<Question> questions = new ArrayList<Question>();
        String questionSqlString = getQuestionJoinQuery(context,"AND uid in (33331,33332,33333,33340,33341,33342,33343,33344,33345,33346,33347,33348,33334,33335,33336,33337,33338,33339,33349,33350,33351,33352,33353,33354,33355,33356,33357,33358,33359,33360,33361,33362,33363,33364,33365,33366,33367,33368,33369,33370,33371,33372,33374,33375,33376,33377,33429,33379,33380,33381,33382)","",true);

        open();
        Cursor cursor = database.rawQuery(questionSqlString, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            questions.add(questionFromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return questions;
    }

    /**
     * Deletes a fixed list of questions by uid and their queued videos.
     */
    public void deleteQuestionsOKT18(){

        open();

        String queryString = "DELETE FROM tx_questionary_questions WHERE uid in (144,251,267,279,516,520,591,618,630,654,691,727,783,801,807,822,880,916,935,1002,1007,1027,1038,1041,1055,1226,1244,1274,1280,1295,1297,1321,1326,1355,1376,1389,1392,1419,1461,1483,1501,21565,26785,26846)";

        database.execSQL(queryString);

        // The video names follow the video_<uid>.mp4 pattern of the uids above, so the queue no
        // longer asks for files of deleted questions.
        String queryStringUnloadData = "DELETE FROM unloadMedia WHERE media in ('video_144.mp4','video_251.mp4','video_267.mp4','video_279.mp4','video_516.mp4','video_520.mp4','video_591.mp4','video_618.mp4','video_630.mp4','video_654.mp4','video_691.mp4','video_727.mp4','video_783.mp4','video_801.mp4','video_807.mp4','video_822.mp4','video_880.mp4','video_916.mp4','video_935.mp4','video_1002.mp4','video_1007.mp4','video_1027.mp4','video_1038.mp4','video_1041.mp4','video_1055.mp4','video_1226.mp4','video_1244.mp4','video_1274.mp4','video_1280.mp4','video_1295.mp4','video_1297.mp4','video_1321.mp4','video_1326.mp4','video_1355.mp4','video_1376.mp4','video_1389.mp4','video_1392.mp4','video_1419.mp4','video_1461.mp4','video_1483.mp4','video_1501.mp4','video_21565.mp4','video_26785.mp4','video_26846.mp4')";

        database.execSQL(queryStringUnloadData);

        close();
    }

    /**
     * Deletes a fixed list of questions by question number.
     */
    public void deleteQuestionsApril19(){

        open();

        String queryString = "DELETE FROM tx_questionary_questions WHERE questions_nr in ('1.1.06-102','1.2.34-105','2.1.01-002','2.1.06-001','2.2.12-002','2.2.17-009','2.2.18-005','2.2.21-119','2.2.23-015','2.2.23-017','2.2.23-037','2.2.23-203','2.2.23-207','2.2.32-201','2.2.32-202','2.2.34-202','2.4.43-001','2.5.01-008','2.5.01-110','2.6.02-212','2.7.01-059','2.7.01-239','2.7.01-244','2.7.01-249','2.7.01-302','2.7.01-303','2.7.04-202','2.7.04-204','2.7.04-207','2.7.05-201','2.7.05-206','2.7.05-207','2.7.06-301','2.7.06-312','2.7.07-203','2.7.07-207','2.7.07-307','2.7.07-313','2.7.07-316','2.7.07-318','2.7.08-210','2.7.08-211','2.7.08-302','2.7.09-205','2.7.09-206','2.7.09-212','2.7.09-213','2.7.09-215','2.7.09-217','2.8.01-002','2.8.01-007')";

        database.execSQL(queryString);

        // Because the delete above goes by number, the matching queued videos are listed
        // separately by uid.
        String queryStringUnloadData = "DELETE FROM unloadMedia WHERE media in ('video_84.mp4', 'video_298.mp4', 'video_526.mp4', 'video_581.mp4', 'video_705.mp4', 'video_752.mp4', 'video_772.mp4', 'video_810.mp4', 'video_865.mp4', 'video_867.mp4', 'video_887.mp4', 'video_901.mp4', 'video_905.mp4', 'video_923.mp4', 'video_924.mp4', 'video_928.mp4', 'video_966.mp4', 'video_975.mp4', 'video_987.mp4', 'video_1044.mp4', 'video_1269.mp4', 'video_1273.mp4', 'video_1277.mp4', 'video_1284.mp4', 'video_1285.mp4', 'video_1363.mp4', 'video_1365.mp4', 'video_1368.mp4', 'video_1369.mp4', 'video_1374.mp4', 'video_1375.mp4', 'video_1415.mp4', 'video_1426.mp4', 'video_1430.mp4', 'video_1433.mp4', 'video_1442.mp4', 'video_1447.mp4', 'video_1450.mp4', 'video_1452.mp4', 'video_1466.mp4', 'video_1467.mp4', 'video_1469.mp4', 'video_1474.mp4', 'video_1475.mp4', 'video_1481.mp4', 'video_1482.mp4', 'video_1484.mp4', 'video_1486.mp4', 'video_1508.mp4', 'video_1513.mp4', 'video_26396.mp4')";

        database.execSQL(queryStringUnloadData);

        close();
    }

    /**
     * Same two-step removal by question number plus a separate list of queued video names.
     */
    public void deleteQuestionsOktober19(){

        open();

        String queryString = "DELETE FROM tx_questionary_questions WHERE questions_nr in ('1.1.02-004','1.1.02-107','1.1.07-005-B','1.1.09-001','1.2.19-106-B','2.1.01-003','2.1.01-005-B','2.1.03-004','2.1.05-006','2.1.06-003-B','2.1.06-006-B','2.2.03-107','2.2.18-207','2.2.23-106','2.2.30-102','2.5.01-103','2.6.02-204','2.6.07-206','2.6.07-222','2.7.01-039','2.7.01-301','2.7.02-205','2.7.02-209','2.7.02-212','2.7.04-205','2.7.05-210','2.7.05-213','2.7.05-214','2.7.05-215','2.7.06-202','2.7.06-203','2.7.06-211','2.7.06-222','2.7.06-224','2.7.06-226','2.7.06-227','2.7.06-307','2.7.06-308','2.7.06-309','2.7.06-404','2.7.07-202','2.7.07-204','2.7.07-206','2.7.07-308','2.7.07-310','2.7.07-314','2.7.08-206','2.7.10-101','2.7.10-102')";

        database.execSQL(queryString);

        String queryStringUnloadData = "DELETE FROM unloadMedia WHERE media in ('video_16.mp4','video_51.mp4','video_97.mp4','video_133.mp4','video_258.mp4','video_527.mp4','video_529.mp4','video_536.mp4','video_578.mp4','video_583.mp4','video_586.mp4','video_664.mp4','video_26832.mp4','video_892.mp4','video_920.mp4','video_980.mp4','video_1037.mp4','video_1151.mp4','video_32612.mp4','video_1194.mp4','video_1283.mp4','video_1341.mp4','video_1345.mp4','video_1348.mp4','video_1366.mp4','video_1378.mp4','video_1381.mp4','video_1382.mp4','video_1370.mp4','video_1390.mp4','video_1391.mp4','video_1399.mp4','video_1409.mp4','video_1411.mp4','video_1413.mp4','video_1414.mp4','video_1421.mp4','video_1422.mp4','video_1423.mp4','video_1395.mp4','video_1429.mp4','video_1431.mp4','video_1432.mp4','video_1443.mp4','video_1445.mp4','video_1448.mp4','video_1462.mp4','video_1493.mp4','video_1494.mp4')";

        database.execSQL(queryStringUnloadData);

        close();
    }

    public void deleteQuestionsApril2020() {
        open();

        // Repeated numbers in the list have no extra effect inside IN.
        String queryString = "DELETE FROM tx_questionary_questions WHERE questions_nr in ('1.1.03-115','1.1.03-118','1.2.20-105','2.6.07-209','1.1.02-009-B','1.1.02-037','1.1.07-105-B','1.1.07-109-B','1.2.09-006','1.2.09-012-M','1.1.12-118','1.4.40-008','1.4.40-133','1.4.40-134','1.4.40-138','1.4.40-139','1.4.40-140','1.4.40-141','1.4.40-145','1.4.40-146','2.2.18-010','2.2.21-106','2.2.23-406','2.2.30-101','2.7.01-044','2.7.02-019','2.7.02-208','2.7.02-210','2.7.06-311','1.1.02-009-B','2.2.18-010','1.2.09-006','1.2.12-118','1.2.09-012-M','1.4.40-008','1.4.40-133','1.4.40-134','1.4.40-138','1.4.40-139','1.4.40-140','1.4.40-141','1.4.40-145','1.4.40-146','2.2.23-406','2.2.21-106','2.2.30-101','2.7.06-311','2.7.02-019','1.1.02-009-B','2.2.18-010','1.2.09-006','1.2.12-118','1.2.09-012-M','1.4.40-008','1.4.40-133','1.4.40-134','1.4.40-138','1.4.40-139','1.4.40-140','1.4.40-141','1.4.40-145','1.4.40-146','2.2.23-406','2.2.21-106','2.2.30-101','2.7.06-311','2.7.02-019')";

        database.execSQL(queryString);

        String queryStringUnloadData = "DELETE FROM unloadMedia WHERE media in ('video_21825.mp4', 'video_21842.mp4', 'video_21962.mp4', 'video_22013.mp4', 'video_22041.mp4', 'video_22115.mp4', 'video_22167.mp4', 'video_22217.mp4', 'video_22268.mp4', 'video_22319.mp4', 'video_22370.mp4', 'video_22421.mp4', 'video_25184.mp4', 'video_25192.mp4', 'video_25206.mp4', 'video_25214.mp4', 'video_25230.mp4', 'video_25237.mp4', 'video_25253.mp4', 'video_25260.mp4', 'video_25276.mp4', 'video_25283.mp4', 'video_25299.mp4', 'video_25306.mp4', 'video_25322.mp4', 'video_25329.mp4', 'video_25345.mp4', 'video_25352.mp4', 'video_25368.mp4', 'video_25375.mp4', 'video_25391.mp4', 'video_25398.mp4', 'video_25414.mp4', 'video_25421.mp4', 'video_25437.mp4', 'video_25444.mp4', 'video_30999.mp4', 'video_31002.mp4', 'video_31262.mp4')";

        database.execSQL(queryStringUnloadData);

        close();
    }

    /**
     * LIKE with % on both sides matches each number anywhere in questions_nr, so '%1.1.02-009%'
     * also removes '1.1.02-009-B'. No queued media are removed here.
     */
    public void deleteOldQuestions(){

        open();

        String sqlQuery = "DELETE FROM tx_questionary_questions WHERE  questions_nr LIKE '%1.1.02-008%' OR questions_nr LIKE '%1.1.02-009%' OR questions_nr LIKE '%1.4.42-124%' OR questions_nr LIKE '%2.1.08-002-B%' OR questions_nr LIKE '%2.2.22-107%' OR questions_nr LIKE '%2.2.23-406%' ";


        database.execSQL(sqlQuery);

        close();
    }

    public void deleteQuestionsApril2021() {

        open();

        // Deletes a fixed set of questions by uid, followed by their queued videos.
        String sqlQuery = "DELETE FROM tx_questionary_questions WHERE uid in ('229','375','386','508','511','514','517','21441','506','600','721','971','999','1179','1238','1239','26852','1360','1393','21835','25678','90','135','34021','171','25701','25702','182','22470','195','196','21551','21554','214','239','245','246','262','290','308','317','21564','336','22477','37070','494','468','498','500','25708','25710','25711','35300','507','509','513','25715','530','534','560','567','590','611','621','633','627','726','736','737','759','769','26838','787','789','806','811','851','859','860','868','871','897','926','972','976','977','981','1003','1006','1020','1156','1173','1233','1302','1307','35337','36261','21823','21905','35355')";

        database.execSQL(sqlQuery);

        String sqlQueryUnloadMedia = "DELETE FROM unloadMedia WHERE media in ('video_229.mp4','video_375.mp4','video_386.mp4','video_508.mp4','video_511.mp4','video_514.mp4','video_517.mp4','video_21441.mp4','video_506.mp4','video_600.mp4','video_721.mp4','video_971.mp4','video_999.mp4','video_1179.mp4','video_1238.mp4','video_1239.mp4','video_26852.mp4','video_1360.mp4','video_1393.mp4','video_21835.mp4','video_25678.mp4','video_90.mp4','video_135.mp4','video_34021.mp4','video_171.mp4','video_25701.mp4','video_25702.mp4','video_182.mp4','video_22470.mp4','video_195.mp4','video_196.mp4','video_21551.mp4','video_21554.mp4','video_214.mp4','video_239.mp4','video_245.mp4','video_246.mp4','video_262.mp4','video_290.mp4','video_308.mp4','video_317.mp4','video_21564.mp4','video_336.mp4','video_22477.mp4','video_37070.mp4','video_494.mp4','video_468.mp4','video_498.mp4','video_500.mp4','video_25708.mp4','video_25710.mp4','video_25711.mp4','video_35300.mp4','video_507.mp4','video_509.mp4','video_513.mp4','video_25715.mp4','video_530.mp4','video_534.mp4','video_560.mp4','video_567.mp4','video_590.mp4','video_611.mp4','video_621.mp4','video_633.mp4','video_627.mp4','video_726.mp4','video_736.mp4','video_737.mp4','video_759.mp4','video_769.mp4','video_26838.mp4','video_787.mp4','video_789.mp4','video_806.mp4','video_811.mp4','video_851.mp4','video_859.mp4','video_860.mp4','video_868.mp4','video_871.mp4','video_897.mp4','video_926.mp4','video_972.mp4','video_976.mp4','video_977.mp4','video_981.mp4','video_1003.mp4','video_1006.mp4','video_1020.mp4','video_1156.mp4','video_1173.mp4','video_1233.mp4','video_1302.mp4','video_1307.mp4','video_35337.mp4','video_36261.mp4','video_21823.mp4','video_21905.mp4','video_35355.mp4')";

        database.execSQL(sqlQueryUnloadMedia);

        close();
    }

    /**
     * Deletes a fixed set of questions by uid and the queued videos of some of them.
     */
    public void deleteQuestionsAPR18(){
        open();

        String sqlDeleteString = "DELETE FROM tx_questionary_questions WHERE uid in (120,129,134,142,147,151,294,358,453,454,455,483,628,1132,1400,1408,1412,1436,21546,21549,21552,21829,21841,21849,21890,21897,21898,21899,21904,21909,21932,21935,25465,26366,26392,26812,32622)";

        database.execSQL(sqlDeleteString);

        String sqlDeleteStringUnload = "DELETE FROM unloadMedia WHERE media in ('video_21829.mp4', 'video_21841.mp4', 'video_21849.mp4', 'video_21890.mp4', 'video_21897.mp4', 'video_21898.mp4', 'video_21899.mp4', 'video_21904.mp4', 'video_21909.mp4', 'video_21932.mp4', 'video_21935.mp4', 'video_32622.mp4')";

        database.execSQL(sqlDeleteStringUnload);

        close();
    }

    public void deleteForeignLanguagesEntries(){
        open();

        // Blanks every second-language question field with '' instead of NULL. The rows keep their
        // native text.
        String sqlDeleteStringQuestions = "UPDATE tx_questionary_questions SET sl_answer1_correct='',sl_answer2_correct='',sl_answer3_correct='',sl_digit='',sl_digit2='',sl_question='',sl_add_text='',sl_answer1='',sl_answer2='',sl_answer3='',sl_digit_unit='',sl_digit_unit2='',sl_questionUID=''";
        database.execSQL(sqlDeleteStringQuestions);

        // An empty sl_name is not null, so getTopics will show it as an empty second-language name
        // instead of falling back.
        String sqlDeleteStringTopic = "UPDATE tx_questionary_topic SET sl_name = ''";
        database.execSQL(sqlDeleteStringTopic);

        close();

    }

    public void fixFormelQuestions(){
        open();

        // Rewrites the three answer texts of three fixed questions. The correct-answer flags are
        // not touched.
        String sqlQuery = "UPDATE tx_questionary_questions SET answer1='(Geschwindigkeit in km/h / 10) x 3' WHERE questions_nr='1.2.03-104'";
        database.execSQL(sqlQuery);

        sqlQuery = "UPDATE tx_questionary_questions SET answer2='(Geschwindigkeit in km/h / 10) x 5' WHERE questions_nr='1.2.03-104'";
        database.execSQL(sqlQuery);

        sqlQuery = "UPDATE tx_questionary_questions SET answer3='(Geschwindigkeit in km/h / 10) x (Geschwindigkeit in km/h / 10)' WHERE questions_nr='1.2.03-104'";
        database.execSQL(sqlQuery);

        // Uses the same three texts as the previous question, with answer1 and answer3 swapped.
        sqlQuery = "UPDATE tx_questionary_questions SET answer1='(Geschwindigkeit in km/h / 10) x (Geschwindigkeit in km/h / 10)' WHERE questions_nr='1.2.03-105'";
        database.execSQL(sqlQuery);

        sqlQuery = "UPDATE tx_questionary_questions SET answer2='(Geschwindigkeit in km/h / 10) x 5' WHERE questions_nr='1.2.03-105'";
        database.execSQL(sqlQuery);

        sqlQuery = "UPDATE tx_questionary_questions SET answer3='(Geschwindigkeit in km/h / 10) x 3' WHERE questions_nr='1.2.03-105'";
        database.execSQL(sqlQuery);

        sqlQuery = "UPDATE tx_questionary_questions SET answer1='((Geschwindigkeit in km/h / 10) x 3) : 2' WHERE questions_nr='2.2.03-015'";
        database.execSQL(sqlQuery);

        sqlQuery = "UPDATE tx_questionary_questions SET answer2='((Geschwindigkeit in km/h / 10) x 5) : 2' WHERE questions_nr='2.2.03-015'";
        database.execSQL(sqlQuery);

        sqlQuery = "UPDATE tx_questionary_questions SET answer3='((Geschwindigkeit in km/h / 10) x (Geschwindigkeit in km/h / 10)) : 2' WHERE questions_nr='2.2.03-015'";
        database.execSQL(sqlQuery);

        close();
    }

    //// GETFORQUERYS
    public ArrayList<Question> getQuestionForQuerys(ArrayList<String>querys)
    {
        // Runs each caller-built query in turn on one connection and appends its rows in order.
        // Every query must return getQuestionQuery's column layout; the 22nd column,
        // sl_questionUID, is optional.
        ArrayList<Question> questions = new ArrayList<Question>();
        open();

        for (String tempQuerys:querys
             ) {

            // A query that fails throws out of the loop before close() is reached.
            Cursor cursor = database.rawQuery(tempQuerys, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                questions.add(questionFromCursor(cursor));
                cursor.moveToNext();
            }
            cursor.close();

        }
        close();

        return questions;
    }
}
