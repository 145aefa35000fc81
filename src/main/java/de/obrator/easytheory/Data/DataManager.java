package de.obrator.easytheory.Data;

import android.content.Context;
import android.content.SharedPreferences;

import de.obrator.easytheory.Objects.Question;
import de.obrator.easytheory.Objects.Sheet;

import java.util.ArrayList;

/**
 * The one place for the app's String preferences and for the state of the learning session that
 * the screens hand on to each other.
 */
public class DataManager {

    private static final DataManager instance = new DataManager();

    public ArrayList<Question> currentQuestions;
    public int currentQuestionIdx;
    public Sheet currentSheet;
    public boolean allQuestionModus;
    public boolean isFinalTest;
    public String allTopicsGreenCount = "0";
    public String allTopicsOrangeCount = "0";
    public String allTopicsRedCount = "0";

    private DataManager() {
    }

    public static DataManager getInstance() {
        return instance;
    }

    private SharedPreferences preferences(Context ctx) {
        return ctx.getSharedPreferences("easytheory", Context.MODE_PRIVATE);
    }

    /** The stored value, or null when the key was never set. */
    public String getPreferenceForKey(Context ctx, String key) {
        return preferences(ctx).getString(key, null);
    }

    public void savePreferenceForKeyValue(Context ctx, String key, String value) {
        preferences(ctx).edit().putString(key, value).commit();
    }

    public void removePreferenceForKey(Context ctx, String key) {
        preferences(ctx).edit().remove(key).commit();
    }

    public void clearPreferences(Context ctx) {
        preferences(ctx).edit().clear().commit();
    }
}
