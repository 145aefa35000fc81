/*
 * Checks the screens that show the school's data: the news reader, the instructor's questions with
 * answers sent to the server, the school's contact page with its dial, mail and web intents, and
 * each screen's info dialog. Every test logs in against a fresh server process from the
 * SchoolServer rule. One test restarts that process with its own school entry, and another stops
 * it mid-test to reach the error path. Outgoing calls are checked through the server's log of
 * XML-RPC parameters, and started intents through Robolectric's shadow of the activity.
 */
package de.obrator.easytheory;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;

import de.obrator.easytheory.Activities.LoginActivity;
import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Data.AppDataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static de.obrator.easytheory.App.click;
import static de.obrator.easytheory.App.dialog;
import static de.obrator.easytheory.App.message;
import static de.obrator.easytheory.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The school's news, the instructor's questions, the school's page and the info texts. */
@RunWith(RobolectricTestRunner.class)
public class SchoolJobsTest {

    /**
     * restart and stop act on this same rule within a test, and the rule still stops the process
     * when the test ends.
     */
    @Rule
    public SchoolServer server = new SchoolServer();

    @Test
    public void newsAreReadOneAfterAnother() {
        MainActivity main = App.login("4711");
        // The badge counts unread news; opening one item marks it read, so the badge drops from 2
        // to 1.
        assertEquals("2", text(main, R.id.startNewsCtnBtn));

        click(main, R.id.startNewsLO);
        assertEquals("Neue Kurszeiten", text(main, R.id.NewsHeaderLbl));
        // The first item carries a picture, so the image view holds a drawable.
        assertNotNull(((ImageView) main.findViewById(R.id.newsImageView)).getDrawable());
        click(main, R.id.newsHomeBtn);

        assertEquals("1", text(main, R.id.startNewsCtnBtn));
        // Reading opens at the still unread item, and Next cycles through both items and wraps
        // around. The second item has no picture, so the view's drawable is null.
        click(main, R.id.startNewsLO);
        assertEquals("Ferien", text(main, R.id.NewsHeaderLbl));
        click(main, R.id.newsNxtBtn);
        assertEquals("Neue Kurszeiten", text(main, R.id.NewsHeaderLbl));
        click(main, R.id.newsNxtBtn);
        assertEquals("Ferien", text(main, R.id.NewsHeaderLbl));
        assertNull(((ImageView) main.findViewById(R.id.newsImageView)).getDrawable());
        click(main, R.id.newsHomeBtn);
        // With both items read, the badge is hidden instead of showing 0.
        assertEquals(View.GONE, main.findViewById(R.id.startNewsCtnBtn).getVisibility());
    }

    @Test
    public void instructorsQuestionIsAnsweredAndSent() throws Exception {
        MainActivity main = App.login("4711");
        // Two instructor questions are open; only the fixed prefix of the header is checked,
        // because the rest varies.
        assertEquals("2", text(main, R.id.startQuestCntBtn));
        click(main, R.id.startQuestLO);
        assertTrue(text(main, R.id.questHeadTitleLbl).startsWith("Frage vom "));
        assertEquals("Wie viele Meter vor einem Andreaskreuz darf nicht geparkt werden?", text(main, R.id.questQuestionText));

        // Sending with no answer chosen only shows a hint dialog. After picking the second answer
        // button, the send goes through.
        click(main, R.id.questSendBtn);
        assertEquals("Bitte wähle erst eine Antwort aus", message(dialog()));
        click(main, R.id.questQ2btn);
        click(main, R.id.questSendBtn);

        // The last logged value, 2, follows the second answer button. After sending, the send
        // button is hidden and the answer buttons are disabled.
        assertEquals("[31, 501, 2]", server.calls("setPuzzleUserAnswer").get(0));
        assertEquals(View.GONE, main.findViewById(R.id.questSendBtn).getVisibility());
        assertTrue(!main.findViewById(R.id.questQ1btn).isEnabled());
        click(main, R.id.questHomeBtn);
        // A sync from the menu drops the answered question from the visible ones, which leaves
        // one.
        click(main, R.id.menuSyncLO);
        assertEquals(1, new AppDataSource(main).getVisibleFlQuestionCount());
        assertEquals("1", text(main, R.id.startQuestCntBtn));

        click(main, R.id.startQuestLO);
        click(main, R.id.questNextBtn);
        // The server is stopped before the second send, so that send fails: an error dialog
        // appears and the send button stays visible for another try.
        server.stop();
        click(main, R.id.questQ1btn);
        click(main, R.id.questSendBtn);
        assertEquals("Es ist ein Fehler aufgetreten", message(dialog()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.questSendBtn).getVisibility());
    }

    @Test
    public void schoolPageShowsTheSchoolAndContactsIt() {
        MainActivity main = App.login("4711");
        // With telephony reported and one activity resolving rfc822 send intents, the phone and
        // mail buttons below start intents that the shadow records.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Intent mail = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "Compose";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(mail, mailApp);

        click(main, R.id.schoolLO);
        assertEquals("Fahrschule Sonnenschein", text(main, R.id.schoolNameLbl));
        // The address label puts the street on its own line and joins zip and city with a comma
        // and no space.
        assertEquals("Hauptstraße 12\n70173,Stuttgart", text(main, R.id.schoolAdressLbl));
        assertEquals("Mo - Fr 16:00 - 19:00 Uhr", text(main, R.id.schoolOeffLbl));
        assertEquals("0711 / 123 456", text(main, R.id.schoolTelLbl));
        assertEquals("info@sonnenschein.example", text(main, R.id.schoolMailLbl));

        // Dialling removes the spaces and the slash from the shown number to build the tel: URI.
        click(main, R.id.schoolTelBtn);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0711123456", dial.getDataString());
        // Mail goes through a chooser whose EXTRA_INTENT is the send intent, with the school's
        // address as first recipient and a fixed subject.
        click(main, R.id.schoolMailBtn);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@sonnenschein.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Fahrschule", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The page button starts an intent whose data is Facebook's page plugin, with the school's
        // page URL percent-encoded as the href parameter.
        click(main, R.id.schoolFbBtn);
        assertEquals("https://www.facebook.com/plugins/page.php?href=https%3A%2F%2Fwww.facebook.com%2Fsonnenschein",
                shadowOf(main).getNextStartedActivity().getDataString());

        // Closing returns to the start screen, where the school label is present again.
        click(main, R.id.schoolCloseLO);
        assertNotNull(main.findViewById(R.id.startSchoolLbl));
    }

    @Test
    public void schoolThatLeftOutColourHoursAndLinksShowsTheRest() throws Throwable {
        // The restart passes a school entry with only uid, name, address, zip and city. The app
        // still shows the name, the address and the two news items, and it hides the page button.
        server.restart("{\"school\": {\"uid\": \"7\", \"name\": \"Fahrschule Am Markt\", \"address\": \"Am Markt 3\", \"zip\": \"70173\", \"city\": \"Stuttgart\"}}");
        MainActivity main = App.login("4711");
        assertEquals("Fahrschule Am Markt", text(main, R.id.startSchoolLbl));
        assertEquals("2", text(main, R.id.startNewsCtnBtn));

        click(main, R.id.schoolLO);
        assertEquals("Am Markt 3\n70173,Stuttgart", text(main, R.id.schoolAdressLbl));
        assertEquals(View.GONE, main.findViewById(R.id.schoolFbBtn).getVisibility());
    }

    @Test
    public void everyScreensInfoButtonExplainsIt() {
        // Without a login, the login screen's help dialog explains the app id.
        MainActivity main = App.start();
        LoginActivity login = App.next(main, LoginActivity.class);
        click(login, R.id.loginHelpBtn);
        assertTrue(message(dialog()).contains("Deine AppId"));

        main = App.login("4711");
        click(main, R.id.startInfoBtn);
        assertEquals(main.getString(R.string.menueInfoTxt), message(dialog()));
        // Pictures are loaded here so that the basic tile opens its exercises instead of the
        // download dialog.
        App.withPictures(main);

        click(main, R.id.startGrundLO);
        click(main, R.id.uebInfoBtn);
        // The info text is the shared topic text and a screen-specific text joined by a single
        // space.
        assertEquals(main.getString(R.string.topicInfo) + " " + main.getString(R.string.allQuestionModusInfo), message(dialog()));
        App.press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        click(main, R.id.uebTopicLO);
        click(main, R.id.topicInfoBtn);
        assertEquals(main.getString(R.string.topicInfo) + " " + main.getString(R.string.topicColorInfo), message(dialog()));
        App.press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        // Two back presses leave the topic screen and the exercise list before the next tile is
        // clicked.
        main.onBackPressed();
        main.onBackPressed();
        App.idle();

        click(main, R.id.startSpezLO);
        click(main, R.id.extraInfoBtn);
        assertEquals(main.getString(R.string.extraModusInfo), message(dialog()));
        App.press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        main.onBackPressed();
        App.idle();

        click(main, R.id.startProgLO);
        click(main, R.id.progInfoBtn);
        // The progress view's info begins with a warning about the chance of success.
        assertTrue(message(dialog()).startsWith("ACHTUNG: Die Erfolgschance"));
    }
}
