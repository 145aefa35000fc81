/*
 * Starts the app through App with the SchoolServer rule running. With no saved login, MainActivity
 * hands over to LoginActivity, whose title and version labels are checked. After logging in with
 * code 4711, the start screen shows the school's name and colour, the pupil's name and class, and
 * the question count stored by the first sync.
 */
package de.obrator.easytheory;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import de.obrator.easytheory.Activities.LoginActivity;
import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Data.AppDataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static de.obrator.easytheory.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app from its launcher: the login screen on a fresh install, then the start screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public SchoolServer server = new SchoolServer();

    @Test
    public void freshInstallOpensTheLoginScreen() {
        MainActivity main = App.start();
        LoginActivity login = App.next(main, LoginActivity.class);
        assertEquals("Anmeldung", text(login, R.id.loginTitleLbl));
        assertEquals("Version: 1.0", text(login, R.id.loginVersLbl));
    }

    @Test
    public void loginReachesTheStartScreenWithSchoolPupilAndQuestions() throws Exception {
        MainActivity main = App.login("4711");

        assertEquals("Fahrschule Sonnenschein", text(main, R.id.startSchoolLbl));
        // The school colour arrives as a plain ColorDrawable background on the start layout and is
        // compared as an ARGB int.
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) main.findViewById(R.id.startFragmentLO).getBackground()).getColor());
        assertEquals("Anna Muster", text(main, R.id.menuNameLbl));
        assertEquals("Führerscheinklasse: B", text(main, R.id.menuClassLbl));
        assertEquals(94, new AppDataSource(main).getAllQuestionCount(main));
        // App.next has already taken LoginActivity off the queue, so null means nothing else was
        // started after the login.
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
    }
}
