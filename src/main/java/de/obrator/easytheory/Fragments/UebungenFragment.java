/*
 * Builds the practice start screen: it inflates the layout, adds a tablet or phone statistics
 * block, applies stored color preferences, and fills a progress circle and counters from
 * preferences, DataManager's topic counts and an AppDataSource. Three tiles lead on. The topic
 * tile opens TopicFragment. The new-questions tile writes a prepared list into DataManager and
 * opens LearningFragment. The all-questions tile may first show dialogs, then lets
 * LoadAllQuestionTask fill DataManager in the background before opening LearningFragment.
 * DataManager is a shared singleton that carries the question list, index and mode flags, so these
 * must be set before LearningFragment is selected.
 */
package de.obrator.easytheory.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Classes.CircleAnimation;
import de.obrator.easytheory.Classes.CountProgressViewMode;
import de.obrator.easytheory.Classes.ProgressCircle;
import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Classes.eError;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Objects.Question;
import de.obrator.easytheory.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds the views looked up in onCreateView and the click timestamp shared by the tile listeners;
 * all work happens in onCreateView and in the inner task.
 */
public class UebungenFragment extends Fragment {


    LinearLayout newQuestionsBtn, topicBtn;
    LinearLayout alleFragenBtn;
    TextView headerLbl;
    TextView uebLbl;
    TextView newQuestionsLbl;
    TextView alleLbl;
    LinearLayout uebRow;
    ImageView uebIV,infoBtn, fragIV, homeBtn, newQuestionsIV;
    RelativeLayout headBar, containerLO, rlo;
    LinearLayout spaceLO, newQuestionslo;

    //BeginTab (Design) changes
    TextView progValLbl, progrLbl, thembValLbl, thembLbl, testbLbl, testbValLbl, themRvalLbl, themYvalLbl, themGvalLbl, testbGvalLbl, testbRvalLbl;

    ProgressCircle circle;

    /**
     * Elapsed-realtime milliseconds of the last accepted tap; starting at 0 lets the first tap
     * through once the clock is past 2000 ms.
     */
    private long mLastClickTime = 0;


    /**
     Make sure not to make a rapid double click
     */
    private boolean earlyReturn()
    {
        // Do not proceed if users click items
        // one after another within 2 sec.
        boolean result = (SystemClock.elapsedRealtime() - mLastClickTime < 2000);
        // Only accepted taps move the timestamp, so blocked taps do not extend the window: after a
        // tap accepted at 1000 ms, a tap at 2500 ms is blocked (1500 < 2000) and one at 3100 ms is
        // accepted (2100).
        if (!result)
            mLastClickTime = SystemClock.elapsedRealtime();

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(
                R.layout.fragment_uebungen, container, false);
        //BeginTabdesign
        topicBtn = rootView.findViewById(R.id.uebTopicLO);
        alleFragenBtn = rootView.findViewById(R.id.uebAlleFragenLO);
        uebLbl = rootView.findViewById(R.id.uebTopicLbl);
        uebRow = rootView.findViewById(R.id.uebRowLO);
        newQuestionsLbl = rootView.findViewById(R.id.newQuestionsLbl);
        alleLbl = rootView.findViewById(R.id.uebAlleFragenLbl);
        homeBtn = rootView.findViewById(R.id.uebHomeBtn);
        infoBtn = rootView.findViewById(R.id.uebInfoBtn);
        headerLbl = rootView.findViewById(R.id.uebTitleLbl);
        uebIV = rootView.findViewById(R.id.uebTopicIV);
        newQuestionsIV = rootView.findViewById(R.id.newQuestionsIV);
        fragIV = rootView.findViewById(R.id.uebAlleFragenIV);
        headBar = rootView.findViewById(R.id.uebHeadBar);
        containerLO = rootView.findViewById(R.id.uebContainerLO);
        newQuestionslo = rootView.findViewById(R.id.newQuestionsRow);
        newQuestionsBtn = rootView.findViewById(R.id.newQuestionsLO);
        spaceLO = rootView.findViewById(R.id.uebSpaceLO);
        rlo = rootView.findViewById(R.id.uebLO);

        LayoutInflater inflater2 = LayoutInflater.from(this.getContext());

        // The tablet branch widens the container to 550 dp, sets the spacer height to 160 dp and
        // gives it a 220 dp top margin; either branch adds the statistics block before the lookups
        // below, which find the circle and labels inside it through rootView.
        if (getResources().getBoolean(R.bool.isTab)) {
            //Inflate tablet layout and add it to main layout
            containerLO.getLayoutParams().width = Utils.dpToPx(getContext(),550);
            spaceLO.getLayoutParams().height = Utils.dpToPx(getContext(),160);
            View tabletLO = inflater2.inflate(R.layout.start_layout_tablet, null, false);
            containerLO.addView(tabletLO);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spaceLO.getLayoutParams();
            params.setMargins(0, Utils.dpToPx(getContext(),220), 0, 0);
            spaceLO.setLayoutParams(params);
        } else
        {
            //Inflate phone layout and add it to main layout
            View phoneLO = inflater2.inflate(R.layout.start_layout_phone, null, false);
            containerLO.addView(phoneLO);
        }


        // These views belong to the start_layout_tablet or start_layout_phone block added above,
        // so this lookup must come after addView.
        circle = rootView.findViewById(R.id.startProgCircle);

        //initialise labels
        progValLbl = rootView.findViewById(R.id.startProgressValLbl);

        thembLbl = rootView.findViewById(R.id.startThembLbl);
        thembValLbl = rootView.findViewById(R.id.startThembValLbl);
        testbLbl = rootView.findViewById(R.id.startTestbLbl);
        testbValLbl = rootView.findViewById(R.id.startTestbValLbl);
        themGvalLbl = rootView.findViewById(R.id.startThemGreenValLbl);
        themYvalLbl = rootView.findViewById(R.id.startThemYellowValLbl);
        themRvalLbl = rootView.findViewById(R.id.startThemRedValLbl);
        testbGvalLbl = rootView.findViewById(R.id.startTestbGreenValLbl);
        testbRvalLbl = rootView.findViewById(R.id.startTestbRedValLbl);
        progrLbl = rootView.findViewById(R.id.startProgrLbl);



        // The stored color string goes through Color.parseColor, which accepts forms such as
        // #RRGGBB or #AARRGGBB and throws IllegalArgumentException on anything else; the header,
        // the three tile icons, the main layout and the free-space area all get the same color.
        if (DataManager.getInstance().getPreferenceForKey(getActivity(),"schoolColor") != null)
        {
           String hexColorStr = DataManager.getInstance().getPreferenceForKey(getActivity(),"schoolColor");
            headerLbl.setBackgroundColor(Color.parseColor(hexColorStr));
            uebIV.setBackgroundColor(Color.parseColor(hexColorStr));
            fragIV.setBackgroundColor(Color.parseColor(hexColorStr));
            newQuestionsIV.setBackgroundColor(Color.parseColor(hexColorStr));
            rlo.setBackgroundColor(Color.parseColor(hexColorStr));
            LinearLayout freespaceLo = rootView.findViewById(R.id.freespaceLO);
            freespaceLo.setBackgroundColor(Color.parseColor(hexColorStr));
        }

        // Only the exact value "1" switches the header text to black and swaps the home and info
        // drawables to their _d variants; any other stored value keeps the layout defaults.
        if (DataManager.getInstance().getPreferenceForKey(getActivity(),"SecondIsBlack") != null)
        {
            if (DataManager.getInstance().getPreferenceForKey(getActivity(),"SecondIsBlack").equals("1"))
            {
                headerLbl.setTextColor(Color.BLACK);
                homeBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.home_d));
                infoBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.info_d));
                rlo.setBackground(getActivity().getResources().getDrawable(R.drawable.info_d));
            }
        }


        //New Tab size changes
        if (getResources().getBoolean(R.bool.isTab)) {
            uebIV.getLayoutParams().height = Utils.dpToPx(getContext(), 81);
            fragIV.getLayoutParams().height = Utils.dpToPx(getContext(), 81);
            newQuestionsIV.getLayoutParams().height = Utils.dpToPx(getContext(), 81);
            uebRow.getLayoutParams().height = Utils.dpToPx(getContext(), 240);
            newQuestionslo.getLayoutParams().height = Utils.dpToPx(getContext(), 240);
            alleLbl.setTextSize(18);
            uebLbl.setTextSize(18);
            newQuestionsLbl.setTextSize(18);
            headerLbl.setTextSize(27);
            headBar.getLayoutParams().height = Utils.dpToPx(getContext(), 80);
        }


        headerLbl.setText("");
        alleLbl.setText(getResources().getString(R.string.Alle_Fragen_üben));
        uebLbl.setText(getResources().getString(R.string.Themenbögen));
        thembLbl.setText(getResources().getString(R.string.Themenbögen));
        progrLbl.setText(getResources().getString(R.string.Lernfortschritt));
        testbLbl.setText(getResources().getString(R.string.Testbögen));
        newQuestionsLbl.setText(getResources().getString(R.string.neueFragenueben));

        ImageView start_anzeige = (ImageView) rootView.findViewById(R.id.start_anzeige_IV);

        // Target pixel width for the scaled advert image: 320 dp on phones, 550 dp on tablets,
        // copied into a final local so the anonymous Transformation can read it.
        int desiredWidth = Utils.dpToPx(getContext(),320);

        if (getResources().getBoolean(R.bool.isTab)) {
            desiredWidth = Utils.dpToPx(getContext(), 550);
        }

        final int finalTargetWidth = desiredWidth;
        Transformation transformation = new Transformation() {


            @Override
            public Bitmap transform(Bitmap source) {
                // Keeps the source proportions: a 1000 x 500 source with a target width of 880 px
                // gives ratio 0.5 and height 440.
                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                int targetHeight = (int) (finalTargetWidth * aspectRatio);
                Bitmap result = Bitmap.createScaledBitmap(source, finalTargetWidth, targetHeight, false);
                // Picasso expects a transformation that returns a new bitmap to recycle its input;
                // the identity check avoids recycling the bitmap being returned.
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // Picasso combines this string with the request to key its cache of transformed
                // images.
                return "transformation" + " desiredWidth";
            }
        };

        // Picasso loads and scales the drawable off the main thread and sets it on the ImageView
        // when ready.
        Picasso.with(getContext())
                .load(R.drawable.anzeige)
                .transform(transformation)
                .into(start_anzeige);


        // Constructing AppDataSource can throw IOException, which here is only printed; the
        // statistics and listeners below call ds directly.
        AppDataSource ds = null;
        try {
            ds = new AppDataSource(getContext());
        } catch (IOException e) {
            e.printStackTrace();
        }


        //initialise progressvalue label

        String progressValStr = DataManager.getInstance().getPreferenceForKey(getActivity(),"ProgressValue");
        float progressVal = 0;
        if (progressValStr != null)
        {
           // The stored progress is a percentage string; the label shows it rounded, so "66.6"
           // becomes 67%, while a missing value leaves the label empty and the circle at 0.
           progressVal = Float.valueOf(progressValStr);

            String temp = "" + Math.round(progressVal);
            progValLbl.setText(temp + "%");
        }
        else
        {
            float prozent = 0.0f;
            progValLbl.setText("");
            progressVal = prozent;
        }

        //set label color
        int circleStrokeColor = getResources().getColor(R.color.redCircle);
        // Color bands: below 30 red, 30 up to under 70 yellow, 70 and above green; 66.6 is yellow.
        // A NaN value fails every comparison and keeps the red default set just above.
        if (progressVal < 30)
        {
            //red
            circleStrokeColor = getResources().getColor(R.color.redCircle);
        }
        else if (progressVal < 70)
        {
            //yellow
            circleStrokeColor = getResources().getColor(R.color.yellowCircle);
        }
        else if (progressVal >= 70)
        {
            //green
            circleStrokeColor = getResources().getColor(R.color.greenCircle);
        }

        // The percentage label takes the same color as the circle stroke.
        progValLbl.setTextColor(circleStrokeColor);

        //-- progress circle -- set drawing rectangle and draw the circle
        int starty = Utils.dpToPx(getContext(),127);
        int startx = Utils.dpToPx(getContext(),11);
        int strokeW = Utils.dpToPx(getContext(),7);
        // extra horizontal shift of the circle on tablets
        int offsetX = 0;

        if (getResources().getBoolean(R.bool.isTab)) {
            starty = Utils.dpToPx(getContext(),219);
            startx = Utils.dpToPx(getContext(),20);
            strokeW = Utils.dpToPx(getContext(),13);
            offsetX = Utils.dpToPx(getContext(),1);
        }

        // The rectangle's left is offsetX + startx, its top startx and its right and bottom
        // starty: on phones 11, 11, 127, 127 dp, a 116 dp square; on tablets 21, 20, 219, 219 dp,
        // shifted one dp to the right.
        circle.setRect(new RectF(offsetX + startx, startx, starty, starty));
        circle.setColor(Color.WHITE);
        circle.requestLayout();
        circle.setStrokeWidth(strokeW);
        // Starting the sweep at 0 lets the animation grow the arc from empty to the target angle.
        circle.setAngle(0);
        circle.setColor(circleStrokeColor);
        // Sweep angle is 360 times the percentage over 100, rounded: 66.6% gives 239.76, rounded
        // to 240 degrees, animated over one second.
        CircleAnimation anim = new CircleAnimation(circle, Math.round(360 * progressVal / 100));
        anim.setDuration(1000); // 1 sec
        circle.startAnimation(anim);

        //Set labels for quiz stats
        testbValLbl.setText("" + ds.countForProgressViewForModus(CountProgressViewMode.EXAMSHEETSCOUNT)); //count checked exam sheets
        // Wrong and right exam-sheet counts come from separate ds queries, one per
        // CountProgressViewMode.
        testbRvalLbl.setText("" + ds.countForProgressViewForModus(CountProgressViewMode.EXAMSHEETSFALSECOUNT)); //count wrong exam sheets
        testbGvalLbl.setText("" + ds.countForProgressViewForModus(CountProgressViewMode.EXAMSHEETSRIGHTCOUNT)); //count right exam sheets

        // DataManager keeps the topic traffic-light counts as strings, shown as they are here and
        // parsed on the next line.
        themGvalLbl.setText(DataManager.getInstance().allTopicsGreenCount);
        themYvalLbl.setText(DataManager.getInstance().allTopicsOrangeCount);
        themRvalLbl.setText(DataManager.getInstance().allTopicsRedCount);
        // Integer.valueOf throws NumberFormatException if any count is not numeric; with green 3,
        // orange 2 and red 1 the sum is 6, and 20 total sheets gives the label "6/20".
        int checkedCount = Integer.valueOf(DataManager.getInstance().allTopicsGreenCount) + Integer.valueOf(DataManager.getInstance().allTopicsOrangeCount) + Integer.valueOf(DataManager.getInstance().allTopicsRedCount);
        int totalRows = ds.getTotalTopicSheetCount(getActivity());
        String temp2 = checkedCount + "/" + totalRows;
        thembValLbl.setText(temp2);
        //End TabDesign

        //add info Button
        infoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dialog theme depends on the platform level: the Material light alert theme from
                // Lollipop on, the device default dialog theme before.
                AlertDialog dialog = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog = new AlertDialog.Builder(UebungenFragment.this.getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
                } else {
                    dialog = new AlertDialog.Builder(UebungenFragment.this.getActivity(), android.R.style.Theme_DeviceDefault_Dialog).create();
                }

                // The info text joins the topic hint and the all-questions hint with a single
                // space.
                dialog.setMessage(UebungenFragment.this.getResources().getString(R.string.topicInfo) + " " +  UebungenFragment.this.getResources().getString(R.string.allQuestionModusInfo));
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.Okay), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                Utils.handleTabAlert(getContext(),dialog);

            }
        });

        //add homeBtn clicklistener
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home delegates to the activity's own back handling through MainActivity's static
                // activity reference.
                MainActivity.activity.onBackPressed();
            }
        });

        // Both counts are read once when the view is built and captured; the click handler
        // compares these snapshots, so answers given later do not change them until onCreateView
        // runs again.
        final int finalAnsweredCount = ds.getAnsweredCountAllQuestionModus();
        final int finalAllquestionCount = ds.getAllQuestionCount(getActivity());
        // Appends the progress on a new line under the tile text, e.g. "...\n40 / 100".
        alleLbl.setText(alleLbl.getText() + "\n" + finalAnsweredCount + " / " + finalAllquestionCount);
        final MainActivity mainActivity = (MainActivity) MainActivity.activity;
        topicBtn.setOnClickListener((new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One earlyReturn timestamp serves all three tiles, so a tap on any tile blocks
                // every tile for two seconds.
                if (earlyReturn())
                    return;
                mainActivity.mNavigationDrawerFragment.selectItem(new TopicFragment());
            }
        }));


        final AppDataSource finalds = ds;
        alleFragenBtn.setOnClickListener((new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (earlyReturn())
                    return;

                // "0" means the all-questions hint has not been shown yet; the flag is saved as
                // "1" before the dialog appears so the hint shows only once, and loading starts
                // only from its Okay button.
                if (DataManager.getInstance().getPreferenceForKey(mainActivity,"ShowAllModusFirstTime").equals("0"))
                {
                    //-- first time hint alert --
                    DataManager.getInstance().savePreferenceForKeyValue(mainActivity,"ShowAllModusFirstTime","1");

                    AlertDialog dialog = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        dialog = new AlertDialog.Builder(UebungenFragment.this.getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
                    } else {
                        dialog = new AlertDialog.Builder(UebungenFragment.this.getActivity(), android.R.style.Theme_DeviceDefault_Dialog).create();
                    }

                    dialog.setMessage(mainActivity.getResources().getText(R.string.allQuestionModusInfo));
                    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getText(R.string.Okay), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new LoadAllQuestionTask(mainActivity).execute();
                        }
                    });
                    dialog.show();
                    Utils.handleTabAlert(mainActivity,dialog);
                    //-- first time hint alert end --
                }
                else
                {
                        //-- proceed --
                    if (finalAnsweredCount >= finalAllquestionCount)
                    {
                        //-- next alert --
                        AlertDialog.Builder myDialog;
                        // Reached only when the captured answered count is at least the total,
                        // e.g. 100 of 100; the user then chooses whether to clear answers before
                        // loading.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            myDialog = new AlertDialog.Builder(mainActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
                        }
                        else
                        {
                            myDialog = new AlertDialog.Builder(mainActivity, android.R.style.Theme_DeviceDefault_Dialog);
                        }


                        TextView myMsg = new TextView(mainActivity);
                        myMsg.setPadding(30, 30, 30, 30);
                        myMsg.setTextSize(20);
                        myMsg.setTextColor(Color.BLACK);
                        myMsg.setText(mainActivity.getResources().getText(R.string.AllQuestionModusAnswered));
                        myDialog.setCustomTitle(myMsg);

                        // Item order sets the index passed to the listener: 0 deletes the answers
                        // and loads, 1 keeps them and loads, 2 only dismisses.
                        final CharSequence[] items = {
                                mainActivity.getResources().getText(R.string.Antworten_löschen),
                                mainActivity.getResources().getText(R.string.Antworten_nicht_löschen),
                                mainActivity.getResources().getText(R.string.Abbrechen)};

                        myDialog.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Answers are deleted before the task starts, so the task
                                    // reads an answered count of 0 and resumes at index 0.
                                    case 0:
                                        //answers löschen
                                        finalds.deleteAnswersForAllQuestionModus();
                                        //--

                                        new LoadAllQuestionTask(mainActivity).execute();
                                        dialog.dismiss();
                                        break;
                                    // With answers kept the task reads a count of at least size -
                                    // 1 and pins the index to the last question.
                                    case 1:
                                        //answers lassen
                                        new LoadAllQuestionTask(mainActivity).execute();
                                        dialog.dismiss();
                                        break;
                                    case 2:
                                        //abbrechen
                                        dialog.dismiss();
                                    default:
                                        break;
                                }
                            }
                        });

                        AlertDialog alertDialog = myDialog.create();
                        alertDialog.show();

                        //-- next alert end --
                    }
                    else
                    {
                        //-- proceed --
                        new LoadAllQuestionTask(mainActivity).execute();
                    }
                }


            }
        }));

        // The list is fetched once; when it is empty the whole row is hidden with GONE, which also
        // removes it from the layout.
        final ArrayList<Question> newQs = ds.newApril2021Questions(getActivity());
        if (newQs.size() == 0)
            newQuestionslo.setVisibility(LinearLayout.GONE);
        newQuestionsBtn.setOnClickListener((new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (earlyReturn())
                    return;

                //-- proceed --
                DataManager.getInstance().currentQuestionIdx = 0;
                // Resets the shared DataManager state LearningFragment reads: start at question 0,
                // no sheet, both mode flags false, and the prepared list as the current questions.
                DataManager.getInstance().currentSheet = null;
                DataManager.getInstance().allQuestionModus = false;
                DataManager.getInstance().isFinalTest = false;
                DataManager.getInstance().currentQuestions = newQs;

                mainActivity.mNavigationDrawerFragment.selectItem(new LearningFragment());
                //----

            }
        }));


        return rootView;
    }

    /**
     * Runs the all-questions load in the usual AsyncTask order: onPreExecute shows a spinner on
     * the UI thread, doInBackground fills DataManager off it, and onPostExecute hides the spinner
     * and either opens LearningFragment or shows an error.
     */
    class LoadAllQuestionTask extends AsyncTask<Void, Void, Void> {
        /**
         * Starts as NO_ERROR and changes only when an IOException is caught; it is written in
         * doInBackground and read in onPostExecute, which AsyncTask makes visible across the two
         * threads.
         */
        eError error = eError.NO_ERROR;

        private ProgressDialog dialog;
        private final Activity activity;

        public LoadAllQuestionTask(Activity activity) {
            this.activity = activity;
        }


        @Override
        protected Void doInBackground(Void... voids) {



            try {
                // The task opens its own AppDataSource with the given activity instead of reusing
                // the fragment's.
                AppDataSource ds = new AppDataSource(activity);
                ArrayList<Question> allQs = ds.getAllQuestions(activity);

                int count = ds.getAnsweredCountAllQuestionModus();
                // Resume rule for all-questions mode. Once the answered count reaches one less
                // than the list size, the index is pinned to the last question, size - 1. For 100
                // questions and 99 or more answered, that is index 99. Otherwise it resumes at the
                // answered count, so 40 answered gives index 40.
                if (count >= allQs.size() - 1)
                {
                    DataManager.getInstance().currentQuestionIdx = allQs.size() - 1;
                }
                else
                {
                    DataManager.getInstance().currentQuestionIdx = count;
                }
                // An IOException from the constructor or getAllQuestions jumps past all
                // DataManager writes, leaving the previous list, index and flags as they were.
                DataManager.getInstance().currentQuestions = allQs;
                DataManager.getInstance().isFinalTest = false;
                // allQuestionModus true separates this path from the new-questions tile, which
                // sets it false.
                DataManager.getInstance().allQuestionModus = true;
                DataManager.getInstance().currentSheet = null;


            } catch (IOException e) {
                e.printStackTrace();
                error = eError.IO_ERROR;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The spinner cannot be cancelled, so the user stays on this screen until
            // onPostExecute dismisses it.
            this.dialog = new ProgressDialog(activity,R.style.ProgressTheme);
            this.dialog.setCancelable(false);
            this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.dialog.show();
            super.onPreExecute();
        }

        protected void onPostExecute(Void item) {
            // Dismissing only a showing dialog avoids acting on one that is already gone.
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            if (error == eError.NO_ERROR) {
                // Navigation goes through MainActivity's static activity reference, not through
                // the activity handed to the constructor.
                MainActivity mainActivity = (MainActivity) MainActivity.activity;
                mainActivity.mNavigationDrawerFragment.selectItem(new LearningFragment());

            } else {
                android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(activity).create();
                // getResources here belongs to the enclosing fragment, while the dialog itself is
                // built on the task's activity.
                alertDialog.setMessage(getResources().getString(R.string.Es_ist_ein_Fehler_aufgetreten));
                alertDialog.setCancelable(false);
                alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.Okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }





        }
    }

}
