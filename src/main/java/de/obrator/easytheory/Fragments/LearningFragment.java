/*
 * Shows one question at a time from the shared list in DataManager, at
 * DataManager.currentQuestionIdx, as a manual-entry form or as two or three selectable answers,
 * with an optional image and an optional video step. The navigation buttons call rightSwipe or
 * leftSwipe, which grade the question being left with setQuestionIsRightAnswered, move the shared
 * index and redraw through setViewForCurrentQuestion. Selections, typed answers, shuffle positions
 * and reveal flags are written onto the Question objects, so going back to a question restores its
 * state. Marks, media files that are not yet on disk and answers given in allQuestionModus are
 * stored through AppDataSource. Ending opens an evaluation dialog that leads to ScoreFragment or
 * back to the start.
 */
package de.obrator.easytheory.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Activities.ShowImageActivity;
import de.obrator.easytheory.Activities.ShowVideoActivity;
import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Objects.Question;
import de.obrator.easytheory.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Holds only view references and per-screen flags. The question list and the position live in the
 * DataManager singleton and in each Question, so a freshly created view starts at whatever
 * DataManager.currentQuestionIdx holds.
 */
public class LearningFragment extends Fragment {
    private Button nextBtn;
    private Button markBtn;
    private Button faqBtn;
    private Button endBtn;
    private RelativeLayout optionsLO;
    private ScrollView scrollView;
    private TextView questionLbl;
    private TextView questionAddLbl;
    private RelativeLayout headBar;


    private TextView nrLbl;
    private TextView titleLbl;
    private TextView pointsLbl;
    private TextView topicLbl;

    private ImageView exImageView;
    private Button showVidBtn;
    private Button vidShowQBtn;
    private ImageView homeBtn;

    private RelativeLayout layout;
    /**
     * Absolute path of the image chosen by the last render of a picture or video question. It is
     * set even when the file does not exist yet, and it is what a tap on the image hands to
     * ShowImageActivity.
     */
    private String currentImageName;
    boolean keyboardShown;

    /**
     * May stay null, and every read treats null like false. When true, video questions skip
     * straight to the question view and the swipe methods skip the extra reveal step for wrong
     * answers.
     */
    public Boolean isAuswertung;
    /**
     * Reassigned only in setViewForCurrentQuestion. Between an index change and the next render it
     * still points at the previous question, and the backward swipe relies on this to grade the
     * question being left.
     */
    public Question currentQuestion;
    /**
     * Shared by the video, back-to-question and image tap handlers, so a tap on any of them is
     * dropped if it comes within 1000 ms of an accepted tap on another. Example: image accepted at
     * 5000 ms, video tapped at 5600 ms, 600 < 1000, so the video tap is ignored.
     */
    private long mLastClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_learning, container, false);

        nextBtn = (Button) rootView.findViewById(R.id.exerciseNextBtn);
        endBtn = (Button) rootView.findViewById(R.id.exerciseEndBtn);
        markBtn = (Button) rootView.findViewById(R.id.exerciseMarkerBtn);
        faqBtn = (Button) rootView.findViewById(R.id.exerciseFaqBtn);
        optionsLO = (RelativeLayout) rootView.findViewById(R.id.exerciseOptionsBtnLO);
        scrollView = (ScrollView) rootView.findViewById(R.id.exerciseScrollView);
        questionLbl = (TextView) rootView.findViewById(R.id.exerciseQuestionLbl);
        questionAddLbl = (TextView) rootView.findViewById(R.id.questionAddTextLbl);
        nrLbl = (TextView) rootView.findViewById(R.id.sheetNrLbl);
        titleLbl = (TextView) rootView.findViewById(R.id.sheetTitleLbl);
        pointsLbl = (TextView) rootView.findViewById(R.id.sheetPointsLbl);

        exImageView = (ImageView) rootView.findViewById(R.id.exerciseImageView);
        showVidBtn = (Button) rootView.findViewById(R.id.learningMovieBtn);
        vidShowQBtn = (Button) rootView.findViewById(R.id.learningGoQBtn);
        layout = (RelativeLayout) rootView.findViewById(R.id.learningLO);
        topicLbl = (TextView) rootView.findViewById(R.id.exerciseTopicLbl);
        headBar = (RelativeLayout) rootView.findViewById(R.id.sheetHeaderBarLO);
        homeBtn = (ImageView) rootView.findViewById(R.id.sheetHomeBtn);

        // isTab is a boolean resource picked by resource qualifiers. On tablets the bars and
        // buttons get fixed dp sizes and the text goes to 18, which setTextSize(float) reads as
        // sp.
        if(getResources().getBoolean(R.bool.isTab)){
            optionsLO.getLayoutParams().height = Utils.dpToPx(getContext(),50);
            nextBtn.getLayoutParams().width = Utils.dpToPx(getContext(),170);
            endBtn.getLayoutParams().width = Utils.dpToPx(getContext(),170);
            markBtn.getLayoutParams().width = Utils.dpToPx(getContext(),170);
            faqBtn.getLayoutParams().width = Utils.dpToPx(getContext(),170);
            headBar.getLayoutParams().height = Utils.dpToPx(getContext(),50);
            showVidBtn.getLayoutParams().height = Utils.dpToPx(getContext(),60);
            vidShowQBtn.getLayoutParams().height = Utils.dpToPx(getContext(),60);

            markBtn.setTextSize(18);
            topicLbl.setTextSize(18);
            faqBtn.setTextSize(18);
            nextBtn.setTextSize(18);
            endBtn.setTextSize(18);
            markBtn.setTextSize(18);
            showVidBtn.setTextSize(18);
            vidShowQBtn.setTextSize(18);
            nrLbl.setTextSize(18);
            pointsLbl.setTextSize(18);
            titleLbl.setTextSize(18);
            questionLbl.setTextSize(18);
            questionAddLbl.setTextSize(18);

        }

        // The button captions come from string resources, so they follow the app's locale.
        showVidBtn.setText(getResources().getText(R.string.Film_starten));
        vidShowQBtn.setText(getResources().getText(R.string.Zur_Aufgabenstellung));
        faqBtn.setText(getResources().getText(R.string.Hilfe));
        markBtn.setText(getResources().getText(R.string.Merken));
        endBtn.setText(getResources().getText(R.string.Beenden));
        nextBtn.setText(getResources().getText(R.string.Weiter));

        // When the SelectedLanguage preference equals "12", the button row is mirrored: help goes
        // right, next goes left, end sits right of next and mark sits right of end. The else
        // branch sets up the opposite arrangement. Each branch first removes the opposing rule
        // that the XML or an earlier pass may have set, because RelativeLayout keeps every rule,
        // and a view aligned to both parent edges stretches between them.
        if (DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage").equals("12")) {
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) faqBtn.getLayoutParams();
            params2.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            faqBtn.setLayoutParams(params2);

            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) nextBtn.getLayoutParams();
            params3.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params3.setMargins(Utils.dpToPx(getActivity(), 10), 0, 0, 0);
            nextBtn.setLayoutParams(params3);

            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) markBtn.getLayoutParams();
            // Mark and end are chained by LEFT_OF or RIGHT_OF, so each branch drops the other
            // direction before adding its own; keeping both would pin the view on both sides.
            params4.removeRule(RelativeLayout.LEFT_OF);
            params4.setMargins(Utils.dpToPx(getActivity(), 10), 0, 0, 0);
            params4.addRule(RelativeLayout.RIGHT_OF, R.id.exerciseEndBtn);
            markBtn.setLayoutParams(params4);

            RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) endBtn.getLayoutParams();
            params5.removeRule(RelativeLayout.LEFT_OF);
            params5.setMargins(Utils.dpToPx(getActivity(), 10), 0, 0, 0);
            params5.addRule(RelativeLayout.RIGHT_OF, R.id.exerciseNextBtn);
            endBtn.setLayoutParams(params5);


        } else {

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) faqBtn.getLayoutParams();
            params2.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            faqBtn.setLayoutParams(params2);

            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) nextBtn.getLayoutParams();
            params3.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params3.setMargins(0, 0, Utils.dpToPx(getActivity(), 10), 0);
            nextBtn.setLayoutParams(params3);

            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) markBtn.getLayoutParams();
            params4.removeRule(RelativeLayout.RIGHT_OF);
            params4.setMargins(0, 0, Utils.dpToPx(getActivity(), 10), 0);
            params4.addRule(RelativeLayout.LEFT_OF, R.id.exerciseEndBtn);
            markBtn.setLayoutParams(params4);

            RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) endBtn.getLayoutParams();
            params5.removeRule(RelativeLayout.RIGHT_OF);
            params5.setMargins(0, 0, Utils.dpToPx(getActivity(), 10), 0);
            params5.addRule(RelativeLayout.LEFT_OF, R.id.exerciseNextBtn);
            endBtn.setLayoutParams(params5);

        }

        final MainActivity activity = (MainActivity) MainActivity.activity;
        // Always moves forward. In mirrored mode the forward branch sits in rightSwipe, otherwise
        // in leftSwipe, and both methods test the same preference, so this pairing has to change
        // together with them.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage").equals("12")) {
                    rightSwipe();
                } else {
                    leftSwipe();
                }
            }
        });

        // In allQuestionModus there is no evaluation step, so the button returns to the start
        // directly; otherwise endSheet offers the evaluation menu.
        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataManager.getInstance().allQuestionModus) {
                    toStart();
                } else {
                    endSheet();
                }
            }
        });

        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toStart();
            }
        });

        // Null or any value other than 1 counts as unmarked, so the tap sets 1 and turns the
        // button orange. The new flag is stored right away by questionUID. If opening the data
        // source throws, the exception is only printed, and the in-memory flag and the button
        // color stay changed.
        markBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentQuestion.isMarker != null && currentQuestion.isMarker == 1) {
                    currentQuestion.isMarker = 0;
                    markBtn.setBackgroundResource(R.drawable.gray_btn);
                } else {
                    markBtn.setBackgroundResource(R.drawable.orange_btn);
                    currentQuestion.isMarker = 1;
                }

                try {
                    AppDataSource dataSource = new AppDataSource(getActivity());
                    dataSource.upDateQuestion(currentQuestion.isMarker, currentQuestion.questionUID);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });

        faqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alert;
                // Theme_Material_Light_Dialog_Alert exists only from Lollipop (API 21), so older
                // devices get the device-default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alert = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
                } else {
                    alert = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Dialog).create();
                }

                // explanationText must not be null, because its length is read. An empty text
                // shows the fixed German notice instead of a blank dialog.
                if (currentQuestion.explanationText.length() == 0) {
                    alert.setMessage("Für diese Aufgabe ist kein Hilfetext vorhanden");
                } else {
                    alert.setMessage(currentQuestion.explanationText);
                }

                alert.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, getResources().getText(R.string.Schließen), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        });
        keyboardShown = false;
        // Renders the question at the shared index into the views bound above. With no questions
        // loaded it leaves at once through toStart.
        setViewForCurrentQuestion();

        // Taken from the static MainActivity.activity rather than getActivity(); this activity
        // starts the viewer activities below.
        final Activity hostActivity = MainActivity.activity;
        showVidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guard against a double tap: taps within one second of the last accepted one are
                // dropped, which keeps a fast double tap from starting two players and taking two
                // plays off videoCount.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The path pattern, the video folder plus "/video_<questionUID>.mp4", must match
                // the existence check in setViewForCurrentQuestion and the name queued by
                // insertIntoUnloadVideo. Example: UID 42 gives <videoFolder>/video_42.mp4.
                String videoPath = Utils.getVideoFolder(getActivity()) + "/video_" + currentQuestion.questionUID + ".mp4";
                Intent intent = new Intent(hostActivity.getBaseContext(), ShowVideoActivity.class);

                intent.putExtra("videoPath", videoPath);
                hostActivity.startActivity(intent);
                // Each start uses up one play. The count shown on screen and whether the button is
                // enabled are refreshed only by the next setViewForCurrentQuestion call.
                currentQuestion.videoCount--;

            }
        });

        vidShowQBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Sets showQuestion and redraws. The render then loads the "_e" image and shows
                // the question text and the answer container instead of the video controls.
                currentQuestion.showQuestion = true;
                setViewForCurrentQuestion();
            }
        });

        exImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The full image opens from the path stored by the last render. If that file was
                // missing, the image view was blank but still visible and tappable.
                Intent intent = new Intent(hostActivity.getBaseContext(), ShowImageActivity.class);
                intent.putExtra("imageName", currentImageName);
                hostActivity.startActivity(intent);
            }
        });

        return rootView;
    }

    /**
     * Without a focused view there is no window token to pass, so nothing is hidden.
     */
    private void hideKeyboard() {

        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Passes null to the navigation drawer's selectItem, the same call endSheet makes for its
     * second option.
     */
    private void toStart() {
        MainActivity activity = (MainActivity) MainActivity.activity;
        activity.mNavigationDrawerFragment.selectItem(null);

    }

    /**
     * Rebuilds the whole screen for the question at DataManager.currentQuestionIdx and must run
     * after every index change. It resets the background, the mark button and the media buttons,
     * then chooses between video mode, with the question hidden behind a start-film button, and
     * question mode, where a manual or multiple-choice container is added to the scroll view. A
     * missing video makes it call itself once in question mode.
     */
    public void setViewForCurrentQuestion() {
        // A null or empty list sends the user to the start. Otherwise the index is read without a
        // bounds check, so callers must keep it between 0 and size-1.
        if (DataManager.getInstance().currentQuestions == null || DataManager.getInstance().currentQuestions.size() == 0) {
            toStart();

        } else {
            currentQuestion = DataManager.getInstance().currentQuestions.get(DataManager.getInstance().currentQuestionIdx);
            // In evaluation mode the question view always replaces the video step.
            if (isAuswertung != null && isAuswertung) {
                currentQuestion.showQuestion = true;
            }

            // Setting empty strings lets the later length checks and the grading run without null
            // checks. An empty manualRightAnswer1 is also what marks the question as multiple
            // choice.
            if (currentQuestion.manualRightAnswer1 == null)
                currentQuestion.manualRightAnswer1 = "";

            if (currentQuestion.manualRightAnswer2 == null)
                currentQuestion.manualRightAnswer2 = "";


            // Saves the question number, not the list index, under lastQuestionUsed on every
            // render.
            DataManager.getInstance().savePreferenceForKeyValue(getActivity(), "lastQuestionUsed", currentQuestion.questionNumber);
            hideKeyboard();
            // Cleared first, so the previous picture does not stay on screen while Picasso loads
            // the new one or when the new file is missing.
            exImageView.setImageDrawable(null);

            // Tri-state: null shows no topic text, true shows the Grundstoff label, false shows
            // the Zusatzstoff label.
            if (currentQuestion.isBasicQuestion == null) {
                topicLbl.setText("");
            } else if (currentQuestion.isBasicQuestion) {
                topicLbl.setText(getResources().getText(R.string.Grundstoff));
            } else {
                topicLbl.setText(getResources().getText(R.string.Zusatzstoff));
            }

            // Outside the final test, help is shown and the topic hidden when there is no sheet or
            // the sheet has a non-zero topicID or date. Example: a sheet with topicID 0 and date 0
            // outside the final test hides help and shows the topic. In the final test both are
            // hidden.
            if ((DataManager.getInstance().currentSheet == null || DataManager.getInstance().currentSheet.topicID != 0 || DataManager.getInstance().currentSheet.date != 0) && !DataManager.getInstance().isFinalTest) {
                faqBtn.setVisibility(View.VISIBLE);
                topicLbl.setVisibility(View.GONE);

            } else {
                faqBtn.setVisibility(View.GONE);
                if(DataManager.getInstance().isFinalTest){
                    topicLbl.setVisibility(View.GONE);
                }
                else{
                    topicLbl.setVisibility(View.VISIBLE);
                }

            }

            // The counter is 1-based: index 0 of 30 questions shows "1/30".
            nrLbl.setText((DataManager.getInstance().currentQuestionIdx + 1) + "/" + DataManager.getInstance().currentQuestions.size());
            titleLbl.setText("FN: " + currentQuestion.questionNumber);
            pointsLbl.setText(currentQuestion.points + " " + getResources().getText(R.string.Punkte));
            // Every render starts with the lightGreen background. The generate methods switch it
            // to falseBG only for questions already answered wrongly.
            layout.setBackgroundColor(getActivity().getResources().getColor(R.color.lightGreen));
            scrollView.fullScroll(ScrollView.FOCUS_UP);

            // Writes the 0 or 1 back, so the mark listener and later saves always see a non-null
            // value.
            if (currentQuestion.isMarker == null || currentQuestion.isMarker == 0) {
                currentQuestion.isMarker = 0;
                markBtn.setBackgroundResource(R.drawable.gray_btn);
            } else {
                currentQuestion.isMarker = 1;
                markBtn.setBackgroundResource(R.drawable.orange_btn);

            }


            // A ScrollView takes only one direct child and throws on a second one, so the previous
            // answer container must be removed before a generate method adds a new one.
            if (scrollView.getChildCount() > 0) {
                scrollView.removeAllViews();
            }

            showVidBtn.setVisibility(View.GONE);
            vidShowQBtn.setVisibility(View.GONE);

            // Example for UID 42: a picture question loads image_42.jpg; a video question loads
            // image_42_s.jpg while the question is hidden and image_42_e.jpg once it is shown.
            if (currentQuestion.hasPicture == 1 || currentQuestion.hasVideo == 1) {
                exImageView.setVisibility(View.VISIBLE);

                String imageName = "image_" + currentQuestion.questionUID + ".jpg";

                if (currentQuestion.hasVideo == 1) {

                    if (currentQuestion.showQuestion) {
                        imageName = "image_" + currentQuestion.questionUID + "_e.jpg";
                    } else {
                        imageName = "image_" + currentQuestion.questionUID + "_s.jpg";
                    }
                }

                File imagefile = new File(Utils.getImageFolder(getActivity()), imageName);
                currentImageName = imagefile.getAbsolutePath();

                // Picasso loads the file asynchronously. A missing file name is queued through
                // insertIntoUnloadImages and the image view stays visible but blank for this
                // render; an IOException from the data source is only printed.
                if (imagefile.exists()) {
                    Picasso.with(getContext())
                            .load(imagefile)
                            .into(exImageView);
                } else {
                    try {
                        AppDataSource dataSource = new AppDataSource(getContext());
                        ArrayList<String> newVal = new ArrayList<String>();
                        newVal.add(imageName);
                        dataSource.insertIntoUnloadImages(newVal);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                exImageView.setVisibility(View.GONE);
            }

            // Set before the mode is chosen; in video mode the label is then hidden, not cleared.
            questionLbl.setText(currentQuestion.questionText);

            // Video mode means the question has a video and its text has not been revealed yet.
            if (currentQuestion.hasVideo == 1 && !currentQuestion.showQuestion) {

                String videoPath = Utils.getVideoFolder(getActivity()) + "/video_" + currentQuestion.questionUID + ".mp4";

                // Without the file the user is told, the file name is queued for download, and the
                // question falls back to question mode. The nested call takes the non-video path,
                // so it recurses only once, and the return keeps this call from overwriting what
                // the nested call drew.
                if (!new File(videoPath).exists()) {

                    AlertDialog alert;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        alert = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
                    } else {
                        alert = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Dialog).create();
                    }

                    alert.setTitle(getResources().getString(R.string.Videofrage));
                    alert.setMessage(getResources().getString(R.string.Das_Video_wurde_noch_nicht_runtergeladen));
                    alert.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.Okay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                    Utils.handleTabAlert(getContext(), alert);

                    try {
                        AppDataSource dataSource = new AppDataSource(getContext());
                        ArrayList<String> newVideo = new ArrayList<String>();
                        String videonameTxt = "video_" + currentQuestion.questionUID + ".mp4";
                        newVideo.add(videonameTxt);
                        dataSource.insertIntoUnloadVideo(newVideo);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    currentQuestion.showQuestion = true;
                    setViewForCurrentQuestion();
                    return;

                }

                // The start-film button takes the place of the question text.
                questionLbl.setVisibility(View.GONE);
                showVidBtn.setVisibility(View.VISIBLE);

                // videoCount is lowered each time the film is started. At 0 (or below, after a
                // second tap before the screen was drawn anew) the button stays visible but is
                // disabled and dimmed.
                if (currentQuestion.videoCount <= 0) {
                    showVidBtn.setEnabled(false);
                    showVidBtn.setAlpha(0.5f);
                } else {
                    showVidBtn.setEnabled(true);
                    showVidBtn.setAlpha(1);
                }

                // "Zur Aufgabenstellung" lets the user skip the remaining plays and reveal the
                // question.
                vidShowQBtn.setVisibility(View.VISIBLE);

            } else {
                questionLbl.setVisibility(View.VISIBLE);
                showVidBtn.setVisibility(View.GONE);
                vidShowQBtn.setVisibility(View.GONE);
            }

            // Shows questionAddText only when it is non-empty; in video mode the next block reuses
            // this label.
            if (currentQuestion.questionAddText != null && currentQuestion.questionAddText.length() > 0) {
                questionAddLbl.setVisibility(View.VISIBLE);
                questionAddLbl.setText(currentQuestion.questionAddText);
            } else {
                questionAddLbl.setVisibility(View.GONE);
            }

            // In video mode the extra label shows the remaining play count in red through
            // Html.fromHtml, replacing any questionAddText set above. Example: videoCount 2 gives
            // "<filmCountinfo1> 2 <filmCountinfo2>" with the 2 in red. No answer container is
            // built in this mode.
            if (currentQuestion.hasVideo == 1 && !currentQuestion.showQuestion) {
                questionAddLbl.setVisibility(View.VISIBLE);

                String text = getResources().getText(R.string.filmCountinfo1) + " <font color='red'>" + currentQuestion.videoCount + "</font> " + getResources().getText(R.string.filmCountinfo2);
                questionAddLbl.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);

            } else {
                // A non-empty manualRightAnswer1 selects the typed-answer form; otherwise the
                // answer texts are shown as selectable rows.
                if (currentQuestion.manualRightAnswer1 != null && currentQuestion.manualRightAnswer1.length() > 0) {
                    // manuell
                    if (currentQuestion.hasVideo == 1 && !currentQuestion.showQuestion) {
                        return;
                    }

                    generateManuellQuestion();
                } else {
                    // Multiplechoices

                    if (currentQuestion.hasVideo == 1 && !currentQuestion.showQuestion) {
                        return;
                    }

                    showVidBtn.setVisibility(View.GONE);
                    vidShowQBtn.setVisibility(View.GONE);
                    generateMultipleChoices();
                }
            }
        }
    }

    /**
     * Builds the typed-answer form. It restores earlier input, shows one or two fields, reveals
     * the right answers and locks the fields once the question counts as answered, and attaches
     * watchers that store each edit, normalized, on the question.
     */
    private void generateManuellQuestion() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view;

        if (DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage").equals("12")) {
            view = inflater.inflate(R.layout.manualanswer_ar_container, null, false);
        } else {
            view = inflater.inflate(R.layout.manualanswer_container, null, false);
        }
        // The scroll view was emptied by setViewForCurrentQuestion just before, so this is its
        // only child.
        scrollView.addView(view);


        final TextView label1 = (TextView) view.findViewById(R.id.manualAnswer1Lbl);
        final TextView label2 = (TextView) view.findViewById(R.id.manualAnswer2Lbl);
        final EditText manualET1 = (EditText) view.findViewById(R.id.manualanswerET1);
        final EditText manualET2 = (EditText) view.findViewById(R.id.manualAnswerET2);

        final TextView rightLbl1 = (TextView) view.findViewById(R.id.manualanswerRight1TV);
        final TextView rightLbl2 = (TextView) view.findViewById(R.id.manualAnswerRight2TV);

        boolean hasTwoAnswers;

        manualET1.setEnabled(true);
        manualET2.setEnabled(true);

        // The same tablet sizing as onCreateView, applied to the freshly inflated fields and
        // labels.
        if(getResources().getBoolean(R.bool.isTab)){
            label1.getLayoutParams().height = Utils.dpToPx(getContext(),61);
            label2.getLayoutParams().height = Utils.dpToPx(getContext(),61);
            manualET1.getLayoutParams().height = Utils.dpToPx(getContext(),61);
            manualET2.getLayoutParams().height = Utils.dpToPx(getContext(),61);
            rightLbl1.getLayoutParams().height = Utils.dpToPx(getContext(),61);
            rightLbl2.getLayoutParams().height = Utils.dpToPx(getContext(),61);

            label1.getLayoutParams().width = Utils.dpToPx(getContext(),200);
            label2.getLayoutParams().width = Utils.dpToPx(getContext(),200);
            manualET1.getLayoutParams().width = Utils.dpToPx(getContext(),200);
            manualET2.getLayoutParams().width = Utils.dpToPx(getContext(),200);
            rightLbl1.getLayoutParams().width = Utils.dpToPx(getContext(),200);
            rightLbl2.getLayoutParams().width = Utils.dpToPx(getContext(),200);

            label1.setTextSize(18);
            label2.setTextSize(18);
            manualET1.setTextSize(18);
            manualET2.setTextSize(18);
            rightLbl1.setTextSize(18);
            rightLbl2.setTextSize(18);            }


        // The second field exists only when manualRightAnswer2 is non-empty. This relies on
        // setViewForCurrentQuestion having turned a null into "".
        hasTwoAnswers = currentQuestion.manualRightAnswer2.length() > 0;

        rightLbl1.setVisibility(View.GONE);
        rightLbl2.setVisibility(View.GONE);

        if (hasTwoAnswers) {
            manualET2.setVisibility(View.VISIBLE);
            label2.setVisibility(View.VISIBLE);

        } else {
            manualET2.setVisibility(View.GONE);
            label2.setVisibility(View.GONE);
            rightLbl2.setVisibility(View.GONE);
        }

        // The labels beside the fields show manualAnswer1Suffix and manualAnswer2Suffix; the
        // second is set only when its field is shown.
        label1.setText(currentQuestion.manualAnswer1Suffix);
        if (hasTwoAnswers) {
            label2.setText(currentQuestion.manualAnswer2Suffix);
        }

        // Restores earlier input. This happens before the watchers are attached below, so putting
        // back the stored text does not run it through checkTxtfieldDeci a second time.
        if (currentQuestion.manualUserAnswer1 != null && currentQuestion.manualUserAnswer1.length() > 0) {
            manualET1.setText(currentQuestion.manualUserAnswer1);
        } else {
            manualET1.setText("");
        }

        if (currentQuestion.manualUserAnswer2 != null && currentQuestion.manualUserAnswer2.length() > 0) {
            manualET2.setText(currentQuestion.manualUserAnswer2);
        } else {
            manualET2.setText("");
        }

        // Once answered, the background reflects the grade, the correct values appear beside the
        // fields, and both fields are disabled so the graded input cannot change.
        if (!currentQuestion.allreadyAnswerd) {
            rightLbl1.setVisibility(View.GONE);
            rightLbl2.setVisibility(View.GONE);
        } else {

            if (currentQuestion.isRightAnswerd != null && currentQuestion.isRightAnswerd) {
                layout.setBackgroundColor(getActivity().getResources().getColor(R.color.lightGreen));
            } else {
                layout.setBackgroundColor(getActivity().getResources().getColor(R.color.falseBG));
            }

            // The evaluation hint popup appears on each answered render until the user ticks it
            // off, which stores "1" under showAuswertgInfo.
            if(DataManager.getInstance().getPreferenceForKey(getActivity(),"showAuswertgInfo") == null || DataManager.getInstance().getPreferenceForKey(getActivity(),"showAuswertgInfo").equals("0")) {
                    showPopup(getActivity());
            }

            rightLbl1.setVisibility(View.VISIBLE);
            rightLbl1.setText(currentQuestion.manualRightAnswer1);
            if (hasTwoAnswers && currentQuestion.manualRightAnswer2.length() > 0) {
                rightLbl2.setVisibility(View.VISIBLE);
                rightLbl2.setText(currentQuestion.manualRightAnswer2);
            }

            manualET1.setEnabled(false);
            manualET2.setEnabled(false);
        }

        // Stores the normalized text on every change while the field keeps what was typed.
        // Example: typing "2.50" stores "2,5"; clearing the field stores "".
        manualET1.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    currentQuestion.manualUserAnswer1 = checkTxtfieldDeci(s.toString());
                } else {
                    currentQuestion.manualUserAnswer1 = "";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        manualET2.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    currentQuestion.manualUserAnswer2 = checkTxtfieldDeci(s.toString());
                } else {
                    currentQuestion.manualUserAnswer2 = "";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        manualET1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus == true) {
                    keyboardShown = true;
                }

            }

        });

        manualET2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus == true) {
                    keyboardShown = true;
                }

            }

        });
    }

    /**
     * Fills three fixed rows with the question's two or three answers. Each answer goes to the row
     * its stored position names, with its label, its checkbox state and a tap listener that
     * toggles that answer's selection flag. Once answered, the correct answers are also marked in
     * the right-hand column.
     */
    private void generateMultipleChoices() {
        boolean hasTwoAnswers;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view;
        if (DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage").equals("12")) {
            view = inflater.inflate(R.layout.multiplechoice_ar_container, null, false);
        } else {
            view = inflater.inflate(R.layout.multiplechoice_container, null, false);
        }
        scrollView.addView(view);

        TextView answer1Lbl = (TextView) view.findViewById(R.id.multipleChoiceAnswer1Lbl);
        TextView answer2Lbl = (TextView) view.findViewById(R.id.multipleChoiceAnswer2Lbl);
        TextView answer3Lbl = (TextView) view.findViewById(R.id.multipleChoiceAnswer3Lbl);
        LinearLayout row1Layout = (LinearLayout) view.findViewById(R.id.multipleChoiseRow1);
        LinearLayout row2Layout = (LinearLayout) view.findViewById(R.id.multipleChoiseRow2);
        LinearLayout row3Layout = (LinearLayout) view.findViewById(R.id.multipleChoiseRow3);
        final Button answer1Btn = (Button) view.findViewById(R.id.multipleChoiceAnswer1Btn);
        final Button answer2Btn = (Button) view.findViewById(R.id.multipleChoiceAnswer2Btn);
        final Button answer3Btn = (Button) view.findViewById(R.id.multipleChoiceAnswer3Btn);
        Button right1Btn = (Button) view.findViewById(R.id.multipleChoiceAnswerRight1Btn);
        Button right2Btn = (Button) view.findViewById(R.id.multipleChoiceAnswerRight2Btn);
        Button right3Btn = (Button) view.findViewById(R.id.multipleChoiceAnswerRight3Btn);

        if(getResources().getBoolean(R.bool.isTab)){
            answer1Btn.getLayoutParams().height = Utils.dpToPx(getContext(),61);
            answer2Btn.getLayoutParams().height = Utils.dpToPx(getContext(),61);
            answer3Btn.getLayoutParams().height = Utils.dpToPx(getContext(),61);
            right1Btn.getLayoutParams().height = Utils.dpToPx(getContext(),61);
            right2Btn.getLayoutParams().height = Utils.dpToPx(getContext(),61);
            right3Btn.getLayoutParams().height = Utils.dpToPx(getContext(),61);

            answer1Btn.getLayoutParams().width = Utils.dpToPx(getContext(),61);
            answer2Btn.getLayoutParams().width = Utils.dpToPx(getContext(),61);
            answer3Btn.getLayoutParams().width = Utils.dpToPx(getContext(),61);
            right1Btn.getLayoutParams().width = Utils.dpToPx(getContext(),61);
            right2Btn.getLayoutParams().width = Utils.dpToPx(getContext(),61);
            right3Btn.getLayoutParams().width = Utils.dpToPx(getContext(),61);

            answer1Lbl.setTextSize(18);
            answer2Lbl.setTextSize(18);
            answer3Lbl.setTextSize(18);
        }

        // Two answers are assumed when answer3Text is null or empty.
        hasTwoAnswers = currentQuestion.answer3Text == null || currentQuestion.answer3Text.length() == 0;

        // Turns literal backslash-n and backslash-t sequences from the stored text into real line
        // breaks and tabs. The result is written back onto the question, so later renders find
        // nothing left to replace.
        if (currentQuestion.answer1Text != null) {
            currentQuestion.answer1Text = currentQuestion.answer1Text.replace("\\n", "\n");
            currentQuestion.answer1Text = currentQuestion.answer1Text.replace("\\t", "\t");
        }

        if (currentQuestion.answer2Text != null) {
            currentQuestion.answer2Text = currentQuestion.answer2Text.replace("\\n", "\n");
            currentQuestion.answer2Text = currentQuestion.answer2Text.replace("\\t", "\t");
        }
        if (currentQuestion.answer3Text != null) {
            currentQuestion.answer3Text = currentQuestion.answer3Text.replace("\\n", "\n");
            currentQuestion.answer3Text = currentQuestion.answer3Text.replace("\\t", "\t");

        }


        // A position of -1 means the answers were never shuffled. The shuffle runs once per
        // question and is stored, so the order stays the same when the user comes back. With
        // hasTwoAnswers true, the two-answer method never falls through to the three-answer one.
        if (currentQuestion.answer1Position == -1) {
            if (hasTwoAnswers) {
                setRandomPositionForTwoAnswers(currentQuestion);
            } else {
                setRandomPositionForThreeAnswers(currentQuestion);
            }

        }
        // Before grading, the right-hand column is hidden. Afterwards it stays visible, and only
        // the rows of correct answers get the checked right-answer drawable.
        if (!currentQuestion.allreadyAnswerd) {
            right1Btn.setVisibility(View.GONE);
            right2Btn.setVisibility(View.GONE);
            right3Btn.setVisibility(View.GONE);
        } else {

            if (currentQuestion.isRightAnswerd != null && currentQuestion.isRightAnswerd) {
                layout.setBackgroundColor(getActivity().getResources().getColor(R.color.lightGreen));
            } else {
                layout.setBackgroundColor(getActivity().getResources().getColor(R.color.falseBG));
            }

            // The rows are disabled once the result is shown; the click listeners are still
            // attached below.
            row1Layout.setEnabled(false);
            row2Layout.setEnabled(false);
            row3Layout.setEnabled(false);

            if(DataManager.getInstance().getPreferenceForKey(getActivity(),"showAuswertgInfo") == null || DataManager.getInstance().getPreferenceForKey(getActivity(),"showAuswertgInfo").equals("0")) {
              showPopup(getActivity());
            }
        }

        // The three blocks below each map one answer to the row given by its position. Positions
        // are distinct, so each row gets one label, one checkbox state and one listener. Example:
        // positions 2, 0, 1 put answer 1 in row 3, answer 2 in row 1 and answer 3 in row 2. A
        // selection flag other than 1 is normalized to 0.
        if (currentQuestion.answer1Position == 0) {

            if (currentQuestion.answer1IsSelected == 1) {
                answer1Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_b);
            } else {
                currentQuestion.answer1IsSelected = 0;
                answer1Btn.setBackgroundResource(R.drawable.checkbox_dekra_b);
            }
            answer1Lbl.setText(currentQuestion.answer1Text);

            // The row listener toggles the flag of the answer placed in that row, not a flag tied
            // to the row index, so grading is unaffected by the shuffle.
            row1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentQuestion.answer1IsSelected == 0) {
                        currentQuestion.answer1IsSelected = 1;
                        answer1Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_b);
                    } else {
                        currentQuestion.answer1IsSelected = 0;
                        answer1Btn.setBackgroundResource(R.drawable.checkbox_dekra_b);
                    }
                }
            });

            // Marked only after grading, and only when this answer is a correct one.
            if (currentQuestion.allreadyAnswerd && currentQuestion.answer1IsRight == 1) {
                right1Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_g);
            }

        } else if (currentQuestion.answer1Position == 1) {

            if (currentQuestion.answer1IsSelected == 1) {
                answer2Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_b);
            } else {
                currentQuestion.answer1IsSelected = 0;
                answer2Btn.setBackgroundResource(R.drawable.checkbox_dekra_b);
            }
            answer2Lbl.setText(currentQuestion.answer1Text);

            row2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentQuestion.answer1IsSelected == 0) {
                        currentQuestion.answer1IsSelected = 1;
                        answer2Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_b);
                    } else {
                        currentQuestion.answer1IsSelected = 0;
                        answer2Btn.setBackgroundResource(R.drawable.checkbox_dekra_b);
                    }
                }
            });

            if (currentQuestion.allreadyAnswerd && currentQuestion.answer1IsRight == 1) {
                right2Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_g);
            }

        } else if (currentQuestion.answer1Position == 2) {

            if (currentQuestion.answer1IsSelected == 1) {
                answer3Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_b);
            } else {
                currentQuestion.answer1IsSelected = 0;
                answer3Btn.setBackgroundResource(R.drawable.checkbox_dekra_b);
            }
            answer3Lbl.setText(currentQuestion.answer1Text);

            row3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentQuestion.answer1IsSelected == 0) {
                        currentQuestion.answer1IsSelected = 1;
                        answer3Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_b);
                    } else {
                        currentQuestion.answer1IsSelected = 0;
                        answer3Btn.setBackgroundResource(R.drawable.checkbox_dekra_b);
                    }
                }
            });

            if (currentQuestion.allreadyAnswerd && currentQuestion.answer1IsRight == 1) {
                right3Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_g);
            }

        }

        // The same mapping for answer 2; answer2Position always differs from answer1Position, so
        // this block fills a different row.
        if (currentQuestion.answer2Position == 0) {

            if (currentQuestion.answer2IsSelected == 1) {
                answer1Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_b);
            } else {
                currentQuestion.answer2IsSelected = 0;
                answer1Btn.setBackgroundResource(R.drawable.checkbox_dekra_b);
            }
            answer1Lbl.setText(currentQuestion.answer2Text);

            row1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentQuestion.answer2IsSelected == 0) {
                        currentQuestion.answer2IsSelected = 1;
                        answer1Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_b);
                    } else {
                        currentQuestion.answer2IsSelected = 0;
                        answer1Btn.setBackgroundResource(R.drawable.checkbox_dekra_b);
                    }
                }
            });

            if (currentQuestion.allreadyAnswerd && currentQuestion.answer2IsRight == 1) {
                right1Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_g);
            }

        } else if (currentQuestion.answer2Position == 1) {
            if (currentQuestion.answer2IsSelected == 1) {
                answer2Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_b);
            } else {
                currentQuestion.answer2IsSelected = 0;
                answer2Btn.setBackgroundResource(R.drawable.checkbox_dekra_b);
            }
            answer2Lbl.setText(currentQuestion.answer2Text);

            row2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentQuestion.answer2IsSelected == 0) {
                        currentQuestion.answer2IsSelected = 1;
                        answer2Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_b);
                    } else {
                        currentQuestion.answer2IsSelected = 0;
                        answer2Btn.setBackgroundResource(R.drawable.checkbox_dekra_b);
                    }
                }
            });

            if (currentQuestion.allreadyAnswerd && currentQuestion.answer2IsRight == 1) {
                right2Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_g);
            }

        } else if (currentQuestion.answer2Position == 2) {

            if (currentQuestion.answer2IsSelected == 1) {
                answer3Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_b);
            } else {
                currentQuestion.answer2IsSelected = 0;
                answer3Btn.setBackgroundResource(R.drawable.checkbox_dekra_b);
            }
            answer3Lbl.setText(currentQuestion.answer2Text);

            row3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentQuestion.answer2IsSelected == 0) {
                        currentQuestion.answer2IsSelected = 1;
                        answer3Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_b);
                    } else {
                        currentQuestion.answer2IsSelected = 0;
                        answer3Btn.setBackgroundResource(R.drawable.checkbox_dekra_b);
                    }
                }
            });

            if (currentQuestion.allreadyAnswerd && currentQuestion.answer2IsRight == 1) {
                right3Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_g);
            }

        }

        // The same mapping for answer 3. Its position is assigned only by the three-answer
        // shuffle.
        if (currentQuestion.answer3Position == 0) {

            if (currentQuestion.answer3IsSelected == 1) {
                answer1Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_b);
            } else {
                currentQuestion.answer3IsSelected = 0;
                answer1Btn.setBackgroundResource(R.drawable.checkbox_dekra_b);
            }
            answer1Lbl.setText(currentQuestion.answer3Text);

            row1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentQuestion.answer3IsSelected == 0) {
                        currentQuestion.answer3IsSelected = 1;
                        answer1Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_b);
                    } else {
                        currentQuestion.answer3IsSelected = 0;
                        answer1Btn.setBackgroundResource(R.drawable.checkbox_dekra_b);
                    }
                }
            });

            if (currentQuestion.allreadyAnswerd && currentQuestion.answer3IsRight == 1) {
                right1Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_g);
            }

        } else if (currentQuestion.answer3Position == 1) {

            if (currentQuestion.answer3IsSelected == 1) {
                answer2Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_b);
            } else {
                currentQuestion.answer3IsSelected = 0;
                answer2Btn.setBackgroundResource(R.drawable.checkbox_dekra_b);
            }
            answer2Lbl.setText(currentQuestion.answer3Text);

            row2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentQuestion.answer3IsSelected == 0) {
                        currentQuestion.answer3IsSelected = 1;
                        answer2Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_b);
                    } else {
                        currentQuestion.answer3IsSelected = 0;
                        answer2Btn.setBackgroundResource(R.drawable.checkbox_dekra_b);
                    }
                }
            });

            if (currentQuestion.allreadyAnswerd && currentQuestion.answer3IsRight == 1) {
                right2Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_g);
            }

        } else if (currentQuestion.answer3Position == 2) {

            if (currentQuestion.answer3IsSelected == 1) {
                answer3Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_b);
            } else {
                currentQuestion.answer3IsSelected = 0;
                answer3Btn.setBackgroundResource(R.drawable.checkbox_dekra_b);
            }
            answer3Lbl.setText(currentQuestion.answer3Text);

            row3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentQuestion.answer3IsSelected == 0) {
                        currentQuestion.answer3IsSelected = 1;
                        answer3Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_b);
                    } else {
                        currentQuestion.answer3IsSelected = 0;
                        answer3Btn.setBackgroundResource(R.drawable.checkbox_dekra_b);
                    }
                }
            });

            if (currentQuestion.allreadyAnswerd && currentQuestion.answer3IsRight == 1) {
                right3Btn.setBackgroundResource(R.drawable.checkbox_dekra_checked_g);
            }

        }

        // For two-answer questions the third label, checkbox and right-answer marker are hidden.
        if (currentQuestion.answer3Text == null || currentQuestion.answer3Text.length() == 0) {
            answer3Lbl.setVisibility(View.GONE);
            answer3Btn.setVisibility(View.GONE);
            right3Btn.setVisibility(View.GONE);
        }


    }


    /**
     * In mirrored mode this is the forward step and grades the question being left; otherwise it
     * steps back one question. The forward branch matches the forward branch of leftSwipe line for
     * line.
     */
    public void rightSwipe() {
        hideKeyboard();

        if (DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage").equals("12")) {
            // Grades before anything else, because the reveal check below reads isRightAnswerd.
            setQuestionIsRightAnswered();
            // With ResolveQuestion "1" outside the final test, a first wrong answer is not left at
            // once: the index is lowered here and raised again below, so the same question is
            // redrawn with its right answers revealed. Example: at index 3, wrong, 3 becomes 2 and
            // then 3 again. resolvedShown makes the next press move on. The trick also holds at
            // index 0 (-1 then 0) and at the last index, since size-2 < size-1.
            if (DataManager.getInstance().getPreferenceForKey(getActivity(), "ResolveQuestion").equals("1") && !DataManager.getInstance().isFinalTest) {

                currentQuestion.allreadyAnswerd = true;

                if (!currentQuestion.isRightAnswerd && !currentQuestion.resolvedShown && (isAuswertung == null || !isAuswertung)) {
                    DataManager.getInstance().currentQuestionIdx--;
                    currentQuestion.showQuestion = true;
                    currentQuestion.resolvedShown = true;
                }
            } else {
                // Without the reveal step, showQuestion is reset, so a video question goes back to
                // video mode when it is visited again.
                currentQuestion.showQuestion = false;
            }

            // Past the last question, allQuestionModus returns to the start and sheet mode opens
            // the evaluation menu.
            if (DataManager.getInstance().currentQuestionIdx < DataManager.getInstance().currentQuestions.size() - 1) {

                DataManager.getInstance().currentQuestionIdx++;

                setViewForCurrentQuestion();
            } else {
                if (DataManager.getInstance().allQuestionModus) {
                    toStart();
                } else {
                    endSheet();
                }
            }

        } else {
            // The backward step does nothing at index 0. The index is lowered before grading, but
            // currentQuestion still refers to the question being left until the render, so that
            // question is the one graded.
            if (DataManager.getInstance().currentQuestionIdx > 0) {
                DataManager.getInstance().currentQuestionIdx--;
                setQuestionIsRightAnswered();
                setViewForCurrentQuestion();
            }
        }
    }


    /**
     * The mirror image of rightSwipe: in mirrored mode this steps back, otherwise it is the
     * forward step with the same grading and reveal logic.
     */
    public void leftSwipe() {
        hideKeyboard();
        if (DataManager.getInstance().getPreferenceForKey(getActivity(), "SelectedLanguage").equals("12")) {
            if (DataManager.getInstance().currentQuestionIdx > 0) {
                DataManager.getInstance().currentQuestionIdx--;
                setQuestionIsRightAnswered();
                setViewForCurrentQuestion();
            }

        } else {
            setQuestionIsRightAnswered();
            if (DataManager.getInstance().getPreferenceForKey(getActivity(), "ResolveQuestion").equals("1") && !DataManager.getInstance().isFinalTest) {

                currentQuestion.allreadyAnswerd = true;

                if (!currentQuestion.isRightAnswerd && !currentQuestion.resolvedShown && (isAuswertung == null || !isAuswertung)) {
                    DataManager.getInstance().currentQuestionIdx--;
                    currentQuestion.showQuestion = true;
                    currentQuestion.resolvedShown = true;
                }
            } else {
                currentQuestion.showQuestion = false;
            }

            if (DataManager.getInstance().currentQuestionIdx < DataManager.getInstance().currentQuestions.size() - 1) {

                DataManager.getInstance().currentQuestionIdx++;

                setViewForCurrentQuestion();
            } else {
                if (DataManager.getInstance().allQuestionModus) {
                    toStart();
                } else {
                    endSheet();
                }
            }
        }
    }

    private String removeSpaceFromString(String str) {
        // Removes every whitespace character, tabs and line breaks included. Example: "2 , 5"
        // becomes "2,5".
        return str.replaceAll("\\s", "");
    }


    /**
     * Normalizes a typed decimal. When it holds a comma or dot, up to two trailing zeros are
     * dropped, then a separator left at the end, and finally every dot becomes a comma. Examples:
     * "2.50" gives "2,5"; "3.00" gives "3.0", then "3.", then "3"; "1.000" gives "1,0" because
     * only two zeros are removed. Text without a separator, such as "10", keeps its zeros.
     */
    private String checkTxtfieldDeci(String txt) {
        if (txt.contains(",") || txt.contains(".")) {
            if (txt.substring(txt.length() - 1).equals("0"))
                txt = txt.substring(0, txt.length() - 1);

            if (txt.length() > 0) {
                if (txt.substring(txt.length() - 1).equals("0"))
                    txt = txt.substring(0, txt.length() - 1);

                if (txt.length() > 0) {
                    String txtSub = txt.substring(txt.length() - 1);
                    if (txtSub.equals(",") || txtSub.equals("."))
                        txt = txt.substring(0, txt.length() - 1);
                }
            }

        }
        txt = txt.replace(".", ",");
        return txt;
    }

    /**
     * Grades currentQuestion in place. Typed answers must match the right values after whitespace
     * is removed on both sides. Example: right "2,5" and stored "2, 5" both become "2,5" and
     * match. For choice answers, each selection flag must equal its isRight flag.
     */
    public void setQuestionIsRightAnswered() {
        // MANUELL QUESTION

        currentQuestion.isRightAnswerd = false;


        // With a second right value, both fields must match; with one, only the first is compared.
        if (currentQuestion.manualRightAnswer1.length() > 0) {
            if (currentQuestion.manualRightAnswer2.length() > 0) {
                currentQuestion.isRightAnswerd = removeSpaceFromString(currentQuestion.manualRightAnswer1).equals(removeSpaceFromString(currentQuestion.manualUserAnswer1)) && removeSpaceFromString(currentQuestion.manualRightAnswer2).equals(removeSpaceFromString(currentQuestion.manualUserAnswer2));

            } else {
                currentQuestion.isRightAnswerd = removeSpaceFromString(currentQuestion.manualRightAnswer1).equals(removeSpaceFromString(currentQuestion.manualUserAnswer1)) ? true : false;
            }
        } else {

            // Example: answer1IsRight 1 and answer2IsRight 0 with only answer 1 selected gives
            // true; selecting both gives false.
            if (currentQuestion.answer3Text == null || currentQuestion.answer3Text.length() == 0) {
                currentQuestion.isRightAnswerd = currentQuestion.answer1IsRight == currentQuestion.answer1IsSelected && currentQuestion.answer2IsRight == currentQuestion.answer2IsSelected;
            } else {
                currentQuestion.isRightAnswerd = currentQuestion.answer1IsRight == currentQuestion.answer1IsSelected && currentQuestion.answer2IsRight == currentQuestion.answer2IsSelected && currentQuestion.answer3IsRight == currentQuestion.answer3IsSelected;
            }
        }

        // In allQuestionModus a question with any input is marked answered and stored at once. A
        // question left blank is not stored and stays unanswered.
        if (DataManager.getInstance().allQuestionModus && (currentQuestion.manualUserAnswer1.length() > 0 || currentQuestion.manualUserAnswer2.length() > 0 || currentQuestion.answer1IsSelected == 1 || currentQuestion.answer2IsSelected == 1 || currentQuestion.answer3IsSelected == 1)) {
            try {
                AppDataSource dataSource = new AppDataSource(getActivity());
                currentQuestion.allreadyAnswerd = true;
                dataSource.insertAnswerQuestionforAllQuestions(currentQuestion);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offers Auswerten, Zur_Startseite and Abbrechen as a list dialog. Abbrechen, index 2, needs
     * no branch, because choosing any item closes a setItems dialog.
     */
    private void endSheet() {

        final MainActivity activity = (MainActivity) MainActivity.activity;

        hideKeyboard();

        String[] options = {getResources().getString(R.string.Auswerten), getResources().getString(R.string.Zur_Startseite), getResources().getString(R.string.Abbrechen)};

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog);
        }

        builder.setItems(options, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Evaluating marks every question in the list as answered so each one shows its
                // result later. Only the current question is graded here, because each swipe
                // grades the question it leaves.
                if (which == 0) {
                    for (Question q : DataManager.getInstance().currentQuestions) {
                        q.allreadyAnswerd = true;
                    }
                    setQuestionIsRightAnswered();
                    activity.mNavigationDrawerFragment.selectItem(new ScoreFragment());

                } else if (which == 1) {
                    activity.mNavigationDrawerFragment.selectItem(null);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        Utils.handleTabAlert(getContext(), alert);
    }


    /**
     * Puts answer 1 at 0 or 1 at random and answer 2 in the other slot; answer3Position is not
     * touched. If a third answer text exists, the three-answer shuffle is used instead.
     */
    private void setRandomPositionForTwoAnswers(Question currentQuestion) {

        if (currentQuestion.answer3Text == null || currentQuestion.answer3Text.length() == 0) {
            Random rand = new Random();

            int newPosA1 = rand.nextInt(2);
            int newpos2 = 0;

            if (newPosA1 == 0) {
                newpos2 = 1;
            } else {
                newpos2 = 0;
            }
            currentQuestion.answer1Position = newPosA1;
            currentQuestion.answer2Position = newpos2;
        } else {
            // generierung zu 3 Fragen
            setRandomPositionForThreeAnswers(currentQuestion);
        }
    }

    /**
     * Draws two distinct positions from 0 to 2 and gives answer 3 the slot that is left.
     */
    private void setRandomPositionForThreeAnswers(Question currentQuestion) {

        Random rand = new Random();
        int newposA1 = rand.nextInt(3);
        int newposA2 = rand.nextInt(3);

        // Each redraw differs from the first position with probability 2/3, so the loop ends after
        // a few tries.
        while (newposA2 == newposA1) {
            newposA2 = rand.nextInt(3);
        }

        // The three slots add up to 3, so the missing one is 3 minus the sum. A sum of 1 (0 and 1)
        // leaves 2, a sum of 2 (0 and 2) leaves 1, and a sum of 3 (1 and 2) leaves 0, which is the
        // starting value. Example: positions 2 and 0 give sum 2, so answer 3 gets 1.
        int added = newposA1 + newposA2;
        int newposA3 = 0;

        if (added == 1) {
            newposA3 = 2;
        } else if (added == 2) {
            newposA3 = 1;
        } else if (added == 0) {
            newposA3 = 0;
        }
        currentQuestion.answer1Position = newposA1;
        currentQuestion.answer2Position = newposA2;
        currentQuestion.answer3Position = newposA3;
    }

    /**
     * Shows the evaluation hint as a dialog that Back cannot dismiss; only the close button
     * dismisses it. The check image switches showAuswertgInfo between "1" and "0", and the
     * generate methods show the popup again only while the value is null or "0".
     */
    private void showPopup(final Activity context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View alertLayout = inflater.inflate(R.layout.popup_auswertung, null);
        final Button closeBtn = (Button) alertLayout.findViewById(R.id.popupCloseBtn);
        final ImageView checkBtn = (ImageView) alertLayout.findViewById(R.id.popupCheckBtn);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setView(alertLayout);
        builder.setCancelable(false);

        // schoolColor must be a string Color.parseColor accepts, such as "#RRGGBB", or the call
        // throws IllegalArgumentException.
        if(DataManager.getInstance().getPreferenceForKey(getActivity(),"schoolColor") != null){
            String col = DataManager.getInstance().getPreferenceForKey(getActivity(),"schoolColor");
            checkBtn.setBackgroundColor(Color.parseColor(col));
            closeBtn.setBackgroundColor(Color.parseColor(col));
        }

        // When SecondIsBlack is "1", the close button text turns black.
        if(DataManager.getInstance().getPreferenceForKey(getActivity(),"SecondIsBlack") != null && DataManager.getInstance().getPreferenceForKey(getActivity(),"SecondIsBlack").equals("1")){
            //schwarz
            closeBtn.setTextColor(Color.BLACK);
        }


        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check image starts unticked; the first tap stores "1" and shows the checked
                // drawable, and a second tap reverses both.
                if(DataManager.getInstance().getPreferenceForKey(context,"showAuswertgInfo") == null || DataManager.getInstance().getPreferenceForKey(context,"showAuswertgInfo").equals("0")) {
                    DataManager.getInstance().savePreferenceForKeyValue(context, "showAuswertgInfo", "1");
                    checkBtn.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
                }
                else{
                    DataManager.getInstance().savePreferenceForKeyValue(context, "showAuswertgInfo", "0");
                    checkBtn.setImageDrawable(getResources().getDrawable(R.drawable.checkbox));
                }
            }
        });


        // The close listener needs the created dialog, so it can only be attached after create().
        final android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               alertDialog.dismiss();
            }
        });




    }




}
