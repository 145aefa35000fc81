/*
 * Shows the outcome of the question set held in DataManager.currentQuestions: a passed/failed
 * header and a list row per question with a right/wrong mark, a thumbnail and the points.
 * DataManager.currentSheet picks one of three paths. A sheet with date 0 is scored, stamped,
 * stored and sent. A dated sheet just shows its stored result. With no sheet, the questions are
 * scored directly and, in final-test mode, a "Dealcheck" summary is saved and sent. checkPoints
 * adds into the counter fields that examSheetIsPassed, setHeaderisPassed and the sheet fields
 * later read, so it runs first and once per view creation. Tapping a row stores its index and
 * opens LearningFragment in review mode.
 */
package de.obrator.easytheory.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Network.SendDealCheckTask;
import de.obrator.easytheory.Network.SendSheetDataTask;
import de.obrator.easytheory.Objects.DLClass;
import de.obrator.easytheory.Objects.Question;
import de.obrator.easytheory.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ScoreFragment extends Fragment {

    ListView listView;
    ImageView smilieIV;
    LinearLayout headLO;
    ImageView homeBtn;
    TextView titleLbl;
    RelativeLayout headBar;
    private long mLastClickTime = 0;


    /**
     * Counters filled by checkPoints. wrongCount is also copied from a stored sheet, and
     * setHeaderisPassed prints it.
     */
    int wrongCount;
    int falsePoints;
    int fivePointsErrorCount;
    int totalPoints;
    TextView resInfoLbl;
    TextView resultLbl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_score, container, false);
        this.resInfoLbl = (TextView) v.findViewById(R.id.scoreResLbl);
        this.resultLbl = (TextView) v.findViewById(R.id.scoreResultLbl);
        this.listView = (ListView) v.findViewById(R.id.scoreListView);
        this.smilieIV = (ImageView) v.findViewById(R.id.scoreSmilieIV);
        this.headLO = (LinearLayout) v.findViewById(R.id.scoreHeadLO);
        this.homeBtn = (ImageView) v.findViewById(R.id.scoreHomeBtn);
        this.titleLbl = (TextView) v.findViewById(R.id.scoreTitleLbl);
        this.headBar = (RelativeLayout) v.findViewById(R.id.scoreHeadBar);
        if(getResources().getBoolean(R.bool.isTab)){
            this.smilieIV.getLayoutParams().height = Utils.dpToPx(getContext(),105);
            this.titleLbl.setTextSize(27);
            this.headBar.getLayoutParams().height = Utils.dpToPx(getContext(),80);
            this.resInfoLbl.setTextSize(23);
            this.resultLbl.setTextSize(30);
        }

        // Reset on every view creation because checkPoints adds to the current values rather than
        // assigning them.
        wrongCount = 0;
        falsePoints = 0;
        fivePointsErrorCount = 0;
        totalPoints = 0;
        if(DataManager.getInstance().getPreferenceForKey(getActivity(),"schoolColor") != null){
            String colorHex = DataManager.getInstance().getPreferenceForKey(getActivity(),"schoolColor");
            this.titleLbl.setBackgroundColor(Color.parseColor(colorHex));
        }
        if(DataManager.getInstance().getPreferenceForKey(getActivity(),"SecondIsBlack") != null && DataManager.getInstance().getPreferenceForKey(getActivity(),"SecondIsBlack").equals("1")){
            this.titleLbl.setTextColor(Color.BLACK);
            this.homeBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.home_d));
        }
        this.titleLbl.setText("");

        this.homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.activity.onBackPressed();
            }
        });

        // A date of 0 marks a sheet that has not been evaluated yet. checkSheetIsPassed gives it a
        // timestamp, so a sheet that has been stored takes the next branch and reuses its saved
        // result.
        if(DataManager.getInstance().currentSheet != null && DataManager.getInstance().currentSheet.date == 0){
            this.checkSheetIsPassed();

        }else if(DataManager.getInstance().currentSheet != null){
            // Must be set before setHeaderisPassed, whose info text reads wrongCount.
            this.wrongCount = DataManager.getInstance().currentSheet.falseAnswerCount;
            this.setHeaderisPassed(DataManager.getInstance().currentSheet.passed);

        }else{
            this.checkPoints();
            // Passing topicID 1 sends examSheetIsPassed down its single-class branch, so only the
            // first user class's limits apply here.
            if(examSheetIsPassed(this.falsePoints,this.fivePointsErrorCount > 1,1)){
                this.setHeaderisPassed(1);
            }else{
                this.setHeaderisPassed(0);
            }
            if(DataManager.getInstance().isFinalTest){
                // Stores right and wrong counts as "right/wrong". For example, 30 questions with 4
                // wrong gives "26/4".
                DataManager.getInstance().savePreferenceForKeyValue(getActivity(),"Dealcheck",(DataManager.getInstance().currentQuestions.size()-this.wrongCount) + "/" + this.wrongCount);
                try {
                    Utils.calculateProgress(getActivity());
                    // With no network the summary is not sent now, and "unsendDealcheck" is set to
                    // "1" to record that it is still pending.
                    if(Utils.isNetworkAvailable(getActivity())){
                        new SendDealCheckTask(getActivity(),null).execute();
                    }else{
                        DataManager.getInstance().savePreferenceForKeyValue(getActivity(),"unsendDealcheck","1");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        MainActivity act = (MainActivity) MainActivity.activity;
        // The adapter reads the same question list that was just scored, so rows and header counts
        // match.
        ScoreArrayAdapter adapter = new ScoreArrayAdapter(getContext(), DataManager.getInstance().currentQuestions);
        this.listView.setAdapter(adapter);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // LearningFragment is expected to read this index to open the tapped question.
                // isAuswertung puts it in review mode.
                DataManager.getInstance().currentQuestionIdx = position;
                LearningFragment fragment = new LearningFragment();
                fragment.isAuswertung = true;
                act.mNavigationDrawerFragment.selectItem(fragment);

            }
        });

        return v;
    }

    /**
     * With one class or a positive topicID, the test fails if falsePoints exceeds the first
     * class's failurePoints, or if that class has fivePoints and tooManyFivePointErrors is true,
     * that is, when more than one 5-point question was wrong. Otherwise wrong basic questions are
     * checked once against the highest limit, and then each class is checked with basic plus its
     * own points. An IOException counts as passed.
     */
    private Boolean examSheetIsPassed(int falsePoints, Boolean tooManyFivePointErrors, Integer topicID){
        try {
            ArrayList<DLClass> classes = new AppDataSource(getContext()).getAllUserClasses();
            // With a positive topicID, only the first class is checked even when the user has
            // several.
            if(classes.size() == 1 || topicID > 0){
                DLClass dlclass = classes.get(0);
                if(dlclass.failurePoints < falsePoints){
                    return false;
                }
                if(dlclass.fivePoints && tooManyFivePointErrors){
                    return false;
                }
                return true;
            }else{
                // Worked example: classes A (limit 10, fivePoints) and B (limit 6) give maxPoints
                // 10. Wrong basic questions worth 3 and 5 give allPoints 8 and fivesBasic 1, which
                // passes the shared checks. For A, 2 own points give 10, which is not over 10, and
                // one five-pointer in total passes. For B, 8 is over 6, so the test fails.
                int maxPoints = 0;
                for (DLClass dlc :
                        classes) {
                    if(dlc.failurePoints > maxPoints){
                        maxPoints = dlc.failurePoints;
                    }
                }
                int fivesBasic = 0;
                int allPoints = 0;
                for (Question q:
                        DataManager.getInstance().currentQuestions) {
                    // Questions whose isBasicQuestion is null are counted in neither loop. A null
                    // isRightAnswerd counts as wrong.
                    if(q.isBasicQuestion != null && q.isBasicQuestion && (q.isRightAnswerd == null || !q.isRightAnswerd)){
                        allPoints += q.points;
                        if(q.points == 5){
                            fivesBasic += 1;
                        }
                    }
                }
                if(fivesBasic > 1){
                    return false;
                }
                if(allPoints > maxPoints){
                    return false;
                }
                for (DLClass dlc :
                        classes) {
                    int fives = 0;
                    int allPostPoints = 0;
                    for (Question q :
                            DataManager.getInstance().currentQuestions) {
                        if(q.isBasicQuestion != null && !q.isBasicQuestion && (q.isRightAnswerd == null || !q.isRightAnswerd)){
                            if(q.classuid == dlc.classUID){
                                allPostPoints += q.points;
                                if(q.points == 5){
                                    fives += 1;
                                }
                            }
                        }
                    }
                    // The five-point rule combines the basic five-pointers with this class's own,
                    // and applies only to classes with fivePoints set.
                    if(fives + fivesBasic > 1 && dlc.fivePoints){
                        return false;
                    }
                    if(allPostPoints + allPoints > dlc.failurePoints){
                        return false;
                    }

                }
                return true;

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, so a data-source failure is shown as passed.
        return true;
    }

    /**
     * Order matters here. checkPoints fills the counters before the pass check and before they are
     * copied into the sheet. The date is set first, in whole seconds since the epoch, so the sheet
     * counts as evaluated.
     */
    private void checkSheetIsPassed(){
        checkPoints();
        Long tsLong = System.currentTimeMillis()/1000;
        DataManager.getInstance().currentSheet.date = tsLong.intValue();
        if(examSheetIsPassed(this.falsePoints,this.fivePointsErrorCount > 1,DataManager.getInstance().currentSheet.topicID)){
            DataManager.getInstance().currentSheet.passed = 1;
        }else {
            DataManager.getInstance().currentSheet.passed = 0;
        }
        this.setHeaderisPassed(DataManager.getInstance().currentSheet.passed);
        DataManager.getInstance().currentSheet.failurePoints = this.falsePoints;
        DataManager.getInstance().currentSheet.fivePointsFailCount = this.fivePointsErrorCount;
        DataManager.getInstance().currentSheet.falseAnswerCount = this.wrongCount;
        DataManager.getInstance().currentSheet.totalPoints = this.totalPoints;
        // The "webISGerman" preference picks whether the hash is built from the questions' own
        // UIDs or from their slQuestionUID values.
        if(DataManager.getInstance().getPreferenceForKey(getActivity(),"webISGerman").equals("1")){
            DataManager.getInstance().currentSheet.questionMD5 = this.questionMD5();
        }else{
            DataManager.getInstance().currentSheet.questionMD5 = this.foreignQuestionMD5();
        }

        DataManager.getInstance().currentSheet.isMobile = 1;
        DataManager.getInstance().currentSheet.totalQuestionCount = DataManager.getInstance().currentQuestions.size();
        // The sheet keeps a reference to the current question list itself, not a copy made here.
        DataManager.getInstance().currentSheet.questions = DataManager.getInstance().currentQuestions;
        // If AppDataSource cannot be created, the IOException skips the insert, the progress
        // recalculation and the upload together.
        try {
            AppDataSource source = new AppDataSource(getContext());
            source.insertPassedSheet(getActivity(),DataManager.getInstance().currentSheet);
            Utils.calculateProgress(getActivity());
            new SendSheetDataTask(getActivity(),DataManager.getInstance().currentSheet).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the question UIDs with commas and drops the trailing one before hashing. UIDs 12, 7
     * and 30 give "12,7,30".
     */
    private String questionMD5(){
        String uidsAsUrl = "";
        for (Question q :
                DataManager.getInstance().currentQuestions) {
            uidsAsUrl += q.questionUID + ",";
        }
        String md5 = Utils.convertIntoShortMD5(uidsAsUrl.substring(0,uidsAsUrl.length() -1));
        return md5;
    }

    /**
     * Same as questionMD5 but over slQuestionUID. Only the first question is checked for 0, and if
     * it is 0 the data source is asked to handle the whole list before the loop reads the values.
     */
    private String foreignQuestionMD5(){
        String foreignUidAsUrl = "";
        AppDataSource source = null;
        try {
            source = new AppDataSource(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(DataManager.getInstance().currentQuestions.get(0).slQuestionUID == 0){
            source.questionArrayWithForeignUIDs(DataManager.getInstance().currentQuestions);
        }

        for (Question q :
                DataManager.getInstance().currentQuestions) {
            foreignUidAsUrl += q.slQuestionUID + ",";
        }
        String md5 = Utils.convertIntoShortMD5(foreignUidAsUrl.substring(0,foreignUidAsUrl.length() -1));
        return md5;
    }

    /**
     * 1 means passed, and any other value shows the failed header. The info text is built from
     * three string resources around wrongCount and the question count, so wrongCount must already
     * be set.
     */
    private void setHeaderisPassed(Integer isPassed){
        if(isPassed == 1){
            this.resultLbl.setText(getResources().getString(R.string.Bestanden));
            this.headLO.setBackgroundColor(this.getResources().getColor(R.color.darkGreen));
            this.smilieIV.setImageDrawable(getResources().getDrawable(R.drawable.auswertung_ok_h));
        }else {
            this.resultLbl.setText(getResources().getString(R.string.Nicht_bestanden));
            this.headLO.setBackgroundColor(this.getResources().getColor(R.color.appRed));
            this.smilieIV.setImageDrawable(getResources().getDrawable(R.drawable.auswertung_h));
        }
        String text = getResources().getString(R.string.errorQuestionCountInfo1) + " " + this.wrongCount + " " + getResources().getString(R.string.errorQuestionCountInfo2) + " " + DataManager.getInstance().currentQuestions.size() + " " + getResources().getString(R.string.errorQuestionCountInfo3);
        this.resInfoLbl.setText(text);
    }

    /**
     * Adds each question's points to totalPoints. Unanswered or wrong ones also go into
     * falsePoints, wrongCount and, for 5-point questions, fivePointsErrorCount. For example,
     * points 3, 5 and 2 with the last two wrong give total 10, falsePoints 7, wrongCount 2 and one
     * five-point error.
     */
    private void checkPoints(){

        for (Question q:
                DataManager.getInstance().currentQuestions) {
            this.totalPoints += q.points;
            if(q.isRightAnswerd == null || !q.isRightAnswerd){
                this.falsePoints += q.points;
                this.wrongCount += 1;
                if(q.points == 5){
                    this.fivePointsErrorCount += 1;
                }

            }
        }
    }

    /**
     * Passes -1 as the layout resource because getView inflates its own row layout. A new row is
     * inflated on every call, and convertView is not reused.
     */
    public class ScoreArrayAdapter extends ArrayAdapter<Question> {
        private final Context context;
        private final ArrayList<Question> values;

        public ScoreArrayAdapter(Context context, ArrayList<Question> values) {
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.listview_score_row, parent, false);
            TextView questionTextLbl = (TextView) rowView.findViewById(R.id.scoreRowText);
            TextView questionNrLbl = (TextView) rowView.findViewById(R.id.scoreRowNumberLbl);
            TextView punkteLbl = (TextView) rowView.findViewById(R.id.scoreRowPunkteLbl);
            ImageView rightIV = (ImageView) rowView.findViewById(R.id.scoreRowRightIV);
            ImageView pictureIV = (ImageView) rowView.findViewById(R.id.scoreRowImageV);
            ImageView videoIcon = (ImageView) rowView.findViewById(R.id.scoreRowVideoIconIV);
            if(getResources().getBoolean(R.bool.isTab)){
                rightIV.getLayoutParams().width = Utils.dpToPx(getContext(),60);
                questionTextLbl.setTextSize(23);
                questionNrLbl.setTextSize(19);
                punkteLbl.setTextSize(18);
            }

            Question question = values.get(position);
            if(question.isRightAnswerd != null && question.isRightAnswerd){
                rightIV.setImageDrawable(getResources().getDrawable(R.drawable.richtig));
            }else {
                rightIV.setImageDrawable(getResources().getDrawable(R.drawable.falsch));
            }
            videoIcon.setVisibility(View.GONE);
            // Thumbnails come from the image folder: "image_<uid>.jpg" for pictures, or
            // "image_<uid>_s.jpg" with the video icon for videos. A missing file leaves the image
            // view as inflated, and Picasso resizes the image to 93×70 pixels.
            if(question.hasPicture == 1 || question.hasVideo == 1){
                String fileName = "image_" + question.questionUID + ".jpg";
                if(question.hasVideo == 1){
                    videoIcon.setVisibility(View.VISIBLE);
                    fileName = "image_" + question.questionUID + "_s.jpg";
                }
                File imgFile = new File(Utils.getImageFolder(getActivity()), fileName);
                if(imgFile.exists()){
                    Picasso.with(this.context).load(imgFile).resize(93,70).into(pictureIV);
                }
            }else{
                // Rows without picture or video get no image.
                pictureIV.setImageDrawable(null);
            }

            // The "FN: " prefix and the localized "Punkte" suffix label the question number and
            // its point value.
            questionNrLbl.setText("FN: " + question.questionNumber );
            punkteLbl.setText(question.points +" " + getResources().getString(R.string.Punkte));
            questionTextLbl.setText(question.questionText);

            return rowView;
        }
    }

}
