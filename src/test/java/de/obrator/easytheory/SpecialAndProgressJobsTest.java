/*
 * Covers the special question sets, the progress view and the final test. Tests log in with
 * pictures loaded and open sheets with App.openSheet by topic and sheet name. They check the sheet
 * counter, DataManager's currentQuestions and currentSheet, and the progress labels. The
 * final-test tests use a login that can start the final test right away. They check the value
 * stored under the Dealcheck preference and sent as setDealCheck, and that a result reached
 * offline is sent by a later sync exactly once.
 */
package de.obrator.easytheory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Objects.Question;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static de.obrator.easytheory.App.click;
import static de.obrator.easytheory.App.dialog;
import static de.obrator.easytheory.App.message;
import static de.obrator.easytheory.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The special question sets, the progress view and the final test. */
@RunWith(RobolectricTestRunner.class)
public class SpecialAndProgressJobsTest {

    @Rule
    public SchoolServer server = new SchoolServer();

    @Test
    public void markedQuestionsAreLearnedFromExtrasAndProgress() {
        MainActivity main = App.loginWithPictures("4711");
        click(main, R.id.startSpezLO);
        click(main, R.id.merkztlBtn);
        // With no marked questions yet, the marked set only shows a hint on how to mark one.
        assertTrue(message(dialog()).endsWith("Markiere eine Frage, indem du auf das graue M klickst."));
        main.onBackPressed();
        App.idle();

        App.openSheet(main, "Verhalten im Straßenverkehr", "G1");
        // The marker is set on the first question and, after Next, on the second, so the marked
        // set then opens at 1/2.
        click(main, R.id.exerciseMarkerBtn);
        click(main, R.id.exerciseNextBtn);
        click(main, R.id.exerciseMarkerBtn);
        click(main, R.id.sheetHomeBtn);
        click(main, R.id.startSpezLO);
        click(main, R.id.merkztlBtn);
        assertEquals("1/2", text(main, R.id.sheetNrLbl));

        click(main, R.id.sheetHomeBtn);
        click(main, R.id.startProgLO);
        // In the progress view's marked list, item 1 opens a sheet with a single question, titled
        // with that question's number.
        click(main, R.id.progMerkBtn);
        ListView list = (ListView) App.view(main, R.id.progBoegenlistView);
        shadowOf(list).performItemClick(1);
        App.idle();
        assertEquals("1/1", text(main, R.id.sheetNrLbl));
        assertEquals("FN: " + App.question().questionNumber, text(main, R.id.sheetTitleLbl));
    }

    @Test
    public void pictureAndVideoQuestionsAreChosenByNumber() {
        MainActivity main = App.loginWithPictures("4711");
        click(main, R.id.startSpezLO);
        click(main, R.id.imgQuestBtn);
        // In the picture set, option 0 gives 19 questions, and each of them has hasPicture set to
        // 1.
        App.choose(0);
        assertEquals("1/19", text(main, R.id.sheetNrLbl));
        for (Question q : DataManager.getInstance().currentQuestions) {
            assertEquals(1, (int) q.hasPicture);
        }

        click(main, R.id.sheetHomeBtn);
        click(main, R.id.startSpezLO);
        click(main, R.id.vidQuestBtn);
        // In the video set, option 2 gives 3 questions. The video is not downloaded, so a dialog
        // says so, while the answer rows stay visible.
        App.choose(2);
        assertEquals("1/3", text(main, R.id.sheetNrLbl));
        assertEquals(main.getString(R.string.Das_Video_wurde_noch_nicht_runtergeladen), message(dialog()));
        assertEquals(View.VISIBLE, App.view(main, R.id.multipleChoiseRow1).getVisibility());
    }

    @Test
    public void progressFollowsThePassedTopicSheets() {
        MainActivity main = App.loginWithPictures("4711");
        // Progress starts at 3%. Passing one topic sheet raises it to 9% and the topic sheet count
        // to 1 of 16.
        assertEquals("3%", text(main, R.id.startProgressValLbl));
        App.openSheet(main, "Gefahrenlehre", "G1");
        App.answerAllAndEvaluate(main, true);
        click(main, R.id.scoreHomeBtn);

        assertEquals("9%", text(main, R.id.startProgressValLbl));
        assertEquals("1/16", text(main, R.id.startThembValLbl));
        assertEquals("1", text(main, R.id.startTestbRedValLbl));
        click(main, R.id.startProgLO);
        assertEquals("9%", text(main, R.id.progProgValLbl));
        // At 9% the rating reads mangelhaft, and the final-test circle shows the finalTestInfo
        // dialog.
        assertEquals("mangelhaft", text(main, R.id.progProgDescLbl));
        assertEquals("1/16 Themenbögen", text(main, R.id.progThembValLbl));
        click(main, R.id.progStartCircle);
        assertEquals(main.getString(R.string.finalTestInfo), message(dialog()));
    }

    @Test
    public void failedTopicSheetIsRepeatedFromTheProgressView() {
        MainActivity main = App.loginWithPictures("4711");
        App.openSheet(main, "Gefahrenlehre", "G1");
        App.answerAllAndEvaluate(main, false);
        click(main, R.id.scoreHomeBtn);
        click(main, R.id.startProgLO);

        // After a failed sheet, the progress view lists the failed topic, while the topic with no
        // attempted sheet is hidden.
        assertEquals(View.VISIBLE, App.find(main, "Gefahrenlehre").getVisibility());
        assertEquals(View.GONE, App.find(main, "Verhalten im Straßenverkehr").getVisibility());
        // Clicking the first child of the row holding the G1 label reopens that sheet with its 6
        // questions and sets currentSheet's topicSheetNr to 1.
        click(((ViewGroup) App.find(main, "G1").getParent()).getChildAt(0));
        assertEquals("1/6", text(main, R.id.sheetNrLbl));
        assertEquals(1, (int) DataManager.getInstance().currentSheet.topicSheetNr);
    }

    @Test
    public void finalTestOpensFromNinetyPercentAndItsResultIsSent() throws Exception {
        MainActivity main = App.loginWithPictures("8111");
        click(main, R.id.startProgLO);
        click(main, R.id.progStartCircle);
        // The final test has 50 questions worth 5 points each, and it hides the FAQ button.
        assertEquals("1/50", text(main, R.id.sheetNrLbl));
        for (Question q : DataManager.getInstance().currentQuestions) {
            assertEquals(5, (int) q.points);
        }
        assertEquals(View.GONE, App.view(main, R.id.exerciseFaqBtn).getVisibility());
        App.answerAllAndEvaluate(main, true);

        assertEquals("Bestanden", text(main, R.id.scoreResultLbl));
        // After the pass, the value stored under Dealcheck is the same one sent with setDealCheck.
        // The progress view then offers a repeat and shows 50 in progFinalRightTV.
        assertEquals("50/0", DataManager.getInstance().getPreferenceForKey(main, "Dealcheck"));
        assertEquals("[505, \"50/0\"]", server.calls("setDealCheck").get(0));
        click(main, R.id.scoreHomeBtn);
        click(main, R.id.startProgLO);
        assertEquals("Wiederholen", text(main, R.id.progStartLbl));
        assertEquals("50", text(main, R.id.progFinalRightTV));
    }

    @Test
    public void finalTestEndedOfflineIsSentOnceByTheNextSync() throws Exception {
        MainActivity main = App.loginWithPictures("8111");
        click(main, R.id.startProgLO);
        click(main, R.id.progStartCircle);
        // A result reached offline is not sent at once. After going online, two syncs in a row
        // send it only once, so a result already sent is not sent again.
        App.offline(main);
        App.answerAllAndEvaluate(main, true);
        assertTrue(server.calls("setDealCheck").isEmpty());

        App.online(main);
        click(main, R.id.scoreHomeBtn);
        click(main, R.id.menuSyncLO);
        click(main, R.id.menuSyncLO);
        assertEquals(1, server.calls("setDealCheck").size());
    }
}
