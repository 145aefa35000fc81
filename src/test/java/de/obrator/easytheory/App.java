package de.obrator.easytheory;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import de.obrator.easytheory.Activities.LoginActivity;
import de.obrator.easytheory.Activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as its launcher starts it: MainActivity, then the login with an activation code. */
public final class App {

    private App() {
    }

    /** The launcher's MainActivity on a fresh install; the server tasks run at once, in order. */
    public static MainActivity start() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Starts the app and logs in with the code on the login screen it opens. */
    public static MainActivity login(String code) {
        MainActivity main = start();
        LoginActivity login = next(main, LoginActivity.class);
        enter(login, R.id.loginUserET, code);
        click(login, R.id.btnLogin);
        return main;
    }

    /** The activity the given one started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void enter(Activity activity, int id, String text) {
        activity.findViewById(id).requestFocus();
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
