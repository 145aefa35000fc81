/*
 * Hosts the app's main screen: a navigation drawer whose current fragment decides how swipes and
 * the Back key behave. On creation it runs a series of one-time maintenance steps, each guarded by
 * a stored preference flag. It applies the in-app language chosen in preferences, and either
 * starts a data check for a signed-in user or opens the login screen. Touch events are fed to a
 * gesture detector, which routes horizontal flings to the current fragment. The drawer fragment's
 * currentFragment is the shared state that onResume, onBackPressed and the swipe handlers all
 * inspect.
 */
package de.obrator.easytheory.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import de.obrator.easytheory.Classes.NavigationDrawerFragment;
import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Fragments.LearningFragment;
import de.obrator.easytheory.Fragments.NewsFragment;
import de.obrator.easytheory.Fragments.ProgressFragment;
import de.obrator.easytheory.Fragments.QuestionsFragment;
import de.obrator.easytheory.Fragments.ScoreFragment;
import de.obrator.easytheory.Fragments.StartFragment;
import de.obrator.easytheory.Network.CheckDataTask;
import de.obrator.easytheory.R;

import java.io.IOException;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Set to the current instance in onCreate and again in every onResume. The privacy dialog's
     * click handler uses it as the Intent context.
     */
    public static android.app.Activity activity;

    private GestureDetector gestureDetector;

    /**
     * Turns flings into left or right swipe actions. Distances are in pixels and velocity in
     * pixels per second, as the GestureDetector reports them.
     */
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Returning true on the down event lets the detector keep tracking the gesture, so onFling
        // can be reported.
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            try {
                // A fling that moves more than 250 px vertically counts as scrolling and is
                // ignored.
                if (Math.abs(event1.getY() - event2.getY()) > 250) {
                    return false;
                }

                // right to left swipe
                if (event1.getX() - event2.getX() > 120 && Math.abs(velocityX) > 200) {
                    // Reached when the finger moved more than 120 px leftward at over 200 px/s;
                    // for example, from x=500 to x=340 is 160 px, so it counts as a left swipe.
                    handleLeftSwipe();
                }  else if (event2.getX() - event1.getX() > 120 && Math.abs(velocityX) > 200) {
                    // The mirror case is rightward movement above the same distance and speed
                    // limits. Any exception in either handler, such as a null start event, is
                    // swallowed.
                    handleRightSwipe();
                }
            } catch (Exception e) {
                // nothing
            }
            // The fling is never reported as consumed, so normal touch handling continues.
            return false;
        }
    };

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    public NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * The order of steps matters: the drawer must be set up before selectItem is called, and
     * firstStartSettings must seed SelectedLanguage before the locale lookup reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.getSupportActionBar().hide();
        gestureDetector = new GestureDetector(this, gestureListener);
        // This is published early so that code reached from the steps below can find the activity
        // through the static field.
        activity = this;

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // On IOException the source stays null, and the later calls on it in this method would
        // then fail.
        AppDataSource appDataSource = null;
        try {
            appDataSource = new AppDataSource(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Creates its own AppDataSource and runs every pending one-time step before the rest of
        // onCreate continues.
        firstStartSettings();

        Resources res = getResources(); // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics(); // Change locale setting
        Configuration conf = res.getConfiguration(); // in the app.
        // The SelectedLanguage preference is mapped to a language code by the data source and
        // lowercased, so a code like "DE" becomes Locale "de". The resources are then updated so
        // later lookups use that language.
        String languageCode = appDataSource.getLocaleForLanguage(DataManager.getInstance().getPreferenceForKey(this, "SelectedLanguage"));
        conf.locale = new Locale(languageCode.toLowerCase());
        res.updateConfiguration(conf, dm);

        // A stored USERID marks a signed-in user. The data check runs only when a network is
        // available; offline, it is simply skipped.
        if(DataManager.getInstance().getPreferenceForKey(this, "USERID") != null){
            if(Utils.isNetworkAvailable(this)) {
                CheckDataTask checkDataTask = new CheckDataTask(this);
                checkDataTask.execute();
            }
        } else {
            // Without a user ID, the progress-data flag is set to "1" and the login screen is
            // opened.
            DataManager.getInstance().savePreferenceForKeyValue(this, "GetNewProgressTblData", "1");
            showLogin();
        }

        // The stored colour is rewritten without spaces, so "12, 34, 56" is saved as "12,34,56".
        if(DataManager.getInstance().getPreferenceForKey(this, "schoolColor") != null){
            String color = DataManager.getInstance().getPreferenceForKey(this, "schoolColor").replace(" ", "");
            DataManager.getInstance().savePreferenceForKeyValue(this, "schoolColor", color);
        }

        // This is the same call onBackPressed uses to leave the news, score and progress screens.
        mNavigationDrawerFragment.selectItem(null);

        // These two data-source maintenance calls run on every creation, not just once.
        appDataSource.deleteInvalidSheets(this);
        appDataSource.fixFormelQuestions();
    }

    /**
     * Each block follows the same pattern: it runs when its flag preference is missing (or, for
     * most, equals "0"), and then stores "1". The deletion steps save their flag after the work is
     * done, so if one throws, it is retried on the next start.
     */
    public void firstStartSettings(){
        AppDataSource appDataSource = null;
        try {
            appDataSource = new AppDataSource(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Ensures webISGerman holds "1" if nothing was stored yet.
        if(DataManager.getInstance().getPreferenceForKey(this, "webISGerman") == null) {
            DataManager.getInstance().savePreferenceForKeyValue(this, "webISGerman", "1");
        }

        // Unlike most flags, this one is only tested for null; a stored "0" does not rerun
        // addArabLang.
        if(DataManager.getInstance().getPreferenceForKey(this, "arabAdded") == null) {
            appDataSource.addArabLang();
            DataManager.getInstance().savePreferenceForKeyValue(this, "arabAdded", "1");
        }

        // A missing Language preference means the defaults were never written. All of these keys
        // are seeded together, which is where SelectedLanguage "0" comes from for the locale
        // lookup.
        if(DataManager.getInstance().getPreferenceForKey(this, "Language") == null){
            DataManager.getInstance().savePreferenceForKeyValue(this, "Language", "de");
            DataManager.getInstance().savePreferenceForKeyValue(this, "SelectedLanguage", "0");
            DataManager.getInstance().savePreferenceForKeyValue(this, "SecondLanguageUID", "0");
            DataManager.getInstance().savePreferenceForKeyValue(this, "ResolveQuestion", "0");
            DataManager.getInstance().savePreferenceForKeyValue(this, "ShowAllModusFirstTime", "0");
            DataManager.getInstance().savePreferenceForKeyValue(this, "mediaChecked", "0");
            DataManager.getInstance().savePreferenceForKeyValue(this, "webISGerman", "1");
        }
        // Only a missing value is replaced; an update time that already exists is kept as it is.
        if(DataManager.getInstance().getPreferenceForKey(this, "QuestionUpdateTime") == null){
            DataManager.getInstance().savePreferenceForKeyValue(this, "QuestionUpdateTime", "1449308964");
        }
        // The one-time call to mark all old questions as deleted.
        if(DataManager.getInstance().getPreferenceForKey(this, "DELETEOLDQUESTIONS") == null || DataManager.getInstance().getPreferenceForKey(this, "DELETEOLDQUESTIONS").equals("0")){
            appDataSource.setDeletedAllOldQuestions();
            DataManager.getInstance().savePreferenceForKeyValue(this, "DELETEOLDQUESTIONS", "1");
        }

        // A time-gated pass: the current Unix seconds are compared with a fixed threshold.
        if(DataManager.getInstance().getPreferenceForKey(this, "setDeletedQuestionsApril2018") == null || DataManager.getInstance().getPreferenceForKey(this, "setDeletedQuestionsApril2018").equals("0")){
            long timestamp = System.currentTimeMillis() / 1000;
            String userName = DataManager.getInstance().getPreferenceForKey(this, "username");
            if(userName != null && userName.contains(",")){
                userName = userName.substring(0, userName.indexOf(","));
            }
            // Once the threshold is reached, the question deletion runs and the flag is set.
            // Before it is reached, only the info flag is stored and the deletion waits for a
            // later start.
            if(timestamp >= 1522548159){
                DataManager.getInstance().savePreferenceForKeyValue(this, "GetNewProgressTblData", "1");
                appDataSource.deleteQuestionsAPR18();
                DataManager.getInstance().savePreferenceForKeyValue(this, "setDeletedQuestionsApril2018", "1");
            } else {
                if(DataManager.getInstance().getPreferenceForKey(this, "infoQuestionsApril2018shown") == null || DataManager.getInstance().getPreferenceForKey(this, "infoQuestionsApril2018shown").equals("0")) {
                    DataManager.getInstance().savePreferenceForKeyValue(this, "infoQuestionsApril2018shown", "1");
                }
            }
        }
        // The same time-gated pattern is repeated for each later deletion pass: when due, it flags
        // GetNewProgressTblData, deletes, then marks itself done.
        if((DataManager.getInstance().getPreferenceForKey(this, "setDeletedQuestionsOkt2018") == null || DataManager.getInstance().getPreferenceForKey(this, "setDeletedQuestionsOkt2018").equals("0")) && System.currentTimeMillis() / 1000 >= 1538355929) {
            DataManager.getInstance().savePreferenceForKeyValue(this, "GetNewProgressTblData", "1");
            appDataSource.deleteQuestionsOKT18();
            DataManager.getInstance().savePreferenceForKeyValue(this, "setDeletedQuestionsOkt2018", "1");
        }

        if((DataManager.getInstance().getPreferenceForKey(this, "setDeletedQuestionsApril2019") == null || DataManager.getInstance().getPreferenceForKey(this, "setDeletedQuestionsApril2019").equals("0")) && System.currentTimeMillis() / 1000 >= 1554078630) {
            DataManager.getInstance().savePreferenceForKeyValue(this, "GetNewProgressTblData", "1");
            appDataSource.deleteQuestionsApril19();
            DataManager.getInstance().savePreferenceForKeyValue(this, "setDeletedQuestionsApril2019", "1");
        }

        if((DataManager.getInstance().getPreferenceForKey(this, "setDeletedQuestionsOkt2019") == null || DataManager.getInstance().getPreferenceForKey(this, "setDeletedQuestionsOkt2019").equals("0")) && System.currentTimeMillis() / 1000 >= 1569898800) {
            DataManager.getInstance().savePreferenceForKeyValue(this, "GetNewProgressTblData", "1");
            appDataSource.deleteQuestionsOktober19();
            DataManager.getInstance().savePreferenceForKeyValue(this, "setDeletedQuestionsOkt2019", "1");
        }

        if((DataManager.getInstance().getPreferenceForKey(this, "setDeletedQuestionsApr2020") == null || DataManager.getInstance().getPreferenceForKey(this, "setDeletedQuestionsApr2020").equals("0")) && System.currentTimeMillis() / 1000 >= 1585713600) {
            DataManager.getInstance().savePreferenceForKeyValue(this, "GetNewProgressTblData", "1");
            appDataSource.deleteQuestionsApril2020();
            DataManager.getInstance().savePreferenceForKeyValue(this, "setDeletedQuestionsApr2020", "1");
        }
        // This pass and the next have no time condition, so they run on the first start where
        // their flag is unset.
        if(DataManager.getInstance().getPreferenceForKey(this, "setDeletedQuestionsApr2021") == null || DataManager.getInstance().getPreferenceForKey(this, "setDeletedQuestionsApr2021").equals("0")) {
            DataManager.getInstance().savePreferenceForKeyValue(this, "GetNewProgressTblData", "1");
            appDataSource.deleteQuestionsApril2021();
            DataManager.getInstance().savePreferenceForKeyValue(this, "setDeletedQuestionsApr2021", "1");
        }

        if(DataManager.getInstance().getPreferenceForKey(this, "setDeletedOLDDBQuestions") == null || DataManager.getInstance().getPreferenceForKey(this, "setDeletedOLDDBQuestions").equals("0")){
            DataManager.getInstance().savePreferenceForKeyValue(this, "GetNewProgressTblData", "1");
            appDataSource.deleteOldQuestions();
            DataManager.getInstance().savePreferenceForKeyValue(this, "setDeletedOLDDBQuestions", "1");
        }

        // The flag is saved before the dialog is shown, so the notice appears once even if it is
        // dismissed without pressing OK; in that case the privacy screen is not opened.
        if(DataManager.getInstance().getPreferenceForKey(this, "PrivacyInfoShow") == null || DataManager.getInstance().getPreferenceForKey(this, "PrivacyInfoShow").equals("0")){
            DataManager.getInstance().savePreferenceForKeyValue(this, "PrivacyInfoShow", "1");
            final MainActivity act = this;
            final AlertDialog infoDialog;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                infoDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert).create();
            } else {
                infoDialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog).create();
            }
            infoDialog.setTitle("");
            infoDialog.setMessage("Unsere Webseite verwendet Cookies, um die Webseite bestmöglich an die Bedürfnisse unserer Besucher anpassen zu können. Durch die weitere Nutzung stimmt ihr der Verwendung von Cookies zu. Hier erfährst du alles zum neuen Datenschutz");
            infoDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // PrivacyActivity is opened only from the OK button, with the same
                            // task flags that showLogin uses.
                            Intent intent = new Intent(MainActivity.activity, PrivacyActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            act.startActivity(intent);
                        }
                    });
            infoDialog.show();
        }

    }

    public void openDrawer(){
        mNavigationDrawerFragment.openDrawer();
    }

    /**
     * CLEAR_TOP combined with NEW_TASK starts LoginActivity and clears any activities above an
     * existing instance of it in its task.
     */
    public void showLogin(){
        Intent loginAct = new Intent(this, LoginActivity.class);
        loginAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginAct);
    }

    /**
     * Drawer positions are 0-based, while section numbers are 1-based; for example, position 0
     * shows section 1.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, PlaceholderFragment.newInstance(position + 1))
                .commit();
    }

    /**
     * Called by PlaceholderFragment.onAttach; it intentionally does nothing with the section
     * number.
     */
    public void onSectionAttached(int number) {

    }

    /**
     * Resets the support action bar to standard navigation with an empty title. onResume calls it
     * on every resume.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("");
    }

    @Override
    public void onResume(){
        super.onResume();
        // Re-published on every resume so the static reference points at the visible instance.
        activity = this;
        restoreActionBar();

        AppDataSource appDataSource = null;
        try {
            appDataSource = new AppDataSource(this);
            // The locale is reapplied on each resume so that a language chosen while away takes
            // effect. If an IOException occurs, the whole block is skipped and the previous locale
            // stays.
            Resources res = this.getResources(); // Change locale settings in the app.
            DisplayMetrics dm = res.getDisplayMetrics(); // Change locale setting
            Configuration conf = res.getConfiguration(); // in the app.
            String languageCode = appDataSource.getLocaleForLanguage(DataManager.getInstance().getPreferenceForKey(this, "SelectedLanguage"));
            conf.locale = new Locale(languageCode.toLowerCase());
            res.updateConfiguration(conf, dm);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // A visible learning screen redraws its current question, for example after the language
        // was changed.
        if(mNavigationDrawerFragment.currentFragment instanceof LearningFragment){
            LearningFragment learnFrag = (LearningFragment)mNavigationDrawerFragment.currentFragment;
            learnFrag.setViewForCurrentQuestion();
        }
    }

    @Override
    public void onBackPressed(){
        // The drawer is locked closed first; only the final branch below may unlock it again.
        mNavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if(mNavigationDrawerFragment.currentFragment instanceof LearningFragment){
            LearningFragment learnFrag = (LearningFragment)mNavigationDrawerFragment.currentFragment;
            // On the learning screen, Back steps to the previous question: index 3 becomes 2. At
            // index 0 nothing happens and the activity stays open.
            if(DataManager.getInstance().currentQuestionIdx > 0){
                DataManager.getInstance().currentQuestionIdx--;
                learnFrag.setQuestionIsRightAnswered();
                learnFrag.currentQuestion.showQuestion = false;
                learnFrag.setViewForCurrentQuestion();
            }
        } else if(mNavigationDrawerFragment.currentFragment instanceof NewsFragment
                || mNavigationDrawerFragment.currentFragment instanceof ScoreFragment
                || mNavigationDrawerFragment.currentFragment instanceof ProgressFragment){
            // These three screens return to the default content instead of popping the back stack.
            mNavigationDrawerFragment.selectItem(null);
        } else {
            // When exactly one back-stack entry remains, the drawer is unlocked before the default
            // Back handling pops it.
            if(mNavigationDrawerFragment.getFragmentManager().getBackStackEntryCount() == 1){
                mNavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Feeds the detector events that reach the activity itself.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Feeds every event to the detector before child views can consume it, so swipes are
        // detected over any content.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * A right-to-left fling is handed to the current fragment if it is a questions, news or
     * learning screen; all other screens ignore it.
     */
    private void handleLeftSwipe(){
        if (mNavigationDrawerFragment.currentFragment instanceof QuestionsFragment){
            QuestionsFragment questionsFragment = (QuestionsFragment)mNavigationDrawerFragment.currentFragment;
            questionsFragment.leftSwipe();
        }
        else if (mNavigationDrawerFragment.currentFragment instanceof NewsFragment){
            NewsFragment newsFragment = (NewsFragment)mNavigationDrawerFragment.currentFragment;
            newsFragment.leftSwipe();
        }
        else if (mNavigationDrawerFragment.currentFragment instanceof LearningFragment){
            LearningFragment learningFragment = (LearningFragment)mNavigationDrawerFragment.currentFragment;
            learningFragment.leftSwipe();
        }
    }

    /**
     * A left-to-right fling opens the drawer from the start screen when it is closed. On
     * questions, news and learning screens it is forwarded to the fragment; elsewhere it is
     * ignored.
     */
    private void handleRightSwipe(){
        if (mNavigationDrawerFragment.currentFragment instanceof StartFragment){
            if(!mNavigationDrawerFragment.isDrawerOpen()){
                openDrawer();
            }
        }
        else if (mNavigationDrawerFragment.currentFragment instanceof QuestionsFragment){
            QuestionsFragment questionsFragment = (QuestionsFragment)mNavigationDrawerFragment.currentFragment;
            questionsFragment.rightSwipe();
        }
        else if (mNavigationDrawerFragment.currentFragment instanceof NewsFragment){
            NewsFragment newsFragment = (NewsFragment)mNavigationDrawerFragment.currentFragment;
            newsFragment.rightSwipe();
        }
        else if (mNavigationDrawerFragment.currentFragment instanceof LearningFragment){
            LearningFragment learningFragment = (LearningFragment)mNavigationDrawerFragment.currentFragment;
            learningFragment.rightSwipe();
        }

    }


    /**
     * The content fragment used for drawer selections: it shows fragment_main on the app's default
     * colour and reports its section number back to the activity.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The section number is kept in the argument bundle rather than in a field, so the value
         * remains available whenever the fragment reads getArguments().
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Fragments need a public no-argument constructor so the framework can recreate them; the
         * arguments bundle carries the state.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            // The layout is given the appDefault colour resource as its background.
            rootView.setBackgroundColor(getResources().getColor(R.color.appDefault));
            return rootView;
        }

        /**
         * The cast requires the host to be a MainActivity; any other host would throw
         * ClassCastException.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            ((MainActivity) activity).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }

}
