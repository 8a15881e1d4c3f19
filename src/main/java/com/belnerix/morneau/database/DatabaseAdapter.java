/*
 * Stores and reads the app's cached content in a local SQLite database: lists of sections per
 * section type and language, one text payload per section row, banner images per language, and a
 * single row of general settings. Callers first call open() or openReadOnly(). These create a
 * DatabaseHelper and keep its database in the shared database field that every other method uses,
 * and close() ends the session. Each save deletes the old rows for its key and then inserts, so it
 * replaces the whole set rather than merging. The section row ids assigned on insert are the keys
 * later used to store and fetch section payloads.
 */
package com.belnerix.morneau.database;

import static com.belnerix.morneau.database.DatabaseConstants.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.Section;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAdapter implements ISectionDBAdapter, ISectionDataDBAdapter {
    /**
     * Set by open() or openReadOnly(), and close() calls through it, so close() must only follow
     * one of those calls.
     */
    private DatabaseHelper dbHelper;
    /**
     * Connection used by every query and update; it stays null until an open method runs, so any
     * data call before then fails.
     */
    private SQLiteDatabase database;
    private Context context;

    public DatabaseAdapter(final Context context) {
        this.context = context;
    }

    /**
     * Each call builds a fresh helper; getWritableDatabase makes DatabaseHelper create the schema
     * on first use, or run onUpgrade when the stored version is older, so the first open may run
     * DDL.
     */
    public DatabaseAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Same as open() but asks for a readable database; both return this so calls can be chained,
     * e.g. new DatabaseAdapter(ctx).openReadOnly().fetchGeneralData().
     */
    public DatabaseAdapter openReadOnly() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getReadableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * @param sections - list of sections
     * @param section  - section type
     * @param language - language code
     */
    @Override
    public void updateInsertSections(final List<Section> sections, final String section,
            final String language) {
        // Replaces the whole stored list for this language and section type: every matching row is
        // deleted first, so sections missing from the new list disappear. With a null argument
        // String.valueOf yields the text "null", which does not match rows stored with SQL NULL.
        String selection = SECTION_KEY_LANGUAGE + "= ? and " + SECTION_KEY_SECTION + "= ?";
        database.delete(DATABASE_TABLE_SECTION, selection,
                new String[]{String.valueOf(language), String.valueOf(section)}) ;
        // Rows are inserted in list order; an empty list leaves the pair with no rows at all.
        for (int i = 0; i < sections.size(); i++) {
            Section bean = sections.get(i);
            ContentValues initialValues = createContentValues(bean, section, language);
            // insert returns the new row id, or -1 if the row could not be written; that value is
            // stored on the bean and is the key used later by updateInsertSectionData and
            // fetchSectionData.
            long id = database.insert(DATABASE_TABLE_SECTION, null, initialValues) ;
            bean.setId(id);
        }

    }

    /**
     *
     * @param section - section type
     * @param language - language code
     * @return  - List of sections, or null if none are stored
     */
    public List<Section> fetchSections(final String section, final String language) {
        // Stays null when nothing matches, so callers must check for null rather than for an empty
        // list.
        List<Section> sections = null;
        // Distinct query on section type and language; the language and section columns are
        // selected but never copied into the bean.
        Cursor cursor =
                database.query(true, DATABASE_TABLE_SECTION, new String[]{SECTION_KEY_ROWID,
                        SECTION_KEY_LANGUAGE, SECTION_KEY_SECTION, SECTION_KEY_TITLE,
                        SECTION_KEY_TYPE, SECTION_KEY_URL, SECTION_KEY_DESCRIPTION,
                        SECTION_KEY_BANNER_URL}, SECTION_KEY_SECTION + "= ? and "
                        + SECTION_KEY_LANGUAGE + "= ?",
                        new String[]{String.valueOf(section), String.valueOf(language)}, null,
                        null, null, null) ;
        if (cursor != null) {
            cursor.moveToFirst() ;
        }
        // moveToFirst above has already positioned the cursor, so with a count above zero the
        // first row can be read before any moveToNext.
        if (cursor != null && cursor.getCount() > 0) {
            try {
                sections = new ArrayList<Section>(cursor.getCount()) ;
                boolean moveToNext = true;
                while (moveToNext) {
                    Section data = new Section() ;
                    data.setId(cursor.getLong(cursor.getColumnIndexOrThrow(SECTION_KEY_ROWID))) ;
                    data.setTitle(
                            cursor.getString(cursor.getColumnIndexOrThrow(SECTION_KEY_TITLE))) ;
                    data.setType(cursor.getInt(cursor.getColumnIndexOrThrow(SECTION_KEY_TYPE))) ;
                    data.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(SECTION_KEY_URL))) ;
                    data.setDescription(
                            cursor.getString(cursor.getColumnIndexOrThrow(SECTION_KEY_DESCRIPTION))) ;
                    data.setBannerUrl(
                            cursor.getString(cursor.getColumnIndexOrThrow(SECTION_KEY_BANNER_URL))) ;
                    // moveToNext is called before add, but the current row was already copied into
                    // data, so the last row is still added when it returns false.
                    moveToNext = cursor.moveToNext() ;
                    sections.add(data) ;
                }
            } finally {
                // The cursor is closed even if a column lookup throws, and a failure while closing
                // is swallowed so it cannot replace the result or the first error.
                try {
                    cursor.close() ;
                } catch (Exception ex) {
                    // no-op
                }
            }
        } else if (cursor != null) {
            // Empty result: the cursor is still closed before null is returned.
            try {
                cursor.close() ;
            } catch (Exception ex) {
                // no-op
            }
        }
        return sections;
    }

    /**
     * Same lookup as fetchSections but keyed on section type and exact title instead of language;
     * several rows may share a title, so it returns a list, or null when none match.
     */
    public List<Section> fetchTitle(final String section, final String title) {
        List<Section> sections = null;
        Cursor cursor =
                database.query(true, DATABASE_TABLE_SECTION, new String[]{SECTION_KEY_ROWID,
                        SECTION_KEY_LANGUAGE, SECTION_KEY_SECTION, SECTION_KEY_TITLE,
                        SECTION_KEY_TYPE, SECTION_KEY_URL, SECTION_KEY_DESCRIPTION,
                        SECTION_KEY_BANNER_URL}, SECTION_KEY_SECTION + "= ? and "
                        + SECTION_KEY_TITLE + "= ?",
                        new String[]{String.valueOf(section), String.valueOf(title)}, null,
                        null, null, null) ;
        if (cursor != null) {
            cursor.moveToFirst() ;
        }

        if (cursor != null && cursor.getCount() > 0) {
            sections = new ArrayList<Section>() ;
            boolean moveToNext = true;
            while (moveToNext) {
                // Each row is read inside its own try so that any error closes the cursor before
                // being rethrown; the normal path closes it once after the loop.
                try {
                    Section data = new Section() ;
                    data.setId(cursor.getLong(cursor.getColumnIndexOrThrow(SECTION_KEY_ROWID))) ;
                    data.setTitle(
                            cursor.getString(cursor.getColumnIndexOrThrow(SECTION_KEY_TITLE))) ;
                    data.setType(cursor.getInt(cursor.getColumnIndexOrThrow(SECTION_KEY_TYPE))) ;
                    data.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(SECTION_KEY_URL))) ;
                    data.setDescription(
                            cursor.getString(cursor.getColumnIndexOrThrow(SECTION_KEY_DESCRIPTION))) ;
                    data.setBannerUrl(
                            cursor.getString(cursor.getColumnIndexOrThrow(SECTION_KEY_BANNER_URL))) ;
                    moveToNext = cursor.moveToNext() ;
                    sections.add(data) ;
                } catch (Throwable ex) {
                    try {
                        cursor.close() ;
                    } catch (Exception closeEx) {
                        // no-op
                    }
                    // Rethrowing the Throwable compiles because the try body throws only unchecked
                    // exceptions, so the caller sees the original failure.
                    throw ex;
                }
            }
            try {
                cursor.close() ;
            } catch (Exception ex) {
                // no-op
            }
        } else if (cursor != null) {
            try {
                cursor.close() ;
            } catch (Exception ex) {
                // no-op
            }
        }
        return sections;
    }

    /**
     *
     * @param language - language code
     * @return - banners as byte[]
     */
    public List<byte[]> fetchBanner(final String language) {
        // Null, not an empty list, when the language has no banners.
        List<byte[]> images = null;
        // Ordered by bannerId, which SQLite assigns on insert, so banners normally come back in
        // the order updateInsertBanner stored them.
        Cursor cursor = database
                .query(true, DATABASE_TABLE_BANNER, new String[]{BANNER_KEY_ID, BANNER_DATA
                        , BANNER_LANGUAGE}, BANNER_LANGUAGE + "= ?",
                        new String[]{String.valueOf(language)},
                        null, null, BANNER_KEY_ID, null) ;
        if (cursor != null) {
            cursor.moveToFirst() ;
        }
        try {
            if (cursor != null && cursor.getCount() > 0) {
                images = new ArrayList<byte[]>(cursor.getCount()) ;
                boolean moveToNext = true;
                while (moveToNext) {
                    // Each element is the raw image bytes as saved; the id and language columns
                    // are not returned.
                    images.add(cursor.getBlob(cursor.getColumnIndex(BANNER_DATA))) ;
                    moveToNext = cursor.moveToNext() ;
                }
            }
        } finally {
            try {
                cursor.close() ;
            } catch (Exception ex) {
                // no op
            }
        }
        return images;

    }

    /**
     *
     * @param banners - list of byte[]
     * @param language - language code
     */
    public void updateInsertBanner(final List<byte[]> banners, final String language) {
        // Replaces all banners of one language: old rows go first, then each byte array becomes a
        // new row in list order, and other languages are untouched.
        String whereClause = BANNER_LANGUAGE + "= ?";
        database.delete(DATABASE_TABLE_BANNER, whereClause,
                new String[]{String.valueOf(language)}) ;
        for (int i = 0; i < banners.size(); i++) {
            ContentValues initialValues = createContentValues(banners.get(i), language);
            database.insert(DATABASE_TABLE_BANNER, null, initialValues) ;
        }

    }

    /**
     *
     * @param sectionId - section unique key
     * @param data - section data
     */
    @Override
    public void updateInsertSectionData(final long sectionId, final String data) {
        String whereClause = SECTION_DATA_KEY_SECTION_ID + "= " + sectionId;
        ContentValues content = createContentValues(sectionId, data) ;
        // sectionId is the table's primary key, so deleting first keeps exactly one payload per
        // section; a plain insert over an existing id would be rejected.
        database.delete(DATABASE_TABLE_SECTION_DATA, whereClause, null) ;
        database.insert(DATABASE_TABLE_SECTION_DATA, null, content) ;
    }

    /**
     * Return the stored data of the section that matches the given rowId
     *
     * @param rowId - section unique key
     * @return - section data, or an empty string if none is stored
     */
    public String fetchSectionData(final long rowId) throws SQLException {
        // Returned when no row exists for the id, so an empty string and a missing entry look the
        // same to callers.
        String data = "";
        Cursor mCursor =
                database.query(true, DATABASE_TABLE_SECTION_DATA, new String[]{
                        SECTION_DATA_KEY_DATA}, SECTION_DATA_KEY_SECTION_ID + "=" + rowId, null,
                        null, null, null, null) ;
        if (mCursor != null) {
            mCursor.moveToFirst() ;
        }
        if (mCursor != null) {
            try {
                // At most one row can match because sectionId is the primary key; a stored SQL
                // NULL comes back from getString as null rather than the empty default.
                if (mCursor.getCount() > 0) {
                    data = mCursor.getString(mCursor.getColumnIndexOrThrow(SECTION_DATA_KEY_DATA)) ;
                }
            } finally {
                // Close the cursor
                try {
                    mCursor.close() ;
                } catch (Exception ex) {
                    // no op
                }
            }
        }
        return data;
    }

    /**
     * Drops all tables and recreates them empty
     */
    public void resetData() {
        // Dropping general also removes the settings row, so fetchGeneralData returns null until
        // updateInsertGeneral runs again.
        database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SECTION) ;
        database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SECTION_DATA) ;
        database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_GENERAL) ;
        database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_BANNER) ;
        // Reuses the helper's create statements so the rebuilt schema matches a fresh install; the
        // stored schema version is left unchanged.
        dbHelper.onCreate(database) ;
    }

    /**
     * Upserts the single settings row: the values always carry _id 1, so replace overwrites the
     * existing row or creates it on the first save.
     */
    public void updateInsertGeneral(final GeneralData bean) {
        ContentValues initialValues = createContentValues(bean);
        database.replace(DATABASE_TABLE_GENERAL, null, initialValues) ;
    }

    public GeneralData fetchGeneralData() {
        // Null when the row with id 1 has never been written or was dropped by resetData.
        GeneralData generalData = null;
        // Life, work, health and finance are selected but not copied into the bean; only the row
        // with id 1 is requested.
        Cursor cursor =
                database.query(true, DATABASE_TABLE_GENERAL, new String[]{GENERAL_KEY_ROWID,
                        GENERAL_KEY_DISCLAIMER, GENERAL_KEY_HEALTH, GENERAL_KEY_LIFE,
                        GENERAL_KEY_WORK, GENERAL_KEY_LANGUAGE, GENERAL_KEY_PUSH,
                        GENERAL_KEY_PUSH_PROMPT_SHOWN, GENERAL_KEY_REG_STATUS,
                        GENERAL_KEY_REG_STATUS_COUNT, GENERAL_KEY_FINANCE, GENERAL_KEY_BANNER,
                        GENERAL_KEY_CACHE}, GENERAL_KEY_ROWID + "=1", null, null, null, null,
                        null) ;
        if (cursor != null) {
            try {
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst() ;
                    generalData = new GeneralData() ;
                    int disclaimer =
                            cursor.getInt(cursor.getColumnIndexOrThrow(GENERAL_KEY_DISCLAIMER)) ;
                    // Flags are stored as integers: the setter is called only when the column
                    // holds exactly 1, otherwise the bean keeps the value it was created with.
                    if (disclaimer == 1) {
                        generalData.setDisclaimerViewed(true) ;
                    }
                    generalData.setLanguage(
                            cursor.getString(cursor.getColumnIndexOrThrow(GENERAL_KEY_LANGUAGE))) ;
                    generalData.setUserRegStatus(
                            cursor.getInt(cursor.getColumnIndexOrThrow(GENERAL_KEY_REG_STATUS))) ;
                    generalData.setUserRegStatusCount(cursor
                            .getInt(cursor.getColumnIndexOrThrow(GENERAL_KEY_REG_STATUS_COUNT))) ;
                    generalData.setBannerVersion(
                            cursor.getDouble(cursor.getColumnIndexOrThrow(GENERAL_KEY_BANNER))) ;
                    int push = cursor.getInt(cursor.getColumnIndexOrThrow(GENERAL_KEY_PUSH)) ;
                    if (push == 1) {
                        generalData.setReceivePush(true) ;
                    }
                    int showPrompt =
                            cursor.getInt(cursor.getColumnIndexOrThrow(GENERAL_KEY_PUSH_PROMPT_SHOWN)) ;
                    if (showPrompt == 1) {
                        generalData.setPushPromptShown(true) ;
                    }
                    // The cache column is stored inverted against the bean: 1 means caching is on,
                    // so 1 gives setCacheDisabled(false), and 0 or any other value gives true.
                    int cacheValue =
                            cursor.getInt(cursor.getColumnIndexOrThrow(GENERAL_KEY_CACHE)) ;
                    if (cacheValue == 1) {
                        generalData.setCacheDisabled(false) ;
                    } else {
                        generalData.setCacheDisabled(true) ;
                    }
                }
            } finally {
                try {
                    cursor.close() ;
                } catch (Exception e) {
                    // no op
                }
            }
        }
        return generalData;
    }

    private ContentValues createContentValues(final String category,
            final String status, final String amount) {
        ContentValues values = new ContentValues();
        return values;
    }

    /**
     * Builds a section row; the row id is left out so SQLite assigns it, and language and section
     * type come from the call, not the bean.
     */
    private ContentValues createContentValues(final Section bean, final String section,
            final String language) {
        ContentValues values = new ContentValues();
        values.put(SECTION_KEY_LANGUAGE, language) ;
        values.put(SECTION_KEY_SECTION, section) ;
        values.put(SECTION_KEY_TITLE, bean.getTitle()) ;
        values.put(SECTION_KEY_TYPE, bean.getType()) ;
        values.put(SECTION_KEY_URL, bean.getUrl()) ;
        values.put(SECTION_KEY_DESCRIPTION, bean.getDescription()) ;
        values.put(SECTION_KEY_BANNER_URL, bean.getBannerUrl()) ;
        return values;
    }

    private ContentValues createContentValues(final byte[] images, final String language) {
        ContentValues values = new ContentValues();
        values.put(BANNER_DATA, images) ;
        values.put(BANNER_LANGUAGE, language) ;
        return values;
    }

    /**
     * Maps the bean to the settings row; health, work, life and finance are always written as 0
     * and _id is fixed at 1.
     */
    private ContentValues createContentValues(final GeneralData bean) {
        ContentValues values = new ContentValues();
        int disclaimer = 0;
        if (bean.isDisclaimerViewed()) {
            disclaimer = 1;
        }
        values.put(GENERAL_KEY_DISCLAIMER, disclaimer) ;
        values.put(GENERAL_KEY_HEALTH, 0) ;
        values.put(GENERAL_KEY_WORK, 0) ;
        values.put(GENERAL_KEY_LIFE, 0) ;
        values.put(GENERAL_KEY_FINANCE, 0) ;
        values.put(GENERAL_KEY_BANNER, bean.getBannerVersion()) ;
        values.put(GENERAL_KEY_ROWID, 1) ;
        values.put(GENERAL_KEY_LANGUAGE, bean.getLanguage()) ;
        int push = 0;
        if (bean.isReceivePush()) {
            push = 1;
        }
        values.put(GENERAL_KEY_PUSH, push) ;
        int pushPromptShown = 0;
        if (bean.isPushPromptShown()) {
            pushPromptShown = 1;
        }
        values.put(GENERAL_KEY_PUSH_PROMPT_SHOWN, pushPromptShown) ;
        values.put(GENERAL_KEY_REG_STATUS, bean.getUserRegStatus()) ;
        values.put(GENERAL_KEY_REG_STATUS_COUNT, bean.getUserRegStatusCount()) ;
        // Inverse of the read in fetchGeneralData: cacheDisabled true is stored as 0 and false as
        // 1, so a round trip returns the same flag.
        int cache = 1;
        if (bean.isCacheDisabled()) {
            cache = 0;
        }
        values.put(GENERAL_KEY_CACHE, cache) ;
        return values;
    }

    private ContentValues createContentValues(final long sectionId, final String data) {
        ContentValues values = new ContentValues();
        values.put(SECTION_DATA_KEY_SECTION_ID, sectionId) ;
        values.put(SECTION_DATA_KEY_DATA, data) ;
        return values;
    }
}
