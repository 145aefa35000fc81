/*
 * Builds the start screen: it inflates the base layout, adds a phone or tablet header, binds every
 * view it needs into fields, applies tablet sizes, loads a width-scaled banner through Picasso,
 * and wires the tiles so they navigate through the activity's drawer fragment. Six tile handlers
 * share one timestamp, mLastClickTime, so a tap on any of them within two seconds of the last
 * accepted tap does nothing. Several tiles also check that no images are still unloaded; otherwise
 * they offer a download dialog. updateView runs at the end of onCreateView. It reads school and
 * progress preferences and AppDataSource counts into the labels, the progress circle and the
 * bouncing count badges.
 */
package de.obrator.easytheory.Fragments;

import android.animation.ObjectAnimator;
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
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Classes.CircleAnimation;
import de.obrator.easytheory.Classes.CountProgressViewMode;
import de.obrator.easytheory.Classes.OnSwipeTouchListener;
import de.obrator.easytheory.Classes.ProgressCircle;
import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Network.DownloadImagesTask;
import de.obrator.easytheory.Objects.Sheet;
import de.obrator.easytheory.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds its views in fields so that updateView can run again later on the views bound in
 * onCreateView. Every field read by updateView or the click handlers must therefore be assigned
 * before either of them runs.
 */
public class StartFragment extends Fragment{

    RelativeLayout lO, barLO, containerLO;
    LinearLayout uebLO, grundwLO, progressLO, spezLO, frageLO, newsLO, spaceLO, contentLO, schoolLO ;
    ImageView uebIV,progIV,spezIV,questIV, messIV, grIV, menuBtn, closevIV, infoBtn;
    TextView themGvalLbl, themYvalLbl, themRvalLbl, testbGvalLbl, testbRvalLbl, thembLbl, testbLbl, progrLbl, schoolLbl;
    TextView testbValLbl, progValLbl, thembValLbl;
    TextView grundBtnLbl, uebBtnLbl, spezBtnLbl, progBtnLbl, questBtnLbl, messBtnLbl;
    ProgressCircle circle;
    Button newsCtnBtn,questCtnBtn;
    /**
     * The elapsedRealtime value of the last accepted tap, shared by the grundwLO, spezLO, uebLO,
     * newsLO, progressLO and frageLO handlers. Because it starts at 0, the first tap is accepted
     * whenever the device has been up for more than two seconds.
     */
    private long mLastClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View view =  inflater.inflate(R.layout.fragment_start, container, false);

        containerLO = (RelativeLayout)view.findViewById(R.id.startHeadContainerLO);
        contentLO = (LinearLayout)view.findViewById(R.id.startContentLO);
        spaceLO = (LinearLayout)view.findViewById(R.id.startSpaceLO);

        // This inflater is used only for the header variant chosen below.
        LayoutInflater li = LayoutInflater.from(getContext());

        // The isTab resource boolean selects tablet values. The header container widens to 550dp,
        // the spacer grows to 160dp, the tablet header is inflated, and the content is pushed down
        // by a 220dp top margin.
        if(getResources().getBoolean(R.bool.isTab)){
            containerLO.getLayoutParams().width = Utils.dpToPx(getContext(), 550);
            spaceLO.getLayoutParams().height = Utils.dpToPx(getContext(), 160);

            // With a null parent, the root layout attributes of the header XML are not turned into
            // layout parameters, so addView gives the header the container's default parameters.
            View v = li.inflate(R.layout.start_layout_tablet, null, false);
            containerLO.addView(v);

            // The cast holds only while contentLO sits in a RelativeLayout; any other parent makes
            // it throw ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)contentLO.getLayoutParams();
            params.setMargins(0, Utils.dpToPx(getContext(), 220), 0, 0);

            // Setting the parameters again asks for a new layout so the changed margin takes
            // effect.
            contentLO.setLayoutParams(params);

        }else{
            View v = li.inflate(R.layout.start_layout_phone, null, false);
            containerLO.addView(v);
        }

        // findViewById searches the whole tree, including the header just added, so ids defined in
        // either header variant resolve from here on.
        lO = (RelativeLayout)view.findViewById(R.id.startFragmentLO);

        uebLO = (LinearLayout)view.findViewById(R.id.startUebLO);
        grundwLO = (LinearLayout)view.findViewById(R.id.startGrundLO);
        progressLO = (LinearLayout)view.findViewById(R.id.startProgLO);
        spezLO = (LinearLayout)view.findViewById(R.id.startSpezLO);
        frageLO = (LinearLayout)view.findViewById(R.id.startQuestLO);
        newsLO = (LinearLayout)view.findViewById(R.id.startNewsLO);
        schoolLO = (LinearLayout)view.findViewById(R.id.schoolLO);

        schoolLbl = (TextView)view.findViewById(R.id.startSchoolLbl);

        barLO = (RelativeLayout)view.findViewById(R.id.startHeadBar);

        uebIV = (ImageView)view.findViewById(R.id.startUebIV);
        progIV = (ImageView)view.findViewById(R.id.startProgIV);
        spezIV = (ImageView)view.findViewById(R.id.startSpezIV);
        questIV = (ImageView)view.findViewById(R.id.startQuestIV);
        messIV = (ImageView)view.findViewById(R.id.startMessIV);
        grIV = (ImageView)view.findViewById(R.id.startGrundIV);

        newsCtnBtn = (Button) view.findViewById(R.id.startNewsCtnBtn);
        questCtnBtn = (Button) view.findViewById(R.id.startQuestCntBtn);

        circle = (ProgressCircle)view.findViewById(R.id.startProgCircle);
        progValLbl = (TextView)view.findViewById(R.id.startProgressValLbl);

        thembLbl = (TextView)view.findViewById(R.id.startThembLbl);
        thembValLbl = (TextView)view.findViewById(R.id.startThembValLbl);
        testbLbl = (TextView)view.findViewById(R.id.startTestbLbl);
        testbValLbl = (TextView)view.findViewById(R.id.startTestbValLbl);
        themGvalLbl = (TextView)view.findViewById(R.id.startThemGreenValLbl);
        themYvalLbl = (TextView)view.findViewById(R.id.startThemYellowValLbl);
        themRvalLbl = (TextView)view.findViewById(R.id.startThemRedValLbl);
        testbGvalLbl = (TextView)view.findViewById(R.id.startTestbGreenValLbl);
        testbRvalLbl = (TextView)view.findViewById(R.id.startTestbRedValLbl);

        grundBtnLbl = (TextView)view.findViewById(R.id.startGrundwBtnLbl);
        uebBtnLbl = (TextView)view.findViewById(R.id.startUebBtnLbl);
        spezBtnLbl = (TextView)view.findViewById(R.id.startSpezBtnLbl);
        progBtnLbl = (TextView)view.findViewById(R.id.startProgBtnLbl);
        questBtnLbl = (TextView)view.findViewById(R.id.startQuestBtnLbl);
        messBtnLbl = (TextView)view.findViewById(R.id.startMessBtnLbl);
        progrLbl = (TextView)view.findViewById(R.id.startProgrLbl);

        menuBtn = (ImageView)view.findViewById(R.id.startMenuBtn);
        closevIV = (ImageView)view.findViewById(R.id.startSchoolvIV);
        infoBtn = (ImageView)view.findViewById(R.id.startInfoBtn);

        // setTextSize(float) is in scaled pixels. 16sp is the phone size; the tablet branch below
        // raises the same labels to 20sp.
        grundBtnLbl.setTextSize(16);
        spezBtnLbl.setTextSize(16);
        progBtnLbl.setTextSize(16);
        questBtnLbl.setTextSize(16);
        messBtnLbl.setTextSize(16);
        uebBtnLbl.setTextSize(16);

        // The second isTab check enlarges the school row, the tile labels, the header bar and the
        // two count badges.
        if(getResources().getBoolean(R.bool.isTab)){
            schoolLO.getLayoutParams().height = Utils.dpToPx(getContext(), 65);

            grundBtnLbl.setTextSize(20);
            spezBtnLbl.setTextSize(20);
            progBtnLbl.setTextSize(20);
            questBtnLbl.setTextSize(20);
            messBtnLbl.setTextSize(20);
            uebBtnLbl.setTextSize(20);
            schoolLbl.setTextSize(20);

            // The news badge gets a 20dp top margin and a 30dp by 30dp size. The question badge
            // below gets the same values.
            RelativeLayout.LayoutParams news_params = (RelativeLayout.LayoutParams)newsCtnBtn.getLayoutParams();
            news_params.setMargins(0, Utils.dpToPx(getContext(), 20), 0, 0);
            news_params.height = Utils.dpToPx(getContext(), 30);
            news_params.width = Utils.dpToPx(getContext(), 30);

            newsCtnBtn.setLayoutParams(news_params);

            RelativeLayout.LayoutParams quest_params = (RelativeLayout.LayoutParams)questCtnBtn.getLayoutParams();
            quest_params.setMargins(0, Utils.dpToPx(getContext(), 20), 0, 0);
            quest_params.height = Utils.dpToPx(getContext(), 30);
            quest_params.width = Utils.dpToPx(getContext(), 30);

            questCtnBtn.setLayoutParams(quest_params);

            newsCtnBtn.setTextSize(14);
            questCtnBtn.setTextSize(14);

            // The height is changed on the existing parameter object without calling
            // setLayoutParams. This works here because the view has not been laid out yet.
            barLO.getLayoutParams().height = Utils.dpToPx(getContext(), 80);

        }

        /////// ANZEIGE IMAGE LOADING //////
        ImageView anzeige_iv = (ImageView)view.findViewById(R.id.start_anzeige_IV);

        // The banner target width is 320dp on phones and 550dp on tablets, which matches the
        // widened tablet header container.
        int desiredWidth = Utils.dpToPx(getContext(),320);

        if(getResources().getBoolean(R.bool.isTab)){
            desiredWidth = Utils.dpToPx(getContext(),550);
        }

        // This final copy is what the anonymous Transformation captures.
        final int finalDesiredWidth = desiredWidth;

        Transformation transformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                // Doubles are used so the ratio keeps its fraction. For a 1000x500 source with a
                // target of 960px, the height is 960 * 0.5 = 480; integer division would give 500
                // / 1000 = 0 and a zero height.
                double height = source.getHeight();
                double width = source.getWidth();
                double desiredHeight = finalDesiredWidth * (height/width);

                // The int cast drops the fraction of the height. The false argument turns off
                // bilinear filtering while scaling.
                Bitmap result = Bitmap.createScaledBitmap(source, finalDesiredWidth, (int)desiredHeight, false);
                // The source is recycled only when a new bitmap came back, because recycling the
                // returned instance would leave Picasso drawing a recycled bitmap.
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // Picasso uses this string to tell transformed results apart in its memory cache.
                return "transformation" + " desiredWidth";
            }
        };

        // Picasso decodes the drawable off the main thread, applies the transformation and then
        // sets the result on the ImageView.
        Picasso.with(getContext())
                .load(R.drawable.anzeige)
                .transform(transformation)
                .into(anzeige_iv);

        // The activity comes from the static MainActivity.activity field rather than
        // getActivity(); the cast requires that object to be a MainActivity. Every navigating
        // handler below goes through it.
        final MainActivity mainActivity = (MainActivity)MainActivity.activity;

        // Only onSwipeRight is overridden, so a right swipe on the root view opens the drawer and
        // other swipe directions do nothing here.
        view.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeRight() {
                mainActivity.mNavigationDrawerFragment.openDrawer();
            }
        });

        // This tile opens UebungenFragment. It first passes the shared two-second debounce and
        // then the image check.
        grundwLO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // fast crash safe
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                // allImagesLoaded opens a fresh AppDataSource on every call, so the result
                // reflects the stored state at the moment of the tap.
                boolean allImgLoaded = allImagesLoaded();

                if(allImgLoaded){
                    //oeffne das ausgewaehlte frg.
                    mainActivity.mNavigationDrawerFragment.selectItem(new UebungenFragment());
                }else{
                    //oeffne dialog -> bilder müssen erst geladen werden!
                    showImageInfo();
                }
            }
        });

        // This tile opens ExtrasFragment, with the same debounce and image check as the tile
        // above.
        spezLO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // fast crash safe
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                boolean allImgLoaded = allImagesLoaded();

                if(allImgLoaded){
                    //oeffne das ausgewaehlte frg.
                    mainActivity.mNavigationDrawerFragment.selectItem(new ExtrasFragment());
                }else{
                    //oeffne dialog -> bilder müssen erst geladen werden!
                    showImageInfo();
                }
            }
        });

        // One AppDataSource instance is shared by the uebLO, newsLO and frageLO handlers through
        // the final copies below. If the constructor throws IOException, the trace is printed and
        // the reference stays null.
        AppDataSource dataSource = null;
        try {
            dataSource = new AppDataSource(getContext());
        }catch (IOException ex){
            ex.printStackTrace();
        }

        // This final alias is captured by the exam simulation handler.
        final AppDataSource finalDataSource = dataSource;

        // The exam is generated on both paths. With at least one exam sheet in the table it starts
        // at once; otherwise an information dialog appears first and its Okay button calls
        // generateExam.
        uebLO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // fast crash safe
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                boolean allImgLoaded = allImagesLoaded();

                if(allImgLoaded){

                    if(finalDataSource.minOneExamSheetinTbl()){

                        generateExam();

                    }else{

                        // This dialog uses the dark Material alert theme with no SDK branch,
                        // unlike the other dialogs in this file.
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert).create();
                        alertDialog.setMessage(getContext().getResources().getText(R.string.DoFirstTopicModusInfo));
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getContext().getResources().getText(R.string.Okay),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // generateExam runs before dismiss, so navigation to
                                        // LearningFragment starts from inside the button callback.
                                        generateExam();

                                        //schließe dann den dialog
                                        dialog.dismiss();
                                    }
                                });

                        alertDialog.show();

                        // handleTabAlert is called after show(), the same order every dialog in
                        // this file follows.
                        Utils.handleTabAlert(getContext(), alertDialog);
                    }
                }else{
                    //oeffne dialog -> bilder müssen erst geladen werden!
                    showImageInfo();
                }
            }
        });

        // This is the same object as finalDataSource, captured under another final name by the
        // news handler.
        final AppDataSource finalDatS = dataSource;

        // The news tile skips the image check. It only compares the visible news count with zero:
        // zero shows an information dialog, and any other count opens NewsFragment.
        newsLO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // fast crash safe
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                if(finalDatS.getVisibleNewsCount() == 0){ //keine mitteilungen vorhanden

                    AlertDialog alertDialog;
                    // Lollipop and later get the light Material alert theme; older releases fall
                    // back to the device default dialog theme.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
                    }else{
                        alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Dialog).create();
                    }
                    alertDialog.setMessage(getContext().getResources().getText(R.string.Zurzeit_hast_du_keine_Mitteilungen_von_deiner_Fahrschule));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getContext().getResources().getText(R.string.Okay),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //schließe dann den dialog
                                    dialog.dismiss();
                                }
                            });

                    alertDialog.show();

                    Utils.handleTabAlert(getContext(), alertDialog);

                }else{
                    // mitteilungen vorhanden
                    //oeffne das ausgewaehlte frg.
                    mainActivity.mNavigationDrawerFragment.selectItem(new NewsFragment());
                }
            }
        });

        // This tile opens ProgressFragment, with the same debounce and image check as the other
        // learning tiles.
        progressLO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // fast crash safe
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                boolean allImgLoaded = allImagesLoaded();

                if(allImgLoaded){
                    //oeffne das ausgewaehlte frg.
                    mainActivity.mNavigationDrawerFragment.selectItem(new ProgressFragment());
                }else{
                    //oeffne dialog -> bilder müssen erst geladen werden!
                    showImageInfo();
                }
            }
        });

        // The school row has no debounce and no image check; every tap opens a new SchoolFragment.
        schoolLO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.mNavigationDrawerFragment.selectItem(new SchoolFragment());
            }
        });

        // This is a third final alias of the same data source, used by the question handler.
        final AppDataSource finaldS = dataSource;

        frageLO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // fast crash safe
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();

                // The tile counts all questions, while the badge in updateView counts only visible
                // ones. When questions exist but none are visible, the badge stays hidden and the
                // tile still opens QuestionsFragment.
                if(finaldS.getAllFLQuestionCount() == 0){
                    //dialog: keine Frage vorhanden
                    AlertDialog alertDialog;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
                    }else{
                        alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Dialog).create();
                    }
                    alertDialog.setTitle(getResources().getText(R.string.Keine_Fragen_vorhanden));
                    alertDialog.setMessage(getContext().getResources().getText(R.string.Zurzeit_hast_du_keine_Frage_oder_Aufgabe_von_deinem_Fahrlehrer));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getContext().getResources().getText(R.string.Okay),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //schließe dann den dialog
                                    dialog.dismiss();
                                }
                            });

                    alertDialog.show();

                    Utils.handleTabAlert(getContext(), alertDialog);

                }else{
                    //frage vorhanden
                    //oeffne das ausgewaehlte frg.
                    mainActivity.mNavigationDrawerFragment.selectItem(new QuestionsFragment());
                }
            }
        });

        // The menu button calls openDrawer on the activity, while the swipe handler above calls it
        // on the drawer fragment. Neither is debounced.
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.openDrawer();
            }
        });

        // The info button shows the menu explanation in a single Okay dialog, with no debounce.
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //erklaerung menuebutton
                AlertDialog alertDialog;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
                }else{
                    alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Dialog).create();
                }
                alertDialog.setTitle("");
                alertDialog.setMessage(getContext().getResources().getText(R.string.menueInfoTxt));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getContext().getResources().getText(R.string.Okay),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //schließe dann den dialog
                                dialog.dismiss();
                            }
                        });

                alertDialog.show();

                Utils.handleTabAlert(getContext(), alertDialog);
            }
        });

        // updateView fills in data before the view is returned, so the first frame already shows
        // counts and colours.
        updateView();


        return view;
    }

    /**
     * Builds a new exam sheet and stores it in the DataManager singleton: the sheet, its question
     * list, index 0, and both mode flags false. All of this is written before selectItem, so the
     * state is complete before LearningFragment is created.
     */
    private void generateExam(){
        //erstelle examsheet + frage
        Sheet sh = new Sheet();
        sh.generateSheet(getActivity());

        DataManager.getInstance().currentSheet = sh;
        DataManager.getInstance().currentQuestions = sh.questions;
        DataManager.getInstance().currentQuestionIdx = 0;
        DataManager.getInstance().allQuestionModus = false;
        DataManager.getInstance().isFinalTest = false;

        ((MainActivity)MainActivity.activity).mNavigationDrawerFragment.selectItem(new LearningFragment());
    }

    /**
     * Returns true only when the data source reports zero unloaded images. An IOException while
     * opening the source also returns false, so a source that cannot be opened counts as images
     * still missing and leads to the download dialog.
     */
    private boolean allImagesLoaded(){

        AppDataSource dS = null;

        try {
            dS = new AppDataSource(getActivity());

            if(dS.unloadImagesCount() == 0){
                return true;
            }else{
                return false;
            }

        }catch (IOException ex){
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * The neutral button dismisses the dialog and starts a DownloadImagesTask bound to the current
     * activity; the negative button only dismisses. Nothing here retries the tile tap after a
     * download.
     */
    private void showImageInfo(){
        AlertDialog alertDialog;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
        }else{
            alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Dialog).create();
        }
        alertDialog.setMessage(getContext().getResources().getText(R.string.lade_bilder));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.Jetzt_downloaden),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new DownloadImagesTask(getActivity()).execute();
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Abbrechen),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();

        Utils.handleTabAlert(getContext(),alertDialog);
    }


    /**
     * Refreshes every data-driven part of the screen. It calls calculateProgress first and only
     * then reads the preferences and counts, then sets the school name and colours, fixed texts,
     * the progress circle, the sheet counts and the badges.
     */
    public void updateView(){

        //Utils.calculateProgress um eventuelle Daten nachzuführen. Wenn nichts zu nachzuführen ist,
        // passiert nichts
        try {
            Utils.calculateProgress(getActivity());
        }catch (IOException ex){
            ex.printStackTrace();
        }

        //setze fahrschulnamen
        String jSonString = DataManager.getInstance().getPreferenceForKey(getActivity(), "Fahrschuldata");

        // With no stored school data the label keeps its layout text. org.json get throws
        // JSONException for a missing key instead of returning null, so a record without "name"
        // ends in the catch block and the label is left unchanged.
        if (jSonString != null) {
            JSONObject jSon;
            String name;

            try {
                jSon = new JSONObject(jSonString);
                //-> fahrschuldaten vorhanden
                if (jSon.get("name") != null){
                    name = (String)jSon.get("name");
                    schoolLbl.setText(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The stored colour string goes through Color.parseColor, which accepts forms such as
        // #RRGGBB and #AARRGGBB and throws IllegalArgumentException on anything it cannot parse.
        // The same colour is applied to the header bar, the six tile icons, the school row and the
        // root layout.
        if(DataManager.getInstance().getPreferenceForKey(getActivity(), "schoolColor")!= null){
            //setze farbe
            // ändere header + lernieconfarbe
            String color = DataManager.getInstance().getPreferenceForKey(getActivity(),"schoolColor");
            barLO.setBackgroundColor(Color.parseColor(color));

            grIV.setBackgroundColor(Color.parseColor(color));
            uebIV.setBackgroundColor(Color.parseColor(color));
            spezIV.setBackgroundColor(Color.parseColor(color));
            progIV.setBackgroundColor(Color.parseColor(color));
            questIV.setBackgroundColor(Color.parseColor(color));
            messIV.setBackgroundColor(Color.parseColor(color));
            schoolLO.setBackgroundColor(Color.parseColor(color));
            lO.setBackgroundColor(Color.parseColor(color));

        }

        //lade Layoutfarbe um (default ist weiß)
        String second = DataManager.getInstance().getPreferenceForKey(getActivity(), "SecondIsBlack");

        // Only the exact value "1" switches the menu, info and pull icons to their dark drawables
        // and turns the school name black; null or any other value leaves the layout defaults.
        if(second != null){
            if(second.equals("1")){
                menuBtn.setBackground(getResources().getDrawable(R.drawable.menu_d));
                infoBtn.setBackground(getResources().getDrawable(R.drawable.info_d));
                closevIV.setBackground(getResources().getDrawable(R.drawable.pull_d));
                schoolLbl.setTextColor(Color.BLACK);
            }
        }

        //setze Texte
        thembLbl.setText(getResources().getString(R.string.Themenbögen));
        progrLbl.setText(getResources().getString(R.string.Lernfortschritt));
        testbLbl.setText(getResources().getString(R.string.Testbögen));

        grundBtnLbl.setText(getResources().getString(R.string.Grundwissen));
        uebBtnLbl.setText(getResources().getString(R.string.Prüfungssimulation));
        spezBtnLbl.setText(getResources().getString(R.string.Spezialfragen));
        progBtnLbl.setText(getResources().getString(R.string.Lernfortschritt));
        questBtnLbl.setText(getResources().getString(R.string.Frage));
        messBtnLbl.setText(getResources().getString(R.string.Mitteilungen));


        // *** setze circle und circle lbl ***
        float progress = 0;

        // The progress is stored as a string and parsed as a float. Example: "56.7" shows as 57%
        // after rounding. Without a stored value the label is empty and progress stays 0.
        if(DataManager.getInstance().getPreferenceForKey(getActivity(),"ProgressValue")!= null){

            progress = Float.valueOf(DataManager.getInstance().getPreferenceForKey(getActivity(),"ProgressValue"));

            int progI = Math.round(progress);

            progValLbl.setText(progI + "%");
        }else{
            progValLbl.setText("");
        }

        // Red is assigned up front because a NaN progress fails all three comparisons below and
        // would otherwise leave no colour set.
        int colorToUse = getResources().getColor(R.color.redCircle);

        // Below 30 is red, 30 up to but not including 70 is yellow, and 70 or more is green. A
        // progress of 56.7 picks yellow and 0 picks red.
        if(progress < 30){
            colorToUse = getResources().getColor(R.color.redCircle);
        }else if(progress < 70){
            colorToUse = getResources().getColor(R.color.yellowCircle);
        }else if(progress >= 70){
            colorToUse = getResources().getColor(R.color.greenCircle);
        }

        progValLbl.setTextColor(colorToUse);

        ///////// create circle progress bar
        int cirledge = Utils.dpToPx(getContext(),127);
        int linedge = Utils.dpToPx(getContext(),11);
        int stroke = Utils.dpToPx(getContext(),7);
        int xPos = 0;

        if(getResources().getBoolean(R.bool.isTab)){
            xPos = Utils.dpToPx(getContext(),1);
            cirledge = Utils.dpToPx(getContext(),219);
            linedge = Utils.dpToPx(getContext(),20);
            stroke = Utils.dpToPx(getContext(),13);
        }

        circle.setRect(new RectF(xPos+linedge,linedge,cirledge,cirledge));
        circle.setColor(Color.WHITE);
        circle.requestLayout();

        circle.setStrokeWidth(stroke);
        // The angle is reset to 0 and the final colour is set before the animation starts, so each
        // call sweeps from empty to the new value in the band colour.
        circle.setAngle(0);

        circle.setColor(colorToUse);

        // Progress is a percentage mapped onto 360 degrees. Example: 56.7 * 360 / 100 = 204.12,
        // which rounds to 204, and 100 gives a full 360.
        int angle = Math.round(progress * 360 /100);

        CircleAnimation circleAnimation = new CircleAnimation(circle, angle);
        circleAnimation.setDuration(1000);
        circle.startAnimation(circleAnimation);

        //*** setze ergebnishinweise
        AppDataSource dS = null;

        try {
            dS = new AppDataSource(getActivity());
        }catch (IOException ex){
            ex.printStackTrace();
        }

        // The exam sheet labels show the total, the failed and the passed counts, each read
        // through its CountProgressViewMode.
        testbValLbl.setText(String.valueOf(dS.countForProgressViewForModus(CountProgressViewMode.EXAMSHEETSCOUNT)));
        testbRvalLbl.setText(String.valueOf(dS.countForProgressViewForModus(CountProgressViewMode.EXAMSHEETSFALSECOUNT)));
        testbGvalLbl.setText(String.valueOf(dS.countForProgressViewForModus(CountProgressViewMode.EXAMSHEETSRIGHTCOUNT)));

        // sheetcount fuer alle topics gleichzeitig
        ArrayList sheetcountarray = dS.getSheetCountForColorsForAllTopics(getActivity());

        themGvalLbl.setText((String)sheetcountarray.get(0));
        themYvalLbl.setText((String)sheetcountarray.get(1));
        themRvalLbl.setText((String)sheetcountarray.get(2));

        DataManager.getInstance().allTopicsGreenCount = (String)sheetcountarray.get(0);
        DataManager.getInstance().allTopicsOrangeCount = (String)sheetcountarray.get(1);
        DataManager.getInstance().allTopicsRedCount = (String)sheetcountarray.get(2);

        // The strings are parsed to ints only to sum them; a non-numeric entry would throw
        // NumberFormatException. Example: 5 + 3 + 2 = 10 sheets against a total of 40 shows
        // "10/40".
        int greenTop = Integer.valueOf((String)sheetcountarray.get(0));
        int orangeTop = Integer.valueOf((String)sheetcountarray.get(1));
        int redTop = Integer.valueOf((String)sheetcountarray.get(2));

        int totalSheetCount = greenTop + orangeTop + redTop;
        int totalExamSheetCount = dS.getTotalTopicSheetCount(getActivity());

        thembValLbl.setText(totalSheetCount+"/"+totalExamSheetCount);


        // *** unread news count ***
        int allUnreadCount = dS.getUnreadNewsCount();

        // The badge is hidden when there is no visible news or when nothing is unread. Only a
        // non-zero unread count among visible news shows the number and starts the bounce.
        if(dS.getVisibleNewsCount() == 0){
            newsCtnBtn.setVisibility(View.GONE);

        }else if(allUnreadCount == 0){
            newsCtnBtn.setVisibility(View.GONE);

        }else{
            newsCtnBtn.setText(String.valueOf(allUnreadCount));
            newsCtnBtn.setVisibility(View.VISIBLE);

            // translationY is animated in raw pixels from -10 to 0. With the bounce interpolator
            // and infinite repeats, the badge drops and bounces once per second for as long as the
            // animator runs.
            ObjectAnimator anim = ObjectAnimator.ofFloat(newsCtnBtn, "translationY", -10, 0);

            anim.setDuration(1000);
            anim.setInterpolator(new BounceInterpolator());
            anim.setRepeatCount(ObjectAnimator.INFINITE);
            anim.start();
        }

        // *** visible questions count ***
        int questionCount = dS.getVisibleFlQuestionCount();

        // The question badge follows the visible question count: zero hides it, and any other
        // value shows the count with the same endless one-second bounce as the news badge.
        if(questionCount == 0){
            questCtnBtn.setVisibility(View.GONE);
        }else{
            questCtnBtn.setText(String.valueOf(questionCount));
            questCtnBtn.setVisibility(View.VISIBLE);

            ObjectAnimator anim = ObjectAnimator.ofFloat(questCtnBtn, "translationY", -10, 0);

            anim.setDuration(1000);
            anim.setInterpolator(new BounceInterpolator());
            anim.setRepeatCount(ObjectAnimator.INFINITE);
            anim.start();
        }
    }
}
