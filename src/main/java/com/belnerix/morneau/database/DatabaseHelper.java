/*
 * Defines the on-disk schema for the four tables DatabaseAdapter uses and plugs it into
 * SQLiteOpenHelper. SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the
 * stored version is older than DATABASE_VERSION. onCreate runs the four create statements.
 * onUpgrade either migrates a version-18 database while keeping its general row, or drops every
 * table and rebuilds it through onCreate. DatabaseAdapter.resetData also calls onCreate directly
 * after dropping the tables.
 */
package com.belnerix.morneau.database;

import static com.belnerix.morneau.database.DatabaseConstants.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "MyEAPData";
    /**
     * Raising this number makes the next open run onUpgrade with the old and new values; lowering
     * it below the stored version falls to SQLiteOpenHelper's default downgrade handling, which
     * fails the open.
     */
    private static final int DATABASE_VERSION = 21;
    /**
     * Settings table, of which DatabaseAdapter only writes the row with _id 1; the life, work,
     * health, finance and banner columns are real, which is why the banner version is read back
     * with getDouble.
     */
    private static final String DATABASE_CREATE_GENERAL_DATA =
            "create table " + DATABASE_TABLE_GENERAL + " (" + GENERAL_KEY_ROWID
                    + " integer primary key autoincrement, " + GENERAL_KEY_DISCLAIMER
                    + " integer, " + GENERAL_KEY_LIFE + " real, " + GENERAL_KEY_WORK + " real, "
                    + GENERAL_KEY_HEALTH + " real, " + GENERAL_KEY_FINANCE + " real, "
                    + GENERAL_KEY_BANNER + " real, " + GENERAL_KEY_LIFE_URL + " text, "
                    + GENERAL_KEY_WORK_URL + " text, " + GENERAL_KEY_HEALTH_URL + " text, "
                    + GENERAL_KEY_FINANCE_URL + " text, " + GENERAL_KEY_BANNER_URL + " text, "
                    + GENERAL_KEY_LANGUAGE + " text, " + GENERAL_KEY_PUSH + " integer, "
                    + GENERAL_KEY_PUSH_PROMPT_SHOWN + " integer, " + GENERAL_KEY_REG_STATUS_COUNT
                    + " integer, " + GENERAL_KEY_CACHE + " integer, " + GENERAL_KEY_REG_STATUS
                    + " integer) ;";

    private static final String DATABASE_CREATE_SECTION = "create table " + DATABASE_TABLE_SECTION
            + " (" + SECTION_KEY_ROWID + " integer primary key autoincrement, "
            + SECTION_KEY_SECTION + " text, " + SECTION_KEY_TITLE + " text, " + SECTION_KEY_TYPE
            + " integer, " + SECTION_KEY_URL + " text, " + SECTION_KEY_LANGUAGE + " text, "
            + SECTION_KEY_DESCRIPTION + " text, " + SECTION_KEY_BANNER_URL + " text);";

    /**
     * bannerId is an integer primary key without autoincrement, so SQLite assigns it on insert and
     * may reuse ids freed by deletes; DatabaseAdapter relies on it only for ordering.
     */
    private static final String DATABASE_CREATE_BANNER =
            "create table " + DATABASE_TABLE_BANNER + "(" + BANNER_KEY_ID
                    + " integer primary key, " + BANNER_LANGUAGE + " text, " + BANNER_DATA
                    + " blob );";

    /**
     * sectionId is both the primary key and a reference to section._id, so there is at most one
     * payload per section row, declared to be removed along with its section row.
     */
    private static final String DATABASE_CREATE_SECTION_DATA =
            "create table " + DATABASE_TABLE_SECTION_DATA + "(" + SECTION_DATA_KEY_SECTION_ID
                    + " integer primary key, " + SECTION_DATA_KEY_DATA + " text, "
                    + " FOREIGN KEY (" + SECTION_DATA_KEY_SECTION_ID + ") REFERENCES "
                    + DATABASE_TABLE_SECTION + " (" + SECTION_KEY_ROWID + ") ON DELETE CASCADE);";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION) ;
    }

    /**
     * Creates section before sectionData, the table that references it, then general and banner.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_SECTION) ;
        database.execSQL(DATABASE_CREATE_SECTION_DATA) ;
        database.execSQL(DATABASE_CREATE_GENERAL_DATA) ;
        database.execSQL(DATABASE_CREATE_BANNER) ;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseHelper.class.getName(), "Upgrading database from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data") ;
        // A version-18 database keeps its general row: only the listed columns are added, so the
        // other general columns must already exist there, since fetchGeneralData reads them all by
        // name. The added columns start as NULL, so until the next updateInsertGeneral the cache
        // value does not read as 1 and caching counts as disabled.
        if (oldVersion == 18) {
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_GENERAL + " ADD COLUMN "
                    + GENERAL_KEY_FINANCE + " real") ;
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_GENERAL + " ADD COLUMN "
                    + GENERAL_KEY_BANNER + " real") ;
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_GENERAL + " ADD COLUMN "
                    + GENERAL_KEY_LIFE_URL + " text") ;
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_GENERAL + " ADD COLUMN "
                    + GENERAL_KEY_WORK_URL + " text") ;
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_GENERAL + " ADD COLUMN "
                    + GENERAL_KEY_HEALTH_URL + " text") ;
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_GENERAL + " ADD COLUMN "
                    + GENERAL_KEY_FINANCE_URL + " text") ;
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_GENERAL + " ADD COLUMN "
                    + GENERAL_KEY_BANNER_URL + " text") ;
            db.execSQL("ALTER TABLE " + DATABASE_TABLE_GENERAL + " ADD COLUMN " + GENERAL_KEY_CACHE
                    + " integer") ;
            // Section, section-data and banner contents are discarded and the tables rebuilt;
            // these inline statements repeat the DATABASE_CREATE_* constants and must change along
            // with them.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SECTION) ;
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SECTION_DATA) ;
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_BANNER) ;
            db.execSQL("create table " + DATABASE_TABLE_SECTION + " (" + SECTION_KEY_ROWID
                    + " integer primary key autoincrement, " + SECTION_KEY_SECTION + " text, "
                    + SECTION_KEY_TITLE + " text, " + SECTION_KEY_TYPE + " integer, "
                    + SECTION_KEY_URL + " text, " + SECTION_KEY_LANGUAGE + " text, "
                    + SECTION_KEY_DESCRIPTION + " text, " + SECTION_KEY_BANNER_URL + " text);") ;
            db.execSQL("create table " + DATABASE_TABLE_SECTION_DATA + "("
                    + SECTION_DATA_KEY_SECTION_ID + " integer primary key, "
                    + SECTION_DATA_KEY_DATA + " text, " + " FOREIGN KEY ("
                    + SECTION_DATA_KEY_SECTION_ID + ") REFERENCES " + DATABASE_TABLE_SECTION + " ("
                    + SECTION_KEY_ROWID + ") ON DELETE CASCADE);") ;
            db.execSQL("create table " + DATABASE_TABLE_BANNER + "(" + BANNER_KEY_ID
                    + " integer primary key, " + BANNER_LANGUAGE + " text, " + BANNER_DATA
                    + " blob );") ;
        } else {
            // Any other old version loses all four tables, settings included, and gets the fresh
            // schema from onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SECTION) ;
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SECTION_DATA) ;
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_GENERAL) ;
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_BANNER) ;
            onCreate(db) ;
        }
    }
}
