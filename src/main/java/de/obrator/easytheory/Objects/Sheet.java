/*
 * Builds one randomized exam. generateSheet reads the language and user-class preferences, sets
 * isForeign and isOnlyMofa, and dispatches to one of three generators. Each generator draws fixed
 * layouts at random per topic, collects SQL strings from queryBasicForTopic and hands the whole
 * list to the data source, which returns the basic questions. The generators then mark those
 * questions basic, add their points to totalPoints and append their uids to uidCompareString; the
 * extra-question steps read this shared state afterwards. generateSheet must run first, because it
 * is what sets totalPoints, isForeign and isOnlyMofa.
 */
package de.obrator.easytheory.Objects;

import android.app.Activity;

import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/*
Generates and holds a Exam
This uses logic with Questions stored within the App
*/
public class Sheet {

    /**
     * Set to 0 at the end of generateSheet, together with topicSheetNr and date; on IOException
     * all three stay unset.
     */
    public Integer topicID;
    public Integer topicSheetNr;
    public Integer internAdditionalSheetNr;

    public Integer date;
    /**
     * Starts at 0 in generateSheet and grows by each basic question's points; it must not be null
     * when a generator runs, or the += unboxing throws NullPointerException.
     */
    public Integer totalPoints;
    public Integer failurePoints;
    public Integer isMobile;

    public Integer falseAnswerCount;
    public Integer fivePointsFailCount;
    public Integer passed;
    public Integer totalQuestionCount;

    /**
     * 1 when the SelectedLanguage preference is anything but "0", else 0; a value of 1 makes
     * queryBasicForTopic select the sl_ text columns.
     */
    public Integer isForeign;
    /**
     * True when the userClasses preference contains "mofa" in any letter case; it routes
     * generateSheet to generateExamForMofa and adds only_mofa=1 to every basic query.
     */
    public Boolean isOnlyMofa;

    public String questionMD5;
    public String classes;
    /**
     * Replaced by the data source's result in each generator; in the Mofa path the extra questions
     * are appended after the basic ones.
     */
    public ArrayList<Question> questions;
    /**
     * Comma list of the chosen question uids, seeded with "0", e.g. "0,17,42" after two questions,
     * so it is never empty when it is handed to the data source.
     */
    String uidCompareString;



    public void generateSheet(Activity activity) {
        //get the user classes and do some logic
        try {
            // One data source serves the whole generation and is passed down to every generator
            // and to every extra-question step.
            AppDataSource appDataSource = new AppDataSource(activity);
            // The total is reset here and not in the generators, so calling a generator twice on
            // one sheet keeps adding to the same total.
            totalPoints=0;

            String shProg = DataManager.getInstance().getPreferenceForKey(activity, "SelectedLanguage");
            // Any value other than "0" counts as a foreign language selection; e.g. "2" gives
            // isForeign=1.
            boolean defShprogselected = !shProg.equals("0");
            String classString = DataManager.getInstance().getPreferenceForKey(activity,"userClasses");
            // Both sides are upper-cased, so "mofa", "Mofa" and "MOFA" all match.
            isOnlyMofa=classString.toUpperCase().contains("Mofa".toUpperCase());

            if (defShprogselected){ isForeign=1;}else{ isForeign=0;}

            // The Mofa check comes first, so a class string containing it takes the Mofa path even
            // if the user also has a basic class; otherwise checkUserLernMinOneBasicClass chooses
            // between generateExamForBasicClass and generateExamForOnlyErwClass.
            if (isOnlyMofa) {
                generateExamForMofa(appDataSource);
            }else if (appDataSource.checkUserLernMinOneBasicClass()){
                generateExamForBasicClass(appDataSource);
            }else{
                generateExamForOnlyErwClass(appDataSource);
            }

            // These fields are set only after the generators have returned without an exception.
            topicID = 0;
            topicSheetNr = 0;
            date = 0;

        } catch (IOException e) {
            // Only IOException is caught: the stack trace is printed, the sheet keeps whatever
            // questions and points were set before the failure, and topicID, topicSheetNr and date
            // stay unset.
            e.printStackTrace();
        }
    }


    // builds a query for random questions of a topic; foreign language sheets use the sl_ columns
    private String queryBasicForTopic(int topicUid, int amountQuestions, int failurePoints, String withPictureQuery){
        // The combined case is tested first; with the branches in another order a foreign Mofa
        // user would fall into the plain foreign query and lose the only_mofa=1 filter.
        if (isForeign==1 && isOnlyMofa) {
            // The column order matches the native queries field for field, with sl_ text columns
            // in place of the native ones and sl_questionUID appended last, in the foreign queries
            // only.
            return "SELECT questions_nr,sl_answer1_correct,sl_answer2_correct,sl_answer3_correct,sl_digit," +
                    "sl_digit2,failure_points,picture,topic,number_q,is_marker,sl_question,sl_add_text,sl_answer1," +
                    "sl_answer2,sl_answer3,sl_digit_unit,sl_digit_unit2,explication,uid,video_check, sl_questionUID " +
                    " From tx_questionary_questions WHERE topic = " + topicUid
                    + " AND failure_points = " + failurePoints
                    + " AND hidden = 0 AND deleted = 0 AND only_mofa=1 AND class LIKE '%%13%%' " + withPictureQuery
                    + " ORDER BY RANDOM () LIMIT " + amountQuestions;
        }else if (isForeign==1) {
            return "SELECT questions_nr,sl_answer1_correct,sl_answer2_correct,sl_answer3_correct,sl_digit," +
                "sl_digit2,failure_points,picture,topic,number_q,is_marker,sl_question,sl_add_text,sl_answer1," +
                "sl_answer2,sl_answer3,sl_digit_unit,sl_digit_unit2,explication,uid,video_check , sl_questionUID " +
                " From tx_questionary_questions WHERE topic = " + topicUid
                + " AND failure_points = " + failurePoints
                + " AND hidden = 0 AND deleted = 0 AND class LIKE '%%13%%' " + withPictureQuery
                + " ORDER BY RANDOM () LIMIT " + amountQuestions;
        }else if (isOnlyMofa) {
            // Native Mofa query: the same filters as the first branch, but with the native text
            // columns and without sl_questionUID.
            return "SELECT questions_nr,answer1_correct,answer2_correct,answer3_correct,digit," +
                    "digit2,failure_points,picture,topic,number_q,is_marker,question,add_text,answer1," +
                    "answer2,answer3,digit_unit,digit_unit2,explication,uid,video_check " +
                    " From tx_questionary_questions WHERE topic = " + topicUid
                    + " AND failure_points = " + failurePoints
                    + " AND hidden = 0 AND deleted = 0 AND only_mofa=1 AND class LIKE '%%13%%' " + withPictureQuery
                    + " ORDER BY RANDOM () LIMIT " + amountQuestions;
        }
        // Default native query. In every variant withPictureQuery is pasted right after the class
        // filter, so it must be empty or start with AND, as the callers' picture and video filters
        // do. ORDER BY RANDOM() with LIMIT returns up to amountQuestions random rows, or fewer if
        // not enough rows match.
        return "SELECT questions_nr,answer1_correct,answer2_correct,answer3_correct,digit," +
            "digit2,failure_points,picture,topic,number_q,is_marker,question,add_text,answer1," +
            "answer2,answer3,digit_unit,digit_unit2,explication,uid,video_check " +
            " From tx_questionary_questions WHERE topic = " + topicUid
            + " AND failure_points = " + failurePoints
            + " AND hidden = 0 AND deleted = 0  AND class LIKE '%%13%%' " + withPictureQuery
            + " ORDER BY RANDOM () LIMIT " + amountQuestions;

    }



    /**
     * Asks for up to 15 basic questions. Whichever layouts are drawn, topic 1 asks for 3 questions
     * with failure points summing to 11, topic 2 for 4 summing to 13 and topic 4 for 4 summing to
     * 12. With topics 5 and 3 the query arguments therefore always total 54 failure points.
     */
    public void generateExamForMofa(AppDataSource dataSource){
        //get the default questions for m
        uidCompareString = "0";
        ArrayList<String> questionListQuery = new ArrayList<>();

        // topic 5: 1 question with failure-points 3
        int pos5FP1 = 3;
        // An empty filter leaves pictures and videos unrestricted for the single topic-5 question.
        String qBasic51=queryBasicForTopic(5,1,pos5FP1,"");
        questionListQuery.add(qBasic51);

        // topic 3: 2 questions with failure-points 5
        int top3FP2 = 5;
        // The media filter splits topic 3 into two questions with a picture or video here and one
        // without on the next query, all at failure points 5.
        String qBasic32 = queryBasicForTopic(3,2,top3FP2,"AND (picture=1 OR video_check=1)");
        questionListQuery.add(qBasic32);

        // topic 3: 1 question with failure-points 5
        int top3FP1 = 5;
        String qBasic31 = queryBasicForTopic(3,1,top3FP1,"AND picture=0 AND video_check=0");
        questionListQuery.add(qBasic31);

        Random rand = new Random();
        // nextInt(2) yields 0 or 1 with equal chance: 0 gives topic-1 failure points 5+3+3 and 1
        // gives 4+3+4, both 11.
        int random = rand.nextInt(2);
        if (random==0) {
            //topic 1: 1 question each
            int topic1FP1 = 5;
            String q11 = queryBasicForTopic(1, 1, topic1FP1, "AND (picture=1 OR video_check=1)");
            questionListQuery.add(q11);

            int topic1FP2 = 3;
            String q12 = queryBasicForTopic(1,1,topic1FP2,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(q12);

            int topic1FP3 = 3;
            String q13 = queryBasicForTopic(1,1,topic1FP3,"AND picture=0 AND video_check=0");
            questionListQuery.add(q13);



        }else if (random==1){
            //topic 1: 1 question each
            int topic1FP1 = 4;
            String q11 = queryBasicForTopic(1,1,topic1FP1,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(q11);

            int topic1FP2 = 3;
            String q12 = queryBasicForTopic(1,1,topic1FP2,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(q12);

            int topic1FP3 = 4;
            String q13 = queryBasicForTopic(1,1,topic1FP3,"AND picture=0 AND video_check=0");
            questionListQuery.add(q13);


        }else{
            int topic1FP1 = 5;
            String q11 = queryBasicForTopic(1,1,topic1FP1,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(q11);

            int topic1FP2 = 3;
            String q12 = queryBasicForTopic(1,1,topic1FP2,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(q12);

            int topic1FP3 = 3;
            String q13 = queryBasicForTopic(1,1,topic1FP3,"AND picture=0 AND video_check=0");
            questionListQuery.add(q13);

        }


        // nextInt(15) yields 0 to 14, so the layouts for values 2 and 4 each come up with chance
        // 1/15 and the last layout with 13/15. Each layout asks for four topic-2 questions summing
        // to 13, e.g. 4+4+3+2 in the last one.
        int random2 = rand.nextInt(15);
        if (random2==2){

            // topic type 2
            int topic2FP1 = 5;
            String q21 = queryBasicForTopic(2,1,topic2FP1,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(q21);

            int topic2FP2 = 3;
            String q22 = queryBasicForTopic(2,1,topic2FP2,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(q22);

            int topic2FP3 = 3;
            String q23 = queryBasicForTopic(2,1,topic2FP3,"AND picture=0 AND video_check=0");
            questionListQuery.add(q23);

            int topic2FP4 = 2;
            String q24 = queryBasicForTopic(2,1,topic2FP4,"AND picture=0 AND video_check=0");
            questionListQuery.add(q24);
         }else if (random2==4){


            int topic2FP1 = 3;
            String q21 = queryBasicForTopic(2,1,topic2FP1,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(q21);

            int topic2FP2 = 4;
            String q22 = queryBasicForTopic(2,1,topic2FP2,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(q22);

            int topic2FP3 = 4;
            String q23 = queryBasicForTopic(2,1,topic2FP3,"AND picture=0 AND video_check=0");
            questionListQuery.add(q23);

            int topic2FP4 = 2;
            String q24 = queryBasicForTopic(2,1,topic2FP4,"AND picture=0 AND video_check=0");
            questionListQuery.add(q24);
        }else{
            int topic2FP1 = 4;
            String q21 = queryBasicForTopic(2,2,topic2FP1,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(q21);

            int topic2FP2 = 3;
            String q22 = queryBasicForTopic(2,1,topic2FP2,"AND picture=0 AND video_check=0");
            questionListQuery.add(q22);

            int topic2FP3 = 2;
            String q23 = queryBasicForTopic(2,1,topic2FP3,"AND picture=0 AND video_check=0");
            questionListQuery.add(q23);
        }

        // nextInt(4) gives 0 to 3: values 1, 2 and 3 pick their own layouts and 0 falls to the
        // last branch. Every layout asks for four topic-4 questions summing to 12 with no media
        // filter, e.g. 3+3+3+3 for value 3.
        int randomMofa42 = rand.nextInt(4);
        if (randomMofa42==1){
            //topic type 4
            int topic4FP1 = 3;
            String q41 = queryBasicForTopic(4,2,topic4FP1,"");
            questionListQuery.add(q41);

            int topic4FP2 = 4;
            String q42 = queryBasicForTopic(4,1,topic4FP2,"");
            questionListQuery.add(q42);

            int topic4FP3 = 2;
            String q43 = queryBasicForTopic(4,1,topic4FP3,"");
            questionListQuery.add(q43);

        }else if (randomMofa42==2){
            //topic type 4
            int topic4FP1 = 4;
            String q41 = queryBasicForTopic(4,2,topic4FP1,"");
            questionListQuery.add(q41);

            int topic4FP2 = 2;
            String q42 = queryBasicForTopic(4,2,topic4FP2,"");
            questionListQuery.add(q42);
        }else if (randomMofa42==3){
            //topic type 4
            int topic4FP1 = 3;
            String q41 = queryBasicForTopic(4,4,topic4FP1,"");
            questionListQuery.add(q41);
        }else{
            //topic type 4
            int topic4FP2 = 4;
            String q42 = queryBasicForTopic(4,2,topic4FP2,"");
            questionListQuery.add(q42);

            int topic4FP3 = 2;
            String q43 = queryBasicForTopic(4,2,topic4FP3,"");
            questionListQuery.add(q43);
        }

        questions = dataSource.getQuestionForQuerys(questionListQuery);
        // Every returned question must carry points, since adding a null Integer to totalPoints
        // throws NullPointerException.
        for (Question q:questions) {
            q.isBasicQuestion=true;
            uidCompareString+="," + q.questionUID;
            totalPoints+=q.points;
        }

        ArrayList<String> questionListQueryOnlyMofa = new ArrayList<>();
        // These queries are built only after the basic loop, because each one is given the uid
        // string as it stands at call time, holding every basic uid. All three pass 14 and
        // isForeign and differ in their second and third arguments.
        String q1Mofa = dataSource.queryForZusatzForClass(14,4,2,isForeign,uidCompareString);
        questionListQueryOnlyMofa.add(q1Mofa);
        String q2Mofa = dataSource.queryForZusatzForClass(14,3,1,isForeign,uidCompareString);
        questionListQueryOnlyMofa.add(q2Mofa);
        String q3Mofa = dataSource.queryForZusatzForClass(14,2,2,isForeign,uidCompareString);
        questionListQueryOnlyMofa.add(q3Mofa);

        //Generate the questions here
        ArrayList<Question> questionTemp = dataSource.getQuestionForQuerys(questionListQueryOnlyMofa);
        // Extra questions are flagged non-basic and appended after the basic ones, and their
        // points and uids go into the same running totals.
        for (Question q:questionTemp) {
            q.isBasicQuestion=false;
            uidCompareString+="," + q.questionUID;
            totalPoints+=q.points;
            questions.add(q);
        }

    }

    /**
     * Asks for up to 20 basic questions: one topic-5 question at failure points 3, two topic-4
     * summing to 6, three topic-3 summing to 15, and one topic-2 at 5 plus five more summing to
     * 16. Topic 1 adds eight summing to 32, making 77 in total whatever layouts are drawn. The
     * extra questions then come from zusatzPrepareStuff.
     */
    public void generateExamForBasicClass(AppDataSource dataSource){
        uidCompareString = "0";
        ArrayList<String> questionListQuery = new ArrayList<>();



        // topic 5: 1 question with failure-points 3
        int pos5FP1 = 3;
        String qBasic51=queryBasicForTopic(5,1,pos5FP1,"");
        questionListQuery.add(qBasic51);

        Random rand = new Random();
        // nextInt(2) chooses between two topic-4 layouts, both limited to questions with a picture
        // or video: two at 3, or one at 4 and one at 2.
        int randomType4 = rand.nextInt(2);
        if (randomType4==0){
            int type4Pos2 = 3;
            String q42 = queryBasicForTopic(4,2,type4Pos2,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(q42);
        }else if (randomType4==1){
            int pos4Fp1_1 = 4;
            String query4_1 = queryBasicForTopic(4,1,pos4Fp1_1,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(query4_1);
            int pos4Fp1_2 = 2;
            String query4_2 = queryBasicForTopic(4,1,pos4Fp1_2,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(query4_2);
        }else{
            int pos4FP2 = 3;
            String q42 = queryBasicForTopic(4,2,pos4FP2,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(q42);
        }

        // Topic 3
        //2 Perfekt Fragen
        int pos3FP1 = 5;
        String q32_pos3 = queryBasicForTopic(3,2,pos3FP1,"AND (picture=1 OR video_check=1)");
        questionListQuery.add(q32_pos3);
        //1 easy Question
        int pos3FP2 = 5;
        String q31 = queryBasicForTopic(3,1,pos3FP2,"AND picture=0 AND video_check=0");
        questionListQuery.add(q31);

        //Topic 2
        int pos2FP1 = 5;
        String q21_pos2 = queryBasicForTopic(2,1,pos2FP1,"AND (picture=1 OR video_check=1)");
        questionListQuery.add(q21_pos2);

       // topic type 2
        int randomPos2Case = rand.nextInt(4);
        if (randomPos2Case==0){
            //2 questions failure point 5 easy
            int pos2FP2Easy = 5;
            String q2_failurepoint2_pos1 = queryBasicForTopic(2,2,pos2FP2Easy,"AND picture=0 AND video_check=0");
            questionListQuery.add(q2_failurepoint2_pos1);
            //3 questions failure point 2 include pictures
            int pos2FP2_2Perfekt = 2;
            String q2_failurepoint2_pos2 = queryBasicForTopic(2,3,pos2FP2_2Perfekt,"");
            questionListQuery.add(q2_failurepoint2_pos2);
        }else if (randomPos2Case==1){
            //3 Questions failure point 4 include pictures
            int pos2FP3_4 = 4;
            String query2FP3_4_Include = queryBasicForTopic(2,3,pos2FP3_4,"");
            questionListQuery.add(query2FP3_4_Include);

            //2 questions failure point 2
            int pos2FP2_2 = 2;
            String query2FP2_2 = queryBasicForTopic(2,2,pos2FP2_2,"");
            questionListQuery.add(query2FP2_2);
        }else if (randomPos2Case==2){

            //2 questions failure point 4 include pictures
            int pos2FP4_3 = 4;
            String query2FP4_3 = queryBasicForTopic(2,2,pos2FP4_3,"");
            questionListQuery.add(query2FP4_3);

            //2 questions failure point 3 include pictures
            int pos2FP4_4 = 3;
            String query2FP4_4 = queryBasicForTopic(2,2,pos2FP4_4,"");
            questionListQuery.add(query2FP4_4);

            //1 question failure point 2 include pictures
            int pos2FP5_2 = 2;
            String query2FP5_2 = queryBasicForTopic(2,1,pos2FP5_2,"");
            questionListQuery.add(query2FP5_2);

        }  else if (randomPos2Case==3){
            //1 question Failure point 4 include pictures
            int pos2FP4_4 = 4;
            String query2FP4_4 = queryBasicForTopic(2,1,pos2FP4_4,"");
            questionListQuery.add(query2FP4_4);

            //4 questions Failure point 3
            int pos2FP3_3 = 3;
            String query2FP3_3 = queryBasicForTopic(2,4,pos2FP3_3,"");
            questionListQuery.add(query2FP3_3);

        }else{
            //1 question Failure point 4 include pictures
            int pos2FP4_4 = 4;
            String query2FP4_4 = queryBasicForTopic(2,1,pos2FP4_4,"");
            questionListQuery.add(query2FP4_4);

            //4 questions Failure point 3
            int pos2FP3_3 = 3;
            String query2FP3_3 = queryBasicForTopic(2,4,pos2FP3_3,"");
            questionListQuery.add(query2FP3_3);

        }


        // topic type 1
        int randomCase = rand.nextInt(4);
        if (randomCase==0){
            //2 failure point 5 questions include pictures
            int pos1FP2Easy = 5;
            String query1_failurepoint2_pos1 = queryBasicForTopic(1,2,pos1FP2Easy,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(query1_failurepoint2_pos1);
            //1 failure point 5 easy question
            int pos1FP2_Include = 5;
            String query1_failurepoint2_pos2 = queryBasicForTopic(1, 1, pos1FP2_Include, "AND picture=0 AND video_check=0");
            questionListQuery.add(query1_failurepoint2_pos2);

            //1 failure point 4 include pictures
            int pos1FP1_IncludePixture = 4;
            String query1_failurepoint1_pos1 = queryBasicForTopic(1,1,pos1FP1_IncludePixture,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(query1_failurepoint1_pos1);

            //1 failure point 4 easy question
            int pos1FP2_2_Exclude = 4;
            String query1FP2_2_Exclude = queryBasicForTopic(1, 1, pos1FP2_2_Exclude, "AND picture=0 AND video_check=0");
            questionListQuery.add(query1FP2_2_Exclude);

            //1 failure point 3 include pictures
            int pos1FP1_Include2 = 3;
            String query1_failurepoint1_pos2 = queryBasicForTopic(1,1,pos1FP1_Include2,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(query1_failurepoint1_pos2);

            //2 failure points 3 easy
            int pos1FP2_2_Easy = 3;
            String query1FP2_2_Easy = queryBasicForTopic(1, 2, pos1FP2_2_Easy, "AND picture=0 AND video_check=0");
            questionListQuery.add(query1FP2_2_Easy);

        }else if (randomCase==1){
            //1 failure point 5 include pictures
            int pos1FP2Easy = 5;
            String query1_failurepoint2_pos1 = queryBasicForTopic(1,1,pos1FP2Easy,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(query1_failurepoint2_pos1);
            //1 failure point 5 easy question
            int pos1FP2Includepicture = 5;
            String query1_failurepoint2_pos2 = queryBasicForTopic(1, 1, pos1FP2Includepicture, "AND picture=0 AND video_check=0");
            questionListQuery.add(query1_failurepoint2_pos2);

            //2 failure point 4 include pictures
            int pos1FP2_2_Include = 4;
            String query1_failurepoint1_pos1 = queryBasicForTopic(1,2,pos1FP2_2_Include,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(query1_failurepoint1_pos1);

            //2 failure point 4 easy questions
            int pos1FP2_2_Exclude = 4;
            String query1FP2_2_Exclude = queryBasicForTopic(1, 2, pos1FP2_2_Exclude, "AND picture=0 AND video_check=0");
            questionListQuery.add(query1FP2_2_Exclude);

            //1 failure point 3 include pictures
            int pos1FP2_2_Include2 = 3;
            String query1_failurepoint1_pos2 = queryBasicForTopic(1,1,pos1FP2_2_Include2,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(query1_failurepoint1_pos2);

            //1 failure point 3 easy
            int pos1FP2_2_Easy = 3;
            String query1FP2_2_Easy = queryBasicForTopic(1, 1, pos1FP2_2_Easy, "AND picture=0 AND video_check=0");
            questionListQuery.add(query1FP2_2_Easy);

        }else if (randomCase==2){
            //1 failure point 5 easy question
            int pos1FP5Easy = 5;
            String query1FP5_Easy = queryBasicForTopic(1, 1, pos1FP5Easy, "AND picture=0 AND video_check=0");
            questionListQuery.add(query1FP5_Easy);

            //4 failure point 4 include pictures
            int pos1FP4_Include = 4;
            String query1FP4_Include = queryBasicForTopic(1,4,pos1FP4_Include,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(query1FP4_Include);

            //2 failure point 4 easy questions
            int pos1FP4_Exclude = 4;
            String query1FP4_Exclude = queryBasicForTopic(1, 2, pos1FP4_Exclude, "AND picture=0 AND video_check=0");
            questionListQuery.add(query1FP4_Exclude);

            //1 failure point 3 easy question
            int pos1FP3_Easy = 3;
            String query1FP3_Easy = queryBasicForTopic(1, 1, pos1FP3_Easy, "AND picture=0 AND video_check=0");
            questionListQuery.add(query1FP3_Easy);

        }else if (randomCase==3){
            //4 failure point 4 questions with and without pictures
            int type4Pos4 = 4;
            String q42_FP4_Include = queryBasicForTopic(1,4,type4Pos4,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(q42_FP4_Include);
            String q42_FP4 = queryBasicForTopic(1,4,type4Pos4,"AND picture=0 AND video_check=0");
            questionListQuery.add(q42_FP4);

        }else{
            //4 failure point 4 questions with and without pictures
            int type4Pos4 = 4;
            String q42_FP4_Include = queryBasicForTopic(1,4,type4Pos4,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(q42_FP4_Include);
            String q42_FP4 = queryBasicForTopic(1,4,type4Pos4,"AND picture=0 AND video_check=0");
            questionListQuery.add(q42_FP4);
        }

        //Generate the questions here
        questions = dataSource.getQuestionForQuerys(questionListQuery);
        // The assignment above replaces the questions list, so nothing set on it earlier survives.
        for (Question q:questions) {
            q.isBasicQuestion=true;
            uidCompareString+="," + q.questionUID;
            totalPoints+=q.points;
        }

        // This must follow the loop, because zusatzPrepareStuff passes the filled list, the
        // finished uid string and the point total on to the data source.
        zusatzPrepareStuff(dataSource);
    }

    /**
     * Asks for up to 10 basic questions: one topic-4 at failure points 3, two topic-3 at 5 with no
     * media filter, three topic-2 summing to 10 and four topic-1 summing to 16. That makes 39 in
     * total whatever layouts are drawn; the extra questions then come from zusatzPrepareStuff.
     */
    public void generateExamForOnlyErwClass(AppDataSource dataSource) {
        uidCompareString = "0";

        ArrayList<String> questionListQuery = new ArrayList<>();

        //TOPIC 4: 1 question with failure point 3
        int pos4FP1 = 3;
        String qBasic42=queryBasicForTopic(4,1,pos4FP1,"");
        questionListQuery.add(qBasic42);

        // topic 3: 2 questions with failure-points 5
        int top3FP2 = 5;
        String qBasic32 = queryBasicForTopic(3,2,top3FP2,"");
        questionListQuery.add(qBasic32);

        Random rand = new Random();
        // nextInt(3) yields 0 to 2, each with its own topic-2 layout of three questions, e.g.
        // 5+3+2 for 0 and 4+4+2 for 1.
        int randomTopic2 = rand.nextInt(3);
        if (randomTopic2==0) {
            String query2_1 = queryBasicForTopic(2,1,5,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(query2_1);

            String query2_2 = queryBasicForTopic(2,1,3,"AND picture=0 AND video_check=0");
            questionListQuery.add(query2_2);

            String query2_3 = queryBasicForTopic(2,1,2,"AND picture=0 AND video_check=0");
            questionListQuery.add(query2_3);
        }else if (randomTopic2==1){
            String query2_1 = queryBasicForTopic(2,2,4,"AND picture=0 AND video_check=0");
            questionListQuery.add(query2_1);

            String query2_2 = queryBasicForTopic(2,1,2,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(query2_2);
        } else if (randomTopic2==2){
            String query2_1 = queryBasicForTopic(2,2,3,"AND picture=0 AND video_check=0");
            questionListQuery.add(query2_1);

            String query2_2 = queryBasicForTopic(2,1,4,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(query2_2);
        } else {
            String query2_1 = queryBasicForTopic(2,2,4,"AND picture=0 AND video_check=0");
            questionListQuery.add(query2_1);

            String query2_2 = queryBasicForTopic(2,1,2,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(query2_2);

        }


        // nextInt(3) picks a topic-1 layout of four questions worth 16, e.g. 5+5+3+3 for 0 or
        // 5+4+4+3 for 2, each mixing queries with and without media.
        int randomTopic1 = rand.nextInt(3);


        if (randomTopic1 == 0){

            String query1_1 = queryBasicForTopic(1,2,5,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(query1_1);

            String query1_2 = queryBasicForTopic(1,2,3,"AND picture=0 AND video_check=0");
            questionListQuery.add(query1_2);
        } else if (randomTopic1 == 1){
            String query1_1 = queryBasicForTopic(1,2,4,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(query1_1);

            String query1_2 = queryBasicForTopic(1,2,4,"AND picture=0 AND video_check=0");
            questionListQuery.add(query1_2);

        }else if (randomTopic1 == 2) {
            String query1_1 = queryBasicForTopic(1,1,5,"AND picture=0 AND video_check=0");
            questionListQuery.add(query1_1);

            String query1_2 = queryBasicForTopic(1,2,4,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(query1_2);

            String query1_3 = queryBasicForTopic(1,1,3,"AND picture=0 AND video_check=0");
            questionListQuery.add(query1_3);
        }else {
            String query1_1 = queryBasicForTopic(1,2,4,"AND (picture=1 OR video_check=1)");
            questionListQuery.add(query1_1);

            String query1_2 = queryBasicForTopic(1,2,4,"AND picture=0 AND video_check=0");
            questionListQuery.add(query1_2);

        }

        //Generate the questions here
        questions = dataSource.getQuestionForQuerys(questionListQuery);
        for (Question q:questions) {
            q.isBasicQuestion=true;
            uidCompareString+="," + q.questionUID;
            totalPoints+=q.points;
        }

       zusatzPrepareStuff(dataSource);
    }

    /**
     * Adds extra questions in two passes over the list and map that prepareStuff is given: once
     * per class uid string in uids, and once per letter-keyed entry in userNotExcludedClasses. If
     * both stay empty, nothing is added.
     */
    private void zusatzPrepareStuff(AppDataSource dataSource){
        ArrayList<String> uids = new ArrayList<>();
        Map<String,String> userNotExcludedClasses = new HashMap<>();
        dataSource.prepareStuff(uids,userNotExcludedClasses);
        //now  we ahve the classes in question and we can query to add to our question list!
        //Forechch uid
        for (String classUida: uids){
            // Each uid string must parse as an integer. Otherwise Integer.valueOf throws
            // NumberFormatException, which leaves generateSheet uncaught because only IOException
            // is caught there.
            int parentClass = dataSource.checkParentUserClass(Integer.valueOf(classUida));
            Integer[] zusatzQueryitems;
            Random random = new Random();
            // A new draw is made per class, so two classes in the same sheet can get different
            // triples.
            int classZusatzInt = random.nextInt(2);
            switch (classZusatzInt){
                case 0:
                    zusatzQueryitems= new Integer[]{5,3,2};
                    break;
                case 1:
                    zusatzQueryitems= new Integer[]{6,1,3};
                    break;
                default:
                    zusatzQueryitems= new Integer[]{5,3,2};
                    break;

            }

            // The class's own uid goes in alongside its parent. questions is handed over as the
            // list object, while uidCompareString and totalPoints are immutable values, so this
            // call cannot reassign this sheet's fields. Every class in the loop therefore receives
            // the same uid string and total.
            dataSource.addZusatzQuestionsForClass(questions,parentClass,zusatzQueryitems,Integer.valueOf(classUida),isForeign,uidCompareString, totalPoints);
        }

        //For Each Zusatztuff
        if (userNotExcludedClasses.size()>0) {
            Set<Map.Entry<String, String>> set = userNotExcludedClasses.entrySet();
            // HashMap iteration follows no insertion order, so the order in which the letter
            // handlers run is not fixed by how prepareStuff filled the map.
            for (Map.Entry<String, String> entry : set) {

                String key = entry.getKey();
                String value = entry.getValue();
                // Keys are compared after upper-casing, so "c" and "C" both reach the C handler;
                // C1 and CE share one handler, and any other key adds nothing. Each value is
                // parsed as the parent class uid.
                if (key.toUpperCase().equals("C")) {
                    zusatzForClassCToExamWithClassUID(Integer.valueOf(value),dataSource);
                    continue;
                }
                if (key.toUpperCase().equals("C1") || key.toUpperCase().equals("CE")) {
                    zusatzForClassCEC1ToExamWithClassUID(Integer.valueOf(value),dataSource);
                    continue;
                }

                if (key.toUpperCase().equals("D")) {
                    zusatzForClassesDToExamWithClassUID(Integer.valueOf(value),dataSource);
                    continue;
                }
                if (key.toUpperCase().equals("D1")) {
                    zusatzForClassesD1ToExamWithClassUID(Integer.valueOf(value),dataSource);
                    continue;
                }
            }
        }

    }

    /**
     * Picks one of two fixed triples at equal chance and passes parentClassUID in both the parent
     * and the class position; the C1/CE, D and D1 handlers below follow the same shape with their
     * own triples.
     */
    private void zusatzForClassCToExamWithClassUID(int parentClassUID, AppDataSource dataSource ){
        Integer[] classesUids;

        Random random = new Random();
        int classZusatzInt = random.nextInt(2);
        switch (classZusatzInt){
            case 0:
                classesUids= new Integer[]{12,11,4};
                break;
            case 1:
                classesUids=new Integer[]{10,15,2};
                break;
            default:
                classesUids=new Integer[]{10,15,2};
                break;

        }
        dataSource.addZusatzQuestionsForClass(questions,parentClassUID,classesUids,parentClassUID,isForeign,uidCompareString, totalPoints);

    }

    /**
     * Serves both the C1 and the CE keys.
     */
    private void zusatzForClassCEC1ToExamWithClassUID(int parentClassUID, AppDataSource dataSource){
        Integer[] classesUids;

        Random random = new Random();
        int classZusatzInt = random.nextInt(2);
        switch (classZusatzInt){
            case 0:
                classesUids=new Integer[]{10,6,4};
                break;
            case 1:
                classesUids=new Integer[]{8,10,2};
                break;
            default:
                classesUids=new Integer[]{10,6,4};
                break;

        }
        dataSource.addZusatzQuestionsForClass(questions,parentClassUID, classesUids,parentClassUID,isForeign,uidCompareString, totalPoints);

    }

    /**
     * Handler for the D key, with its own two triples.
     */
    private void zusatzForClassesDToExamWithClassUID(int parentClassUID, AppDataSource dataSource){

        Integer[] classesUids;

        Random random = new Random();
        int classZusatzInt = random.nextInt(2);
        switch (classZusatzInt){
            case 0:
                classesUids= new Integer[]{16,7,7};
                break;
            case 1:
                classesUids=new Integer[]{12,15,3};
                break;
            default:
                classesUids=new Integer[]{12,15,3};
                break;

        }

        dataSource.addZusatzQuestionsForClass(questions,parentClassUID, classesUids,parentClassUID,isForeign,uidCompareString, totalPoints);
    }

    /**
     * Handler for the D1 key, with its own two triples.
     */
    private void zusatzForClassesD1ToExamWithClassUID(int parentClassUID, AppDataSource dataSource){

        Integer[] classesUids;

        Random random = new Random();
        int classZusatzInt = random.nextInt(2);
        switch (classZusatzInt){
            case 0:
                classesUids= new Integer[]{8,16,1};
                break;
            case 1:
                classesUids= new Integer[]{10,12,3};
                break;
            default:
                classesUids= new Integer[]{10,12,3};
                break;

        }
        dataSource.addZusatzQuestionsForClass(questions,parentClassUID, classesUids,parentClassUID,isForeign,uidCompareString, totalPoints);

    }






}
