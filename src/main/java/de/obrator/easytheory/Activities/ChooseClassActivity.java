/*
 * Shows the classes loaded from AppDataSource in one list with two sections, each sorted
 * alphabetically, and lets the user select several of them and save the selection. Each DLClass
 * carries a status that the adapter renders: 0 is unselected, 1 is selected with a checkmark, and
 * 2 is excluded and dimmed. Taps go through checkExcludedClasses, which keeps selectedClasses and
 * every status in step and calls removeSelectedClass to cascade deselections. setklassLbl then
 * rebuilds the summary label from the map. Saving rewrites the stored user classes and writes a
 * preference, then either sends the uid list or queues it when there is no network.
 */
package de.obrator.easytheory.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.obrator.easytheory.Classes.Utils;
import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Network.SendClassDataTask;
import de.obrator.easytheory.Objects.DLClass;
import de.obrator.easytheory.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ChooseClassActivity extends Activity {

    ImageView helpBtn;
    Button saveBtn;
    TextView classValueLbl;
    AppDataSource ds;
    TextView yClassLbl;
    TextView titleLbl;
    ListView listView;
    /**
     * Keys are the classUIDs of selected classes as strings, and values are that class's
     * excludeClass uids. This map alone decides what the label shows and what gets saved.
     */
    Map<String,String[]> selectedClasses;
    RelativeLayout headBarlo;
    RelativeLayout bottomBarlo;
    RelativeLayout lo;
    /**
     * Holds both sections joined together. ListView positions index straight into this list, and
     * statuses are changed in place on these objects.
     */
    ArrayList<DLClass> classes;
    /**
     * firstClassList (getAllClassesforErwClass(false)) fills the first section and erwClassList
     * (true) fills the second, so firstClassList.size() is the position of the second section
     * header.
     */
    ArrayList<DLClass> firstClassList;
    ArrayList<DLClass> erwClassList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_class);

        helpBtn = (ImageView) findViewById(R.id.chooseClassInfoBtn);
        saveBtn = (Button) findViewById(R.id.saveClassBtn);
        classValueLbl = (TextView) findViewById(R.id.chooseClassValueLbl);
        yClassLbl = (TextView) findViewById(R.id.yourClassLbl);
        titleLbl = (TextView) findViewById(R.id.chooseCLassTitleLbl);
        listView = (ListView) findViewById(R.id.chooseClassListView);
        selectedClasses = new HashMap<>();

        // set schoolcolor here
        lo = (RelativeLayout) findViewById(R.id.chooseClassLO);
        headBarlo = (RelativeLayout) findViewById(R.id.classtopbar);
        bottomBarlo = (RelativeLayout) findViewById(R.id.classBottom);

        // schoolColor must be a string that Color.parseColor accepts, such as "#RRGGBB", otherwise
        // parseColor throws IllegalArgumentException.
        if(DataManager.getInstance().getPreferenceForKey(ChooseClassActivity.this,"schoolColor") != null){
            String schoolColor = DataManager.getInstance().getPreferenceForKey(ChooseClassActivity.this,"schoolColor");
            titleLbl.setBackgroundColor(Color.parseColor(schoolColor));
            bottomBarlo.setBackgroundColor(Color.parseColor(schoolColor));
        }
        // When SecondIsBlack is "1", the title and save button switch to black text and the bottom
        // bar and help button get alternate drawables.
        if(DataManager.getInstance().getPreferenceForKey(ChooseClassActivity.this,"SecondIsBlack") != null && DataManager.getInstance().getPreferenceForKey(ChooseClassActivity.this,"SecondIsBlack").equals("1")){
            titleLbl.setTextColor(Color.BLACK);
            bottomBarlo.setBackground(getResources().getDrawable(R.drawable.home_d));
            helpBtn.setBackground(getResources().getDrawable(R.drawable.info_d));
            saveBtn.setTextColor(Color.BLACK);
        }

        // The tablet resource flag enlarges the bars and text. dpToPx converts 80dp to pixels for
        // the current screen density.
        if(getResources().getBoolean(R.bool.isTab)){
            headBarlo.getLayoutParams().height = Utils.dpToPx(this,80);
            bottomBarlo.getLayoutParams().height = Utils.dpToPx(this,80);
            saveBtn.getLayoutParams().width = Utils.dpToPx(this,200);
            titleLbl.setTextSize(27);
            saveBtn.setTextSize(22);
            yClassLbl.setTextSize(22);
            classValueLbl.setTextSize(22);
        }
        // translate texts here
        titleLbl.setText(getResources().getText(R.string.Wähle_deine_Führerscheinklasse));
        yClassLbl.setText(getResources().getText(R.string.Führerscheinklasse)+":");
        saveBtn.setText(getResources().getText(R.string.Speichern));
        try {
            ds = new AppDataSource(ChooseClassActivity.this);
            firstClassList = ds.getAllClassesforErwClass(false);
            erwClassList = ds.getAllClassesforErwClass(true);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // set schoolcolor here
        if(DataManager.getInstance().getPreferenceForKey(ChooseClassActivity.this,"schoolColor") != null){
            String schoolColor = DataManager.getInstance().getPreferenceForKey(ChooseClassActivity.this,"schoolColor");
            lo.setBackgroundColor(Color.parseColor(schoolColor));
        } else {
            lo.setBackgroundColor(getResources().getColor(R.color.appDefault));
        }

        // sort
        Collections.sort(firstClassList, new DLClassComparator());
        Collections.sort(erwClassList, new DLClassComparator());

        classes = new ArrayList<>();
        classes.addAll(firstClassList);
        classes.addAll(erwClassList);
        // The third argument is the index of the first row of the second section. For example, 5
        // first-section classes put the second header at position 5.
        final ChooseClassArrayAdapter a = new ChooseClassArrayAdapter(this,classes,firstClassList.size());

        listView.setAdapter(a);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DLClass dlClass = classes.get(i);
                // Status 2 rows are excluded by a current selection and ignore taps. Tapping a 0
                // row selects it and tapping a 1 row deselects it.
                if (dlClass.status != 2){
                    // prüfung
                    // wenn man es selbst ist und angeklickt wird
                    checkExcludedClasses(dlClass);
                    setklassLbl();

                }
                // A single tap can change the statuses of many rows, so the whole list is redrawn
                // even when the tap was ignored.
                a.notifyDataSetChanged();
            }});
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelp();
            }

        });

        final ChooseClassActivity context = this;
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected, save writes nothing and only shows the help dialog.
                if(selectedClasses.size()>0) {
                    try {
                        ds.resetUserData(ChooseClassActivity.this);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String hold = "";
                    // HashMap iteration order is unspecified, so the uid order in hold is
                    // arbitrary. For example, selections 3 and 7 give "3,7," or "7,3,", and the
                    // trailing comma is trimmed below.
                    for (Map.Entry<String, String[]> entry : selectedClasses.entrySet()) {
                        String key = entry.getKey();
                        hold = hold + key + ",";
                        ds.insertInUserClass(Integer.valueOf(key), ds.getClassName(key));
                    }
                    if (hold.length() > 1) {
                        hold = hold.substring(0, hold.length() - 1);
                    }
                    // The preference comes from the label text, not from the map. For example, a
                    // label "B, BE" is stored as "B_BE".
                    DataManager.getInstance().savePreferenceForKeyValue(ChooseClassActivity.this, "userClasses", classValueLbl.getText().toString().replace(",", "_").replace(" ", ""));
                    if (Utils.isNetworkAvailable(context)) {
                        SendClassDataTask sct = new SendClassDataTask(context, hold);
                        sct.execute();
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setMessage(getResources().getString(R.string.Bitte_überprüfe_deine_Internetverbindung));
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.Okay),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                        // Without a network, the comma-separated uid list is stored through
                        // insertInUnsendData with code 2 instead of being sent.
                        ds.insertInUnsendData(2, hold);
                    }
                } else {
                    showHelp();
                }
            }
        });
    }

    /**
     * Renders each row from the DLClass status and shows a section header on the first row of each
     * section. Every call inflates a new row and ignores convertView.
     */
    public class ChooseClassArrayAdapter extends ArrayAdapter<DLClass> {
        private final Activity activity;
        private final ArrayList<DLClass> values;
        int sec2Idx;

        public ChooseClassArrayAdapter(Activity activity,ArrayList<DLClass> values, int sec2Idx) {
            super(activity, -1, values);
            this.activity = activity;
            this.values = values;
            this.sec2Idx = sec2Idx;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.listview_choose_class_row, parent, false);


            TextView name = (TextView) rowView.findViewById(R.id.rowClassName);
            TextView sub = (TextView) rowView.findViewById(R.id.rowClassSub);
            TextView headerLbl = (TextView) rowView.findViewById(R.id.chooseClassSectionHeaderLbl);
            ImageView chkmark = (ImageView) rowView.findViewById(R.id.chooseClassCheckmark);
            if(getResources().getBoolean(R.bool.isTab)){
                headerLbl.getLayoutParams().height = Utils.dpToPx(activity,50);
                name.setTextSize(25);
                sub.setTextSize(18);
            }
            if(DataManager.getInstance().getPreferenceForKey(activity,"schoolColor") != null) {
                String schoolColor = DataManager.getInstance().getPreferenceForKey(activity, "schoolColor");
                headerLbl.setBackgroundColor(Color.parseColor(schoolColor));
                chkmark.setBackgroundColor(Color.parseColor(schoolColor));
            } else {
                headerLbl.setBackgroundColor(getResources().getColor(R.color.appDefault));
            }
            // here we test if we want second features in black
            if(DataManager.getInstance().getPreferenceForKey(activity,"SecondIsBlack") != null && DataManager.getInstance().getPreferenceForKey(activity,"SecondIsBlack").equals("1")){
                headerLbl.setTextColor(Color.BLACK);
            }
            // Position 0 is checked first, so if the first section is empty (sec2Idx is 0), row 0
            // shows the first-section header text.
            if(position == 0 || position == sec2Idx){
                headerLbl.setVisibility(View.VISIBLE);
                if(position == 0){
                    headerLbl.setText(activity.getResources().getText(R.string.Ersterwerb));
                } else {
                    headerLbl.setText(activity.getResources().getText(R.string.Erweiterung));
                }
            }else{
                headerLbl.setVisibility(View.GONE);
            }

            // Change the icon for unselected classes on which depends on the one selected
            DLClass dlClass = values.get(position);
            name.setText(dlClass.className);
            sub.setText(dlClass.classTitle);
            // Status 0 shows no checkmark at full opacity, 1 shows the checkmark, and any other
            // value (2) hides the checkmark and dims the text to 40% opacity.
            if (dlClass.status == 0) {
                chkmark.setVisibility(View.INVISIBLE);
                name.setAlpha(1);
                sub.setAlpha(1);
            }else if(dlClass.status == 1) {
                chkmark.setVisibility(View.VISIBLE);
                name.setAlpha(1);
                sub.setAlpha(1);
            } else {
                chkmark.setVisibility(View.INVISIBLE);
                name.setAlpha((float) 0.4);
                sub.setAlpha((float) 0.4);
            }
            return rowView;
        }

    }
    /**
     * Orders classes by className using String.compareTo, which is case-sensitive and compares
     * character codes. For example, "A1" sorts before "AM" because '1' comes before 'M'.
     */
    public class DLClassComparator implements Comparator<DLClass> {
        @Override
        public int compare(DLClass c1, DLClass c2) {
            return c1.className.compareTo(c2.className);
        }
    }
    /**
     * Toggles the clicked class and recomputes exclusions. If the class is already selected, it is
     * removed, all status 2 rows are reset, and the exclusions of the remaining selections are
     * applied again. Otherwise each class in its excludeClass list is set to 2, and any of them
     * that was selected is first deselected through removeSelectedClass. Only then does the
     * clicked class become 1 and go into the map.
     */
    private void checkExcludedClasses(DLClass clickedDLClass){
        boolean containerClass = false;
        // Finds out whether the clicked uid is already a key of selectedClasses.
        for (Map.Entry<String, String[]> entry : selectedClasses.entrySet()) {
            String key = entry.getKey();
            if(key.equals(String.valueOf(clickedDLClass.classUID))) {
                containerClass = true;
            }
        }
        if(containerClass ==true){
            selectedClasses.remove(String.valueOf(clickedDLClass.classUID));
            // The re-apply pass sits inside the loop over classes, so it runs once per class. A
            // class reset to 0 in one iteration is marked 2 again by the pass in that same
            // iteration, so after the last iteration every class excluded by a remaining selection
            // has status 2.
            for (DLClass c : classes){
                if(c.status == 2){
                    c.status=0;
                }
                if(c.classUID == clickedDLClass.classUID){
                    c.status = 0;
                }
                for (Map.Entry<String, String[]> entry : selectedClasses.entrySet()) {
                    String[] excludeSelClasses = entry.getValue();
                    for (String uid : excludeSelClasses) {
                        for (DLClass cc : classes) {
                            // Every uid string must parse as an integer, otherwise Integer.valueOf
                            // throws NumberFormatException.
                            if(cc.classUID == Integer.valueOf(uid)){
                                if(cc.status == 1){
                                    // remove alls container classes derivated from this one
                                    removeSelectedClass(cc);
                                }
                                cc.status = 2;
                            }
                        }
                    }
                }
            }
        } else {
            // For example, with C selected, tapping A whose excludeClass contains C's uid
            // deselects C through removeSelectedClass, marks C as 2, and then selects A.
            String[] excludeClasses = clickedDLClass.excludeClass;
            // check status
            // finde die Klassen gruppiere sie und setze sie auf 2
            for (String uid : excludeClasses) {

                // setze Status auf 2
                for (DLClass c : classes) {
                    if(c.classUID == Integer.valueOf(uid)){
                        if (c.status == 1){
                            // remove alls container classes derivated from this one
                            removeSelectedClass(c);
                        }
                        c.status = 2;
                    }
                }
            }
            // The clicked class is marked and stored only after its exclusions are applied, so a
            // removeSelectedClass call made in the loop above does not yet see it among the
            // selections.
            clickedDLClass.status = 1;
            selectedClasses.put(String.valueOf(clickedDLClass.classUID),clickedDLClass.excludeClass);
        }
    }
    /**
     * Shows the class info text. The save button also calls this when nothing is selected.
     */
    private void showHelp(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getResources().getText(R.string.classInfoTxt));
        builder.setPositiveButton(getResources().getText(R.string.Okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Do nothing, but close the dialog
                dialogInterface.cancel();
            }
        });

        builder.show();
    }
    /**
     * Deselects c and rebuilds exclusions from the selections that remain. All status 2 rows and c
     * itself go back to 0, then every uid excluded by a remaining selection is set to 2. Any such
     * class that was selected is deselected first by a recursive call, so a chain of conflicts
     * unwinds.
     */
    private void removeSelectedClass(DLClass c){
        selectedClasses.remove(String.valueOf(c.classUID));
        for (DLClass cc : classes){
            if(cc.status == 2){
                cc.status=0;
            }
            if(cc.classUID == c.classUID){
                cc.status = 0;
            }
        }
        for (Map.Entry<String, String[]> entry : selectedClasses.entrySet()) {
            String[] excludeSelClasses = entry.getValue();
            for (String uid : excludeSelClasses) {
                for (DLClass cc : classes) {
                    if(cc.classUID == Integer.valueOf(uid)){
                        if(cc.status == 1){
                            // remove alls container classes derivated from this one
                            removeSelectedClass(cc);
                        }
                        cc.status = 2;
                    }
                }
            }
        }
    }
    /**
     * The back key is swallowed, so it cannot be used to leave this screen.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }
    /**
     * Joins the names of the selected classes with ", " and drops the trailing separator. For
     * example, B and BE give "B, BE, " and then "B, BE". With no selection the label becomes
     * empty, and the order follows the HashMap.
     */
    private void setklassLbl(){
        String hold = "";
        for (Map.Entry<String, String[]> entry : selectedClasses.entrySet()) {
            String key = entry.getKey();
            hold = hold + ds.getClassName(key) + ", ";
        }
        if(hold.length()>2){
            hold=hold.substring(0,hold.length()-2);
        }
        classValueLbl.setText(hold);
    }
}
