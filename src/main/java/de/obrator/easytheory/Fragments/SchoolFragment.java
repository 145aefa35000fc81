/*
 * Builds the driving school contact screen from stored preferences. It applies the saved school
 * colour, and when "SecondIsBlack" is "1" it switches to black text and dark icon variants. The
 * labels are filled from the JSON kept under "Fahrschuldata". The phone, mail and facebook buttons
 * get handlers that open the dialer, a mail chooser or a view of a link cut out of the facebook
 * field. All three share one debounce timestamp. Which buttons show depends on the device's
 * telephony feature, on whether a mail app resolves, on whether a link could be extracted, and on
 * the tablet resource flag.
 */
package de.obrator.easytheory.Fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class SchoolFragment extends Fragment {
    TextView nameLbl;
    TextView oeffLbl;
    TextView adressLbl;
    TextView telLbl;
    TextView emailLbl;
    ImageButton mailBtn;
    ImageButton telBtn;
    ImageButton fbBtn;
    ImageView logoIV;
    LinearLayout lineLO;
    TextView closeLbl;
    ImageView closevIV;
    ScrollView scrollView;
    /**
     * Shared by all three button handlers, so an accepted tap on any of them blocks taps on the
     * others for one second. Starting at 0, the first tap passes once the device has been up for
     * more than a second.
     */
    private long mLastClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_school, container, false);
        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.schoolfragmentLO);
        this.nameLbl = (TextView) v.findViewById(R.id.schoolNameLbl);
        this.oeffLbl = (TextView) v.findViewById(R.id.schoolOeffLbl);
        this.adressLbl = (TextView) v.findViewById(R.id.schoolAdressLbl);
        this.telLbl = (TextView) v.findViewById(R.id.schoolTelLbl);
        this.emailLbl = (TextView) v.findViewById(R.id.schoolMailLbl);
        this.mailBtn = (ImageButton) v.findViewById(R.id.schoolMailBtn);
        this.telBtn = (ImageButton) v.findViewById(R.id.schoolTelBtn);
        this.fbBtn = (ImageButton) v.findViewById(R.id.schoolFbBtn);
        this.logoIV = (ImageView) v.findViewById(R.id.schoolLogoIV);
        this.lineLO = (LinearLayout) v.findViewById(R.id.schoolLineLO);
        this.closeLbl = (TextView) v.findViewById(R.id.schoolCloseLbl);
        this.closevIV = (ImageView) v.findViewById(R.id.schoolPullIV);
        this.scrollView = (ScrollView) v.findViewById(R.id.schoolScrollView);
        // The stored value must be a string that Color.parseColor accepts, such as "#RRGGBB".
        // Otherwise parseColor throws IllegalArgumentException.
        if(DataManager.getInstance().getPreferenceForKey(getActivity(),"schoolColor") != null){
            rl.setBackgroundColor(Color.parseColor(DataManager.getInstance().getPreferenceForKey(getActivity(),"schoolColor")));
        }
        // Default text and divider colour. It is flipped to black together with the dark "_d"
        // drawables so that text and icons stay readable on a light school colour.
        int color = Color.WHITE;
        if(DataManager.getInstance().getPreferenceForKey(getActivity(),"SecondIsBlack") != null && DataManager.getInstance().getPreferenceForKey(getActivity(),"SecondIsBlack").equals("1")){
            color = Color.BLACK;
            this.telBtn.setBackground(getResources().getDrawable(R.drawable.telefon_d));
            this.mailBtn.setBackground(getResources().getDrawable(R.drawable.mail_d));
            this.fbBtn.setBackground(getResources().getDrawable(R.drawable.facebook_d));
            this.closevIV.setBackground(getResources().getDrawable(R.drawable.pull_d));
        }
        // Tablet layouts come from a resource boolean. Text sizes are in sp, while setMargins
        // takes raw pixels.
        if(getResources().getBoolean(R.bool.isTab)){
            this.nameLbl.setTextSize(30);
            this.adressLbl.setTextSize(18);
            this.oeffLbl.setTextSize(18);
            this.emailLbl.setTextSize(18);
            this.telLbl.setTextSize(18);
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) this.scrollView.getLayoutParams();
           rp.setMargins(20,100,20,10);
            this.scrollView.setLayoutParams(rp);
        }


        // Applied after the tablet branch, and regardless of it, so every label and the divider
        // share the one chosen colour.
        this.lineLO.setBackgroundColor(color);
        this.nameLbl.setTextColor(color);
        this.adressLbl.setTextColor(color);
        this.oeffLbl.setTextColor(color);
        this.emailLbl.setTextColor(color);
        this.telLbl.setTextColor(color);
        this.closeLbl.setTextColor(color);
        this.closeLbl.setText(getContext().getResources().getText(R.string.Schließen));
        // Used only as the Toast context in the mail handler.
        final MainActivity act = (MainActivity) MainActivity.activity;

       try {
            // If the stored text is not valid JSON, JSONException jumps to the catch below.
            // Labels, button handlers, button visibility and the facebook setup are then all left
            // as the layout defines them.
            String jsonData = DataManager.getInstance().getPreferenceForKey(getActivity(), "Fahrschuldata");
            JSONObject json = new JSONObject(jsonData);
            // A field the school left out (absent or null) is skipped, and the later fields,
            // buttons and the link are still set.
            if (!json.isNull("name")) {
                this.nameLbl.setText((String) json.get("name"));
            }
            if (!json.isNull("phone")) {
                this.telLbl.setText((String) json.get("phone"));
                // Strips separators so the tel: URI holds only digits. For example, "0711/123-45
                // 6" becomes "0711123456".
                final String telNr = ((String) json.get("phone")).replace("/","").replace("-","").replace(" ","");
                this.telBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Preventing multiple clicks, using threshold of 1 second
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        try {
                            // ACTION_DIAL only opens the dialer with the number filled in and
                            // places no call. Any failure to start it is ignored.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNr));
                            startActivity(callIntent);
                        } catch (Exception e) {

                        }

                    }
                });
            }
            if (!json.isNull("email")) {
                final String email = (String) json.get("email");
                this.emailLbl.setText(email);
                this.mailBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Preventing multiple clicks, using threshold of 1 second
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        Intent i = new Intent(Intent.ACTION_SEND);
                        // The "message/rfc822" type limits the chooser to mail apps.
                        // isMailClientPresent queries the same type, so the button only shows when
                        // such an app resolves.
                        i.setType("message/rfc822");
                        i.putExtra(Intent.EXTRA_EMAIL,

                                new String[]{email});

                        i.putExtra(Intent.EXTRA_SUBJECT, "Fahrschule");
                        try {
                            startActivity(Intent.createChooser(i, "Send mail..."));
                        } catch (android.content.ActivityNotFoundException ex) {
                            // ActivityNotFoundException here means nothing can handle the send
                            // intent, which is reported to the user instead of crashing.
                            Toast.makeText(act, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            if (!json.isNull("opentime")) {
                this.oeffLbl.setText((String) json.get("opentime"));
            }
            // The address is shown only when all three parts are present. It is rendered as the
            // street line, a newline, then zip and city joined by a comma without a space.
            if (!json.isNull("address") && !json.isNull("zip") && !json.isNull("city")) {
                this.adressLbl.setText(json.get("address") + "\n" + json.get("zip") + "," + json.get("city"));
            }
            // The logo is always hidden here, whatever the JSON contains.
            this.logoIV.setVisibility(View.GONE);
            // The phone button needs both a telephony-capable device and a phone entry. On tablets
            // it is hidden again after this block.
            if(getActivity().getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && !json.isNull("phone")){
                telBtn.setVisibility(View.VISIBLE);
            }else {
                telBtn.setVisibility(View.GONE);
            }
            // Visibility does not depend on the "email" field, so the button can show with no
            // click handler when the JSON has no email.
            if(this.isMailClientPresent(getContext())){
                mailBtn.setVisibility(View.VISIBLE);
            }else{
                mailBtn.setVisibility(View.GONE);
            }
            // An absent or null facebook field leaves this empty, which hides the button below.
            String facebook = "";
            if (!json.isNull("facebook")) {
                facebook = (String) json.get("facebook");
            }
            String link = "";
            if(facebook.length() > 0){
                if(facebook.contains("https://")){
                    link = facebook.substring(facebook.indexOf("https://"));
                    if(link.contains("&width")){
                        link = link.substring(0,link.indexOf("&width"));
                        if(link.contains("\"")){
                            link = link.substring(0,link.indexOf("\""));
                        }
                    }else{
                        link = "";
                    }

                }else {
                    link = "";
                }
            }
            // The button is shown and wired only when extraction produced something. Otherwise it
            // is hidden and keeps no listener from this view.
            if(link.length() > 0){
                fbBtn.setVisibility(View.VISIBLE);
                final String finalFacebook = link;
                fbBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Preventing multiple clicks, using threshold of 1 second
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        // Opens the extracted link with whatever app handles ACTION_VIEW for it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalFacebook));
                        startActivity(intent);
                    }
                });
            }else{
                fbBtn.setVisibility(View.GONE);
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }


        LinearLayout closeLO = (LinearLayout) v.findViewById(R.id.schoolCloseLO);
        // Closing goes through the activity's back handling rather than removing this fragment
        // directly.
        closeLO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.activity.onBackPressed();
            }
        });
        // Runs after the telephony check so that tablets always end up without the phone button.
        if(getResources().getBoolean(R.bool.isTab)){
            this.telBtn.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Asks the PackageManager for activities that accept a send intent of type "message/rfc822".
     * It returns true when at least one matches and false when the list is empty.
     */
    public static boolean isMailClientPresent(Context context) {
        Intent i = new Intent(Intent.ACTION_SEND);

        i.setType("message/rfc822");

        PackageManager packageManager = context.getPackageManager();

        List resInfo = packageManager.queryIntentActivities(i, 0);

        if (resInfo.size() == 0)
            return false;

        return true;
    }
}
