/*
 * Runs the sign-in screen. It shows the installed version name, enlarges the layout on tablets,
 * and offers a help dialog. It checks the typed code by its last character. A code ending in "1"
 * or "2" starts a LoginTask against one of two hosts, but only when a network is available. Every
 * other input gets an explanatory alert, and the Back key is ignored so the screen cannot be left
 * that way.
 */
package de.obrator.easytheory.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Network.LoginTask;
import de.obrator.easytheory.R;

public class LoginActivity extends AppCompatActivity {

    /**
     * View references are looked up once in onCreate and are then read by the two click listeners
     * and by the tablet resizing.
     */
    private Button loginBtn;
    private EditText userCodeET;
    private TextView versLbl;
    private ImageView helpBtn;
    private TextView titleLbl;
    private LinearLayout containerLO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginBtn = (Button)findViewById(R.id.btnLogin);
        userCodeET = (EditText)findViewById(R.id.loginUserET);
        versLbl = (TextView)findViewById(R.id.loginVersLbl);
        helpBtn = (ImageView)findViewById(R.id.loginHelpBtn);
        titleLbl = (TextView)findViewById(R.id.loginTitleLbl);
        containerLO = (LinearLayout)findViewById(R.id.loginContainerLO);

        // The version name comes from the package manager. If the package lookup fails, only a
        // stack trace is printed and the label keeps the text from the layout.
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = pInfo.versionName;
            versLbl.setText("Version: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The isTab boolean resource selects the tablet variant of the layout. On phones none of
        // the sizes below are changed.
        if(getResources().getBoolean(R.bool.isTab)){
            titleLbl.setTextSize(50);
            ViewGroup.LayoutParams params = containerLO.getLayoutParams();
            // The container is made 70% of the screen width; for example, 1200 px wide gives
            // (int)(1200 * 0.7) = 840 px.
            params.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.7);

            // Layout-param heights are raw pixels, while setTextSize(float) below is in scaled
            // pixels, so the two units differ.
            userCodeET.getLayoutParams().height = 80;
            loginBtn.getLayoutParams().height = 80;
            userCodeET.setTextSize(30);
            loginBtn.setTextSize(30);

        }
        // Inside the anonymous listeners, "this" would be the listener, so the activity is
        // captured here for the dialog builders and for LoginTask.
        final LoginActivity act = this;
        loginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The keyboard is dismissed before any alert appears or the login task starts.
                hideKeyboard();
                String userCode = userCodeET.getText().toString();
                // The empty case must be tested first, because substring(length - 1) on an empty
                // string would throw StringIndexOutOfBoundsException.
                if(userCode.length() == 0){
                    final AlertDialog infoDialog;
                    // API 21 and above get the Material light alert theme; older devices fall back
                    // to the device default dialog theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        infoDialog = new AlertDialog.Builder(act, android.R.style.Theme_Material_Light_Dialog_Alert).create();
                    } else {
                        infoDialog = new AlertDialog.Builder(act, android.R.style.Theme_DeviceDefault_Dialog).create();
                    }
                    infoDialog.setTitle("");
                    infoDialog.setMessage("Bitte geben Sie den Aktivierungs-Code der Fahrschule ein.");
                    infoDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });
                    infoDialog.show();
                }
                else if(userCode.substring(userCode.length() -1).equals("1") || userCode.substring(userCode.length() -1).equals("2")){

                    // No login task is created without a connection; the user sees the alert below
                    // instead.
                    if(Utils.isNetworkAvailable(act)) {
                        // the last digit of the code selects the server
                        String host = "www.alpha.example";
                        if (userCode.substring(userCode.length() - 1).equals("2")) {
                            host = "www.beta.example";
                        }
                        // The task receives the activity, the complete code (including the
                        // host-selecting last digit) and the host chosen just above.
                        LoginTask loginTask = new LoginTask(act, userCode, host);
                        loginTask.execute();
                    } else {
                        // This alert is shown when the code has a valid last digit but no network
                        // is reported.
                        final AlertDialog infoDialog;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            infoDialog = new AlertDialog.Builder(act, android.R.style.Theme_Material_Light_Dialog_Alert).create();
                        } else {
                            infoDialog = new AlertDialog.Builder(act, android.R.style.Theme_DeviceDefault_Dialog).create();
                        }
                        infoDialog.setTitle("Keine Internetverbindung");
                        infoDialog.setMessage("Damit du dich in der App anmelden kannst ist eine Internetverbindung notwending");
                        infoDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                        infoDialog.show();
                    }

                } else {
                    // A non-empty code whose last character is neither "1" nor "2" gets the same
                    // message as an empty field.
                    final AlertDialog infoDialog;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        infoDialog = new AlertDialog.Builder(act, android.R.style.Theme_Material_Light_Dialog_Alert).create();
                    } else {
                        infoDialog = new AlertDialog.Builder(act, android.R.style.Theme_DeviceDefault_Dialog).create();
                    }
                    infoDialog.setTitle("");
                    infoDialog.setMessage("Bitte geben Sie den Aktivierungs-Code der Fahrschule ein.");
                    infoDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });
                    infoDialog.show();
                }

            }
        });

        // The help icon only shows an informational alert with a single dismiss button; it does
        // not change any state.
        helpBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                final AlertDialog infoDialog;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    infoDialog = new AlertDialog.Builder(act, android.R.style.Theme_Material_Light_Dialog_Alert).create();
                } else {
                    infoDialog = new AlertDialog.Builder(act, android.R.style.Theme_DeviceDefault_Dialog).create();
                }
                infoDialog.setMessage("Für die Anmeldung in der App benötigst du eine gültige Benutzer-Nummer von deiner Fahrschule. Diese Nummer wird dir in deinem online Lerncenter unter Deine AppId angezeigt, sobald dein Fahrlehrer dich für die App freigeschaltet hat.");
                infoDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                infoDialog.show();
            }
        });

    }

    /**
     * Closes the soft keyboard for the focused window; any failure is printed and otherwise
     * ignored.
     */
    private void hideKeyboard(){
        try {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // If no view has focus, getCurrentFocus() returns null and the resulting exception is
            // caught by the handler below.
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Left empty so that the Back key does nothing on this screen.
     */
    @Override
    public void onBackPressed(){

    }

}
