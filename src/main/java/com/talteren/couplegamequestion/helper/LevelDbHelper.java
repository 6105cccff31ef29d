/*
 * Keeps a level per category and subcategory in a one-table SQLite database. getLevel reads the
 * first matching row and falls back to 1, and setLevel updates the pair's row or, when none
 * exists, inserts it. The table has no key or unique constraint, so the update-then-insert in
 * setLevel is what keeps the pairs one row each.
 */
package com.talteren.couplegamequestion.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The level reached in each category and subcategory, one row per pair in the table "level".
 */
public class LevelDbHelper extends SQLiteOpenHelper {

    public static String categoryColumn = "category";
    public static String subcategoryColumn = "subcategory";
    public static String levelColumn = "level";

    public LevelDbHelper(Context context) {
        // Raising the version number makes onUpgrade drop and recreate the table, which discards
        // every stored level.
        super(context, "leveldb1", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE level(" + categoryColumn + " INTEGER," + subcategoryColumn + " INTEGER,"
                + levelColumn + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS level");
        onCreate(db);
    }

    /**
     * The level reached in this category and subcategory, 1 when none is stored.
     */
    public int getLevel(int category, int subcategory) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + levelColumn + " FROM level WHERE " + categoryColumn + "=? AND "
                + subcategoryColumn + "=?", new String[]{String.valueOf(category), String.valueOf(subcategory)});
        int level = 1;
        // A pair that has never been stored gives an empty cursor, so the level stays at 1.
        if (cursor.moveToFirst()) {
            level = cursor.getInt(0);
        }
        cursor.close();
        return level;
    }

    public void setLevel(int category, int subcategory, int level) {
        SQLiteDatabase db = this.getWritableDatabase();
        String[] pair = {String.valueOf(category), String.valueOf(subcategory)};
        ContentValues values = new ContentValues();
        values.put(levelColumn, level);
        // update returns the number of rows changed. If it returns 0, the pair is absent, and the
        // same values gain the category and subcategory before the insert.
        if (db.update("level", values, categoryColumn + "=? AND " + subcategoryColumn + "=?", pair) == 0) {
            values.put(categoryColumn, category);
            values.put(subcategoryColumn, subcategory);
            db.insert("level", null, values);
        }
    }
}
