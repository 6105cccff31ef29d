/*
 * Keeps the app's settings in one SQLite table named app, which is meant to hold a single row with
 * the language choice, an ads flag, both players' names and genders, two image paths and a schema
 * version. Each getter runs SELECT * and keeps the value from the last row read. When the table is
 * empty, the getter falls back to 0, false or an empty string. Each setter runs an UPDATE with no
 * WHERE clause, so it changes every row, and it changes nothing until a row exists; hasData and
 * insertInitialRow let a caller create that row once. migrateSchema brings tables written by older
 * builds up to the current column set, choosing its steps from the stored app_version.
 */
package com.talteren.couplegamequestion.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Column names shared by the CREATE, INSERT, UPDATE and ALTER statements below, so each name
     * is spelled in one place; they are non-final statics, so reassigning one changes every query
     * built afterwards.
     */
    public static String langFirstTimeColumn="lang_first_time";
    public static String setAdsColumn="set_ads";
    public static String nameColumn="name";
    public static String genderColumn="gender";
    public static String partnerNameColumn="partner_name";
    public static String partnerGenderColumn="partner_gender";
    public static String appVersionColumn="app_version";
    public static String pathImgAccountColumn="path_img_account";
    public static String pathImgPartnerColumn="path_img_partner";
    /**
     * Schema version written into app_version by insertInitialRow and migrateSchema; rows stamped
     * with this value skip both migration branches.
     */
    private int defaultAppVersion=2;

    public AppDatabaseHelper(Context context) {
        // Database file appdb6 at helper version 1; raising that version number triggers
        // onUpgrade, which discards the table.
        super(context, "appdb6", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Builds the full current column set, so a fresh install never needs migrateSchema's ALTER
        // steps; no row is inserted here.
        String createQuery =
                "CREATE TABLE app(" +
                        langFirstTimeColumn+" INTEGER,"+
                        setAdsColumn+" INTEGER,"+
                        nameColumn+" NVARCHAR(100),"+
                        partnerNameColumn+" NVARCHAR(100),"+
                        genderColumn+" INTEGER,"+
                        partnerGenderColumn+" INTEGER,"+
                        appVersionColumn+" INTEGER,"+
                        pathImgAccountColumn+" NVARCHAR(500),"+
                        pathImgPartnerColumn+" NVARCHAR(500)"+
                        ")";
        sqLiteDatabase.execSQL(createQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops and recreates the table, so every stored setting is lost and a
        // new row has to be inserted afterwards.
        String dropQuery =
                "DROP TABLE IF EXISTS app";
        sqLiteDatabase.execSQL(dropQuery);
        onCreate(sqLiteDatabase);
    }

    public boolean isSetAds(){
        boolean value=false;
        SQLiteDatabase dbs = this.getReadableDatabase();
        String query = "SELECT  * FROM app";
        Cursor c = dbs.rawQuery(query, null);
        // An empty table skips the loop and returns false; with several rows the last one decides.
        // Example: set_ads 1 gives true, 0 gives false, and any other nonzero value also gives
        // true.
        if (c.moveToFirst()) {
            do {
                int x = c.getInt(c.getColumnIndex(setAdsColumn));
                if(x==0){
                    value=false;
                }
                else{
                    value=true;
                }
            } while (c.moveToNext());
        }
        c.close();
        return value;
    }
    public int getLangFirstTime(){
        // Stays 0 when the table has no row; unlike most getters here, read errors are not caught.
        int x=0;
        SQLiteDatabase dbs = this.getReadableDatabase();
        String query = "SELECT  * FROM app";
        Cursor c = dbs.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                x = c.getInt(c.getColumnIndex(langFirstTimeColumn));
            } while (c.moveToNext());
        }
        c.close();
        return x;
    }
    public boolean hasData(){
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM app", null);
        // True as soon as at least one row exists; calling insertInitialRow again would add a
        // second row that every setter then updates too.
        int count = cursor.getCount();
        boolean exists=false;
        if (count > 0) {
            exists=true;
        }
        cursor.close();
        System.out.println("---isExit  "+exists);
        return exists;
    }

    public void insertInitialRow(int lang){
        SQLiteDatabase database = this.getWritableDatabase();
        // Seeds the settings row with ads on (1), names 'Mr' and 'Ms', gender 1 and partner gender
        // 0, the current schema version and empty image paths; lang is spliced in as a number.
        database.execSQL(
        "INSERT INTO "+"app"+" ("+
          langFirstTimeColumn
            +","+setAdsColumn
            +","+nameColumn
            +","+partnerNameColumn
            +","+genderColumn
            +","+partnerGenderColumn
            +","+appVersionColumn
            +","+pathImgAccountColumn
            +","+pathImgPartnerColumn
            +") "+"VALUES("+lang+","+"1,'Mr','Ms',1,0,"+defaultAppVersion+",'',''"+")");

    }
    public void disableAds(){
        SQLiteDatabase dbs = this.getReadableDatabase();
        // Clears the flag in every row, after which isSetAds returns false.
        dbs.execSQL("update app set set_ads=0");
    }

    public void setLangFirstTime(int lang){
        SQLiteDatabase dbs = this.getReadableDatabase();
        dbs.execSQL("update app set lang_first_time="+lang);
    }
    public String getName(){
        String x="";
        SQLiteDatabase dbs = this.getReadableDatabase();
        String query = "SELECT  * FROM app";
        Cursor c = dbs.rawQuery(query, null);
        // Any exception while reading, such as a column absent from an unmigrated table, is
        // swallowed and the empty-string default comes back.
        try {
            if (c.moveToFirst()) {
                do {
                    x = c.getString(c.getColumnIndex(nameColumn));
                } while (c.moveToNext());

            }
        }catch (Exception e){}
        c.close();
        return x;
    }
    public int getAppVersion(){
        int x=0;
        SQLiteDatabase dbs = this.getReadableDatabase();
        String query = "SELECT  * FROM app";
        Cursor c = dbs.rawQuery(query, null);
        // For a table created before the app_version column existed, the column read fails, the
        // exception is swallowed and 0 comes back, which is also the result for an empty table;
        // migrateSchema relies on this 0.
        try {
            if (c.moveToFirst()) {
                do {
                    x = c.getInt(c.getColumnIndex(appVersionColumn));
                } while (c.moveToNext());

            }
        }catch (Exception e){}
        c.close();
        return x;
    }
    public int getGender(){
        int x=0;
        SQLiteDatabase dbs = this.getReadableDatabase();
        String query = "SELECT  * FROM app";
        Cursor c = dbs.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {
                do {
                    x = c.getInt(c.getColumnIndex(genderColumn));
                } while (c.moveToNext());
            }
        }catch (Exception e){}
        c.close();
        return x;
    }
    public String getPartnerName(){
        String x="";
        SQLiteDatabase dbs = this.getReadableDatabase();
        String query = "SELECT  * FROM app";
        Cursor c = dbs.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {
                do {
                    x = c.getString(c.getColumnIndex(partnerNameColumn));
                } while (c.moveToNext());
            }
        }catch (Exception e){}
        c.close();
        return x;
    }
    public String getPathImgAccount(){
        String x="";
        SQLiteDatabase dbs = this.getReadableDatabase();
        String query = "SELECT  * FROM app";
        Cursor c = dbs.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {
                do {
                    x = c.getString(c.getColumnIndex(pathImgAccountColumn));
                } while (c.moveToNext());
            }
        }catch (Exception e){}
        c.close();
        return x;
    }
    public String getPathImgPartner(){
        String x="";
        SQLiteDatabase dbs = this.getReadableDatabase();
        String query = "SELECT  * FROM app";
        Cursor c = dbs.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {
                do {
                    x = c.getString(c.getColumnIndex(pathImgPartnerColumn));
                } while (c.moveToNext());
            }
        }catch (Exception e){}
        c.close();
        return x;
    }
    public int getPartnerGender(){
        int x=0;
        SQLiteDatabase dbs = this.getReadableDatabase();
        String query = "SELECT  * FROM app";
        Cursor c = dbs.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {
                do {
                    x = c.getInt(c.getColumnIndex(partnerGenderColumn));
                } while (c.moveToNext());
            }
        }catch (Exception e){}
        c.close();
        return x;
    }
    public boolean updateNameAndGender(int gender,String name){
        SQLiteDatabase dbs = this.getWritableDatabase();
        // The name is bound to the ? placeholder, while the int gender is concatenated into the
        // SQL text; true is returned without checking how many rows changed.
        String sql="update app set "+nameColumn+" =?,"+genderColumn+"="+gender;
        dbs.execSQL(sql, new Object[]{name});
        return true;
    }
    public boolean updatePartnerNameAndGender(int gender,String name){
        SQLiteDatabase dbs = this.getWritableDatabase();
        String sql="update app set "+partnerNameColumn+" =?,"+partnerGenderColumn+"="+gender;
        dbs.execSQL(sql, new Object[]{name});
        return true;
    }
    public void setPathImgAccount(String path){
        SQLiteDatabase dbs = this.getWritableDatabase();
        String sql="update app set "+pathImgAccountColumn+" =?";

        dbs.execSQL(sql, new Object[]{path});
    }
    public void setPathImgPartner(String path){
        SQLiteDatabase dbs = this.getWritableDatabase();
        String sql="update app set "+pathImgPartnerColumn+" =?";
        dbs.execSQL(sql, new Object[]{path});
    }

    // Adds the columns missing from tables created by older app versions.
    public void migrateSchema(){
        // A stored version of 0 gets all seven later columns added and then filled, ending with
        // app_version set to 2, so the check that follows reads 2 and does nothing.
        if(getAppVersion()==0){
            SQLiteDatabase dbs = this.getWritableDatabase();
            dbs.execSQL("ALTER TABLE app ADD COLUMN "+nameColumn+" NVARCHAR(100)");
            dbs.execSQL("ALTER TABLE app ADD COLUMN "+partnerNameColumn+" NVARCHAR(100)");
            dbs.execSQL("ALTER TABLE app ADD COLUMN "+genderColumn+" INTEGER");
            dbs.execSQL("ALTER TABLE app ADD COLUMN "+partnerGenderColumn+" INTEGER");
            dbs.execSQL("ALTER TABLE app ADD COLUMN "+appVersionColumn+" INTEGER");
            dbs.execSQL("ALTER TABLE app ADD COLUMN "+pathImgPartnerColumn+" NVARCHAR(500)");
            dbs.execSQL("ALTER TABLE app ADD COLUMN "+pathImgAccountColumn+" NVARCHAR(500)");
            // These defaults match what insertInitialRow writes, so migrated rows look like
            // freshly seeded ones.
            dbs.execSQL("UPDATE app set "+nameColumn+"='Mr',"+partnerNameColumn+"='Ms',"+genderColumn+"=1,"+partnerGenderColumn+"=0,"+appVersionColumn+"="+defaultAppVersion);
            dbs.execSQL("UPDATE app set "+pathImgPartnerColumn+"='',"+pathImgAccountColumn+"=''");
        }
        // Version 1 tables already have names, genders and app_version but lack the two image-path
        // columns. Example: stored 1 runs two ALTERs and is stamped 2, while stored 2 skips both
        // branches.
        if(getAppVersion()==1){
            SQLiteDatabase dbs = this.getWritableDatabase();
            dbs.execSQL("ALTER TABLE app ADD COLUMN "+pathImgPartnerColumn+" NVARCHAR(500)");
            dbs.execSQL("ALTER TABLE app ADD COLUMN "+pathImgAccountColumn+" NVARCHAR(500)");
            dbs.execSQL("UPDATE app set "+appVersionColumn+"="+defaultAppVersion+","+pathImgPartnerColumn+"='',"+pathImgAccountColumn+"=''");
        }
    }

}
