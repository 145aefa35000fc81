/*
 * Runs the app under Robolectric with a tablet configuration of smallest width 600dp at xhdpi,
 * then walks one flow (log in, choose and save a class, sync, open exercises, school info and
 * questions) and checks the text size of a title on each screen. Every expected size is given in
 * sp and converted to pixels before comparing.
 */
package de.obrator.easytheory;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import de.obrator.easytheory.Activities.ChooseClassActivity;
import de.obrator.easytheory.Activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static de.obrator.easytheory.App.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** On a tablet (isTab) the screens set their larger text sizes in sp, scaled to the screen once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-xhdpi")
public class TabletTest {

    @Rule
    public SchoolServer server = new SchoolServer();

    private static void assertSize(int sp, TextView view) {
        // At xhdpi the density is 2, so with a font scale of 1, 27 sp becomes 54 pixels; the
        // tolerance of 1 absorbs rounding.
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, view.getResources().getDisplayMetrics());
        assertEquals(pixels, view.getTextSize(), 1);
    }

    private static void assertSize(int sp, Activity activity, int id) {
        assertSize(sp, (TextView) App.view(activity, id));
    }

    @Test
    public void screensSizeTheirTextOnce() {
        MainActivity main = App.login("6911");
        ChooseClassActivity choose = App.next(main, ChooseClassActivity.class);
        assertSize(27, choose, R.id.chooseCLassTitleLbl);
        ListView list = choose.findViewById(R.id.chooseClassListView);
        // Builds the first row without a recycled view, so the adapter inflates and sizes it
        // fresh.
        assertSize(25, (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.rowClassName));
        shadowOf(list).clickFirstItemContainingText("Personenkraftwagen");
        click(choose, R.id.saveClassBtn);
        click(main, R.id.menuSyncLO);

        App.withPictures(main);
        click(main, R.id.startGrundLO);
        assertSize(27, main, R.id.uebTitleLbl);
        // Returns from the exercise screen to the menu before the school screen is opened.
        main.onBackPressed();
        App.idle();
        click(main, R.id.schoolLO);
        assertSize(30, main, R.id.schoolNameLbl);
        click(main, R.id.schoolCloseLO);
        click(main, R.id.startQuestLO);
        assertSize(27, main, R.id.questHeadTitleLbl);
    }
}
