package de.obrator.easytheory.Classes;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import de.obrator.easytheory.Data.AppDataSource;
import de.obrator.easytheory.Data.DataManager;
import de.obrator.easytheory.Objects.Topic;
import de.obrator.easytheory.R;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Static helpers shared by the screens, the tasks and the data layer.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Makes a text safe inside a single-quoted SQL literal and fit to show, as its callers use it
     * for both: the apostrophe becomes the typographic one ("geht's" becomes "geht’s"). Null,
     * from a missing JSON value or an empty column, becomes "".
     */
    public static String escapeString(String s) {
        return s == null ? "" : s.replace("'", "\u2019");
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Recomputes the learning progress over the topic sheets (test sheets do not count) and stores
     * it as the preference "ProgressValue", a percent such as "45.5". Per topic, the sheets won in
     * the app are set against the basic and additional sheets of the topic; the web progress of
     * the topic counts where it is higher. The topics are weighted by their number of sheets.
     */
    public static void calculateProgress(Activity activity) throws IOException {
        AppDataSource db = new AppDataSource(activity);
        float weighted = 0;
        int totalSheets = 0;
        ArrayList<String> classIDs = db.getAllUserParentClassID();
        for (Topic topic : db.getTopics()) {
            int sheets = db.getBasicSheetCountForTopic(activity, topic.topicID);
            double webPercent = 0;
            for (String classID : classIDs) {
                sheets += db.getAdditionalSheetCountForTopicAndClass(topic.topicID, Integer.valueOf(classID));
                webPercent = Math.max(webPercent, db.getPercentValueForTopic(topic.topicID, Integer.valueOf(classID)));
            }
            if (sheets > 0) {
                float appPercent = Math.min(100f, 100f * db.getCalcNrForTopic(topic.topicID) / sheets);
                weighted += Math.max(appPercent, (float) webPercent) * sheets;
                totalSheets += sheets;
            }
        }
        float progress = totalSheets > 0 ? weighted / totalSheets : 0;
        DataManager.getInstance().savePreferenceForKeyValue(activity, "ProgressValue", String.valueOf(progress));
    }

    /**
     * The identity of a sheet shared with the server: the MD5 of its comma-joined question uids,
     * as 32 lower-case hex digits.
     */
    public static String convertIntoShortMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Folder of the question pictures image_[uid].jpg, image_[uid]_s.jpg and image_[uid]_e.jpg. */
    public static String getImageFolder(Context ctx) {
        return mediaFolder(ctx, "images");
    }

    /** Folder of the question videos video_[uid].mp4, without a trailing separator. */
    public static String getVideoFolder(Context ctx) {
        return mediaFolder(ctx, "videos");
    }

    /** Folder of the news pictures; news.image holds a file name inside it. */
    public static String getNewsImageFolder(Context ctx) {
        return mediaFolder(ctx, "news");
    }

    private static String mediaFolder(Context ctx, String name) {
        File folder = ctx.getExternalFilesDir(name);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * Stores "SecondIsBlack": "1" when the school colour is light, so that dark icons and black
     * text are used on it, else "0".
     */
    public static void handleSchoolColor(Activity activity, String color) {
        int c = Color.parseColor(color);
        double luminance = 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
        DataManager.getInstance().savePreferenceForKeyValue(activity, "SecondIsBlack", luminance > 160 ? "1" : "0");
    }

    /** On tablets, enlarges the message and the buttons of a dialog that is showing. */
    public static void handleTabAlert(Context ctx, android.support.v7.app.AlertDialog dialog) {
        if (enlargeMessage(ctx, dialog)) {
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                if (dialog.getButton(which) != null) {
                    dialog.getButton(which).setTextSize(25);
                }
            }
        }
    }

    /** On tablets, enlarges the message of a progress dialog that is showing. */
    public static void handleTabProgress(Activity activity, ProgressDialog dialog) {
        enlargeMessage(activity, dialog);
    }

    private static boolean enlargeMessage(Context ctx, Dialog dialog) {
        if (!ctx.getResources().getBoolean(R.bool.isTab)) {
            return false;
        }
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTextSize(25);
        }
        return true;
    }

    /** The icon of a topic, by its German name. */
    public static int iconImageResIDForTopicName(Context ctx, String topicName) {
        switch (topicName) {
            case "Gefahrenlehre":
                return R.drawable.topic_gefahrenlehre;
            case "Verhalten im Straßenverkehr":
                return R.drawable.topic_verhalten;
            case "Vorfahrt, Vorrang":
                return R.drawable.topic_vorfahrt;
            case "Verkehrszeichen":
                return R.drawable.topic_verkehrszeichen;
            default:
                return R.drawable.topic_umweltschutz;
        }
    }

    public static boolean isNetworkAvailable(Context ctx) {
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
