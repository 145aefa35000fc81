package de.obrator.easytheory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.obrator.easytheory.Activities.LoginActivity;
import de.obrator.easytheory.Activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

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

    /** Downloads the question pictures through the start screen's dialog, as the tiles ask first. */
    public static void withPictures(MainActivity main) {
        click(main, R.id.startGrundLO);
        press(dialog(), android.content.DialogInterface.BUTTON_NEUTRAL);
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

    /** A tap at a user's pace: what it starts settles, and the next tap is no double tap (2 s). */
    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
    }

    /** The view on the activity's screen that shows this text. */
    public static TextView find(Activity activity, String text) {
        TextView found = find(activity.getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName());
        }
        return found;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The dialog shown last. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_...) of an alert dialog. */
    public static void press(Dialog dialog, int which) {
        Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        click(button);
    }

    public static void offline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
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
