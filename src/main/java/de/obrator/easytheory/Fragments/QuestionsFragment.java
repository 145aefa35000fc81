/*
 * Shows a list of questions, each with an image, question text and three answer choices, and lets
 * the user pick one and send it over the network. onCreateView finds and styles the views and
 * loads the questions through AppDataSource. It wires the navigation, answer and send listeners,
 * then calls setViewForCurrentQuestion for index 0. currentQuestionIdx selects currentQuestion,
 * and currentAnswer holds the picked choice, with 0 meaning none and 1 to 3 meaning a box; it is
 * reset every time a question is shown. The send listener gives currentQuestion and this fragment
 * to SendAnswerTask. Once a question has a nonzero givenAnswer, setViewForCurrentQuestion locks
 * its answer controls.
 */
package de.obrator.easytheory.Fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Network.SendAnswerTask;
import de.obrator.easytheory.Objects.FLQuestion;
import de.obrator.easytheory.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class QuestionsFragment extends Fragment {
    //Header
    RelativeLayout headBar;
    TextView titleLbl;
    ImageView homeBtn;
    ImageView nextBtn;
    ImageView prevBtn;

    //Content
    ScrollView scrollView;
    LinearLayout contentLO;
    ImageView qImageView;

    ImageView answer1Btn;
    ImageView answer2Btn;
    ImageView answer3Btn;
    Button sendBtnBtn;

    TextView answer1Txt;
    TextView answer2Txt;
    TextView answer3Txt;
    TextView questionText;


    //Bottom Bar
    RelativeLayout bottomBar;

    /**
     * Loaded once in onCreateView; every lookup goes through currentQuestionIdx.
     */
    private ArrayList<FLQuestion> questions;
    int currentQuestionIdx;
    /**
     * 0 means no box is picked; 1, 2 and 3 match the three answer boxes and become givenAnswer
     * when sent.
     */
    int currentAnswer;
    FLQuestion currentQuestion;
    /**
     * elapsedRealtime of the last accepted send tap; it starts at 0, so the first tap always
     * passes the one-second check.
     */
    private long mLastClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_questions, container, false);

        headBar = (RelativeLayout) rootView.findViewById(R.id.questHeadBar);
        homeBtn = (ImageView) rootView.findViewById(R.id.questHomeBtn);
        nextBtn = (ImageView) rootView.findViewById(R.id.questNextBtn);
        prevBtn = (ImageView) rootView.findViewById(R.id.questPrevBtn);
        qImageView = (ImageView) rootView.findViewById(R.id.questQuestIV);

        scrollView = (ScrollView) rootView.findViewById(R.id.questScrollView);
        contentLO = (LinearLayout) rootView.findViewById(R.id.questContainerLO);

        bottomBar = (RelativeLayout) rootView.findViewById(R.id.questBottomBar);
        titleLbl = (TextView) rootView.findViewById(R.id.questHeadTitleLbl);
        answer1Btn = (ImageView) rootView.findViewById(R.id.questQ1btn);
        answer2Btn = (ImageView) rootView.findViewById(R.id.questQ2btn);
        answer3Btn = (ImageView) rootView.findViewById(R.id.questQ3btn);
        sendBtnBtn = (Button) rootView.findViewById(R.id.questSendBtn);
        answer1Txt = (TextView) rootView.findViewById(R.id.questQ1txt);
        answer2Txt = (TextView) rootView.findViewById(R.id.questQ2txt);
        answer3Txt = (TextView) rootView.findViewById(R.id.questQ3txt);
        questionText = (TextView) rootView.findViewById(R.id.questQuestionText);


        // A stored school color tints both bars, the send button and the backgrounds of the three
        // answer boxes.
        if(DataManager.getInstance().getPreferenceForKey(getActivity(), "schoolColor")!=null){
            String color = DataManager.getInstance().getPreferenceForKey(getActivity(), "schoolColor");
            bottomBar.setBackgroundColor(Color.parseColor(color));
            headBar.setBackgroundColor(Color.parseColor(color));
            sendBtnBtn.setBackgroundColor(Color.parseColor(color));
            answer1Btn.setBackgroundColor(Color.parseColor(color));
            answer2Btn.setBackgroundColor(Color.parseColor(color));
            answer3Btn.setBackgroundColor(Color.parseColor(color));
        }
        if(DataManager.getInstance().getPreferenceForKey(getActivity(), "SecondIsBlack")!=null){
            if(DataManager.getInstance().getPreferenceForKey(getActivity(), "SecondIsBlack").equals("1")){
                titleLbl.setTextColor(Color.BLACK);
                sendBtnBtn.setTextColor(Color.BLACK);
                homeBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.home_d));
                nextBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.next_d));
                prevBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.prev_d));
            }
        }

        // On tablet layouts, bars, image, answer boxes, send button and all text are enlarged;
        // dpToPx turns the dp values into pixels.
        if(getResources().getBoolean(R.bool.isTab)){
            titleLbl.setTextSize(27);
            headBar.getLayoutParams().height = Utils.dpToPx(getContext(), 80);
            bottomBar.getLayoutParams().height = Utils.dpToPx(getContext(), 80);
            qImageView.setMaxHeight(Utils.dpToPx(getContext(), 400));
            answer1Btn.getLayoutParams().height = Utils.dpToPx(getContext(), 55);
            answer1Btn.getLayoutParams().width = Utils.dpToPx(getContext(), 55);
            answer2Btn.getLayoutParams().height = Utils.dpToPx(getContext(), 55);
            answer2Btn.getLayoutParams().width = Utils.dpToPx(getContext(), 55);
            answer3Btn.getLayoutParams().height = Utils.dpToPx(getContext(), 55);
            answer3Btn.getLayoutParams().width = Utils.dpToPx(getContext(), 55);
            sendBtnBtn.getLayoutParams().height = Utils.dpToPx(getContext(), 55);
            sendBtnBtn.getLayoutParams().width = Utils.dpToPx(getContext(), 300);
            answer1Txt.setTextSize(27);
            answer2Txt.setTextSize(27);
            answer3Txt.setTextSize(27);
            questionText.setTextSize(27);
            sendBtnBtn.setTextSize(27);
        }

        sendBtnBtn.setText(getResources().getString(R.string.Antwort_senden));

        try {
            AppDataSource ds = new AppDataSource(getContext());
            questions = ds.getFlQuestion();
        } catch (IOException e) {
            e.printStackTrace();
        }

        currentQuestionIdx = 0;

        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.activity.onBackPressed();
            }
        });

        // The next arrow calls leftSwipe, which moves the index forward, and the previous arrow
        // calls rightSwipe, which moves it back.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftSwipe();
            }
        });

        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightSwipe();
            }
        });

        // The arrows are hidden only when there is exactly one question; with more they keep their
        // layout visibility.
        if(questions.size() == 1){
            nextBtn.setVisibility(View.GONE);
            prevBtn.setVisibility(View.GONE);
        }

        // Inside the listener, this refers to the anonymous listener, so the fragment is captured
        // here to pass to SendAnswerTask.
        final QuestionsFragment f = this;

        sendBtnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1000 ms of the last accepted one are dropped. After an accepted tap
                // at 5000 ms, a tap at 5600 ms is ignored and a tap at 6100 ms goes through, so a
                // quick double tap cannot start two tasks.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // There are three outcomes. With a choice and a network, the answer is sent. With
                // no choice, the user is asked to pick one whatever the network state. With a
                // choice but no network, a connection dialog appears.
                if(currentAnswer > 0 && Utils.isNetworkAvailable(getActivity())){
                    // givenAnswer is stored on the question object before the task starts, and the
                    // task receives that same object.
                    currentQuestion.givenAnswer = currentAnswer;
                    SendAnswerTask task = new SendAnswerTask(getActivity(), currentQuestion, f);
                    task.execute();
                }else if(currentAnswer == 0){
                    final AlertDialog.Builder dlgAlert;
                    // The dialog theme depends on the API level: Material light from Lollipop on,
                    // the device default dialog before that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                        dlgAlert = builder;
                    }
                    else {
                        dlgAlert = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Dialog);}
                    AlertDialog alert = dlgAlert.create();
                    alert.setMessage(getResources().getString(R.string.Bitte_wähle_erst_eine_Antwort_aus));
                    alert.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.Okay),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alert.show();
                    // The Utils tablet adjustments are applied to the dialog after it is shown.
                    Utils.handleTabAlert(getContext(), alert);
                }
                else{
                    final AlertDialog.Builder dlgAlert;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                        dlgAlert = builder;
                    }
                    else {
                        dlgAlert = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Dialog);}
                    AlertDialog alert = dlgAlert.create();
                    alert.setTitle(getResources().getString(R.string.Bitte_überprüfe_deine_Internetverbindung));
                    alert.setMessage(getResources().getString(R.string.noConnectionForSendAnswerInfo));
                    alert.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.Okay),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alert.show();
                    Utils.handleTabAlert(getContext(), alert);
                }

            }
        });


        // Each box clears all three boxes before checking itself, so at most one box looks
        // checked, and that box matches currentAnswer.
        answer1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearBoxes();
                answer1Btn.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
                currentAnswer=1;
            }
        });

        answer2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearBoxes();
                answer2Btn.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
                currentAnswer=2;
            }
        });

        answer3Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearBoxes();
                answer3Btn.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
                currentAnswer=3;
            }
        });

        setViewForCurrentQuestion();

        return rootView;
    }

    /**
     * Moves to the next question and wraps, so with 5 questions index 4 becomes 0; with one
     * question the index stays 0 and the view is rebuilt.
     */
    public void leftSwipe(){
        if(currentQuestionIdx == questions.size()-1){
            currentQuestionIdx = 0;
        }else{
            currentQuestionIdx ++;
        }
        setViewForCurrentQuestion();
    }

    /**
     * Moves to the previous question and wraps from index 0 to size-1.
     */
    public void rightSwipe(){
        if(currentQuestionIdx == 0){
            currentQuestionIdx = questions.size()-1;
        }else{
            currentQuestionIdx --;
        }
        setViewForCurrentQuestion();
    }

    /**
     * Resets only the box images; currentAnswer and the enabled state are left as they are.
     */
    private void clearBoxes(){
        answer1Btn.setImageDrawable(getResources().getDrawable(R.drawable.checkbox));
        answer2Btn.setImageDrawable(getResources().getDrawable(R.drawable.checkbox));
        answer3Btn.setImageDrawable(getResources().getDrawable(R.drawable.checkbox));
    }

    /**
     * Rebuilds every question view from currentQuestionIdx; the list must hold at least one
     * question, because get is called directly.
     */
    public void setViewForCurrentQuestion(){
        currentQuestion = questions.get(currentQuestionIdx);

        long unixSeconds = currentQuestion.createDate;
        Date date = new Date(unixSeconds * 1000L); // *1000 is to convert seconds to milliseconds
        // Without a time zone or locale argument, the formatting uses the device defaults.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy"); // the format of your date
        String formattedDate = sdf.format(date);

        // Reset here so a choice made on one question never carries over when moving to another.
        currentAnswer = 0;
        titleLbl.setText(getResources().getString(R.string.Frage_vom) + " " + formattedDate);

        // The image is kept inline as Base64 text. If the decoded bytes are not an image,
        // decodeByteArray returns null and the view shows nothing.
        byte[] decodedString = Base64.decode(currentQuestion.b64Image, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        qImageView.setImageBitmap(decodedByte);

        // All boxes are cleared before any saved answer is restored, so a check from the previous
        // question cannot remain.
        clearBoxes();

        // A null or 0 givenAnswer means unanswered. An answered question gets locked boxes, a
        // hidden send button and its saved box checked; a value outside 1 to 3 leaves all boxes
        // unchecked.
        if(currentQuestion.givenAnswer != null && currentQuestion.givenAnswer != 0){
            answer1Btn.setEnabled(false);
            answer2Btn.setEnabled(false);
            answer3Btn.setEnabled(false);
            sendBtnBtn.setVisibility(View.GONE);

            if(currentQuestion.givenAnswer == 1){
                answer1Btn.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
            }else if(currentQuestion.givenAnswer == 2){
                answer2Btn.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
            }else if(currentQuestion.givenAnswer == 3){
                answer3Btn.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
            }
        }else{
            // The boxes are enabled again because the previous question may have been answered and
            // left them disabled.
            sendBtnBtn.setVisibility(View.VISIBLE);
            answer1Btn.setEnabled(true);
            answer2Btn.setEnabled(true);
            answer3Btn.setEnabled(true);
        }

        // Each text is cleared first so that a null or empty field does not leave the previous
        // question's text on screen.
        questionText.setText("");
        if(currentQuestion.questionTxt != null && currentQuestion.questionTxt.length() > 0){
            questionText.setText(currentQuestion.questionTxt);
        }

        answer1Txt.setText("");
        if(currentQuestion.answer1 != null && currentQuestion.answer1.length() > 0){
            answer1Txt.setText(currentQuestion.answer1);
        }

        answer2Txt.setText("");
        if(currentQuestion.answer2 != null && currentQuestion.answer2.length() > 0){
            answer2Txt.setText(currentQuestion.answer2);
        }

        answer3Txt.setText("");
        if(currentQuestion.answer3 != null && currentQuestion.answer3.length() > 0){
            answer3Txt.setText(currentQuestion.answer3);
        }

        // Scrolls back to the top so each question opens at its start.
        scrollView.scrollTo(0, 0);

    }
}
