package de.obrator.easytheory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.obrator.easytheory.Activities.LoginActivity;
import de.obrator.easytheory.Activities.MainActivity;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Objects.Question;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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

    private static ActivityController<MainActivity> launched;

    /** The launcher's MainActivity on a fresh install; the server tasks run at once, in order. */
    public static MainActivity start() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        launched = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return launched.get();
    }

    /** MainActivity comes back to the front, as after an activity it started. */
    public static void backToMain() {
        launched.pause().resume();
        idle();
    }

    /** A horizontal fling over MainActivity, from right to left or from left to right. */
    public static void swipe(MainActivity main, boolean toLeft) {
        long t = android.os.SystemClock.uptimeMillis();
        float from = toLeft ? 600 : 100;
        float to = toLeft ? 100 : 600;
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 500, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 500, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 500, 0));
        idle();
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

    /** Logs in and downloads the question pictures, so that the start screen's tiles open. */
    public static MainActivity loginWithPictures(String code) {
        MainActivity main = login(code);
        withPictures(main);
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

    /** The view with this id on the screen on top: the current fragment's, else the activity's. */
    public static View view(Activity activity, int id) {
        if (activity instanceof MainActivity) {
            Fragment shown = ((MainActivity) activity).mNavigationDrawerFragment.currentFragment;
            View found = shown == null || shown.getView() == null ? null : shown.getView().findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return activity.findViewById(id);
    }

    public static void click(Activity activity, int id) {
        click(view(activity, id));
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

    private static android.net.NetworkInfo network;

    public static void offline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    public static void online(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    public static void enter(Activity activity, int id, String text) {
        view(activity, id).requestFocus();
        ((TextView) view(activity, id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** Taps an item of the list dialog shown last. */
    public static void choose(int item) {
        Dialog dialog = dialog();
        ListView list = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
                : ((android.support.v7.app.AlertDialog) dialog).getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, list.getItemIdAtPosition(item));
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
    }

    /** Opens a sheet ("G1", "Z1") of a topic: Grundwissen, Themenbögen, the topic, its button. */
    public static void openSheet(MainActivity main, String topic, String sheet) {
        click(main, R.id.startGrundLO);
        click(main, R.id.uebTopicLO);
        click((View) find(main, topic).getParent().getParent());
        click(find(main, sheet));
    }

    /** The question the learning screen shows. */
    public static Question question() {
        return DataManager.getInstance().currentQuestions.get(DataManager.getInstance().currentQuestionIdx);
    }

    /** Answers the question shown, right or wrong: ticks the rows of the right (or the wrong) answers, or types. */
    public static void answer(MainActivity main, boolean right) {
        Question q = question();
        if (q.manualRightAnswer1.length() > 0) {
            enter(main, R.id.manualanswerET1, right ? q.manualRightAnswer1 : "999");
            if (q.manualRightAnswer2.length() > 0) {
                enter(main, R.id.manualAnswerET2, right ? q.manualRightAnswer2 : "999");
            }
            return;
        }
        int[] rows = {R.id.multipleChoiseRow1, R.id.multipleChoiseRow2, R.id.multipleChoiseRow3};
        Integer[] positions = {q.answer1Position, q.answer2Position, q.answer3Position};
        Integer[] rights = {q.answer1IsRight, q.answer2IsRight, q.answer3IsRight};
        for (int k = 0; k < 3; k++) {
            if ((rights[k] == 1) == right && positions[k] >= 0) {
                view(main, rows[positions[k]]).performClick();
            }
        }
    }

    /** Answers every question of the session from the one shown, goes on with Weiter, and evaluates. */
    public static void answerAllAndEvaluate(MainActivity main, boolean right) {
        boolean[] rights = new boolean[DataManager.getInstance().currentQuestions.size() - DataManager.getInstance().currentQuestionIdx];
        java.util.Arrays.fill(rights, right);
        answerAndEvaluate(main, rights);
    }

    /** Answers the questions from the one shown, each right or wrong in turn, and evaluates. */
    public static void answerAndEvaluate(MainActivity main, boolean... rights) {
        for (boolean right : rights) {
            if (question().hasVideo == 1 && !question().showQuestion) {
                click(main, R.id.learningGoQBtn);
            }
            answer(main, right);
            click(main, R.id.exerciseNextBtn);
        }
        nextSecond();
        choose(0);
    }

    /** Waits for the clock's next second: a sheet is keyed by the second it is evaluated in, as no pupil evaluates two in one. */
    private static void nextSecond() {
        long second = System.currentTimeMillis() / 1000;
        try {
            while (System.currentTimeMillis() / 1000 == second) {
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
