/*
 * Checks the two SQLite helpers on Robolectric's application context: ScoreDbHelper's totals for
 * each gender, and AppDatabaseHelper.migrateSchema bringing older app tables up to the current
 * layout.
 */
package com.talteren.couplegamequestion.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void scoreTotalsAddUpByGender() {
        ScoreDbHelper scores = new ScoreDbHelper(context);
        assertFalse(scores.hasScores());
        assertEquals(0, scores.getMaleScore());
        assertEquals(0, scores.getFemaleScore());
        // The first argument is the male score: insert 3, 1 then update 2, 5 gives male 3 + 2 = 5
        // and female 1 + 5 = 6, so updates add to the totals.
        scores.insertScore(3, 1);
        scores.updateScore(2, 5);
        assertTrue(scores.hasScores());
        assertEquals(5, scores.getMaleScore());
        assertEquals(6, scores.getFemaleScore());
    }

    @Test
    public void migrateSchemaUpgradesOlderLayouts() {
        AppDatabaseHelper couple = new AppDatabaseHelper(context);
        SQLiteDatabase db = couple.getWritableDatabase();
        // Replacing the table with its two-column form makes the oldest layout; migration must
        // reach version 2, fill the default name, gender and an empty image path, and keep
        // lang_first_time.
        db.execSQL("DROP TABLE app");
        db.execSQL("CREATE TABLE app(lang_first_time INTEGER, set_ads INTEGER)");
        db.execSQL("INSERT INTO app VALUES(1, 1)");
        couple.migrateSchema();
        assertEquals(2, couple.getAppVersion());
        assertEquals("Mr", couple.getName());
        assertEquals(1, couple.getGender());
        assertEquals("", couple.getPathImgPartner());
        assertEquals(1, couple.getLangFirstTime());

        // A layout that already has names and version 1 keeps Ann through migration and gains an
        // empty account image path.
        db.execSQL("DROP TABLE app");
        db.execSQL("CREATE TABLE app(lang_first_time INTEGER, set_ads INTEGER, name NVARCHAR(100),"
                + " partner_name NVARCHAR(100), gender INTEGER, partner_gender INTEGER, app_version INTEGER)");
        db.execSQL("INSERT INTO app VALUES(1, 1, 'Ann', 'Ben', 0, 1, 1)");
        couple.migrateSchema();
        assertEquals(2, couple.getAppVersion());
        assertEquals("Ann", couple.getName());
        assertEquals("", couple.getPathImgAccount());
    }
}
