/*
 * Opens the screen a fresh launch leads to, the login, and saves a record of it in target/start/.
 * The decor view is drawn into an ARGB bitmap at the configured 360×640 dp xhdpi size with native
 * graphics and written as screen.png. Beside it, screen.txt lists the activity's simple name and
 * then the text of each visible TextView, depth first. The SchoolServer rule has to be active,
 * because App.start runs the app's server tasks while it launches.
 */
package de.obrator.easytheory;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.obrator.easytheory.Activities.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * The start: the launcher's MainActivity under Robolectric with the server's stand-in running.
 * It leaves a screenshot of the screen the app shows and its visible texts in target/start/.
 * Run on purpose with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * The rule answers the server calls that the launch makes.
     */
    @Rule
    public SchoolServer server = new SchoolServer();

    @Test
    public void start() throws Exception {
        Activity screen = App.next(App.start(), LoginActivity.class);
        View root = screen.getWindow().getDecorView();
        // setup() has already laid the window out, so the decor view has the size the bitmap
        // needs.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File folder = new File("target/start");
        // mkdirs returns false when the folder already exists, so its result is ignored; if the
        // folder is still missing, FileOutputStream throws.
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, "screen.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter texts = new PrintWriter(new File(folder, "screen.txt"), "UTF-8")) {
            texts.println(screen.getClass().getSimpleName());
            printTexts(root, texts);
        }
        System.out.println("Screenshot and texts of " + screen.getClass().getSimpleName() + " in " + folder.getAbsolutePath());
    }

    /**
     * A hidden or gone view is skipped together with its whole subtree, because its children are
     * not shown either. An empty TextView prints its hint in square brackets, and one with no hint
     * prints "[null]" through string concatenation.
     */
    private static void printTexts(View view, PrintWriter texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            texts.println(text.length() > 0 ? text : "[" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
