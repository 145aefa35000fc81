/*
 * Drives the app under Robolectric against the SchoolServer rule: the tests start it or log in
 * through the App helpers, trigger login, class choice and sync by clicks, and then check the
 * dialog messages, stored preferences, database counts and the calls the server recorded by method
 * name.
 */
package de.obrator.easytheory;

import android.widget.ListView;

import de.obrator.easytheory.Activities.ChooseClassActivity;
import de.obrator.easytheory.Activities.LoginActivity;
import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Classes.CountProgressViewMode;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Objects.Sheet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static de.obrator.easytheory.App.click;
import static de.obrator.easytheory.App.dialog;
import static de.obrator.easytheory.App.message;
import static de.obrator.easytheory.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in, choosing the licence classes and syncing with the school's server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * As a JUnit rule it is set up around each test; tests stop it to make later requests fail and
     * read its recorded calls by remote method name.
     */
    @Rule
    public SchoolServer server = new SchoolServer();

    /**
     * Types the code, presses login and returns the message of the dialog that is showing
     * afterwards.
     */
    private static String attempt(LoginActivity login, String code) {
        App.enter(login, R.id.loginUserET, code);
        click(login, R.id.btnLogin);
        return message(dialog());
    }

    @Test
    public void loginChecksTheCodeAndReportsWhatTheServerAnswers() {
        MainActivity main = App.start();
        LoginActivity login = App.next(main, LoginActivity.class);

        // The codes are fixtures answered by SchoolServer; none of the refused attempts may store
        // USERID.
        assertEquals("Bitte geben Sie den Aktivierungs-Code der Fahrschule ein.", attempt(login, ""));
        assertEquals("Bitte geben Sie den Aktivierungs-Code der Fahrschule ein.", attempt(login, "4713"));
        assertEquals("Bitte überprüfe deine Eingabe", attempt(login, "9991"));
        assertEquals("Du hast keine App-Berechtigung", attempt(login, "7021"));
        assertNull(DataManager.getInstance().getPreferenceForKey(main, "USERID"));
        // With the server stopped the login reports a general error, only without a network does
        // it ask for a connection, and the login screen stays open in every case.
        server.stop();
        assertEquals("Es ist ein Fehler aufgetreten", attempt(login, "4711"));
        App.offline(login);
        assertEquals("Damit du dich in der App anmelden kannst ist eine Internetverbindung notwending", attempt(login, "4711"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void pupilWithoutClassChoosesItsClasses() throws Exception {
        MainActivity main = App.login("6911");
        ChooseClassActivity choose = App.next(main, ChooseClassActivity.class);
        ListView list = choose.findViewById(R.id.chooseClassListView);

        // Saving with no class selected shows the class info text instead of closing the screen.
        click(choose, R.id.saveClassBtn);
        assertEquals(main.getString(R.string.classInfoTxt), message(dialog()));

        shadowOf(list).clickFirstItemContainingText("Leichtkrafträder");
        shadowOf(list).clickFirstItemContainingText("Krafträder bis 35 kW");
        assertEquals("A1", text(choose, R.id.chooseClassValueLbl));
        shadowOf(list).clickFirstItemContainingText("Personenkraftwagen");
        click(choose, R.id.saveClassBtn);

        assertTrue(choose.isFinishing());
        // The classes are stored joined by "_", while the server receives user 503 with the class
        // uids joined by a comma.
        assertEquals("A1_B", DataManager.getInstance().getPreferenceForKey(main, "userClasses"));
        assertEquals(2, new AppDataSource(main).getCountFromUserClass());
        assertEquals("[503, \"2,5\"]", server.calls("setClass").get(0));
    }

    @Test
    public void syncSendsQueuedSheetsAndBringsTheSchoolsData() throws Exception {
        MainActivity main = App.login("4711");
        AppDataSource db = new AppDataSource(main);
        // Logging in with 4711 already ran a sync, so these counts show the web exam sheet, news,
        // questions, images still to load and the web percent of topic 5 in class 5 that it
        // stored.
        assertEquals(1, db.countForProgressViewForModus(CountProgressViewMode.EXAMSHEETSWEBCOUNT));
        assertEquals(2, db.getUnreadNewsCount());
        assertEquals(2, db.getVisibleFlQuestionCount());
        assertTrue(db.unloadImagesCount() > 0);
        assertEquals(50.5, db.getPercentValueForTopic(5, 5), 0);
        // The value sent for user 501 must be exactly the string stored as ProgressValue.
        assertEquals("[501, \"" + DataManager.getInstance().getPreferenceForKey(main, "ProgressValue") + "\"]", server.calls("setProgress").get(0));

        // A sheet finished offline and queued in the unsent data; the next sync must send it and
        // leave the queue empty.
        Sheet sheet = new Sheet();
        sheet.date = 1700000000;
        sheet.questionMD5 = "offline-sheet";
        sheet.topicID = 1;
        sheet.topicSheetNr = 1;
        sheet.isMobile = 1;
        sheet.passed = 1;
        sheet.failurePoints = 3;
        sheet.fivePointsFailCount = 0;
        sheet.totalQuestionCount = 7;
        sheet.falseAnswerCount = 1;
        sheet.isForeign = 0;
        sheet.totalPoints = 30;
        sheet.internAdditionalSheetNr = 0;
        db.insertPassedSheet(main, sheet);
        db.insertInUnsendData(1, "1700000000");

        // The sync sends the queued sheet's hash through updateAnalyse and its timestamp through
        // updateLast5Analyse.
        click(main, R.id.menuSyncLO);

        assertFalse(db.unsendSheetDataExists());
        assertTrue(server.calls("updateAnalyse").get(0).contains("\"questions\": \"offline-sheet\""));
        assertTrue(server.calls("updateLast5Analyse").get(0).contains("\"tstamp\": \"1700000000\""));
    }

    @Test
    public void syncThatBreaksOffSaysSo() {
        MainActivity main = App.login("4711");
        // runAll executes only the tasks queued so far, so the first sync stage finishes against
        // the live server and whatever it queues next runs only after the server is stopped.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        click(main, R.id.menuSyncLO);
        tasks.runAll();
        App.idle();

        server.stop();
        tasks.runAll();
        App.idle();
        assertEquals("Es ist ein Fehler aufgetreten", message(dialog()));
    }

    @Test
    public void revokedAppRightsLeadBackToTheLogin() {
        MainActivity main = App.login("4711");
        // User 504 has no app rights on the server, so the next sync must remove USERID and lead
        // to the login screen.
        DataManager.getInstance().savePreferenceForKeyValue(main, "USERID", "504");

        click(main, R.id.menuSyncLO);

        assertEquals("Du hast keine App-Berechtigung", message(dialog()));
        assertNull(DataManager.getInstance().getPreferenceForKey(main, "USERID"));
        App.next(main, LoginActivity.class);
    }

    @Test
    public void classesChosenOfflineAreSentOnceByTheNextSync() throws Exception {
        MainActivity main = App.login("6911");
        ChooseClassActivity choose = App.next(main, ChooseClassActivity.class);
        shadowOf((ListView) choose.findViewById(R.id.chooseClassListView)).clickFirstItemContainingText("Personenkraftwagen");
        // Saving offline keeps the choice on screen and sends nothing.
        App.offline(choose);
        click(choose, R.id.saveClassBtn);
        assertEquals("Bitte überprüfe deine Internetverbindung", message(dialog()));
        assertFalse(choose.isFinishing());
        assertTrue(server.calls("setClass").isEmpty());

        App.online(choose);
        // The first sync after going online sends the pending classes, and the second must not
        // send them again.
        click(main, R.id.menuSyncLO);
        click(main, R.id.menuSyncLO);
        assertEquals(1, server.calls("setClass").size());
    }
}
