/*
 * Builds a grid of language flags, three per row, from the languages AppDataSource returns, and
 * lets the user pick one of them as a second language. Theme preferences set the screen colours,
 * and isBlack sets the border and label colour of every flag cell. Tapping a cell opens a
 * confirmation dialog. Confirming with a network connection stores the language uid in the
 * SecondLanguageUID preference and starts ForeignLangDataTask, while without a connection only a
 * notice is shown. The close button goes through onBackPressed.
 */
package de.obrator.easytheory.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Network.ForeignLangDataTask;
import de.obrator.easytheory.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class ForeignLangActivity extends Activity {

    private LinearLayout lo;
    private ScrollView scrollView;
    private TextView title;
    private Button closeBtn;
    private RelativeLayout back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foreign_lang);
        lo = (LinearLayout) findViewById(R.id.chooseLangLO);
        scrollView = (ScrollView) findViewById(R.id.chooseLangscrollView);
        title = (TextView) findViewById(R.id.barTitleLbl);
        closeBtn = (Button) findViewById(R.id.langCloseBtn);
        back = (RelativeLayout) findViewById(R.id.langLO);
        // isBlack is set once here and reused for every flag cell built in the loop below.
        boolean isBlack = false;
        // schoolColor must be a string that Color.parseColor accepts, otherwise parseColor throws
        // IllegalArgumentException.
        if(DataManager.getInstance().getPreferenceForKey(ForeignLangActivity.this,"schoolColor") != null){
            String schoolColor= DataManager.getInstance().getPreferenceForKey(ForeignLangActivity.this,"schoolColor");
            title.setBackgroundColor(Color.parseColor(schoolColor));
            scrollView.setBackgroundColor(Color.parseColor(schoolColor));
            closeBtn.setTextColor(Color.parseColor(schoolColor));
            back.setBackgroundColor(Color.parseColor(schoolColor));
        }
        if(DataManager.getInstance().getPreferenceForKey(ForeignLangActivity.this,"SecondIsBlack") != null && DataManager.getInstance().getPreferenceForKey(ForeignLangActivity.this,"SecondIsBlack").equals("1")){
            title.setTextColor(Color.BLACK);
            isBlack = true;
            closeBtn.setBackgroundColor(Color.BLACK);
        } else {
            closeBtn.setBackgroundColor(Color.WHITE);
        }
        // On tablets the title bar and close button are enlarged, with dpToPx converting dp values
        // to pixels for the screen density.
        if(getResources().getBoolean(R.bool.isTab)){
            // set everything bigger ... lol
            title.getLayoutParams().height = Utils.dpToPx(this,80);
            title.setTextSize(27);
            closeBtn.getLayoutParams().width = Utils.dpToPx(this,250);
            closeBtn.getLayoutParams().height = Utils.dpToPx(this,50);
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // dont forget to translate
        closeBtn.setText(getResources().getString(R.string.Schließen));
        // create the flags
        try {
            AppDataSource ds = new AppDataSource(ForeignLangActivity.this);
            // The argument is true only when the SecondLanguageAllowance preference equals "2".
            // Each returned map is read for its name, image (an asset path) and languid keys.
            ArrayList<Map> langlist = ds.getAllForeignLanguages(DataManager.getInstance().getPreferenceForKey(ForeignLangActivity.this, "SecondLanguageAllowance").equals("2") ? true : false);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            // cont is true while the current row holds flags that have not yet been added to lo.
            boolean cont = false;
            LinearLayout main = new LinearLayout(ForeignLangActivity.this);
            LinearLayout.LayoutParams mainlp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // setMargins takes raw pixels, so this 50 is pixels, and so are the 30 and 120 used
            // below.
            mainlp.setMargins(0,50,0,0);
            main.setLayoutParams(mainlp);
            // Each cell is a third of the screen width minus 120 px. For example, 1080 px gives
            // (1080-120)/3 = 320 px per cell, and with the 30 px left margin a full row takes
            // 3*(320+30) = 1050 px.
            LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
                    (width-120)/3,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // The outer cell uses the same width as the framed flag, plus the 30 px left margin
            // that spaces the cells apart.
            LinearLayout.LayoutParams main2 = new LinearLayout.LayoutParams(
                    (width-120)/3,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            main2.setMargins(30,0,0,0);

            // column position of the current flag within its row
            int col = 0;
            for(int i = 0; i < langlist.size() ; i++) {
                final Map lang = langlist.get(i);
                final String langname = (String) lang.get("name");
                final LinearLayout alllo = new LinearLayout(ForeignLangActivity.this);
                alllo.setOrientation(LinearLayout.VERTICAL);
                alllo.setLayoutParams(main2);
                LinearLayout tmp = new LinearLayout(ForeignLangActivity.this);
                tmp.setLayoutParams(llp2);
                // A 1dp padding over a black or white background draws a thin frame around the
                // flag.
                tmp.setPadding(Utils.dpToPx(ForeignLangActivity.this,1),Utils.dpToPx(ForeignLangActivity.this,1),Utils.dpToPx(ForeignLangActivity.this,1),Utils.dpToPx(ForeignLangActivity.this,1));
                if(isBlack){
                    tmp.setBackgroundColor(Color.BLACK);
                } else {
                    tmp.setBackgroundColor(Color.WHITE);
                }
                ImageView rIB = new ImageView(ForeignLangActivity.this);
                rIB.setLayoutParams(llp3);
                // The image value is an asset path. If opening it throws IOException, the catch at
                // the end stops the whole loop, so rows already in lo stay but the row being
                // filled is never added.
                InputStream flag = getAssets().open((String) lang.get("image"));
                Drawable d = Drawable.createFromStream(flag, null);
                flag.close();
                rIB.setImageDrawable(d);
                // FIT_XY stretches the flag to fill the whole cell width.
                rIB.setScaleType(ImageView.ScaleType.FIT_XY);
                rIB.setAdjustViewBounds(true);
                // The whole cell is clickable. lang and langname are final locals, so each
                // listener keeps its own language.
                alllo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(ForeignLangActivity.this).create();
                        // The dialog asks whether to load this language and warns that a second
                        // language can be chosen only once.
                        alertDialog.setTitle("Möchtest du "+langname+" als zweite Sprache laden?");
                        alertDialog.setMessage("Achtung, du kannst nur einmalig eine zweite Sprache wählen. Danach kann nur noch dein Fahrlehrer die Sprache umstellen.");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Wählen",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The network is checked when the user confirms, not when
                                        // the dialog opens.
                                        if(Utils.isNetworkAvailable(ForeignLangActivity.this)) {
                                            // The uid is stored before the task starts. languid
                                            // must be a numeric string for Integer.valueOf to
                                            // parse.
                                            DataManager.getInstance().savePreferenceForKeyValue(ForeignLangActivity.this, "SecondLanguageUID", (String) lang.get("languid"));
                                            ForeignLangDataTask fldt = new ForeignLangDataTask(ForeignLangActivity.this, Integer.valueOf((String) lang.get("languid")));
                                            fldt.execute();
                                        } else {
                                            AlertDialog alertDialog1 = new AlertDialog.Builder(ForeignLangActivity.this).create();
                                            alertDialog1.setTitle("Keine Internetverbindung");
                                            alertDialog1.setMessage("Für die Auswahl einer zweiten Sprache benötigst du eine Internetverbindung.\nOptimal wäre eine Wlanverbindung, da alle Sprachdateien für die Prüfungsfragen nachgeladen werden müssen.");
                                            alertDialog1.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            alertDialog1.show();
                                        }
                                        // The confirmation dialog is dismissed in both branches,
                                        // including after the offline notice is shown.
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Abbrechen",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                });
                TextView tmptxt = new TextView(ForeignLangActivity.this);
                tmptxt.setLayoutParams(llp3);
                if(isBlack){
                    tmptxt.setTextColor(Color.BLACK);
                } else {
                    tmptxt.setTextColor(Color.WHITE);
                }
                tmptxt.setText((String)lang.get("name"));
                tmptxt.setGravity(Gravity.CENTER);
                tmptxt.setTextSize(14);
                if(getResources().getBoolean(R.bool.isTab)){
                    tmptxt.setTextSize(20);
                }
                tmp.addView(rIB);
                alllo.addView(tmp);
                alllo.addView(tmptxt);
                main.addView(alllo);
                // After the third flag (col 2) the row is attached and a new one is started. For
                // example, 7 languages give rows of 3, 3 and 1.
                if(col == 2){
                    lo.addView(main);
                    main = new LinearLayout(ForeignLangActivity.this);
                    main.setLayoutParams(mainlp);
                    col = 0;
                    cont = false;
                } else {
                    cont = true;
                    col++;
                }
            }
            // Attaches the last partial row. With a multiple of three languages, or none, cont is
            // false and no empty row is added.
            if(cont){
                lo.addView(main);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
