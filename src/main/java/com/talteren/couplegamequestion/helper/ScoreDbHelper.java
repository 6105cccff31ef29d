/*
 * Stores running male and female scores in a SQLite table named score, kept as one row. Callers
 * check hasScores, and insertScore writes the starting row. After that, updateScore adds to the
 * totals by reading the current values and writing their sums back.
 */
package com.talteren.couplegamequestion.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScoreDbHelper extends SQLiteOpenHelper {

    public static String maleScoreColumn = "male_score";
    public static String femaleScoreColumn = "female_score";

    public ScoreDbHelper(Context context) {

        // Database file scoredb2 at schema version 1. Raising the version triggers onUpgrade.
        super(context, "scoredb2", null, 1);
    }

    public int getFemaleScore() {
        final SQLiteDatabase database = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM score";
        Cursor cursor = database.rawQuery(selectQuery, null);
        int score = 0;
        // The loop leaves the last row's value, and the score stays 0 when the table is empty.
        if (cursor.moveToFirst()) {
            do {
                score = cursor.getInt(cursor.getColumnIndex(ScoreDbHelper.femaleScoreColumn));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return score;
    }

    public int getMaleScore() {

        final SQLiteDatabase database = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM score";
        Cursor cursor = database.rawQuery(selectQuery, null);
        int score = 0;
        // As with the female score, the last row wins and the result is 0 when the table is empty.
        if (cursor.moveToFirst()) {
            do {
                score = cursor.getInt(cursor.getColumnIndex(ScoreDbHelper.maleScoreColumn));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return score;
    }

    public void updateScore(int male, int female) {
        male += getMaleScore();
        female += getFemaleScore();
        // With no WHERE clause every row is set. For example, stored scores male 3, female 5 plus
        // male 2, female 1 write 5 and 6. With no row yet, nothing changes.
        String updateQuery = "update score set female_score=" + female + ",male_score=" + male;

        this.getReadableDatabase().execSQL(updateQuery);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createQuery = "CREATE TABLE score("
                + maleScoreColumn + " INTEGER,"
                + femaleScoreColumn + " INTEGER" + " )";
        db.execSQL(createQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and recreating the table discards all stored scores.
        db.execSQL("DROP TABLE IF EXISTS score");
        onCreate(db);
    }

    public void insertScore(int male, int female) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        String insertQuery = "INSERT INTO score "
                + "(" + maleScoreColumn
                + "," + femaleScoreColumn
                + ") VALUES" + "('" + male + "', '" + female + "');";
        sqLiteDatabase.execSQL(insertQuery);
    }

    public boolean hasScores() {
        final SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM score";
        Cursor c = db.rawQuery(query,null);
        // This is true as soon as any row exists.
        boolean hasScore = (c.getCount() > 0 );
        c.close();
        System.out.println("---isExit  "+(c.getCount() > 0));
        return hasScore;
    }
}
