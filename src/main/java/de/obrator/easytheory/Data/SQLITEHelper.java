/*
 * Opens the app's SQLite database and, on its first creation, runs the bundled schema script one
 * statement at a time; upgrading changes nothing.
 */
package de.obrator.easytheory.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's one database. Its tables and seed rows come from assets/schema.sql when it is
 * created; the name and version handed in are not used.
 */
public class SQLITEHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "easytheory.db";
    private static final int DB_VERSION = 1;

    private final Context context;

    public SQLITEHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, factory, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream in = context.getAssets().open("schema.sql")) {
            // The \A delimiter reads the whole asset as one string, and every line that begins
            // with -- is blanked so that comments never reach execSQL.
            String script = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("(?m)^--.*$", "");
            // A statement ends at a semicolon followed by optional whitespace and a line break;
            // blank pieces are skipped.
            for (String statement : script.split(";\\s*\\n")) {
                if (statement.trim().length() > 0) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            // A missing or unreadable script aborts the creation as a database error.
            throw new SQLiteException("schema.sql: " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
