/*
 * Drives learning sessions through MainActivity's UI, starting from a login with code 4711 and the
 * picture download. The tests open topic sheets, answer by tapping rows or typing, and evaluate
 * through the last list dialog. They check the score screen, the drawables of the sheet buttons,
 * the counts AppDataSource returns and the calls the SchoolServer rule recorded. Helpers read the
 * learning screen's colour and the resource id a background was created from.
 */
package de.obrator.easytheory;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Classes.CountProgressViewMode;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Fragments.ScoreFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static de.obrator.easytheory.App.click;
import static de.obrator.easytheory.App.text;
import static de.obrator.easytheory.App.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Learning topic sheets: answering, moving, evaluating and reviewing. */
@RunWith(RobolectricTestRunner.class)
public class LearningJobsTest {

    @Rule
    public SchoolServer server = new SchoolServer();

    private MainActivity main;
    private AppDataSource db;

    @Before
    public void setUp() throws Exception {
        main = App.loginWithPictures("4711");
        // db is opened only after the login, so it sees the questions the first sync stored.
        db = new AppDataSource(main);
    }

    /** The background colour of the learning screen, and a colour resource's value. */
    private int color() {
        // This works only while the learning screen's background is a ColorDrawable; any other
        // drawable fails the cast.
        return ((ColorDrawable) view(main, R.id.learningLO).getBackground()).getColor();
    }

    private int color(int res) {
        return main.getResources().getColor(res);
    }

    /**
     * Returns the resource id Robolectric recorded for the background drawable, so a button's
     * state is compared by which drawable it uses, not by pixels.
     */
    private int background(int id) {
        return shadowOf(view(main, id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void basicTopicSheetIsLearnedScoredAndColoured() throws Exception {
        App.openSheet(main, "Gefahrenlehre", "G1");
        // G1 of Gefahrenlehre has six questions. On the first one, the help button is visible and
        // the topic label is gone.
        assertEquals("1/6", text(main, R.id.sheetNrLbl));
        App.find(main, "Ich fahr\u2019 unverändert weiter");
        assertEquals(View.VISIBLE, view(main, R.id.exerciseFaqBtn).getVisibility());
        assertEquals(View.GONE, view(main, R.id.exerciseTopicLbl).getVisibility());

        // Six right answers give 0 wrong, a passed basic sheet in the database, and an
        // updateAnalyse call carrying topic 1, sheet 1 and 0 failure points as strings.
        App.answerAllAndEvaluate(main, true);

        assertTrue(main.mNavigationDrawerFragment.currentFragment instanceof ScoreFragment);
        assertEquals("Bestanden", text(main, R.id.scoreResultLbl));
        assertEquals("Du hast 0 von 6 Fragen falsch beantwortet.", text(main, R.id.scoreResLbl));
        assertEquals(1, db.getbasicCountFromPassed(1, 1, 1));
        String sent = server.calls("updateAnalyse").get(0);
        // The recorded request is the assertion message, so a failure shows what was sent.
        assertTrue(sent, sent.contains("\"topic\": \"1\"") && sent.contains("\"sheet\": \"1\"") && sent.contains("\"failure_points\": \"0\""));

        click(main, R.id.scoreHomeBtn);
        App.openSheet(main, "Gefahrenlehre", "Z1");
        assertEquals("1/7", text(main, R.id.sheetNrLbl));
        // Z1 has seven questions; answering all of them wrong fails it.
        App.answerAllAndEvaluate(main, false);
        assertEquals("Nicht bestanden", text(main, R.id.scoreResultLbl));
        assertEquals("Du hast 7 von 7 Fragen falsch beantwortet.", text(main, R.id.scoreResLbl));

        click(main, R.id.scoreHomeBtn);
        click(main, R.id.startGrundLO);
        click(main, R.id.uebTopicLO);
        // After one passed sheet and one failed sheet, both topic-row values read 1.
        assertEquals("1", text(main, R.id.topicRowc1gValLbl));
        assertEquals("1", text(main, R.id.topicRowc1rValLbl));
        click((View) App.find(main, "Gefahrenlehre").getParent().getParent());
        // The passed G1 uses the green drawable, the untouched G2 white and the failed Z1 red.
        // Topic sheets leave the exam-sheet count at 0.
        assertEquals(R.drawable.rounded_corner_green_btn, shadowOf(App.find(main, "G1").getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.rounded_corner_white_btn, shadowOf(App.find(main, "G2").getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.rounded_corner_red_btn, shadowOf(App.find(main, "Z1").getBackground()).getCreatedFromResId());
        assertEquals(0, db.countForProgressViewForModus(CountProgressViewMode.EXAMSHEETSMOBILECOUNT));
    }

    @Test
    public void typedAnswersAreNormalisedAndTheSessionIsBrowsed() {
        // The form questions of this tile give a session of two questions with typed answers.
        click(main, R.id.startSpezLO);
        click(main, R.id.formQuestBtn);
        assertEquals("1/2", text(main, R.id.sheetNrLbl));
        App.enter(main, R.id.manualanswerET1, "40.0");
        click(main, R.id.exerciseNextBtn);
        assertEquals("2/2", text(main, R.id.sheetNrLbl));
        assertEquals(View.VISIBLE, view(main, R.id.manualAnswerET2).getVisibility());
        App.enter(main, R.id.manualanswerET1, "2 5");
        App.enter(main, R.id.manualAnswerET2, "51");

        main.onBackPressed();
        assertEquals("1/2", text(main, R.id.sheetNrLbl));
        // "40.0" comes back as "40" when the question is shown again, so the typed number is
        // normalised when it is stored.
        assertEquals("40", text(main, R.id.manualanswerET1));
        // Back on the first question stays at 1/2. A right-to-left fling goes forward and a
        // left-to-right fling goes back.
        main.onBackPressed();
        assertEquals("1/2", text(main, R.id.sheetNrLbl));
        App.swipe(main, true);
        assertEquals("2/2", text(main, R.id.sheetNrLbl));
        App.swipe(main, false);
        assertEquals("1/2", text(main, R.id.sheetNrLbl));

        // The two Weiter taps leave the second question and open the list dialog, whose first item
        // evaluates. Of the answers "40" and "2 5" with "51", one is scored wrong.
        click(main, R.id.exerciseNextBtn);
        click(main, R.id.exerciseNextBtn);
        App.choose(0);
        assertEquals("Du hast 1 von 2 Fragen falsch beantwortet.", text(main, R.id.scoreResLbl));
    }

    @Test
    public void explanationAndMarkerOfAQuestion() throws Exception {
        App.openSheet(main, "Gefahrenlehre", "G1");
        click(main, R.id.exerciseFaqBtn);
        assertEquals("Bleiben Sie aufmerksam: Gefahrenlehre verlangt vorausschauendes Fahren.", App.message(App.dialog()));
        // The marker toggles. The first tap turns the button orange and stores a marker, and the
        // second turns it gray and removes the marker.
        click(main, R.id.exerciseMarkerBtn);
        assertEquals(R.drawable.orange_btn, background(R.id.exerciseMarkerBtn));
        assertTrue(db.markerQuestionsExistsInDB());
        click(main, R.id.exerciseMarkerBtn);
        assertEquals(R.drawable.gray_btn, background(R.id.exerciseMarkerBtn));
        assertTrue(!db.markerQuestionsExistsInDB());

        click(main, R.id.sheetHomeBtn);
        App.openSheet(main, "Gefahrenlehre", "G2");
        // Four Weiter taps reach the fifth question of G2, which has no help text, so the help
        // dialog shows the fallback message.
        for (int i = 0; i < 4; i++) {
            click(main, R.id.exerciseNextBtn);
        }
        click(main, R.id.exerciseFaqBtn);
        assertEquals("Für diese Aufgabe ist kein Hilfetext vorhanden", App.message(App.dialog()));
    }

    @Test
    public void questionPictureAndVideoAreShown() {
        // The menu's video load runs before the sheet opens, because the video question later
        // plays its file from the videos folder.
        click(main, R.id.menuLoadVidLO);
        App.openSheet(main, "Gefahrenlehre", "G1");
        click(main, R.id.exerciseImageView);
        // peek leaves the intent in the queue, so App.next can still take it and start the image
        // activity.
        android.content.Intent picture = shadowOf(main).peekNextStartedActivity();
        assertTrue(picture.getStringExtra("imageName").endsWith("/images/image_3001.jpg"));
        App.next(main, de.obrator.easytheory.Activities.ShowImageActivity.class);

        click(main, R.id.exerciseNextBtn);
        // The second question has a video. Its question text stays hidden until the video step,
        // and a counter allows five views.
        assertEquals(View.GONE, view(main, R.id.exerciseQuestionLbl).getVisibility());
        assertEquals("Du kannst den Film noch 5 mal ansehen.", text(main, R.id.questionAddTextLbl));
        for (int play = 0; play < 5; play++) {
            click(main, R.id.learningMovieBtn);
            de.obrator.easytheory.Activities.ShowVideoActivity video = App.next(main, de.obrator.easytheory.Activities.ShowVideoActivity.class);
            android.widget.VideoView player = (android.widget.VideoView) ((android.view.ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
            assertTrue(shadowOf(player).getVideoPath().endsWith("/videos/video_3002.mp4"));
            // Completing playback through the listener finishes the video activity.
            shadowOf(player).getOnCompletionListener().onCompletion(null);
            assertTrue(video.isFinishing());
            if (play == 4) {
                click(main, R.id.learningMovieBtn); // once more, before the screen is drawn anew
            }
            // Resuming MainActivity redraws the question. After the fifth view the play button is
            // disabled, and the Go button then shows the question and its answer rows.
            App.backToMain();
        }
        assertTrue(!view(main, R.id.learningMovieBtn).isEnabled());
        click(main, R.id.learningGoQBtn);
        assertEquals(View.VISIBLE, view(main, R.id.exerciseQuestionLbl).getVisibility());
        assertEquals(View.VISIBLE, view(main, R.id.multipleChoiseRow1).getVisibility());
    }

    @Test
    public void evaluatedAnswersAreReviewedOnce() throws Exception {
        App.openSheet(main, "Gefahrenlehre", "G1");
        App.answerAllAndEvaluate(main, false);
        // Tapping the third entry of the score list reopens question 3 of 6 for review. It is
        // read-only, on the wrong-answer colour, and has an info popup whose check button stores
        // "showAuswertgInfo" as "1".
        shadowOf((android.widget.ListView) view(main, R.id.scoreListView)).performItemClick(2);
        App.idle();

        assertEquals("3/6", text(main, R.id.sheetNrLbl));
        assertEquals(color(R.color.falseBG), color());
        assertTrue(!view(main, R.id.multipleChoiseRow1).isEnabled());
        click(App.dialog().findViewById(R.id.popupCheckBtn));
        assertEquals("1", de.obrator.easytheory.Data.DataManager.getInstance().getPreferenceForKey(main, "showAuswertgInfo"));
        click(App.dialog().findViewById(R.id.popupCloseBtn));
        click(main, R.id.exerciseNextBtn);
        // After the popup's check box is set, moving to the next question does not show it again.
        assertTrue(!App.dialog().isShowing());

        click(main, R.id.exerciseEndBtn);
        App.choose(0);
        // Evaluating again after the review still gives one topic sheet and one updateAnalyse
        // call, so a review neither stores nor sends the sheet a second time.
        assertEquals("Nicht bestanden", text(main, R.id.scoreResultLbl));
        assertEquals(1, db.countForProgressViewForModus(CountProgressViewMode.TOPICSHEETSCOUNT));
        assertEquals(1, server.calls("updateAnalyse").size());
    }

    @Test
    public void leavingASessionKeepsNothing() {
        App.openSheet(main, "Gefahrenlehre", "G1");
        App.answer(main, true);
        // Going home after a single answer stores nothing: the start screen shows 0 of 16 and the
        // topic-sheet count stays 0.
        click(main, R.id.sheetHomeBtn);
        assertTrue(main.mNavigationDrawerFragment.currentFragment instanceof de.obrator.easytheory.Fragments.StartFragment);
        assertEquals("0/16", text(main, R.id.startThembValLbl));
        assertEquals(0, db.countForProgressViewForModus(CountProgressViewMode.TOPICSHEETSCOUNT));
    }

    @Test
    public void immediateSolutionHoldsAWrongAnswerOnce() {
        // With the menu's immediate solution on, the first Weiter after a wrong answer stays on
        // question 1 and shows the wrong-answer colour; only the second Weiter moves on.
        click(main, R.id.menuQuestLO);
        App.openSheet(main, "Gefahrenlehre", "G1");
        App.answer(main, false);
        click(main, R.id.exerciseNextBtn);
        assertEquals("1/6", text(main, R.id.sheetNrLbl));
        assertEquals(color(R.color.falseBG), color());
        click(main, R.id.exerciseNextBtn);
        assertEquals("2/6", text(main, R.id.sheetNrLbl));
    }

    @Test
    public void sheetIsScoredByFailurePointsAndTheFivePointRule() {
        App.openSheet(main, "Gefahrenlehre", "G1");
        // The first run passes with two wrong answers, while the second, also with two wrong
        // answers at other positions, fails. Which questions are wrong therefore decides the
        // result, not only how many. After three runs there is one passed and two failed results
        // for G1.
        App.answerAndEvaluate(main, false, true, true, false, true, true);
        assertEquals("Bestanden", text(main, R.id.scoreResultLbl));
        click(main, R.id.scoreHomeBtn);

        App.openSheet(main, "Gefahrenlehre", "G1");
        App.answerAndEvaluate(main, false, true, false, true, true, true);
        assertEquals("Nicht bestanden", text(main, R.id.scoreResultLbl));
        click(main, R.id.scoreHomeBtn);

        App.openSheet(main, "Gefahrenlehre", "G1");
        App.answerAndEvaluate(main, true, true, true, false, false, false);
        assertEquals("Nicht bestanden", text(main, R.id.scoreResultLbl));
        assertEquals(1, db.getbasicCountFromPassed(1, 1, 1));
        assertEquals(2, db.getbasicCountFromPassed(1, 1, 0));
    }

    @Test
    public void sheetScoredOfflineIsSentByTheNextSync() throws Exception {
        App.openSheet(main, "Gefahrenlehre", "G1");
        // Going offline before the evaluation still shows the result, but keeps the sheet as
        // unsent and makes no call. Back online, the menu's sync sends it once and clears the
        // unsent data.
        App.offline(main);
        App.answerAllAndEvaluate(main, true);
        assertEquals("Bestanden", text(main, R.id.scoreResultLbl));
        assertTrue(db.unsendSheetDataExists());
        assertEquals(0, server.calls("updateAnalyse").size());

        App.online(main);
        click(main, R.id.scoreHomeBtn);
        click(main, R.id.menuSyncLO);
        assertTrue(!db.unsendSheetDataExists());
        assertEquals(1, server.calls("updateAnalyse").size());
    }
}
