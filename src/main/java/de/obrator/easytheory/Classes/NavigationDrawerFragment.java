/*
 * Builds and drives a slide-out side menu: setUp binds it to the host activity's DrawerLayout and
 * an ActionBarDrawerToggle, whose slide and open callbacks call updateView. updateView re-finds
 * the menu's views, styles them from stored preferences and the device type, and attaches click
 * handlers for data sync, video download, privacy, language switching and a question-resolve
 * toggle. Preferences are read and written through the DataManager singleton, and language data
 * comes from AppDataSource. selectItem swaps content fragments in the activity's container and
 * keeps the drawer locked unless the start screen is restored. setUp must run before openDrawer,
 * selectItem, onConfigurationChanged or onOptionsItemSelected, since they rely on the drawer
 * layout and toggle it sets.
 */
package de.obrator.easytheory.Classes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.obrator.easytheory.Activities.ForeignLangActivity;
import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Activities.PrivacyActivity;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Fragments.StartFragment;
import de.obrator.easytheory.Network.CheckDataTask;
import de.obrator.easytheory.Network.DownloadVideoTask;
import de.obrator.easytheory.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Bundle key under which the selected position is written in onSaveInstanceState and read back
     * in onCreate.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Default SharedPreferences key; once it holds true, setUp no longer opens the drawer by
     * itself.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Set by selectItem to the fragment it last added, or to the new StartFragment when it returns
     * to the start screen.
     */
    public Fragment currentFragment;
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * Created in setUp and null before it, so the methods that use it assume setUp has already
     * run.
     */
    public ActionBarDrawerToggle mDrawerToggle;

    public DrawerLayout mDrawerLayout;
    /**
     * The activity view found by id in setUp; it is the drawer argument for the open, close and
     * isDrawerOpen calls.
     */
    private View mFragmentContainerView;

    /**
     * Only assigned from a saved bundle in this class, so it stays 0 on a fresh start.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * True when the fragment is recreated from saved state; setUp then skips the first-run opening
     * of the drawer.
     */
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;

    /**
     * These view fields are reassigned from the current view tree on every updateView call, not in
     * onCreateView.
     */
    private TextView versLbl;
    private TextView nameLbl;
    private TextView classLbl;
    private TextView langValLbl;
    private TextView helloLbl;
    private TextView langLbl;
    private TextView syncLbl;
    private TextView questLbl;
    private ImageView questIV;
    private TextView vidLbl;
    private TextView menuPrivacyLbl;
    private LinearLayout vidLO;
    private LinearLayout menuPrivacyLO;
    private LinearLayout syncLO;
    private RelativeLayout questLO;
    private RelativeLayout langLO;
    private RelativeLayout menuLO;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Read here so setUp already knows whether the first-run opening is needed.
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // A non-null bundle means recreation, so the saved position is restored and the flag is
        // raised.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Skips the resize when the fragment is not attached, since getResources needs an
        // activity.
        if (isAdded()){

            // drawer takes 90% of the screen width
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // Held as double so the 0.9 factor is not lost to integer math; the int cast
                    // truncates, e.g. 1081 px gives 972.9 and then 972.
                    double wid = getResources().getDisplayMetrics().widthPixels;
                    DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) rootView.getLayoutParams();

                    params.width = (int) (wid * 0.9);
                    rootView.setLayoutParams(params);
                }
            });

        }

        return rootView;
    }

    @SuppressWarnings("ConstantConditions")
    public boolean isDrawerOpen() {
        // The null check makes this safe to call before setUp, in which case it returns false.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    /**
     * fragmentId is the id of the view in the activity layout that holds this fragment; the drawer
     * is opened and closed through that view.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // Locked closed, the user cannot swipe the drawer open; selectItem unlocks it only when
        // the start screen is restored.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        ActionBar actionBar = getActionBar();
        // Home-as-up and an enabled home button are what let the toggle show its drawer icon and
        // receive home taps.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The toggle links drawer events to the action bar's home icon and to the callbacks below.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.mipmap.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment is detached, when getActivity would
                // return null.
                if (!isAdded()) return;

                getActivity().supportInvalidateOptionsMenu();
            }
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Refreshing on every slide offset makes the menu content current as soon as it
                // starts to show.
                updateView();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                if (!isAdded()) return;

                updateView();
                // The learned flag is stored only once, on the first open, so later opens skip the
                // preference write.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                // Invalidation makes onCreateOptionsMenu run again, which inflates the global menu
                // only while the drawer is open.
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Opens the drawer on a first run that is not a recreation, e.g. learned false and no
        // saved bundle.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // syncState is posted so it runs after the drawer has restored its own state, keeping the
        // icon matching the drawer.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Rebuilds the whole menu from preferences each time it is called, so it is used both on
     * drawer movement and after a language switch.
     */
    public void updateView() {

        versLbl = (TextView) getView().findViewById(R.id.menuVersLbl);
        nameLbl = (TextView) getView().findViewById(R.id.menuNameLbl);
        classLbl = (TextView) getView().findViewById(R.id.menuClassLbl);

        langValLbl = (TextView) getView().findViewById(R.id.menuLangValLbl);
        helloLbl = (TextView) getView().findViewById(R.id.menuHelloLbl);
        langLbl = (TextView) getView().findViewById(R.id.menuLangLbl);
        questLbl = (TextView) getView().findViewById(R.id.menuQuestLbl);
        vidLbl = (TextView) getView().findViewById(R.id.menuVidLbl);
        syncLbl = (TextView) getView().findViewById(R.id.menuSyncLbl);
        questIV = (ImageView) getView().findViewById(R.id.menuQuestIV);

        vidLO = (LinearLayout) getView().findViewById(R.id.menuLoadVidLO);
        syncLO = (LinearLayout) getView().findViewById(R.id.menuSyncLO);
        questLO = (RelativeLayout) getView().findViewById(R.id.menuQuestLO);
        langLO = (RelativeLayout) getView().findViewById(R.id.menuLangLO);
        menuLO = (RelativeLayout) getView().findViewById(R.id.menuLO);
        menuPrivacyLO = (LinearLayout) getView().findViewById(R.id.menuPrivacyLO);
        menuPrivacyLbl = (TextView) getView().findViewById(R.id.menuPrivacyLbl);

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
        // stored value must be a form it accepts, such as "#RRGGBB".
        if (DataManager.getInstance().getPreferenceForKey(getActivity(), "schoolColor") != null) {
            String schoolColorStr = DataManager.getInstance().getPreferenceForKey(getActivity(), "schoolColor");
            menuLO.setBackgroundColor(Color.parseColor(schoolColorStr));
            vidLbl.setTextColor(Color.parseColor(schoolColorStr));
            syncLbl.setTextColor(Color.parseColor(schoolColorStr));
            questLbl.setTextColor(Color.parseColor(schoolColorStr));
            langValLbl.setTextColor(Color.parseColor(schoolColorStr));
            langLbl.setTextColor(Color.parseColor(schoolColorStr));
            questIV.setBackgroundColor(Color.parseColor(schoolColorStr));
            menuPrivacyLbl.setTextColor(Color.parseColor(schoolColorStr));
        }

        // Only the exact value "1" turns the header labels black; any other value leaves the
        // colors from the layout.
        if (DataManager.getInstance().getPreferenceForKey(getActivity(),"SecondIsBlack") != null && DataManager.getInstance().getPreferenceForKey(getActivity(),"SecondIsBlack").equals("1")){
            helloLbl.setTextColor(Color.BLACK);
            nameLbl.setTextColor(Color.BLACK);
            classLbl.setTextColor(Color.BLACK);
            versLbl.setTextColor(Color.BLACK);
        }

        // On tablets text sizes are set in sp, since setTextSize with one argument uses that unit,
        // and heights and margins are converted from dp to pixels through Utils.dpToPx.
        if (getResources().getBoolean(R.bool.isTab)){

            helloLbl.setTextSize(40);
            nameLbl.setTextSize(30);
            classLbl.setTextSize(18);
            vidLbl.setTextSize(18);
            syncLbl.setTextSize(18);
            questLbl.setTextSize(18);
            langLbl.setTextSize(18);
            langValLbl.setTextSize(18);
            menuPrivacyLbl.setTextSize(18);

            questIV.getLayoutParams().height = Utils.dpToPx(getContext(), 60);
            questIV.getLayoutParams().width = Utils.dpToPx(getContext(), 60);

            vidLO.getLayoutParams().height = Utils.dpToPx(getContext(), 110);
            syncLO.getLayoutParams().height = Utils.dpToPx(getContext(), 110);
            questLO.getLayoutParams().height = Utils.dpToPx(getContext(), 110);
            langLO.getLayoutParams().height = Utils.dpToPx(getContext(), 110);
            menuPrivacyLO.getLayoutParams().height = Utils.dpToPx(getContext(), 110);

            // Each cast must match the type of the label's parent layout, or a ClassCastException
            // is thrown.
            RelativeLayout.LayoutParams helloParms = (RelativeLayout.LayoutParams) helloLbl.getLayoutParams();
            helloParms.setMargins(Utils.dpToPx(getContext(), 30), Utils.dpToPx(getContext(),110), 0, 0);
            helloLbl.setLayoutParams(helloParms);

            RelativeLayout.LayoutParams nameParms = (RelativeLayout.LayoutParams) nameLbl.getLayoutParams();
            nameParms.setMargins(Utils.dpToPx(getContext(), 30), 0, 0, 0);
            nameLbl.setLayoutParams(nameParms);

            LinearLayout.LayoutParams classParms = (LinearLayout.LayoutParams) classLbl.getLayoutParams();
            classParms.setMargins(Utils.dpToPx(getContext(), 30), 0, 0, 0);
            classLbl.setLayoutParams(classParms);

            LinearLayout.LayoutParams vidParms = (LinearLayout.LayoutParams) vidLbl.getLayoutParams();
            vidParms.setMargins(Utils.dpToPx(getContext(), 30), 0, 0, 0);
            vidLbl.setLayoutParams(vidParms);

            LinearLayout.LayoutParams syncParms = (LinearLayout.LayoutParams) syncLbl.getLayoutParams();
            syncParms.setMargins(Utils.dpToPx(getContext(), 30), 0, 0, 0);
            syncLbl.setLayoutParams(syncParms);

            RelativeLayout.LayoutParams questParms = (RelativeLayout.LayoutParams) questLbl.getLayoutParams();
            questParms.setMargins(Utils.dpToPx(getContext(), 30), 0, 0, 0);
            questLbl.setLayoutParams(questParms);

            RelativeLayout.LayoutParams langParms = (RelativeLayout.LayoutParams) langLbl.getLayoutParams();
            langParms.setMargins(Utils.dpToPx(getContext(), 30), 0, 0, 0);
            langLbl.setLayoutParams(langParms);

            // The language value and the checkbox sit on the right side, so their 30 dp margin
            // goes on the right instead of the left.
            RelativeLayout.LayoutParams langValParms = (RelativeLayout.LayoutParams) langValLbl.getLayoutParams();
            langValParms.setMargins(0, 0, Utils.dpToPx(getContext(),30), 0);
            langValLbl.setLayoutParams(langValParms);

            RelativeLayout.LayoutParams questIVParms = (RelativeLayout.LayoutParams) questIV.getLayoutParams();
            questIVParms.setMargins(0,0,Utils.dpToPx(getContext(),30),0);
            questIV.setLayoutParams(questIVParms);

        }

        // Texts are loaded again from resources so they follow a locale change made by the
        // language click handler.
        syncLbl.setText(getResources().getString(R.string.Daten_Synchronisieren));
        questLbl.setText(getResources().getString(R.string.Fragen_direkt_auflösen));
        helloLbl.setText(getResources().getString(R.string.Hallo));

        // Captured because inside the anonymous listener this refers to the listener, not the
        // fragment.
        final NavigationDrawerFragment drawerFragment = this;

        menuLO.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeLeft() {
                drawerFragment.openDrawer();
            }
        });

        // AppDataSource supplies the language names, images and locales and the list of videos not
        // yet loaded that are used below.
        AppDataSource ad = null;
        try {
            ad = new AppDataSource(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The tag stores the selected language id as an int; the click handler reads it to decide
        // which direction to switch, and Integer.valueOf needs the preference to hold a numeric
        // string.
        langLO.setTag(Integer.valueOf(DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage")).intValue());

        syncLO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckDataTask checkTask = new CheckDataTask(getActivity());
                checkTask.execute();
            }
        });

        menuPrivacyLO.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The intent uses the static MainActivity.activity as its context, with flags that
                // clear the activities above it and start a new task.
                Intent playIntent = new Intent(MainActivity.activity, PrivacyActivity.class);
                playIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(playIntent);
            }
        });

        langLO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching is allowed when SecondLanguageAllowance is "0" or a second language
                // UID other than "0" is stored; e.g. allowance "1" with UID "0" falls to the else
                // branch instead.
                if (DataManager.getInstance().getPreferenceForKey(getActivity(),"SecondLanguageAllowance").equals("0") || !DataManager.getInstance().getPreferenceForKey(getActivity(),"SecondLanguageUID").equals("0")) {
                    // Toggles between the base language "0" and the stored second language: with
                    // UID "5", tag 0 saves "5" and tag 5 saves "0".
                    int selectedLang = ((Integer) langLO.getTag()).intValue();
                    if (selectedLang == 0) {
                        DataManager.getInstance().savePreferenceForKeyValue(getActivity(), "SelectedLanguage",DataManager.getInstance().getPreferenceForKey(getActivity(), "SecondLanguageUID"));
                    } else {
                        DataManager.getInstance().savePreferenceForKeyValue(getActivity(), "SelectedLanguage", "0");
                    }

                    // The shared resources' configuration is changed in place so later resource
                    // lookups in the app use the new locale.
                    Resources res = getContext().getResources();
                    // Change locale settings in the app.
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();

                    try {
                        AppDataSource ad = new AppDataSource(getActivity());
                        String pictureName = ad.getImageNameForLanguage(DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage"));
                        InputStream flag = getActivity().getAssets().open(pictureName);
                        Drawable backgroundIV = Drawable.createFromStream(flag, null);
                        flag.close();
                        // The tag is refreshed after saving so the next click toggles back the
                        // other way.
                        langLO.setTag(Integer.valueOf(DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage")).intValue());
                        String localeName = ad.getLocaleForLanguage(DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage"));
                        // The locale comes from the data source's locale name, lowercased before
                        // the Locale is built.
                        conf.locale = new Locale(localeName.toLowerCase());
                        res.updateConfiguration(conf, dm);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The start fragment and this menu are both rebuilt so their texts pick up the
                    // new locale.
                    updateStartFragment();
                    updateView();
                } else {
                    // Without an allowed switch, choosing a second language needs the network;
                    // without one an alert is shown instead.
                    if (Utils.isNetworkAvailable(getActivity())) {
                        Intent playIntent = new Intent(MainActivity.activity, ForeignLangActivity.class);
                        playIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(playIntent);

                    } else {

                        // The dialog is created first and then configured; Utils.handleTabAlert is
                        // called after show, once the dialog exists on screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        AlertDialog alert = builder.create();
                        alert.setTitle(getResources().getString(R.string.Bitte_überprüfe_deine_Internetverbindung));
                        alert.setMessage("Für die Auswahl einer zweiten Sprache benötigst du eine Internetverbindung.\nOptimal wäre eine Wlanverbindung, da alle Sprachdateien für die Prüfungsfragen nachgeladen werden müssen.");
                        alert.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.Okay), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();

                        Utils.handleTabAlert(getContext(), alert);
                    }
                }
            }
        });

        // With language "12" the name is aligned to the end, the checkbox is moved to the left,
        // and the two language labels swap roles: langLbl shows the language name and langValLbl
        // the word from R.string.Sprache.
        if (DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage").equals("12")) {
            nameLbl.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

            RelativeLayout.LayoutParams imgRule = (RelativeLayout.LayoutParams) questIV.getLayoutParams();
            // The opposite rule is removed before adding the new one, since a view aligned to both
            // parent edges is stretched between them.
            imgRule.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imgRule.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            questIV.setLayoutParams(imgRule);

            langLbl.setText(ad.getLanguageNameForLanguage(DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage")));
            langValLbl.setText(getResources().getString(R.string.Sprache));

        } else {
            // Start gravity is set again here because the same views are reused after a switch
            // away from language "12".
            helloLbl.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            nameLbl.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            classLbl.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            syncLbl.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            questLbl.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            vidLbl.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            langLbl.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            RelativeLayout.LayoutParams imgRule = (RelativeLayout.LayoutParams) questIV.getLayoutParams();
            imgRule.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imgRule.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            questIV.setLayoutParams(imgRule);

            langValLbl.setText(ad.getLanguageNameForLanguage(DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage")));
            langLbl.setText(getResources().getString(R.string.Sprache));

        }

        // A count of zero hides the video entry; otherwise the count is appended, e.g. 3 videos
        // show the label followed by " (3)".
        int unloadedVids = ad.getUnloadVideos().size();
        if (unloadedVids == 0) {
            vidLO.setVisibility(View.GONE);
        } else {
            vidLO.setVisibility(View.VISIBLE);
            vidLbl.setText(getResources().getString(R.string.Videos_herunterladen) + " (" + unloadedVids + ")");
        }

        vidLO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Downloading starts only with a network connection; otherwise a dismissable alert
                // is shown.
                if (Utils.isNetworkAvailable(getActivity())) {
                    DownloadVideoTask dlVTask = new DownloadVideoTask(getActivity());
                    dlVTask.execute();
                } else {
                    AlertDialog alert = new AlertDialog.Builder(getActivity(), 3).create();
                    alert.setMessage(getResources().getString(R.string.Bitte_überprüfe_deine_Internetverbindung));
                    alert.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    alert.show();
                }

            }
        });

        String username = DataManager.getInstance().getPreferenceForKey(getActivity(), "username");

        // Only the part before the first comma is shown, e.g. "a,b,c" becomes "a".
        if (username.contains(",")) {
            username = username.substring(0, username.indexOf(","));
        }
        nameLbl.setText(username);

        try {
            // If the package lookup fails, the exception is only printed and the label keeps its
            // layout text.
            versLbl.setText("Version: " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Underscores become spaces, e.g. "B_BE" shows as "B BE"; with no stored value the label
        // ends at the colon.
        String userClasses = DataManager.getInstance().getPreferenceForKey(getActivity(), "userClasses");
        classLbl.setText(getResources().getString(R.string.Führerscheinklasse) + ":");
        if (userClasses != null) {
            classLbl.setText(getResources().getString(R.string.Führerscheinklasse) + ": " + userClasses.replace("_", " "));
        }

        // Only the exact value "1" shows the checked box; null or any other value shows it
        // unchecked.
        String showResolve = DataManager.getInstance().getPreferenceForKey(getActivity(), "ResolveQuestion");
        if (showResolve != null && showResolve.equals("1")) {
            questIV.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
        } else {
            questIV.setImageDrawable(getResources().getDrawable(R.drawable.checkbox));
        }

        // Each click flips the stored value and the image; since anything but "1" counts as off,
        // the first click on an unset value stores "1".
        questLO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String showResolve = DataManager.getInstance().getPreferenceForKey(getActivity(), "ResolveQuestion");
                if (showResolve != null && showResolve.equals("1")) {
                    DataManager.getInstance().savePreferenceForKeyValue(getActivity(), "ResolveQuestion", "0");
                    questIV.setImageDrawable(getResources().getDrawable(R.drawable.checkbox));

                } else {
                    DataManager.getInstance().savePreferenceForKeyValue(getActivity(), "ResolveQuestion", "1");
                    questIV.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
                }
            }
        });
    }

    /**
     * Looks the start screen up by the same tag selectItem gives it; nothing happens when it is
     * not present.
     */
    public void updateStartFragment() {
        StartFragment fragment = (StartFragment) getFragmentManager().findFragmentByTag("StartFragment");
        if (fragment != null) {
            fragment.updateView();
        }
    }

    /**
     * A non-null fragment is added over the container with back stack entry "fragBack" and the
     * drawer stays locked; null pops the whole back stack at once, unlocks the drawer and replaces
     * the container with a new StartFragment tagged "StartFragment".
     */
    public void selectItem(Fragment fragment) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }

        FragmentManager fragmentManager = getFragmentManager();

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        if (fragment != null) {
            fragmentManager.beginTransaction().add(R.id.container, fragment).addToBackStack("fragBack").commit();
            currentFragment = fragment;
        } else {
            // Popping synchronously before the replace means the fragments added earlier are gone
            // before the start screen is committed.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            currentFragment = new StartFragment();
            fragmentManager.beginTransaction().replace(R.id.container, currentFragment, "StartFragment").commit();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement NavigationDrawerCallbacks; a failed cast is
            // rethrown with a message naming that rule.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity once the fragment is detached from it.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle updates its state after a configuration change such as rotation.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The global menu is inflated only while the drawer is open; the invalidations in the
        // toggle callbacks make this check run again.
        if (mDrawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon, which open or close the drawer; other items
        // go to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    
    }

    /**
     * Shows the title in standard navigation mode while the drawer's global menu is visible.
     */
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * Requires the host to be an AppCompatActivity; any other host fails the cast.
     */
    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Contract the host activity must implement, checked when the fragment is attached.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

}
