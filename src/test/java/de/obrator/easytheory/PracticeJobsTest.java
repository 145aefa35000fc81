/*
 * Runs the practice modes of MainActivity: all questions with resume and restart, the set of new
 * questions, and the exam simulation for two logins with different sizes. Each test logs in with
 * pictures already loaded, clicks by view id and reads the sheet counter, whose label has the form
 * position/total. Answers are given through the App helpers. The outcome is checked in the score
 * label and in AppDataSource counters that show what each mode stored. DataManager's
 * currentQuestions holds the questions of the sheet being shown, and classQuestions filters that
 * list.
 */
package de.obrator.easytheory;

import android.content.DialogInterface;
import android.view.View;

import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Classes.CountProgressViewMode;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Fragments.StartFragment;
import de.obrator.easytheory.Objects.Question;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static de.obrator.easytheory.App.click;
import static de.obrator.easytheory.App.dialog;
import static de.obrator.easytheory.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Practising all questions, the new questions, and the exam simulation. */
@RunWith(RobolectricTestRunner.class)
public class PracticeJobsTest {

    @Rule
    public SchoolServer server = new SchoolServer();

    @Test
    public void allQuestionsAreResumedAndRestarted() throws Exception {
        MainActivity main = App.loginWithPictures("4711");
        click(main, R.id.startGrundLO);
        // The tile label puts answered and total questions on a second line; none of the 94 are
        // answered yet.
        assertEquals("Alle Fragen üben\n0 / 94", text(main, R.id.uebAlleFragenLbl));
        click(main, R.id.uebAlleFragenLO);
        // The first start of this mode shows a dialog, and its neutral button opens the sheet at
        // question 1.
        App.press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("1/94", text(main, R.id.sheetNrLbl));
        // Three questions are answered, each followed by Next, and the fourth is passed over with
        // Next alone. Only three therefore count as answered, and resuming opens at 4/94.
        for (int i = 0; i < 3; i++) {
            App.answer(main, true);
            click(main, R.id.exerciseNextBtn);
        }
        click(main, R.id.exerciseNextBtn);
        // Ending the exercise returns to StartFragment while the answers stay stored, so the tile
        // then reads 3 / 94.
        click(main, R.id.exerciseEndBtn);
        assertTrue(main.mNavigationDrawerFragment.currentFragment instanceof StartFragment);

        click(main, R.id.startGrundLO);
        assertEquals("Alle Fragen üben\n3 / 94", text(main, R.id.uebAlleFragenLbl));
        click(main, R.id.uebAlleFragenLO);
        assertEquals("4/94", text(main, R.id.sheetNrLbl));
        click(main, R.id.sheetHomeBtn);

        // Every question is stored as answered wrong directly through AppDataSource, which reaches
        // the end of the set without clicking through the screen.
        AppDataSource db = new AppDataSource(main);
        List<Question> all = db.getAllQuestions(main);
        for (Question q : all) {
            q.answer1IsSelected = 1;
            q.isRightAnswerd = false;
            db.insertAnswerQuestionforAllQuestions(q);
            // When all but the last question are stored, resuming opens at 94/94, the one question
            // still open.
            if (q == all.get(all.size() - 2)) {
                click(main, R.id.startGrundLO);
                click(main, R.id.uebAlleFragenLO);
                assertEquals("94/94", text(main, R.id.sheetNrLbl));
                click(main, R.id.sheetHomeBtn);
            }
        }
        // With all 94 answered, opening the mode offers a choice. Option 1 keeps the finished
        // state at 94/94, while option 0 clears the stored answers and starts over at 1/94.
        click(main, R.id.startGrundLO);
        click(main, R.id.uebAlleFragenLO);
        App.choose(1);
        assertEquals("94/94", text(main, R.id.sheetNrLbl));
        click(main, R.id.sheetHomeBtn);
        click(main, R.id.startGrundLO);
        click(main, R.id.uebAlleFragenLO);
        App.choose(0);
        assertEquals("1/94", text(main, R.id.sheetNrLbl));
        assertEquals(0, db.getAnsweredCountAllQuestionModus());
    }

    @Test
    public void newQuestionsArePractisedWithoutStoringASheet() throws Exception {
        MainActivity main = App.loginWithPictures("4711");
        click(main, R.id.startGrundLO);
        click(main, R.id.newQuestionsLO);
        assertEquals("1/2", text(main, R.id.sheetNrLbl));
        assertEquals("FN: 1.1.06-128", text(main, R.id.sheetTitleLbl));
        App.answerAllAndEvaluate(main, true);
        assertEquals("Bestanden", text(main, R.id.scoreResultLbl));
        assertEquals(0, new AppDataSource(main).countForProgressViewForModus(CountProgressViewMode.TOTALMOBILECOUNT));
    }

    /** The class questions of the exam shown, with the uid of their class (none for Mofa's). */
    private static List<Integer> classQuestions() {
        List<Integer> classes = new ArrayList<>();
        for (Question q : DataManager.getInstance().currentQuestions) {
            // Basic questions are skipped, so the list holds one classuid per class question, in
            // sheet order.
            if (!q.isBasicQuestion) {
                classes.add(q.classuid);
            }
        }
        return classes;
    }

    @Test
    public void examSimulationTakesBasicAndClassQuestions() throws Exception {
        MainActivity main = App.loginWithPictures("4711");
        // The first exam simulation shows the hint to do the topic mode first; after the neutral
        // button, the exam has 30 questions.
        click(main, R.id.startUebLO);
        assertEquals(main.getString(R.string.DoFirstTopicModusInfo), App.message(dialog()));
        App.press(dialog(), DialogInterface.BUTTON_NEUTRAL);

        assertEquals("1/30", text(main, R.id.sheetNrLbl));
        // For this login, exactly ten of the 30 are class questions, and each has classuid 5.
        assertEquals(Collections.nCopies(10, 5), classQuestions());
        // The exam hides the FAQ button and labels its topic Grundstoff.
        assertEquals(View.GONE, App.view(main, R.id.exerciseFaqBtn).getVisibility());
        assertEquals("Grundstoff", text(main, R.id.exerciseTopicLbl));
        App.answerAllAndEvaluate(main, true);
        assertEquals("Bestanden", text(main, R.id.scoreResultLbl));
        // A pass stores one exam sheet, which is counted under EXAMSHEETSMOBILECOUNT.
        assertEquals(1, new AppDataSource(main).countForProgressViewForModus(CountProgressViewMode.EXAMSHEETSMOBILECOUNT));

        click(main, R.id.scoreHomeBtn);
        // A second start opens a new exam at 1/30 again.
        click(main, R.id.startUebLO);
        assertEquals("1/30", text(main, R.id.sheetNrLbl));
    }

    @Test
    public void mofaExamTakesMofaQuestions() {
        // This login gets a 20-question exam with five class questions; only their count is
        // checked, not their classuid.
        MainActivity main = App.loginWithPictures("5812");
        click(main, R.id.startUebLO);
        App.press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("1/20", text(main, R.id.sheetNrLbl));
        assertEquals(5, classQuestions().size());
    }

    @Test
    public void allQuestionsAndExamSimulationLeaveEachOthersModes() throws Exception {
        MainActivity main = App.loginWithPictures("4711");
        click(main, R.id.startGrundLO);
        click(main, R.id.uebAlleFragenLO);
        App.press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        click(main, R.id.sheetHomeBtn);
        click(main, R.id.startUebLO);
        App.press(dialog(), DialogInterface.BUTTON_NEUTRAL);

        App.answerAllAndEvaluate(main, false);
        assertEquals("Nicht bestanden", text(main, R.id.scoreResultLbl));
        assertEquals(0, new AppDataSource(main).getAnsweredCountAllQuestionModus());

        click(main, R.id.scoreHomeBtn);
        // An exam can be left from its sheet, and the all-questions sheet afterwards shows the FAQ
        // button again, which the exam had hidden.
        click(main, R.id.startUebLO);
        click(main, R.id.sheetHomeBtn);
        click(main, R.id.startGrundLO);
        click(main, R.id.uebAlleFragenLO);
        assertEquals(View.VISIBLE, App.view(main, R.id.exerciseFaqBtn).getVisibility());
    }
}
