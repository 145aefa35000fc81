/*
 * Drives the start screen's side menu end to end under Robolectric. Each test starts or logs into
 * MainActivity, clicks menu rows by view id, and then checks visible texts, stored preferences,
 * database counts and files on disk. The SchoolServer rule runs a fresh server process for every
 * test. Its call log lets a test check the XML-RPC parameters the app sent. Preferences are read
 * back through pref, so the checks see the same DataManager store the app writes to.
 */
package de.obrator.easytheory;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.obrator.easytheory.Activities.ForeignLangActivity;
import de.obrator.easytheory.Activities.LoginActivity;
import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Activities.PrivacyActivity;
import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Fragments.UebungenFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.io.File;

import static de.obrator.easytheory.App.click;
import static de.obrator.easytheory.App.dialog;
import static de.obrator.easytheory.App.message;
import static de.obrator.easytheory.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen's menu: privacy, media downloads, languages, the resolve switch and the profile. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /**
     * As a JUnit rule on an instance field, the server process starts before each test and is
     * destroyed after it, so the calls one test logs never show up in another test's calls()
     * result.
     */
    @Rule
    public SchoolServer server = new SchoolServer();

    /**
     * Preferences come back as strings, so the menu switches' flags are compared as "0" and "1"
     * text.
     */
    private static String pref(Activity activity, String key) {
        return DataManager.getInstance().getPreferenceForKey(activity, key);
    }

    @Test
    public void privacyStatementOpensFromTheFirstStartDialogAndTheMenu() {
        // Starting without a login shows the first-start dialog, and its message must end with the
        // privacy hint.
        MainActivity main = App.start();
        assertTrue(message(dialog()).endsWith("Hier erfährst du alles zum neuen Datenschutz"));
        // The neutral button of that dialog leads to the privacy screen, and the login screen is
        // expected to be started as well.
        App.press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        PrivacyActivity privacy = App.next(main, PrivacyActivity.class);
        App.next(main, LoginActivity.class);
        // The WebView is the first child of the privacy screen's content view; Robolectric's
        // shadow records the last URL loaded instead of rendering it.
        WebView page = (WebView) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.alpha.example/datenschutz.html", shadowOf(page).getLastLoadedUrl());
        // Back on the privacy page finishes the activity rather than navigating inside the
        // WebView.
        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void questionPicturesAreDownloadedBeforeTheTilesOpen() throws Exception {
        // Right after login, 25 question pictures are still counted as not loaded, which makes the
        // basic tile offer the download first.
        MainActivity main = App.login("4711");
        AppDataSource db = new AppDataSource(main);
        int images = db.unloadImagesCount();
        assertEquals(25, images);

        // The first click on startGrundLO shows the loading dialog instead of opening the tiles.
        // Confirming it loads every image, so the count drops to 0 and the picture file appears in
        // the image folder.
        click(main, R.id.startGrundLO);
        assertEquals(main.getString(R.string.lade_bilder), message(dialog()));
        App.press(dialog(), DialogInterface.BUTTON_NEUTRAL);

        assertEquals(0, db.unloadImagesCount());
        assertTrue(new File(Utils.getImageFolder(main), "image_3002_s.jpg").exists());
        // Only after the download does the same click replace the current fragment with
        // UebungenFragment.
        click(main, R.id.startGrundLO);
        assertTrue(main.mNavigationDrawerFragment.currentFragment instanceof UebungenFragment);
    }

    @Test
    public void videosAreDownloadedFromTheMenu() throws Exception {
        MainActivity main = App.login("4711");
        View row = main.findViewById(R.id.menuLoadVidLO);
        // The label counts the videos not yet downloaded, 3 here; one click on the row loads them
        // all and hides the row.
        assertEquals("Videos herunterladen (3)", text(main, R.id.menuVidLbl));

        click(row);

        assertEquals(View.GONE, row.getVisibility());
        assertEquals(0, new AppDataSource(main).unloadVideoCount());
        assertTrue(new File(Utils.getVideoFolder(main), "video_3015.mp4").exists());
    }

    @Test
    public void secondLanguageIsChosenOnceThenSwitchedWithGerman() throws Exception {
        MainActivity main = App.login("4711");
        AppDataSource db = new AppDataSource(main);
        // With no second language stored yet, the language row opens the language list instead of
        // switching.
        click(main, R.id.menuLangLO);
        ForeignLangActivity languages = App.next(main, ForeignLangActivity.class);
        // The click goes to the parent of the view labelled Englisch, because the list row, not
        // its label, takes the click; the positive button confirms the choice.
        click((View) App.find(languages, "Englisch").getParent());
        App.press(dialog(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(languages.isFinishing());
        // The server log holds the setLanguage parameters as JSON. Afterwards the second language
        // is stored as "1" while the selected language stays "0", yet the database already returns
        // the English topic name.
        assertEquals("[501, 1]", server.calls("setLanguage").get(0));
        assertEquals("1", pref(main, "SecondLanguageUID"));
        assertEquals("0", pref(main, "SelectedLanguage"));
        assertEquals("Hazard awareness", db.getTopicName(1, 1));

        // Once a second language is stored, each click on the same row toggles SelectedLanguage
        // between "1" and "0" and updates the label, and question texts follow the chosen
        // language.
        click(main, R.id.menuLangLO);
        assertEquals("1", pref(main, "SelectedLanguage"));
        assertEquals("Englisch", text(main, R.id.menuLangValLbl));
        assertEquals("What must you expect here?", db.getBasicQuestions(main, 1, 1).get(0).questionText);

        click(main, R.id.menuLangLO);
        assertEquals("0", pref(main, "SelectedLanguage"));
        assertEquals("Deutsch", text(main, R.id.menuLangValLbl));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menuShowsTheProfileSwitchesAndOpensThePrivacyStatement() {
        // Real draw traversals with native graphics lay out and draw the drawer, so
        // isDrawerVisible reports its drawn state.
        ShadowView.setUseRealDrawTraversals(true);
        MainActivity main = App.login("4711");
        // The menu button opens the drawer at the start edge, whose labels show the greeting, the
        // profile name, the licence class and the app version.
        click(main, R.id.startMenuBtn);

        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerVisible(GravityCompat.START));
        assertEquals("Hallo", text(main, R.id.menuHelloLbl));
        assertEquals("Anna Muster", text(main, R.id.menuNameLbl));
        assertEquals("Führerscheinklasse: B", text(main, R.id.menuClassLbl));
        assertEquals("Version: 1.0", text(main, R.id.menuVersLbl));

        // The resolve row toggles ResolveQuestion: one click stores "1" and the next stores "0".
        click(main, R.id.menuQuestLO);
        assertEquals("1", pref(main, "ResolveQuestion"));
        click(main, R.id.menuQuestLO);
        assertEquals("0", pref(main, "ResolveQuestion"));
        // The menu's privacy row starts PrivacyActivity, just as the first-start dialog does.
        click(main, R.id.menuPrivacyLO);
        App.next(main, PrivacyActivity.class);
    }
}
