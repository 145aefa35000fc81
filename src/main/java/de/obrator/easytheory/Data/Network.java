package de.obrator.easytheory.Data;

import android.app.Activity;

import de.obrator.easytheory.Classes.HttpAnswer;
import de.obrator.easytheory.Classes.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTPS requests to the school host in the preference "fahrschule": JSON data of the
 * questions, their translations and the web progress, and the media downloads. Called from the
 * background of the tasks.
 */
public final class Network {

    private Network() {
    }

    /** The topic names of a language: {foreign uid: {name, l10n_parent}}. */
    public static HttpAnswer getTopicRequest(Activity a, String langUid) throws IOException {
        return get(a, "api/topics?lang=" + langUid);
    }

    /** All question texts of a language: {foreign uid: {question, answers, ..., l10n_parent}}. */
    public static HttpAnswer getQuestionRequest(Activity a, String langUid) throws IOException {
        return get(a, "api/questions?lang=" + langUid);
    }

    /** The questions changed since "QuestionUpdateTime": {uid: {all columns}}. */
    public static HttpAnswer checkForNewQuestionData(Activity a) throws IOException {
        return get(a, "api/questions?since=" + DataManager.getInstance().getPreferenceForKey(a, "QuestionUpdateTime"));
    }

    /** The texts of the second language changed since "QuestionUpdateTime". */
    public static HttpAnswer checkForNewForeignQuestionData(Activity a) throws IOException {
        return get(a, "api/questions?lang=" + DataManager.getInstance().getPreferenceForKey(a, "SecondLanguageUID")
                + "&since=" + DataManager.getInstance().getPreferenceForKey(a, "QuestionUpdateTime"));
    }

    /** The pupil's progress on the web: {n: {class, topic, percent, add_total_question}}. */
    public static HttpAnswer getPercentTblData(Activity a) throws IOException {
        return get(a, "api/progress?user=" + DataManager.getInstance().getPreferenceForKey(a, "USERID"));
    }

    /** Loads a news picture into the news folder and notes its file name at the news. */
    public static void downloadNewsImage(Activity a, String imageUrl, String newsUid) throws IOException {
        String fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
        if (download(new URL(imageUrl), new File(Utils.getNewsImageFolder(a), fileName))) {
            new AppDataSource(a).updateNewsImage(fileName, newsUid);
        }
    }

    /** True once video_[uid].mp4 lies complete in the video folder. */
    public static boolean downloadVideo(Activity a, String fileName) throws IOException {
        return download(url(a, "media/" + fileName), new File(Utils.getVideoFolder(a), fileName));
    }

    /** True once the picture lies complete in the image folder. */
    public static boolean downloadImage(Activity a, String fileName) throws IOException {
        return download(url(a, "media/" + fileName), new File(Utils.getImageFolder(a), fileName));
    }

    private static URL url(Activity a, String path) throws IOException {
        return new URL("https://" + DataManager.getInstance().getPreferenceForKey(a, "fahrschule") + "/" + path);
    }

    private static HttpAnswer get(Activity a, String path) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = url(a, path).openStream()) {
            copy(in, body);
        }
        HttpAnswer answer = new HttpAnswer();
        answer.json_answer = body.toString("UTF-8");
        return answer;
    }

    /** A file is written under a temporary name and only then given its own, so a broken download leaves none. */
    private static boolean download(URL url, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            return false;
        }
        File part = new File(target.getPath() + ".part");
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            copy(in, out);
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        return part.renameTo(target);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
