/*
 * Tests AppDataSource on a Robolectric activity against the app's database. Question deltas are
 * written and read back by topic and sheet, the user's classes filter the additional sheets, and
 * scored sheets are judged passed by failure points. Before each test, setUp stores preferences
 * for class "B" and the German language switches and adds the user-class row for "B", so queries
 * filtered by the user's classes see that class. The question helper builds one server question
 * map with three fixed answers, of which only the first is correct.
 */
package de.obrator.easytheory.Data;

import android.app.Activity;

import de.obrator.easytheory.Objects.Question;
import de.obrator.easytheory.Objects.Sheet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the data layer holds, on the real schema and seed. */
@RunWith(RobolectricTestRunner.class)
public class AppDataSourceTest {

    private Activity activity;
    private AppDataSource db;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        db = new AppDataSource(activity);
        DataManager.getInstance().savePreferenceForKeyValue(activity, "userClasses", "B");
        DataManager.getInstance().savePreferenceForKeyValue(activity, "webISGerman", "1");
        DataManager.getInstance().savePreferenceForKeyValue(activity, "SelectedLanguage", "0");
        // getClassID gives the id as text, so it is parsed before the user is linked to class B.
        db.insertInUserClass(Integer.valueOf(db.getClassID("B")), "B");
    }

    /**
     * Every value is a string, as the server delivers it. questions_nr is built from topic and
     * sheet: topic "1" and sheet "0" give "1.1.1-0". The straight apostrophe in the question text
     * is what the first test expects to come back as a typographic one.
     */
    static Map<String, String> question(String topic, String sheet, String classes, String points, String picture, String video) {
        Map<String, String> q = new HashMap<>();
        q.put("tstamp", "1500000000");
        q.put("deleted", "0");
        q.put("hidden", "0");
        q.put("questions_nr", "1.1." + topic + "-" + sheet);
        q.put("question", "Was gilt hier? (it's)");
        q.put("answer1", "A");
        q.put("answer1_correct", "1");
        q.put("answer2", "B");
        q.put("answer2_correct", "0");
        q.put("answer3", "C");
        q.put("answer3_correct", "0");
        q.put("picture_check", picture);
        q.put("video_check", video);
        q.put("failure_points", points);
        q.put("class", classes);
        q.put("topic", topic);
        q.put("only_mofa", "0");
        q.put("sheet", sheet);
        q.put("number_q", "0");
        return q;
    }

    @Test
    public void questionDeltaStoresQuestionsClassLinksAndMediaQueue() {
        HashMap<String, Map> delta = new HashMap<>();
        // Question 101 is on sheet 1 and has a picture; question 102 is on sheet 0, has a video,
        // and carries a different class string.
        delta.put("101", question("1", "1", "13", "5", "1", "0"));
        delta.put("102", question("1", "0", "5", "3", "0", "1"));
        db.updateQuestionTbl(activity, delta);

        // The asserts expect 101 as the only basic question of topic 1, sheet 1, with its
        // apostrophe turned into U+2019 and no typed answer. They expect 102 as the additional
        // question, one queued video named after its id, and three images waiting to load.
        ArrayList<Question> basic = db.getBasicQuestions(activity, 1, 1);
        assertEquals(1, basic.size());
        assertEquals("Was gilt hier? (it\u2019s)", basic.get(0).questionText);
        assertEquals("", basic.get(0).manualRightAnswer1);
        assertEquals(1, db.getAdditionalQuestions(activity, 1, 1).size());
        assertEquals(2, db.getAllQuestionCount(activity));
        assertEquals(new ArrayList<>(Arrays.asList("video_102.mp4")), db.getUnloadVideos());
        assertEquals(3, db.unloadImagesCount());

        // a later delta moves question 102 to another class: its class rows are replaced
        delta.clear();
        delta.put("102", question("1", "0", "8", "3", "0", "1"));
        db.updateQuestionTbl(activity, delta);
        // Once 102's class rows are replaced, it is no longer an additional question for class B.
        // The total drops from 2 to 1, so the total counts only questions linked to one of the
        // user's classes.
        assertEquals(0, db.getAdditionalQuestions(activity, 1, 1).size());
        assertEquals(1, db.getAllQuestionCount(activity));
    }

    @Test
    public void withoutClassesAdditionalSheetsTakeEveryClass() {
        HashMap<String, Map> delta = new HashMap<>();
        delta.put("101", question("1", "1", "13", "5", "1", "0"));
        delta.put("102", question("1", "0", "5", "3", "0", "1"));
        db.updateQuestionTbl(activity, delta);
        // With no user-class rows left, the additional query returns questions of every class, so
        // both come back. No sheet has been passed yet, so the passed count stays 0.
        db.deleteUserClasses();

        assertEquals(2, db.getAdditionalQuestions(activity, 1, 1).size());
        assertEquals(0, db.getadditionalCountFromPassed(activity, 1, 1, 0));
    }

    @Test
    public void sheetFromServerIsPassedByFailurePointsAndFivePointRule() {
        // Under class B, 10, 10 with a last argument of 1 passes. Raising the second argument to
        // 11 fails, and a last argument of 2 fails even at 10, 10. Under Mofa, 6, 6 with 2 still
        // passes.
        assertEquals(1, db.setPassedForMaxFailPoints(activity, 10, 10, 1));
        assertEquals(0, db.setPassedForMaxFailPoints(activity, 10, 11, 0));
        assertEquals(0, db.setPassedForMaxFailPoints(activity, 10, 10, 2));
        DataManager.getInstance().savePreferenceForKeyValue(activity, "userClasses", "Mofa");
        assertEquals(1, db.setPassedForMaxFailPoints(activity, 6, 6, 2));

        DataManager.getInstance().savePreferenceForKeyValue(activity, "userClasses", "B");
        // Two sheets for topic 1, sheet 1 carry 11 and 4 failure points. A third, for topic 0,
        // sheet 0, carries 10 points and two five-point errors and is inserted with a flag of 0.
        // The counts expect one passed and one failed basic sheet 1 and one failed exam sheet.
        db.insertSheetFromApi(activity, sheet(1600000000, 1, 1, 11, 0), 1);
        db.insertSheetFromApi(activity, sheet(1600000001, 1, 1, 4, 0), 1);
        db.insertSheetFromApi(activity, sheet(1600000002, 0, 0, 10, 2), 0);
        assertEquals(1, db.getbasicCountFromPassed(1, 1, 1));
        assertEquals(1, db.getbasicCountFromPassed(1, 1, 0));
        assertEquals(1, db.countForProgressViewForModus(de.obrator.easytheory.Classes.CountProgressViewMode.EXAMSHEETSFALSECOUNT));
        // The lookup is by the sheet's date, given as text.
        assertTrue(db.sheetAllreadyInTable("1600000002"));
    }

    /**
     * questionMD5 is derived from the date, so each sheet's value differs. Every sheet has 3 wrong
     * answers out of 10 questions.
     */
    private static Sheet sheet(int date, int topic, int sheetNr, int failurePoints, int fives) {
        Sheet s = new Sheet();
        s.date = date;
        s.questionMD5 = "md5-" + date;
        s.topicID = topic;
        s.topicSheetNr = sheetNr;
        s.failurePoints = failurePoints;
        s.fivePointsFailCount = fives;
        s.falseAnswerCount = 3;
        s.totalQuestionCount = 10;
        s.classes = "B";
        return s;
    }
}
