/*
 * Builds a two-column grid of topic cells from the database and lets the user open one panel at a
 * time below a cell, listing that topic's basic ("G") and additional ("Z") sheet buttons.
 * onCreateView styles the header from stored preferences, resets the shared lists and then calls
 * generateUI. generateUI fills expList and colList so that index i-1 belongs to topic i;
 * handleClick, expand and the sheet buttons rely on that indexing and on expandedIdx. Tapping a
 * sheet button loads its questions and a new Sheet into the DataManager singleton and switches to
 * LearningFragment. View changes inside generateUI go through runOnUiThread so that it can also
 * run on LoadTopicUITask's background thread.
 */
package de.obrator.easytheory.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Classes.AutoResizeTextView;
import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Classes.eError;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Objects.Question;
import de.obrator.easytheory.Objects.Sheet;
import de.obrator.easytheory.Objects.Topic;
import de.obrator.easytheory.R;

import java.io.IOException;
import java.util.ArrayList;

public class TopicFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic, container, false);

        lo = (LinearLayout)view.findViewById(R.id.topicLO);
        headBar = (RelativeLayout)view.findViewById(R.id.topicHeadBar);
        homeBtn = (ImageView)view.findViewById(R.id.topicHomeBtn);
        infoBtn = (ImageView)view.findViewById(R.id.topicInfoBtn);
        headerLbl = (TextView)view.findViewById(R.id.topicTitleLbl);
        scrollView = (ScrollView)view.findViewById(R.id.topicScrollview);

        // The schoolColor preference is a color string handed to Color.parseColor; when present it
        // tints the title bar here and also the topic icons in generateUI.
        if(DataManager.getInstance().getPreferenceForKey(getActivity(), "schoolColor") != null){
            String color = DataManager.getInstance().getPreferenceForKey(getActivity(), "schoolColor");
            int colorInt = android.graphics.Color.parseColor(color);
            headerLbl.setBackgroundColor(colorInt);
        }

        // When SecondIsBlack is "1", the title text turns black and the home and info buttons get
        // their dark icon variants, for contrast on a light school color.
        if(DataManager.getInstance().getPreferenceForKey(getActivity(), "SecondIsBlack") != null){
            if(DataManager.getInstance().getPreferenceForKey(getActivity(), "SecondIsBlack").equals("1")) {
                headerLbl.setTextColor(Color.BLACK);
                homeBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.home_d));
                infoBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.info_d));
            }
        }

        // barheight must be set here, before generateUI runs, because generateUI subtracts it (in
        // dp) from the screen height when it sizes the rows.
        if(getResources().getBoolean(R.bool.isTab)){
            headerLbl.setTextSize(27);
            headBar.getLayoutParams().height = Utils.dpToPx(getContext(), 80);
            barheight = 80;
        }

        headerLbl.setText(getResources().getString(R.string.Themenbögen));
        // These are rebuilt on every view creation so the indices match the freshly inflated
        // cells. expandedIdx -1 means no panel is open.
        expList = new ArrayList<>();
        colList = new ArrayList<>();
        expandedIdx = -1;

        // The info dialog joins two string resources into one message and has a single neutral
        // button that only dismisses it.
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                String msg = getResources().getString(R.string.topicInfo) + " " + getResources().getString(R.string.topicColorInfo);
                alertDialog.setMessage(msg);
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.Okay),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
                Utils.handleTabAlert(getContext(), alertDialog);
            }
        });

        // Passes null to the navigation drawer's selectItem through the static MainActivity
        // reference.
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)MainActivity.activity).mNavigationDrawerFragment.selectItem(null);
            }
        });

        // Runs synchronously on the UI thread here, so each runOnUiThread block inside executes at
        // once and the grid is complete before the view is returned.
        generateUI(getActivity());

        return view;
    }

    /**
     * Loads all topics and inflates one topic_field_lo row per pair of topics: odd positions fill
     * the left cell, even positions the right cell of the same row. Each topic also gets an empty
     * vertical panel that handleClick later fills and expands. The activity parameter is used only
     * for runOnUiThread; everything else reads from getActivity().
     */
    private void generateUI(Activity activity){
        AppDataSource ds = null;
        try {
            ds = new AppDataSource(getActivity());
            topics = ds.getTopics();
        } catch (IOException e) {
            e.printStackTrace();
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflaterT = LayoutInflater.from(getActivity());
        // The first row is inflated before the loop; a fresh one is inflated only after a
        // right-hand cell is filled, so each pair of topics shares one row view.
        View v = inflaterT.inflate(R.layout.topic_field_lo, null);

        // Looks up the platform's status bar height by resource name; it stays 0 if that resource
        // is missing.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0)
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int deviceHeight = metrics.heightPixels;
        // Rows are sized so that four fit in the height left under the title bar and status bar.
        // For example, on a 1920 px tall screen with a 72 px status bar, and with dpToPx returning
        // 150 for the bar, 1698 px remain and each row is 424 px high.
        int availHeight = deviceHeight - Utils.dpToPx(getContext(), barheight) - statusBarHeight;
        int rowHeight = availHeight / 4;

        // i is 1-based to match the click handlers and handleClick, which use i-1 as the index
        // into topics, expList and colList.
        for(int i = 1; i <= topics.size(); i++){
            // For an even i this finds the same row view as the previous odd i, so the row's
            // height is simply set again.
            final LinearLayout rowLO = (LinearLayout) v.findViewById(R.id.topicRowLayout);
            final LinearLayout.LayoutParams rowp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rowLO.setLayoutParams(rowp);
                }
            });
            final Topic t = topics.get(i-1);
            final TextView tv1 = (TextView)v.findViewById(R.id.topicLOcolumn1TV);
            final TextView tv2 = (TextView)v.findViewById(R.id.topicLOcolumn2TV);
            final LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.topicLOcolumn1LO);
            final LinearLayout layout2 = (LinearLayout) v.findViewById(R.id.topicLOcolumn2LO);
            final LinearLayout contentColum1LO = (LinearLayout) v.findViewById(R.id.topicrowC1contentLO);
            final LinearLayout contentColum2LO = (LinearLayout) v.findViewById(R.id.topicrowC2contentLO);
            final RelativeLayout colum2valsLo = (RelativeLayout) v.findViewById(R.id.topicRowC2ValsLO);
            final ImageView logo1 = (ImageView)v.findViewById(R.id.topicLOcolumn1IV);
            final ImageView logo2 = (ImageView)v.findViewById(R.id.topicLOcolumn2IV);
            final TextView c1g = (TextView)v.findViewById(R.id.topicRowc1gValLbl);
            final TextView c2g = (TextView)v.findViewById(R.id.topicRowc2gValLbl);
            final TextView c1y = (TextView)v.findViewById(R.id.topicRowc1yValLbl);
            final TextView c2y = (TextView)v.findViewById(R.id.topicRowc2yValLbl);
            final TextView c1r = (TextView)v.findViewById(R.id.topicRowc1rValLbl);
            final TextView c2r = (TextView)v.findViewById(R.id.topicRowc2rValLbl);
            // The tag records the column (1 or 2) so handleClick can pick margins. Column 2 keeps a
            // 1dp left margin as the divider between the two cells.
            layout1.setTag(1);
            layout2.setTag(2);

            final View finalRow = v;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(getResources().getBoolean(R.bool.isTab)){
                        tv1.setTextSize(18);
                        tv2.setTextSize(18);
                        logo1.getLayoutParams().height = Utils.dpToPx(getContext(), 80);
                        logo2.getLayoutParams().height = Utils.dpToPx(getContext(), 80);
                    }
                }
            });

            int usedColor = getResources().getColor(R.color.appDefault);

            if(DataManager.getInstance().getPreferenceForKey(getActivity(), "schoolColor") != null){
                String color = DataManager.getInstance().getPreferenceForKey(getActivity(), "schoolColor");
                int colorInt = android.graphics.Color.parseColor(color);
                usedColor = colorInt;
            }

            // The first three entries of this list are shown as strings in the three count labels
            // of the cell, in the order of their ids ending g, y and r.
            final ArrayList<String> colors = ds.getSheetCountForColorsForTopic(getActivity(), t);
            // Odd i means a new row starts, so the row is added to the container before this
            // topic's panel; for an even i only the panel is appended, after the left cell's
            // panel.
            if(i % 2 == 1){
                // Erste Spalte
                final LinearLayout expLO = new LinearLayout(getActivity());
                final int finalUsedColor1 = usedColor;
                final LinearLayout.LayoutParams explp = params;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        expLO.setOrientation(LinearLayout.VERTICAL);
                        expLO.setLayoutParams(explp);
                        // Adding to expList inside the runnable still keeps index i-1 for topic i,
                        // because runnables from one thread run in the order they were posted.
                        expList.add(expLO);
                        lo.addView(finalRow);
                        lo.addView(expLO);

                        c1g.setText(colors.get(0));
                        c1y.setText(colors.get(1));
                        c1r.setText(colors.get(2));
                    }
                });

                int basicCount = ds.getBasicSheetCountForTopic(getActivity(),t.topicID);
                int additionalCount = ds.getAdditionalSheetCountForTopic(t.topicID);

                // The left cell shows the checkmark image when the first color count equals all of
                // the topic's sheets. For example, a count of "5" with 3 basic and 2 additional
                // sheets gives the checkmark; otherwise the tinted topic icon is shown.
                if(Integer.valueOf(colors.get(0)) == (basicCount+additionalCount)){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logo1.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.richtig));
                        }
                    });
                }
                else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logo1.setBackgroundColor(finalUsedColor1);
                            int iconID = Utils.iconImageResIDForTopicName(getActivity(), t.topicName);
                            logo1.setImageResource(iconID);
                        }
                    });
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage") != null) {
                            if(!DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage").equals("0")){
                                tv1.setText(t.fl_topicName);
                            }
                            else{
                                tv1.setText(t.topicName);
                            }
                        }
                        else{
                            tv1.setText(t.topicName);
                        }
                    }
                });

                final TopicFragment fragment = this;
                final int finalI = i;
                // mLastClickTime is one field shared by every cell, so any tap within a second of
                // the last accepted tap on any cell is ignored.
                layout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // mis-clicking prevention, using threshold of 1000 ms
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        fragment.handleClick(finalI);
                    }
                });

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With an odd number of topics, the last topic sits alone in its row. For
                        // example, with 7 topics, i = 7 hides the icon, title and counts of the
                        // empty right cell.
                        if(finalI == topics.size()) {
                            logo2.setVisibility(View.GONE);
                            tv2.setVisibility(View.GONE);
                            colum2valsLo.setVisibility(View.GONE);
                        }
                    }
                });

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentColum1LO.setVisibility(View.VISIBLE);
                    }
                });

                // colList and expList grow in step, once per topic, so handleClick can pair a cell
                // with its panel by the same index.
                colList.add(layout1);
            }
            else{
                // Zweite Spalte
                final LinearLayout expLO = new LinearLayout(getActivity());
                final LinearLayout.LayoutParams explp = params;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        expLO.setOrientation(LinearLayout.VERTICAL);
                        expLO.setLayoutParams(explp);
                        expList.add(expLO);
                        lo.addView(expLO);

                        c2g.setText(colors.get(0));
                        c2y.setText(colors.get(1));
                        c2r.setText(colors.get(2));
                    }
                });

                // The right cell decides between checkmark and icon with allSheetsForTopicDone
                // rather than by comparing counts as the left cell does.
                if(ds.allSheetsForTopicDone(getActivity(), t)){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logo2.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.richtig));
                        }
                    });
                }
                else{
                    final int finalUsedColor = usedColor;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logo2.setBackgroundColor(finalUsedColor);
                            int iconID = Utils.iconImageResIDForTopicName(getActivity(), t.topicName);
                            logo2.setImageResource(iconID);
                        }
                    });
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage") != null) {
                            if(!DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage").equals("0")){
                                tv2.setText(t.fl_topicName);
                            }
                            else{
                                tv2.setText(t.topicName);
                            }
                        }
                        else{
                            tv2.setText(t.topicName);
                        }
                    }
                });


                final TopicFragment fragment = this;
                final int finalI = i;
                layout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // mis-clicking prevention, using threshold of 1000 ms
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        fragment.handleClick(finalI);
                    }
                });

                // A new row is inflated only after the right cell is filled, so the next odd topic
                // starts a new row.
                v = inflaterT.inflate(R.layout.topic_field_lo, null);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentColum2LO.setVisibility(View.VISIBLE);
                    }
                });

                colList.add(layout2);
            }
        }
    }

    /**
     * Toggles the panel under topic i (1-based). Tapping the open cell collapses it; tapping
     * another cell collapses the open one, fills this panel with sheet buttons and a divider, and
     * animates it open. A closed cell keeps a 1dp bottom margin as a divider; while open, the cell
     * drops it and its panel takes the 1dp bottom margin instead, so cell and panel join.
     */
    private void handleClick(int i){
        Topic t = topics.get(i-1);
        LinearLayout lo = expList.get(i-1);
        int diffPX = Utils.dpToPx(getContext(), 1);

        // Closing: the panel's children are removed, so the buttons are rebuilt with fresh colors
        // the next time it opens.
        if(expandedIdx == i){
            LinearLayout lo1 = colList.get(expandedIdx-1);
            LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) lo1.getLayoutParams();
            if((int)lo1.getTag() == 1) {
                p1.setMargins(0, 0, 0, diffPX);
            }
            else{
                p1.setMargins(diffPX, 0, 0, diffPX);
            }
            lo1.setLayoutParams(p1);

            LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) lo.getLayoutParams();
            p2.setMargins(0, 0, 0, 0);
            lo.setLayoutParams(p2);

            lo.setVisibility(View.GONE);
            lo.removeAllViews();
            expandedIdx = -1;
        }
        else{
            // The previously open panel must be collapsed before the new one opens, or two panels
            // would be visible while expandedIdx only tracks one.
            if(expandedIdx != -1) {
                LinearLayout lo1 = colList.get(expandedIdx - 1);
                LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) lo1.getLayoutParams();
                if((int)lo1.getTag() == 1) {
                    p1.setMargins(0, 0, 0, diffPX);
                }
                else{
                    p1.setMargins(diffPX, 0, 0, diffPX);
                }
                lo1.setLayoutParams(p1);

                LinearLayout lo2 = expList.get(expandedIdx - 1);
                LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) lo2.getLayoutParams();
                p2.setMargins(0, 0, 0, 0);
                lo2.setLayoutParams(p2);

                lo2.setVisibility(View.GONE);
                lo2.removeAllViews();
            }

            // Right-hand cells (tag 2) keep their 1dp left divider even while open.
            LinearLayout lo3 = colList.get(i - 1);
            LinearLayout.LayoutParams p3 = (LinearLayout.LayoutParams) lo3.getLayoutParams();
            if((int)lo3.getTag() == 1) {
                p3.setMargins(0, 0, 0, 0);
            }
            else {
                p3.setMargins(diffPX, 0, 0, 0);
            }
            lo3.setLayoutParams(p3);

            LinearLayout.LayoutParams p4 = (LinearLayout.LayoutParams) lo.getLayoutParams();
            p4.setMargins(0, 0, 0, diffPX);
            lo.setLayoutParams(p4);

            // Basic buttons come first, then additional ones, each group wrapped into lines of
            // btnCol buttons.
            generateBasicBtns(t, lo);
            generateZusatzBtns(t, lo);

            // Trennlinie unter den Zusatz-Buttons
            LinearLayout spacer = new LinearLayout(getContext());
            // -1 is MATCH_PARENT, so the divider is a full-width line one pixel high, set 15dp
            // below the last line of buttons.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,1);
            params.setMargins(0,Utils.dpToPx(getContext(), 15), 0,0);
            spacer.setLayoutParams(params);
            spacer.setBackgroundColor(getActivity().getResources().getColor(R.color.appGreyBasic));
            lo.addView(spacer);

            // expand reads the panel's measured height, so all of its content must be added before
            // this call.
            expand(lo, i);

            // Set only after the new panel is built; the checks above still need the index of the
            // panel that was open before.
            expandedIdx = i;
        }

    }

    /**
     * Appends one square button per basic sheet of the topic to lo, wrapped into lines of five, or
     * eight on tablets. Each button's background shows that sheet's pass results, and tapping it
     * starts the sheet.
     */
    private void generateBasicBtns(Topic t, LinearLayout lo){
        AppDataSource ds = null;
        try {
            ds = new AppDataSource(getContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
        int btnCount = ds.getBasicSheetCountForTopic(getActivity(), t.topicID);

        WindowManager wm = getActivity().getWindowManager();
        Display d = wm.getDefaultDisplay();
        Point screenSize = new Point();
        d.getSize(screenSize);
        int screenWidth = screenSize.x;

        int btnCol = 5;
        int btnDiff = 15;
        int textSize = 16;

        if(getResources().getBoolean(R.bool.isTab)){
            btnCol = 8;
            textSize = 20;
        }

        // Square button side: the screen width minus one gap to the left of each button and one
        // more at the right edge, shared out equally. For example, a 1080 px wide screen with 45
        // px gaps and 5 columns gives (1080 - 6*45) / 5 = 162 px.
        int btnWithDiff = (screenWidth-((btnCol+1) * Utils.dpToPx(getContext(), btnDiff)))/btnCol;

        int btnCounter = 0;
        LinearLayout line = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, Utils.dpToPx(getContext(), btnDiff), 0, 0);

        line.setLayoutParams(params);

        LinearLayout.LayoutParams const_params = new LinearLayout.LayoutParams(btnWithDiff,btnWithDiff);
        const_params.setMargins(Utils.dpToPx(getContext(), btnDiff), 0, 0, 0);

        for(int i = 0; i < btnCount; i++) {
            AutoResizeTextView btn = new AutoResizeTextView(getContext());
            btn.setMaxLines(1);
            btn.setGravity(Gravity.CENTER);
            btn.setTextSize(textSize);
            // btnBGforBasicSheet also sets the button's text color to match the background it
            // returns; sheet numbers passed to it are 1-based.
            btn.setBackgroundDrawable(btnBGforBasicSheet(t, i + 1, btn));

            if(getResources().getBoolean(R.bool.isTab))
                btn.setTextSize(20);
            else
                btn.setTextSize(16);

            btn.setText("G"+(i+1));

            final AppDataSource finalDs = ds;
            final int finalI = i;
            MainActivity mainActivity = (MainActivity) MainActivity.activity;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Basic
                    ArrayList<Question> questions = finalDs.getBasicQuestions(getActivity(),t.topicID,finalI+1);
                    // A sheet without questions does nothing. Otherwise the shared DataManager
                    // state is reset for a normal single-sheet run, starting at the first
                    // question.
                    if(questions.size() > 0){
                        DataManager.getInstance().currentQuestions = questions;
                        DataManager.getInstance().currentQuestionIdx = 0;
                        DataManager.getInstance().allQuestionModus = false;
                        DataManager.getInstance().isFinalTest = false;

                        // The Sheet marks isForeign as 1 unless the SelectedLanguage preference is
                        // "0". Basic sheets carry their 1-based number in topicSheetNr and 0 in
                        // internAdditionalSheetNr.
                        Sheet s = new Sheet();
                        s.topicID = t.topicID;
                        s.isForeign = 0;
                        if(!DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage").equals("0")){
                            s.isForeign = 1;
                        }
                        s.date = 0;
                        s.topicSheetNr = finalI+1;
                        s.questions = questions;
                        s.internAdditionalSheetNr = 0;
                        DataManager.getInstance().currentSheet = s;

                        mainActivity.mNavigationDrawerFragment.selectItem(new LearningFragment());
                    }
                }
            });
            line.addView(btn, const_params);
            btnCounter++;

            // A full line is attached and a new one started with the same top margin; the row
            // counter restarts at zero.
            if(btnCounter == btnCol){
                lo.addView(line);
                btnCounter = 0;
                line = new LinearLayout(getContext());
                line.setLayoutParams(params);
            }
        }
        // Attaches the last partly filled line. When btnCount is zero or a multiple of btnCol,
        // this line is empty and still adds its 15dp top margin.
        lo.addView(line);
    }

    /**
     * Same layout and wrapping as generateBasicBtns, but for the topic's additional sheets,
     * labeled "Z" and colored by btnBGforAdditionalSheet.
     */
    private void generateZusatzBtns(Topic t, LinearLayout lo){
        Integer countForTopic = 0;
        AppDataSource ds = null;
        try {
            ds = new AppDataSource(getContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
        int btnCount = ds.getAdditionalSheetCountForTopic(t.topicID);

        WindowManager wm = getActivity().getWindowManager();
        Display d = wm.getDefaultDisplay();
        Point screenSize = new Point();
        d.getSize(screenSize);
        int screenWidth = screenSize.x;

        int btnCol = 5;
        int btnDiff = 15;
        int textSize = 16;

        if(getResources().getBoolean(R.bool.isTab)){
            btnCol = 8;
            textSize = 20;
        }

        int btnWithDiff = (screenWidth-((btnCol+1) * Utils.dpToPx(getContext(), btnDiff)))/btnCol;

        int btnCounter = 0;
        LinearLayout line = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, Utils.dpToPx(getContext(), btnDiff), 0, 0);

        line.setLayoutParams(params);

        LinearLayout.LayoutParams const_params = new LinearLayout.LayoutParams(btnWithDiff,btnWithDiff);
        const_params.setMargins(Utils.dpToPx(getContext(), btnDiff), 0, 0, 0);

        for(int i = 0; i < btnCount; i++) {
            final AutoResizeTextView btn = new AutoResizeTextView(getContext());
            btn.setMaxLines(1);
            btn.setGravity(Gravity.CENTER);
            btn.setTextSize(textSize);
            btn.setBackgroundDrawable(btnBGforAdditionalSheet(t, i + 1, btn));

            if(getResources().getBoolean(R.bool.isTab))
                btn.setTextSize(20);
            else
                btn.setTextSize(16);

            btn.setText("Z"+(i+1));

            final AppDataSource finalDs = ds;
            final int finalI = i;
            MainActivity mainActivity = (MainActivity) MainActivity.activity;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Zusatz
                    ArrayList<Question> questions = finalDs.getAdditionalQuestions(getActivity(),t.topicID,finalI+1);
                    if(questions.size() > 0) {
                        DataManager.getInstance().currentQuestions = questions;
                        DataManager.getInstance().currentQuestionIdx = 0;
                        DataManager.getInstance().allQuestionModus = false;
                        DataManager.getInstance().isFinalTest = false;

                        Sheet s = new Sheet();
                        s.topicID = t.topicID;
                        s.isForeign = 0;
                        if(!DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage").equals("0")){
                            s.isForeign = 1;
                        }
                        s.date = 0;
                        // Additional sheets are identified by internAdditionalSheetNr (1-based),
                        // with topicSheetNr left at 0, the reverse of the basic buttons.
                        s.topicSheetNr = 0;
                        s.internAdditionalSheetNr = finalI+1;
                        s.questions = questions;
                        DataManager.getInstance().currentSheet = s;

                        mainActivity.mNavigationDrawerFragment.selectItem(new LearningFragment());
                    }
                }
            });
            line.addView(btn, const_params);
            btnCounter++;

            if(btnCounter == btnCol){
                lo.addView(line);
                btnCounter = 0;
                line = new LinearLayout(getContext());
                line.setLayoutParams(params);
            }
        }
        lo.addView(line);
    }

    /**
     * Chooses the background for a basic sheet button by comparing the two counts returned for
     * flags 0 and 1. For example, 0 and 0 gives white with black text, 2 and 2 yellow, 3 and 1
     * red, and 1 and 3 green; every colored case keeps white text.
     */
    private Drawable btnBGforBasicSheet(Topic t, Integer count, AutoResizeTextView btn){
        AppDataSource ds = null;
        try {
            ds = new AppDataSource(getContext());
        } catch (IOException e) {
            e.printStackTrace();
        }

        int countForTopic0 = ds.getbasicCountFromPassed(t.topicID, count,0);
        int countForTopic1 = ds.getbasicCountFromPassed(t.topicID, count,1);

        // White is set first so that only the white-background case needs to switch to black text.
        btn.setTextColor(Color.WHITE);

        if(countForTopic0 == 0 && countForTopic1 == 0) {
            btn.setTextColor(Color.BLACK);
            return getActivity().getResources().getDrawable(R.drawable.rounded_corner_white_btn);
        }

        if(countForTopic0 == countForTopic1){
            return getActivity().getResources().getDrawable(R.drawable.rounded_corner_yellow_btn);
        }

        if(countForTopic0 > countForTopic1){
            return getActivity().getResources().getDrawable(R.drawable.rounded_corner_red_btn);
        }

        return getActivity().getResources().getDrawable(R.drawable.rounded_corner_green_btn);
    }

    /**
     * Same color rule as btnBGforBasicSheet, using the additional-sheet counts for flags 0 and 1.
     */
    private Drawable btnBGforAdditionalSheet(Topic t, Integer count, AutoResizeTextView btn){
        AppDataSource ds = null;
        try {
            ds = new AppDataSource(getContext());
        } catch (IOException e) {
            e.printStackTrace();
        }

        int countForTopic0 = ds.getadditionalCountFromPassed(getActivity(), t.topicID, count,0);
        int countForTopic1 = ds.getadditionalCountFromPassed(getActivity(), t.topicID, count,1);

        btn.setTextColor(Color.WHITE);

        if(countForTopic0 == 0 && countForTopic1 == 0) {
            btn.setTextColor(Color.BLACK);
            return getActivity().getResources().getDrawable(R.drawable.rounded_corner_white_btn);
        }

        if(countForTopic0 == countForTopic1){
            return getActivity().getResources().getDrawable(R.drawable.rounded_corner_yellow_btn);
        }

        if(countForTopic0 > countForTopic1){
            return getActivity().getResources().getDrawable(R.drawable.rounded_corner_red_btn);
        }

        return getActivity().getResources().getDrawable(R.drawable.rounded_corner_green_btn);
    }

    /**
     * Grows v from one pixel to its measured height with a linear animation, then leaves it at
     * WRAP_CONTENT. For a topic past the first two rows, idx > 4, the scroll view follows the
     * bottom of the panel while it grows.
     */
    public void expand(final View v, final int idx) {
        v.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the fixed pixel height is swapped for WRAP_CONTENT, so the panel can
                // still resize if its content changes later.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();

                if(idx > 4){
                    // Called on every animation frame, so the scroll follows the panel's growing
                    // bottom edge.
                    scrollView.smoothScrollTo(0, v.getBottom());
                }
            }

            @Override
            public boolean willChangeBounds() {
                // True because the animation changes the view's layout size and not just how it is
                // drawn.
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Vertical container that holds the topic rows, each followed by the panels of its one or two
     * topics.
     */
    LinearLayout lo;
    RelativeLayout headBar;
    TextView headerLbl;
    ImageView homeBtn;
    ImageView infoBtn;
    /**
     * Filled by generateUI from AppDataSource.getTopics; topic i (1-based) is element i-1.
     */
    ArrayList<Topic> topics;
    /**
     * One expandable panel per topic, at the same index as topics.
     */
    ArrayList<LinearLayout> expList;
    /**
     * One clickable cell per topic, tagged 1 or 2 for its column, at the same index as topics.
     */
    ArrayList<LinearLayout> colList;
    /**
     * 1-based position of the open panel's topic, or -1 when none is open.
     */
    int expandedIdx;
    /**
     * Time of the last accepted cell tap from SystemClock.elapsedRealtime, shared by all cells.
     */
    private long mLastClickTime = 0;
    ScrollView scrollView;
    /**
     * Title bar height in dp: 50 by default and 80 on tablets; generateUI uses it to size the
     * rows.
     */
    int barheight = 50;

    /**
     * Runs generateUI on a background thread while a non-cancelable spinner is shown; generateUI
     * posts its view changes back with runOnUiThread.
     */
    class LoadTopicUITask extends AsyncTask<Void, Void, Void> {
        eError error = eError.NO_ERROR;
        private final Activity activity;
        private ProgressDialog dialog;

        public LoadTopicUITask(Activity a) {
            activity = a;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Passes the stored activity, which generateUI uses only for runOnUiThread.
            TopicFragment.this.generateUI(activity);
            return null;
        }

        @Override
        protected void onPreExecute() {

            dialog = new ProgressDialog(activity, R.style.ProgressTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();

            super.onPreExecute();
        }

        /**
         * Dismisses the spinner once generateUI has returned.
         */
        protected void onPostExecute(Void v) {
            if(dialog.isShowing())
                dialog.dismiss();
        }
    }
}
