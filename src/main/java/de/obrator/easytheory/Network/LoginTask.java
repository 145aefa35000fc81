/*
 * Logs a pupil in on a background thread and prepares the app for that pupil. The code is checked
 * against the host given to the constructor, and every later call goes to the driving-school host
 * that the server names. The user, school, colour, class and language data it fetches are written
 * to preferences and to the local database. doInBackground records the outcome only in the error
 * field. onPostExecute reads that field on the UI thread and then either shows an error and wipes
 * the preferences, or closes the activity and starts CheckDataTask.
 */
package de.obrator.easytheory.Network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Classes.JsonHelper;
import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Classes.eError;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Data.XMLRPCManager;
import de.obrator.easytheory.R;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Integer, Boolean> {

    private final Activity activity;
    private String checkUserURL;
    private String errormsg;
    private final String userCode;
    /**
     * Only doInBackground overwrites this. onPostExecute turns IO_ERROR, LOGIN_ERROR and
     * NO_ACCESS_ERROR into a message, and any other value leads down the success path.
     */
    private eError error = eError.NO_ERROR;
    private android.app.ProgressDialog dialog;

    public LoginTask(Activity activity, String userCode, String checkUserURL) {
        this.activity = activity;
        this.checkUserURL = checkUserURL;
        this.userCode = userCode;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is not cancelable, so back presses do not close it; only onPostExecute
        // dismisses it.
        dialog = new ProgressDialog(activity, 5);
        dialog.setMessage(activity.getResources().getString(R.string.Anmelden));
        dialog.setCancelable(false);
        dialog.show();
        Utils.handleTabProgress(activity, dialog);
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            // The first request goes to the host passed in as checkUserURL, with the API path from
            // a string resource appended after a slash.
            String urlString = "https://" + checkUserURL + "/" + activity.getResources().getString(R.string.API);
            URL url = new URL(urlString);
            XMLRPCManager manager = new XMLRPCManager(url);

                // Userdata laden und Userdaten prüfen
                Map userDatasMap = manager.checkUser(userCode);
                // Wenn User erfolgreich angemeldet wurde
                if (userDatasMap != null) {
                    // UserName in Preferences speichern
                    if (userDatasMap.get("name") != null) {
                        // A missing name is stored as an empty string, so a successful check
                        // always overwrites the username preference.
                        DataManager.getInstance().savePreferenceForKeyValue(activity, "username", (String) userDatasMap.get("name"));
                    } else {
                        DataManager.getInstance().savePreferenceForKeyValue(activity, "username", "");
                    }
                    // Userid in Preferences abspeichern
                    Integer userid = null;
                    // Without a uid, userid stays null, the school block below is skipped and
                    // error remains NO_ERROR, so onPostExecute treats the login as successful with
                    // only the username stored.
                    if (userDatasMap.get("uid") != null) {
                        // The uid arrives as a string and is parsed; a non-numeric value throws
                        // and ends as IO_ERROR in the generic catch.
                        userid = Integer.valueOf((String) userDatasMap.get("uid"));
                        DataManager.getInstance().savePreferenceForKeyValue(activity, "USERID", String.valueOf(userid));
                        // Resets the analysis timestamp to a fixed starting value, so the next
                        // SendDealCheckTask asks for analyses from that point and not from a
                        // timestamp saved earlier.
                        DataManager.getInstance().savePreferenceForKeyValue(activity, "GetAnalyseTstmp", "884679633");
                    }
                    // Domain in Preferences abspeichern
                    // und auf den Server der Fahrschule wechseln
                    if (userid != null) {
                        String school_host = (String) userDatasMap.get("lockToDomain");
                        // SendAnswerTask, SendClassDataTask and SendDealCheckTask all build their
                        // server URL from this fahrschule preference.
                        DataManager.getInstance().savePreferenceForKeyValue(activity, "fahrschule", school_host);
                        String urlString2 = "https://" + school_host + "/" + activity.getResources().getString(R.string.API);
                        URL url2 = new URL(urlString2);
                        // From here on every call uses the school's server instead of the checking
                        // host.
                        manager = new XMLRPCManager(url2);
                        // Access is granted only when the server echoes the pupil's own id: userid
                        // 42 needs the reply "42", and any other reply sets NO_ACCESS_ERROR.
                        if (manager.getAllowancePupil(userid).equals(String.valueOf(userid))) {
                            // Fahrschuldaten laden
                            HashMap fahrschuldatenMap = manager.getDateDrivingSchool();
                            JSONObject fahrschulDaten = (JSONObject) JsonHelper.toJSON(fahrschuldatenMap);
                            DataManager.getInstance().savePreferenceForKeyValue(activity, "Fahrschuldata", fahrschulDaten.toString());
                            // Farbe auslesen
                            if (!fahrschulDaten.isNull("color")) {
                                // All spaces are removed before the colour is stored and applied,
                                // so "a b c" becomes "abc".
                                String color = fahrschulDaten.getString("color").replace(" ", "");
                                DataManager.getInstance().savePreferenceForKeyValue(activity, "schoolColor", color);
                                Utils.handleSchoolColor(activity, color);
                            }
                            // true, wenn noch kein User angemeldet ist(erster Login)
                            if (manager.getRegistry(userid).equals("0")) {
                                manager.setRegistry(userid);
                                int fahrschul_uid = 0;
                                if (fahrschuldatenMap.get("uid") != null) {
                                    // The school uid defaults to 0 when the server sends none.
                                    fahrschul_uid = Integer.valueOf((String) fahrschuldatenMap.get("uid"));
                                }
                                String os = "Android";
                                String os_version = Build.VERSION.RELEASE;
                                manager.updateCounter(fahrschul_uid, userid, os, os_version);
                            }
                            String classesUser = manager.getClassPupil(userid);
                            AppDataSource db = new AppDataSource(activity);
                            if (classesUser.length() > 0) {
                                // Classes are rebuilt only when they differ from the userClasses
                                // preference, so a repeated login with the same classes keeps the
                                // existing user data.
                                if ((DataManager.getInstance().getPreferenceForKey(activity, "userClasses") == null ||
                                        !classesUser.equals(DataManager.getInstance().getPreferenceForKey(activity, "userClasses")))) {
                                    db.deleteUserClasses();
                                    db.resetUserData(activity);
                                    // "A_B" splits into "A" and "B", and each is inserted with the
                                    // ID that getClassID returns for it.
                                    String[] seperatedClasses = classesUser.split("_");
                                    for (String classAbbrev : seperatedClasses) {
                                        db.insertInUserClass(Integer.valueOf(db.getClassID(classAbbrev)), classAbbrev);
                                    }
                                    DataManager.getInstance().savePreferenceForKeyValue(activity, "userClasses", classesUser);
                                }
                            } else {
                                // An empty class list clears the local classes and user data, but
                                // leaves the userClasses preference as it was.
                                db.deleteUserClasses();
                                db.resetUserData(activity);
                            }
                            // mobile Version und mobile Typ setzen
                            manager.setMobilVersion(userid, String.valueOf(Build.VERSION.RELEASE));
                            manager.setMobilType(userid, Build.MODEL);
                            // Sprach Freischaltung prüfen
                            String allow = manager.getAllowanceLanguage(fahrschuldatenMap.get("uid") != null ? Integer.parseInt((String) fahrschuldatenMap.get("uid")) : 0);
                            if (!allow.equals("0")) {
                                DataManager.getInstance().savePreferenceForKeyValue(activity, "SecondLanguageAllowance", allow);
                            }else {
                                DataManager.getInstance().savePreferenceForKeyValue(activity, "SecondLanguageAllowance", "0");
                            }
                        } else {
                            error = eError.NO_ACCESS_ERROR;
                        }

                    }
                } else {
                    error = eError.LOGIN_ERROR;
                }
        } catch (XMLRPCServerException e) {
            error = eError.IO_ERROR;

        } catch (XMLRPCException e) {
            error = eError.IO_ERROR;
        } catch (Exception e) {
            error = eError.IO_ERROR;
        }
        // Always true; the outcome travels only through the error field.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

        errormsg = null;
        switch (error) {
            case IO_ERROR:
                errormsg = activity.getResources().getString(R.string.Es_ist_ein_Fehler_aufgetreten);
                break;
            case LOGIN_ERROR:
                errormsg = activity.getResources().getString(R.string.Bitte_überprüfe_deine_Eingabe);
                break;
            case NO_ACCESS_ERROR:
                errormsg = activity.getResources().getString(R.string.Du_hast_keine_App_Berechtigung);
                break;
        }
        if (errormsg != null) {
            // On any failure all preferences are cleared, which discards the partial data written
            // above, and MainActivity is reset through firstStartSettings.
            DataManager.getInstance().clearPreferences(activity);
            ((MainActivity) MainActivity.activity).firstStartSettings();
            AlertDialog mAlertDialog;
            // Lollipop and newer get the Material light alert theme; older versions get the device
            // default dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mAlertDialog = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert).create();
            } else {
                mAlertDialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog).create();
            }
            mAlertDialog.setMessage(errormsg);
            mAlertDialog.setCancelable(false);
            mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getResources().getString(R.string.Okay), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            mAlertDialog.show();
        }else{
            // On success this activity closes, and CheckDataTask runs on MainActivity.activity
            // because this activity is finishing.
            activity.finish();
            new CheckDataTask(MainActivity.activity).execute();

        }
        // The progress dialog is dismissed only after the alert or the follow-up task has been
        // started.
        if (dialog != null) {
            dialog.dismiss();
        }

        super.onPostExecute(aBoolean);
    }
}
