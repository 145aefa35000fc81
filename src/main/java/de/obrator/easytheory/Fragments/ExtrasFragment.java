/*
 * Builds the extras screen: it inflates the fragment layout, adds a tablet or phone start layout
 * into a container, applies the school colour and dark-icon preferences, and fills a progress area
 * with an animated circle and counts. The counts come from AppDataSource and from string fields of
 * the DataManager singleton. Each learning button loads a question list into DataManager, resets
 * its index, sheet and mode flags, and then opens a LearningFragment through the main activity's
 * navigation drawer. Picture and video questions first pass through openAlert, which lets the user
 * choose how many questions to load. The four menu buttons share mLastClickTime, so a tap on any
 * of them blocks taps on all of them for one second.
 */
package de.obrator.easytheory.Fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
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
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Network.DownloadVideoTask;
import de.obrator.easytheory.Objects.Question;
import de.obrator.easytheory.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Every view is held in a field so the anonymous listeners created in onCreateView can reach it.
 */
public class ExtrasFragment extends Fragment{

    RelativeLayout headBar, rlo, containerLO;
    LinearLayout spaceLO;
    ImageView merkIV, zahlIV, bildIV, vidIV, homeBtn, infoBtn;
    /**
     * Most of these labels belong to the start layout and are looked up only after that layout has
     * been added to containerLO.
     */
    TextView merkLbl, zahlLbl, bildLbl, vidLbl, titleLbl, thembLbl, thembValLbl, progrLbl, testbLbl, testbValLbl, testbRvalLbl, testbGvalLbl, themRvalLbl, themYvalLbl, themGvalLbl;
    TextView progValLbl;
    LinearLayout uebRow, row1, row2, merkBtn, formBtn, bilderBtn, vidBtn;

    /**
     * Time of the last accepted menu tap, in SystemClock.elapsedRealtime milliseconds. It starts
     * at 0, so the first tap is blocked only if less than a second has passed since boot.
     */
    private long mLastClickTime = 0;
    ProgressCircle circle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        View fragView = inflater.inflate(
                R.layout.fragment_extras, container, false);



        merkBtn = (LinearLayout) fragView.findViewById(R.id.merkztlBtn);
        formBtn = (LinearLayout) fragView.findViewById(R.id.formQuestBtn);
        bilderBtn = (LinearLayout) fragView.findViewById(R.id.imgQuestBtn);
        vidBtn = (LinearLayout) fragView.findViewById(R.id.vidQuestBtn);
        row1 = (LinearLayout) fragView.findViewById(R.id.uebRowLO);
        row2 = (LinearLayout) fragView.findViewById(R.id.extrasRow2LO);
        merkIV = (ImageView) fragView.findViewById(R.id.extrasMerkIV);
        zahlIV = (ImageView) fragView.findViewById(R.id.extrasZahlIV);
        bildIV = (ImageView) fragView.findViewById(R.id.extrasBilderIV);
        vidIV = (ImageView) fragView.findViewById(R.id.extrasVidIV);
        homeBtn = (ImageView) fragView.findViewById(R.id.extraHomeBtn);
        infoBtn = (ImageView) fragView.findViewById(R.id.extraInfoBtn);
        titleLbl = (TextView) fragView.findViewById(R.id.extraTitleLbl);
        merkLbl = (TextView) fragView.findViewById(R.id.extrasMerkLbl);
        zahlLbl = (TextView) fragView.findViewById(R.id.extrasZahlLbl);
        bildLbl = (TextView) fragView.findViewById(R.id.extrasBilderLbl);
        vidLbl = (TextView) fragView.findViewById(R.id.extrasVidLbl);
        headBar = (RelativeLayout) fragView.findViewById(R.id.extrasHeadBar);
        rlo = (RelativeLayout) fragView.findViewById(R.id.spezLO);
        containerLO = (RelativeLayout) fragView.findViewById(R.id.spezialContainerLO);
        // Uses the same id as row1, so uebRow and row1 refer to the same view.
        uebRow = (LinearLayout) fragView.findViewById(R.id.uebRowLO);
        spaceLO = (LinearLayout) fragView.findViewById(R.id.spezSpaceLO);

        // The start layout is inflated with a null parent, so its root gets no layout params from
        // its XML. addView then gives it the container's default params.
        LayoutInflater inflater2 = LayoutInflater.from(getContext());
        // isTab is a resource boolean that chooses every tablet-specific size, the start layout
        // and the picture width below.
        boolean isTab = getResources().getBoolean(R.bool.isTab);
        View startLayout;
        if (isTab) {
            containerLO.getLayoutParams().width = Utils.dpToPx(getContext(), 550);
            spaceLO.getLayoutParams().height = Utils.dpToPx(getContext(), 160);
            startLayout = inflater2.inflate(R.layout.start_layout_tablet, null, false);
            containerLO.addView(startLayout);

            // The margin goes on the same params object whose height was just changed, and
            // setLayoutParams reapplies the object so a new layout is requested.
            RelativeLayout.LayoutParams lP = (RelativeLayout.LayoutParams) spaceLO.getLayoutParams();
            lP.setMargins(0, Utils.dpToPx(getContext(), 220), 0, 0);
            spaceLO.setLayoutParams(lP);
        } else {
            startLayout = inflater2.inflate(R.layout.start_layout_phone, null, false);
            containerLO.addView(startLayout);
        }

        // These lookups must come after addView, because findViewById on fragView searches only
        // views already in its tree. Moved earlier, they would return null.
        circle = (ProgressCircle) fragView.findViewById(R.id.startProgCircle);
        progValLbl = (TextView) fragView.findViewById(R.id.startProgressValLbl);
        thembLbl = (TextView) fragView.findViewById(R.id.startThembLbl);
        thembValLbl = (TextView) fragView.findViewById(R.id.startThembValLbl);
        testbLbl = (TextView) fragView.findViewById(R.id.startTestbLbl);
        testbValLbl = (TextView) fragView.findViewById(R.id.startTestbValLbl);
        themGvalLbl = (TextView) fragView.findViewById(R.id.startThemGreenValLbl);
        themYvalLbl = (TextView) fragView.findViewById(R.id.startThemYellowValLbl);
        themRvalLbl = (TextView) fragView.findViewById(R.id.startThemRedValLbl);
        testbGvalLbl = (TextView) fragView.findViewById(R.id.startTestbGreenValLbl);
        testbRvalLbl = (TextView) fragView.findViewById(R.id.startTestbRedValLbl);
        progrLbl = (TextView) fragView.findViewById(R.id.startProgrLbl);

        // The preference must hold a string that Color.parseColor accepts, or parseColor throws
        // IllegalArgumentException. With no preference, only the title and rlo get the default
        // colour, and the four image views keep the background from their layout.
        if (DataManager.getInstance().getPreferenceForKey(getActivity(), "schoolColor") != null) {
            String sColor = DataManager.getInstance().getPreferenceForKey(getActivity(), "schoolColor");
            titleLbl.setBackgroundColor(Color.parseColor(sColor));
            merkIV.setBackgroundColor(Color.parseColor(sColor));
            zahlIV.setBackgroundColor(Color.parseColor(sColor));
            bildIV.setBackgroundColor(Color.parseColor(sColor));
            vidIV.setBackgroundColor(Color.parseColor(sColor));
            rlo.setBackgroundColor(Color.parseColor(sColor));


        } else {
            titleLbl.setBackgroundColor(getResources().getColor(R.color.appDefault));
            rlo.setBackgroundColor(getResources().getColor(R.color.appDefault));
        }

        // The null check runs before equals, so a missing key leaves the light title and icons
        // from the layout unchanged. Only the exact value "1" switches to black text and the _d
        // icons.
        if (DataManager.getInstance().getPreferenceForKey(getActivity(), "SecondIsBlack") != null && DataManager.getInstance().getPreferenceForKey(getActivity(), "SecondIsBlack").equals("1")) {
            titleLbl.setTextColor(Color.BLACK);
            homeBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.home_d));
            infoBtn.setBackground(getActivity().getResources().getDrawable(R.drawable.info_d));
        }

        // setTextSize with a plain number uses sp, and the heights are converted from dp to
        // pixels.
        if (isTab) {
            titleLbl.setTextSize(27);
            headBar.getLayoutParams().height = Utils.dpToPx(getContext(), 80);
            zahlIV.getLayoutParams().height = Utils.dpToPx(getContext(), 85);
            merkIV.getLayoutParams().height = Utils.dpToPx(getContext(), 85);
            bildIV.getLayoutParams().height = Utils.dpToPx(getContext(), 85);
            vidIV.getLayoutParams().height = Utils.dpToPx(getContext(), 85);
            row1.getLayoutParams().height = Utils.dpToPx(getContext(), 240);
            row2.getLayoutParams().height = Utils.dpToPx(getContext(), 240);
            merkLbl.setTextSize(18);
            zahlLbl.setTextSize(18);
            bildLbl.setTextSize(18);
            vidLbl.setTextSize(18);
        }

        titleLbl.setText("");
        merkLbl.setText(getResources().getString(R.string.Merkzettel));
        zahlLbl.setText(getResources().getString(R.string.Zahlen__und_Formelfragen));
        bildLbl.setText(getResources().getString(R.string.Bilderfragen));
        vidLbl.setText(getResources().getString(R.string.Videofragen));
        thembLbl.setText(getResources().getString(R.string.Themenbögen));
        progrLbl.setText(getResources().getString(R.string.Lernfortschritt));
        testbLbl.setText(getResources().getString(R.string.Testbögen));



        ImageView testIV = (ImageView) fragView.findViewById(R.id.start_anzeige_IV);

        // The picture width is 320 dp on phones and 550 dp on tablets. It is copied into a final
        // local so the anonymous Transformation can capture it.
        int desiredWidth = Utils.dpToPx(getContext(), 320);

        if (isTab) {
            desiredWidth = Utils.dpToPx(getContext(), 550);
        }
        final int finalTargetWidth = desiredWidth;

        // Scales the bitmap to the fixed width and keeps its aspect ratio. For example, a 1000×500
        // source with a 640 px target gives a ratio of 0.5 and a 640×320 result.
        Transformation trans = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // Calculate the target height from the aspect ratio
                double ratio = ((double)source.getHeight()) / ((double)source.getWidth());
                int height = (int)(finalTargetWidth * ratio);

                // Scale the picture to the target width, keeping its aspect ratio
                Bitmap result = Bitmap.createScaledBitmap(source, finalTargetWidth, height, false);
                // createScaledBitmap can return the source itself when the size already matches,
                // so the source is recycled only when a new bitmap was made. Picasso expects the
                // input to be recycled whenever a different bitmap is returned.
                if (result != source) {
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // Picasso uses this string as part of its cache key. The string is a fixed literal
                // and does not include finalTargetWidth.
                return "transformation" + " desiredWidth";
            }
        };

        Picasso.with(getContext())
                .load(R.drawable.anzeige)
                .transform(trans)
                .into(testIV);

        // If the constructor throws IOException, the stack trace is printed and ds stays null.
        AppDataSource ds = null;
        try {
            ds = new AppDataSource(getContext());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // ProgressValue is stored as a string and parsed with Float.valueOf, which throws
        // NumberFormatException for non-numeric text. For example, "66.6" shows as "67%". With no
        // preference, percentage stays 0 and the label is left empty.
        float percentage = 0.0f;
        if (DataManager.getInstance().getPreferenceForKey(getActivity(),"ProgressValue") != null) {
            percentage = Float.valueOf(DataManager.getInstance().getPreferenceForKey(getActivity(),"ProgressValue"));
            progValLbl.setText(Math.round(percentage) + "%");

        } else {
            progValLbl.setText("");
        }

        // The ranges are: below 30 red, 30 up to below 70 yellow, and 70 or more green. A NaN
        // value fails every comparison and keeps the red set on this line.
        int color = getResources().getColor(R.color.redCircle);
        if (percentage < 30) {
            color = getResources().getColor(R.color.redCircle);
        } else if (percentage < 70) {
            color = getResources().getColor(R.color.yellowCircle);
        } else if (percentage >= 70) {
            color = getResources().getColor(R.color.greenCircle);
        }
        progValLbl.setTextColor(color);

        // RectF takes left, top, right and bottom, so the drawn square runs from padding to
        // dimens. On a phone that is 11 dp to 127 dp, a 116 dp side. On a tablet the left edge is
        // shifted one more dp, and the square runs from 20 to 219 dp.
        int padding = Utils.dpToPx(getContext(), 11);
        int dimens = Utils.dpToPx(getContext(), 127);
        int strokeWidth = Utils.dpToPx(getContext(), 7);

        int leftDist = 0;

        if (isTab) {
            leftDist = Utils.dpToPx(getContext(), 1);
            padding = Utils.dpToPx(getContext(), 20);
            dimens = Utils.dpToPx(getContext(), 219);
            strokeWidth = Utils.dpToPx(getContext(), 13);
        }
        circle.setRect(new RectF(leftDist + padding, padding, dimens, dimens));
        circle.setColor(Color.WHITE);

        circle.requestLayout();
        circle.setStrokeWidth(strokeWidth);

        // The circle starts at angle 0 and gets the threshold colour, which replaces the white set
        // above. CircleAnimation receives the percentage converted to degrees. For example, 66.6%
        // gives 66.6 × 360 / 100 = 239.76, rounded to 240, over 1000 ms.
        circle.setAngle(0);
        circle.setColor(color);
        CircleAnimation anim = new CircleAnimation(circle, Math.round((percentage * 360) / 100));
        anim.setDuration(1000);
        circle.startAnimation(anim);

        // The counts are turned into strings because setText with a bare int is taken as a string
        // resource id.
        testbValLbl.setText(String.valueOf(ds.countForProgressViewForModus(CountProgressViewMode.EXAMSHEETSCOUNT)));
        testbRvalLbl.setText(String.valueOf(ds.countForProgressViewForModus(CountProgressViewMode.EXAMSHEETSFALSECOUNT)));
        testbGvalLbl.setText(String.valueOf(ds.countForProgressViewForModus(CountProgressViewMode.EXAMSHEETSRIGHTCOUNT)));
        // These DataManager fields are strings and are shown as they are.
        themGvalLbl.setText(DataManager.getInstance().allTopicsGreenCount);
        themYvalLbl.setText(DataManager.getInstance().allTopicsOrangeCount);
        themRvalLbl.setText(DataManager.getInstance().allTopicsRedCount);

        // The three topic counts are parsed and summed, then shown against the total sheet count.
        // For example, "3", "2" and "1" with 40 sheets give "6/40". A field that is null or not
        // numeric makes Integer.valueOf throw NumberFormatException.
        int topicSheetsInFull = Integer.valueOf(DataManager.getInstance().allTopicsGreenCount) + Integer.valueOf(DataManager.getInstance().allTopicsOrangeCount) + Integer.valueOf(DataManager.getInstance().allTopicsRedCount);
        int possibleTopicSheets = ds.getTotalTopicSheetCount(getActivity());

        String combTopicSheets = topicSheetsInFull + "/" + possibleTopicSheets;

        thembValLbl.setText(combTopicSheets);
        // The data source and the main activity are copied into finals so every listener below can
        // use them. MainActivity.activity is a static reference cast to MainActivity.
        final AppDataSource finalds = ds;
        final MainActivity mainActivity = (MainActivity) MainActivity.activity;
        merkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignore clicks within one second of the previous one
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                ArrayList<Question> markerQuestions = null;
                // Marker questions are loaded only if some exist. The index, sheet and mode flags
                // in DataManager are reset so LearningFragment starts at the first question
                // outside sheet, all-question and final-test mode.
                if (finalds.markerQuestionsExistsInDB()) {
                    markerQuestions = finalds.getAllMarkerQuestion(getActivity());
                    DataManager.getInstance().currentQuestions = markerQuestions;
                    DataManager.getInstance().currentQuestionIdx = 0;
                    DataManager.getInstance().currentSheet = null;
                    DataManager.getInstance().allQuestionModus = false;
                    DataManager.getInstance().isFinalTest = false;

                    mainActivity.mNavigationDrawerFragment.selectItem(new LearningFragment());
                } else {
                    AlertDialog alertDialog = null;
                    // Lollipop and later use the Material light alert theme, and older versions
                    // use the device-default dialog theme. The same choice is repeated for every
                    // dialog in this fragment.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        alertDialog = new AlertDialog.Builder(
                                getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
                    } else {
                        alertDialog = new AlertDialog.Builder(
                                getActivity(), android.R.style.Theme_DeviceDefault_Dialog).create();
                    }
                    alertDialog.setTitle(getResources().getString(R.string.Du_hast_noch_keine_markierten_Fragen));
                    alertDialog.setMessage(getResources().getString(R.string.merkzettelInfo) + " " + getResources().getString(R.string.Markiere_eine_Frage_indem_du_auf_das_graue_M_klickst));
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.Okay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    // handleTabAlert is called after show, once the dialog exists on screen.
                    Utils.handleTabAlert(getContext(), alertDialog);
                }
            }
        });

        formBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same one-second debounce as merkBtn, sharing the same timestamp.
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                ArrayList<Question> formelQuestions = null;
                // The formula questions use the filter "number_q=1" and an empty suffix, so no
                // order or limit is added. Unlike merkBtn, no existence check runs first: whatever
                // list comes back is stored and LearningFragment is opened.
                formelQuestions = finalds.getAllExtraQuestion(getActivity(), "number_q=1", "");
                DataManager.getInstance().currentQuestions = formelQuestions;
                DataManager.getInstance().currentQuestionIdx = 0;
                DataManager.getInstance().currentSheet = null;
                DataManager.getInstance().allQuestionModus = false;
                DataManager.getInstance().isFinalTest = false;

                mainActivity.mNavigationDrawerFragment.selectItem(new LearningFragment());
            }
        });

        bilderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Mode 1 makes openAlert offer picture-question counts.
                openAlert(getResources().getString(R.string.Wie_viele_Bilderfragen_möchtest_du_lernen), 1);
            }
        });

        vidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // When more than 49 videos, that is 50 or more, are counted by unloadVideoCount,
                // the user is asked to download instead of being offered video questions.
                if (finalds.unloadVideoCount() > 49) {
                    AlertDialog alertDialog = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        alertDialog = new AlertDialog.Builder(
                                getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
                    } else {
                        alertDialog = new AlertDialog.Builder(
                                getActivity(), android.R.style.Theme_DeviceDefault_Dialog).create();
                    }

                    alertDialog.setMessage(getResources().getString(R.string.Du_musst_erst_die_Videos_downloaden));
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.Jetzt_downloaden), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // The dialog is dismissed first, then DownloadVideoTask is started
                            // with the hosting activity.
                            DownloadVideoTask dt = new DownloadVideoTask(getActivity());
                            dt.execute();
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Abbrechen), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    Utils.handleTabAlert(getContext(), alertDialog);

                } else {
                    // Mode 2 makes openAlert offer video-question counts, which do not include the
                    // 100 choice.
                    openAlert(getResources().getString(R.string.Wie_viele_Videofragen_möchtest_du_lernen), 2);

                }
            }
        });

        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The home button goes back through the activity's back handling instead of
                // starting a screen itself.
                MainActivity.activity.onBackPressed();
            }
        });

        // The info button has no debounce and does not touch mLastClickTime.
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialog = new AlertDialog.Builder(
                            getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
                } else {
                    alertDialog = new AlertDialog.Builder(
                            getActivity(), android.R.style.Theme_DeviceDefault_Dialog).create();
                }

                alertDialog.setMessage(getResources().getString(R.string.extraModusInfo));
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.Okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
                Utils.handleTabAlert(getContext(), alertDialog);
            }
        });

        return fragView;

    }

    /**
     * Shows a list dialog of question counts for pictures (mode 1) or videos (mode 2), then loads
     * the chosen set. In mode 1 the indices are 0=20, 1=50, 2=100, 3=all and 4=cancel. In mode 2
     * they are 0=20, 1=50, 2=all and 3=cancel. A new AppDataSource is made on each call. The
     * dialog builder uses mainActivity as its context.
     */
    private void openAlert(String title, final int mode) {
        String[] items = {"20", "50", "100", getResources().getString(R.string.Alle), getResources().getString(R.string.Abbrechen)};
        if (mode == 2) {
            items = new String[] {"20", "50", getResources().getString(R.string.Alle), getResources().getString(R.string.Abbrechen)};
        }
        AppDataSource ds = null;
        try {
            ds = new AppDataSource(getContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
        final AppDataSource finalds = ds;
        final MainActivity mainActivity = (MainActivity) MainActivity.activity;
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(mainActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(mainActivity, android.R.style.Theme_DeviceDefault_Dialog);
        }
        alertDialogBuilder.setTitle(title);

        alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // These resets run for every tapped entry, cancel included, before the mode and
                // index are checked.
                DataManager.getInstance().currentQuestionIdx = 0;
                DataManager.getInstance().currentSheet = null;
                DataManager.getInstance().allQuestionModus = false;
                DataManager.getInstance().isFinalTest = false;

                if (mode == 1) {
                    if (item == 0) {
                        // The second argument filters the questions and the third is appended as
                        // ordering. SQLite's RANDOM() shuffles the rows, and LIMIT caps them at
                        // 20, 50 or 100.
                        ArrayList<Question> picQuestions = finalds.getAllExtraQuestion(getActivity(), "picture=1", "ORDER BY RANDOM () LIMIT 20");
                        DataManager.getInstance().currentQuestions = picQuestions;
                        mainActivity.mNavigationDrawerFragment.selectItem(new LearningFragment());
                    } else if (item == 1) {
                        ArrayList<Question> picQuestions = finalds.getAllExtraQuestion(getActivity(), "picture=1", "ORDER BY RANDOM () LIMIT 50");
                        DataManager.getInstance().currentQuestions = picQuestions;
                        mainActivity.mNavigationDrawerFragment.selectItem(new LearningFragment());
                    } else if (item == 2) {
                        ArrayList<Question> picQuestions = finalds.getAllExtraQuestion(getActivity(), "picture=1", "ORDER BY RANDOM () LIMIT 100");
                        DataManager.getInstance().currentQuestions = picQuestions;
                        mainActivity.mNavigationDrawerFragment.selectItem(new LearningFragment());
                    } else if (item == 3) {
                        // An empty suffix means all matching questions are loaded, in no random
                        // order and with no limit.
                        ArrayList<Question> picQuestions = finalds.getAllExtraQuestion(getActivity(), "picture=1", "");
                        DataManager.getInstance().currentQuestions = picQuestions;
                        mainActivity.mNavigationDrawerFragment.selectItem(new LearningFragment());
                    }
                } else {
                    if (item == 0) {
                        // Video questions are filtered on video_check=1, and their counts follow
                        // the shorter list, so here index 2 means all.
                        ArrayList<Question> videoQuestions = finalds.getAllExtraQuestion(getActivity(), "video_check=1", "ORDER BY RANDOM () LIMIT 20");
                        DataManager.getInstance().currentQuestions = videoQuestions;
                        mainActivity.mNavigationDrawerFragment.selectItem(new LearningFragment());
                    } else if (item == 1) {
                        ArrayList<Question> videoQuestions = finalds.getAllExtraQuestion(getActivity(), "video_check=1", "ORDER BY RANDOM () LIMIT 50");
                        DataManager.getInstance().currentQuestions = videoQuestions;
                        mainActivity.mNavigationDrawerFragment.selectItem(new LearningFragment());
                    } else if (item == 2) {
                        ArrayList<Question> videoQuestions = finalds.getAllExtraQuestion(getActivity(), "video_check=1", "");
                        DataManager.getInstance().currentQuestions = videoQuestions;
                        mainActivity.mNavigationDrawerFragment.selectItem(new LearningFragment());
                    }
                }
            }
        });
        // The builder is turned into a dialog so handleTabAlert can receive the shown AlertDialog,
        // as with the other dialogs.
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        Utils.handleTabAlert(getContext(), alertDialog);
    }

}
