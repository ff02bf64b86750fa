/*
 * Opens one of the translator's SQLite word lists by file name and writes to its single words
 * table. addEntry inserts a row as given. toggleFavourite deletes the matching rows, or inserts
 * one with empty position columns when none matched, so two calls in a row leave the table as it
 * started. The schema is at version 1.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The translator's word lists, History.db and Favourites.db, each a "words" table. A row counts
 * while isDeleted is 0.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE words (id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, translation TEXT, "
                + "sourcePosition TEXT, targetPosition TEXT, isDeleted INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addEntry(HistoryEntry entry) {
        ContentValues values = new ContentValues();
        values.put("word", entry.word);
        values.put("translation", entry.translation);
        // The entry's source and target are stored in the sourcePosition and targetPosition
        // columns.
        values.put("sourcePosition", entry.source);
        values.put("targetPosition", entry.target);
        getWritableDatabase().insert("words", null, values);
    }

    /**
     * Takes a favourite pair out when it is there, else adds it. Rows get the empty positions that
     * the favourite checks look for.
     */
    public void toggleFavourite(String word, String translation) {
        int removed = getWritableDatabase().delete("words",
                "word = ? AND translation = ? AND sourcePosition = ? AND targetPosition = ? AND isDeleted = ?",
                new String[]{word, translation, "", "", "0"});
        // delete returns the number of rows removed, so all duplicates of the pair go together,
        // and a row is added only when that count is 0.
        if (removed == 0) addEntry(new HistoryEntry(word, translation, "", ""));
    }
}
