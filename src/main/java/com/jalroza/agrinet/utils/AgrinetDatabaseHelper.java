/*
 * Keeps the app's local SQLite store of chapters, quiz results, notices, feedback and per-chapter
 * queries, and turns its rows into the app's model objects. One shared helper, obtained through
 * getInstance, opens the database, and any change of schema version drops every table and rebuilds
 * it empty. getChapterFileInfo, deleteStaleChapters and deleteChapter limit chapter rows to type
 * '1' or type '0' through buildTypeClause, according to AppState.monthlyQuizMode. getActiveChapter
 * and deleteStaleChapters pass chapter ids to QuizUtils along with the context stored by the last
 * getInstance call. The replace methods first empty a table, or one chapter's rows, and then
 * insert the new list, so the stored set matches what was last passed in.
 */
package com.jalroza.agrinet.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalroza.agrinet.content.ContentType;
import com.jalroza.agrinet.model.ContentDetail;
import com.jalroza.agrinet.model.Feedback;
import com.jalroza.agrinet.model.GlobalSearchModel;
import com.jalroza.agrinet.model.MediaItem;
import com.jalroza.agrinet.model.QuizQuestion;
import com.jalroza.agrinet.model.ScoreRecord;
import com.jalroza.agrinet.model.SelectableCount;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor is private, so instances come only from getInstance, which reuses the stored
 * one. Most reads are built as SQL strings and run through query() on the readable database.
 * Inserts and updates go through ContentValues on the writable one.
 */
public class AgrinetDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising or lowering this number makes SQLiteOpenHelper call onUpgrade or onDowngrade on the
     * next open. Both of them drop and recreate every table, so all stored rows are lost.
     */
    private static final int DATABASE_VERSION = 12;
    private static final String DATABASE_NAME = "spl_agrinet_sqr.db";
    /**
     * Shared by all callers and created lazily on the first getInstance call.
     */
    static AgrinetDatabaseHelper instance;
    /**
     * Every getInstance call sets this before returning the helper, so the QuizUtils calls in
     * getActiveChapter and deleteStaleChapters use whichever context was passed last.
     */
    Context context = null;
    String TAG = "SQLite";

    private AgrinetDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The first call creates the helper. Later calls return the same object and only replace its
     * context.
     */
    public static AgrinetDatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new AgrinetDatabaseHelper(context);

        instance.context = context;

        return instance;
    }

    /**
     * chapters.id is a local autoincrement key, while id_server holds the chapter id that the rest
     * of the class looks rows up by. notices.id has no autoincrement, so it keeps the id that
     * insertNotice supplies. queries.id is not a key at all, so duplicate ids are accepted.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.i(TAG, "Creating tables");

        String CREATE_CHAPTERS_TABLE = "CREATE TABLE " + "chapters" + " ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_server INTEGER, " +
                "cat TEXT, " +
                "sub_cat TEXT, " +
                "title TEXT, " +
                "file_name TEXT, " +
                "valid_from TEXT, " +
                "valid_till TEXT, " +
                "checksum TEXT, " +
                "type TEXT, " +
                "flexible_time INTEGER DEFAULT 0, " +
                "market_name TEXT DEFAULT 'none', " +
                "duration INTEGER, " +
                "version INTEGER);";

        String CREATE_RESULTS_TABLE = "CREATE TABLE " + "results" + " ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "chap_id INTEGER, " +
                "chap_info TEXT, " +
                "chap_type TEXT, " +
                "correct_ans_count INTEGER, " +
                "battery DOUBLE, " +
                "total_q_count INTEGER, " +
                "mpq DOUBLE, " +
                "sent INTEGER DEFAULT 0, " +
                "date_time TEXT);";

        String CREATE_NOTICES_TABLE = "CREATE TABLE " + "notices" + " ( " +
                "id INTEGER PRIMARY KEY, " +
                "notice_status INTEGER, " +
                "notice_title TEXT, " +
                "notice_text TEXT, " +
                "notice_updated TEXT);";

        String CREATE_FEEDBACKS_TABLE = "CREATE TABLE " + "feedbacks" + " ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "feedback TEXT, " +
                "date_time TEXT);";

        String CREATE_QUERIES_TABLE = "CREATE TABLE " + "queries" + " ( " +
                "id INTEGER , " +
                "chapter_id INTEGER, " +
                "query TEXT, " +
                "answer TEXT);";

        db.execSQL(CREATE_CHAPTERS_TABLE);
        db.execSQL(CREATE_RESULTS_TABLE);
        db.execSQL(CREATE_NOTICES_TABLE);
        db.execSQL(CREATE_FEEDBACKS_TABLE);
        db.execSQL(CREATE_QUERIES_TABLE);
    }

    /**
     * There is no migration: old rows are discarded and the schema is rebuilt from scratch,
     * whatever the old and new versions are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        onCreate(db);
    }

    /**
     * Does the same drop-and-recreate as onUpgrade. Overriding it keeps a lower DATABASE_VERSION
     * from making SQLiteOpenHelper throw on open, which is what its default onDowngrade does.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        onCreate(db);
    }

    /**
     * IF EXISTS lets this run even when some tables are missing. Nothing here recreates the
     * tables, so onCreate must follow.
     */
    void dropTables(SQLiteDatabase db) {
        Log.i(TAG, "Dropping tables");
        db.execSQL("DROP TABLE IF EXISTS " + "chapters");
        db.execSQL("DROP TABLE IF EXISTS " + "results");
        db.execSQL("DROP TABLE IF EXISTS " + "notices");
        db.execSQL("DROP TABLE IF EXISTS " + "feedbacks");
        db.execSQL("DROP TABLE IF EXISTS " + "queries");
        FileUtils.deleteRecursive(null);
    }

    /**
     * Every string query in the class passes through here and is logged first, and the caller must
     * close the returned cursor. A DELETE passed in runs only once the cursor is stepped, which is
     * why those callers call moveToFirst before close.
     */
    Cursor query(String sql) {
        Log.i(TAG, "SQL: " + sql);
        return getReadableDatabase().rawQuery(sql, null);
    }

    /**
     * Takes the first chapter row of type '1', whatever monthlyQuizMode is; any further type '1'
     * rows are ignored. It returns null when no such row exists. It also returns null when
     * QuizUtils reports the checksum invalid, and in that case it first calls
     * QuizUtils.deleteChapterAndFile with that id. For example, a row with id_server 42 and a
     * failing checksum gives null.
     */
    public ContentDetail getActiveChapter() {
        ContentDetail chapterDetail = new ContentDetail();
        String sql = "SELECT * FROM " +
                "chapters" +
                " WHERE " + "type" +
                " = '" + "1" + "'";

        Cursor cursor = query(sql);
        boolean isFound = cursor.moveToFirst();

        if (!isFound) {
            cursor.close();
            return null;
        }

        // getColumnIndex gives -1 for a name the table lacks, so these names must match the CREATE
        // TABLE statement in onCreate.
        int chapterId = cursor.getInt(cursor.getColumnIndex("id_server"));
        String chapterTitle = cursor.getString(cursor.getColumnIndex("title"));
        String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        String checksum = cursor.getString(cursor.getColumnIndex("checksum"));
        String market_name = cursor.getString(cursor.getColumnIndex("market_name"));
        int flex_time = cursor.getInt(cursor.getColumnIndex("flexible_time"));
        int duration = cursor.getInt(cursor.getColumnIndex("duration"));
        String validFrom = cursor.getString(cursor.getColumnIndex("valid_from"));
        cursor.close();

        chapterDetail.setContentId(chapterId);
        chapterDetail.setTitle(chapterTitle);
        chapterDetail.setFileName(fileName);
        chapterDetail.setValidFrom(validFrom);
        chapterDetail.setChecksum(checksum);
        chapterDetail.setMarketName(market_name);
        chapterDetail.setFlexibleTime(flex_time);
        chapterDetail.setDuration(duration);
        // The type is taken from the query's filter, not read from the row.
        chapterDetail.setType("1");

        if (QuizUtils.isChecksumValid(context, chapterId)) {
            return chapterDetail;
        }

        QuizUtils.deleteChapterAndFile(context, chapterId);
        return null;
    }

    /**
     * Returns true when the insert produced a row id. SQLiteDatabase.insert returns -1 on failure.
     */
    public boolean insertChapter(Context context, ContentDetail chapterDetail) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // In monthly quiz mode, stale chapters are pruned before the new row is added.
        if (AppState.monthlyQuizMode)
            deleteStaleChapters();

        // Each ContentDetail field goes to the column of its name (contentId to id_server, category
        // to cat, subCategory to sub_cat). getActiveChapter reads them back through the same
        // pairing, so change both places together.
        values.put("id_server", chapterDetail.getContentId());
        values.put("cat", chapterDetail.getCategory());
        values.put("sub_cat", chapterDetail.getSubCategory());
        values.put("title", chapterDetail.getTitle());
        values.put("file_name", chapterDetail.getFileName());
        values.put("valid_from", chapterDetail.getValidFrom());
        values.put("valid_till", chapterDetail.getValidTill());
        values.put("checksum", chapterDetail.getChecksum());
        values.put("version", chapterDetail.getVersion());
        values.put("duration", chapterDetail.getDuration());
        values.put("market_name", chapterDetail.getMarketName());
        values.put("flexible_time", chapterDetail.getFlexibleTime());
        // The type decides which type-filtered reads, such as getActiveChapter and the
        // buildTypeClause-scoped methods, will see this row.
        values.put("type", chapterDetail.getType());

        Log.i(TAG, "Inserting chapter: " +
                "category '" + chapterDetail.getCategory() + "', " +
                "sub category: '" + chapterDetail.getSubCategory() + "', " +
                "title: '" + chapterDetail.getTitle() + "', " +
                "file name: '" + chapterDetail.getFileName() + "', " +
                "valid from: '" + chapterDetail.getValidFrom() + "', " +
                "valid till: '" + chapterDetail.getValidTill() + "', " +
                "checksum: '" + chapterDetail.getChecksum() + "', " +
                "version: '" + chapterDetail.getVersion() + "'");

        long id = db.insert("chapters", null, values);
        return id >= 0;
    }

    /**
     * Sets version to -1 on every row with this server id, of either type, because this filter
     * does not use buildTypeClause. getChapters copies version into MediaItem, so its readers see
     * the -1.
     */
    public void markChapterOutdated(int chapterId) {
        String table = "chapters";


        ContentValues values = new ContentValues();
        values.put("version", -1);

        SQLiteDatabase db = this.getWritableDatabase();

        String where = "id_server" + " = " + chapterId;

        db.update(table, values, where, null);
    }

    /**
     * Appends .square before matching, so 'lesson5' is compared with a stored file_name of
     * 'lesson5.square'. sqlEscapeString wraps the name in quotes and doubles any quote inside it.
     * Returns true only when no row has that name.
     */
    public boolean isNewChapterFile(String chapterFileName) {
        String sql = "SELECT id FROM " +
                "chapters" +
                " WHERE " + "file_name" + " = " + DatabaseUtils.sqlEscapeString(chapterFileName + ".square") + ";";

        Cursor cursor = query(sql);
        int count = cursor.getCount();

        cursor.close();
        return count > 0 ? false : true;
    }

    /**
     * Returns a two-slot array indexed by QuizUtils.fileNameIndex and checksumIndex. Both slots
     * stay null unless exactly one row matches both the server id and the current mode's type.
     * With monthlyQuizMode true and id 7, the filter is WHERE id_server = 7 AND type = '1'.
     */
    public String[] getChapterFileInfo(int chapterId) {
        String[] info = new String[2];

        String sql = "SELECT " + "file_name" + ", " +
                "checksum" + " FROM " + "chapters"
                + " WHERE id_server = " + chapterId + buildTypeClause(true);
        Cursor cursor = query(sql);
        cursor.moveToFirst();
        cursor.getCount();
        if (cursor.getCount() == 1) {
            info[QuizUtils.fileNameIndex] = cursor.getString(cursor.getColumnIndex("file_name"));
            info[QuizUtils.checksumIndex] = cursor.getString(cursor.getColumnIndex("checksum"));
        }
        cursor.close();

        return info;
    }

    /**
     * Lists the file names of all chapter rows of both types, including null names.
     */
    public List<String> getChapterFileNames() {
        List<String> fileNames = new ArrayList<String>();

        Cursor cursor = query("SELECT file_name FROM chapters");
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                fileNames.add(cursor.getString(cursor.getColumnIndex("file_name")));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return fileNames;
    }

    /**
     * With onlyActive true, only type '1' rows are read, in table order; otherwise every row is
     * read, sorted by title. A row is kept only when category and sub category are both non-null
     * and the title is not empty. An empty table gives an empty list, because isAfterLast is true
     * on an empty cursor.
     */
    public ArrayList<MediaItem> getChapters(boolean onlyActive) {
        ArrayList<MediaItem> chapters = new ArrayList<MediaItem>();

        String sql = "SELECT id_server, title, valid_from, cat, sub_cat, version FROM chapters"
                + (onlyActive ? " WHERE type = '1'" : " ORDER BY " + "title" + " ASC");
        Cursor cursor = query(sql);
        Log.i(TAG, "sql: " + sql);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MediaItem chapter = new MediaItem();
            chapter.setId(cursor.getInt(cursor.getColumnIndex("id_server")));
            chapter.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            chapter.setValidFrom(cursor.getString(cursor.getColumnIndex("valid_from")));
            chapter.setCategory(cursor.getString(cursor.getColumnIndex("cat")));
            chapter.setSubCategory(cursor.getString(cursor.getColumnIndex("sub_cat")));
            chapter.setVersion(cursor.getInt(cursor.getColumnIndex("version")));

            if (chapter.getCategory() != null && chapter.getSubCategory() != null && !chapter.getTitle().equals("")) {
                chapters.add(chapter);
            }

            cursor.moveToNext();
        }

        cursor.close();
        return chapters;
    }

    /**
     * Walks the server ids of rows whose type matches the mode (type '1' in monthly mode, type '0'
     * otherwise) and passes each one to QuizUtils.deleteChapterAndFile. When insertChapter calls
     * this in monthly mode, the existing type '1' chapters go before the new one is added.
     */
    public void deleteStaleChapters() {
        String sql = "SELECT id_server FROM " + "chapters" + buildTypeClause(false);
        Cursor cursor = query(sql);

        boolean hasChapter = cursor.moveToFirst();

        if (hasChapter) {
            while (!cursor.isAfterLast()) {
                int serverId = cursor.getInt(cursor.getColumnIndex("id_server"));
                if (QuizUtils.deleteChapterAndFile(context, serverId)) {
                    // file and row were deleted; the row delete runs again for this chapter only
                    deleteChapter(serverId);
                }

                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Deletes the rows with this server id and the current mode's type. The DELETE is sent through
     * rawQuery, and moveToFirst is what executes it. A DELETE yields no rows, so the returned flag
     * is true whenever that step finds no row.
     */
    public boolean deleteChapter(int serverId) {
        SQLiteDatabase db = this.getWritableDatabase();

        String sql = "DELETE FROM " + "chapters" + " WHERE " +
                "id_server" + " = " + serverId + buildTypeClause(true);

        Cursor cursor = db.rawQuery(sql, null);
        boolean deleted = !cursor.moveToFirst();
        cursor.close();
        return deleted;
    }

    /**
     * The term is wrapped in % on both sides and escaped as one SQL string, so 'rice' matches any
     * title, category or sub category that contains it. SQLite's default LIKE ignores ASCII case,
     * and a % or _ in the term still acts as a wildcard. Chapter matches come first, sorted by
     * title, followed by notice matches sorted by notice title.
     */
    public List<GlobalSearchModel> search(String query) {
        List<GlobalSearchModel> list = new ArrayList<GlobalSearchModel>();
        Cursor fileCursor;
        Cursor noticeCursor;

        String sql;
        String pattern = DatabaseUtils.sqlEscapeString("%" + query + "%");

        // The constant first column tags each row with its source table, so readSearchResult can
        // tell chapter rows from notice rows.
        sql = "SELECT '" + ContentType.CHAPTER.name() + "' AS table_name, id_server, title, cat, sub_cat, type FROM " + "chapters"
                + " WHERE title LIKE " + pattern + " OR cat LIKE " + pattern + " OR sub_cat LIKE " + pattern + " ORDER BY " + "title";

        fileCursor = query(sql);

        sql = "SELECT '" + ContentType.NOTICE.name() + "' AS table_name, id, notice_title FROM " + "notices" + " WHERE notice_title LIKE " + pattern + " ORDER BY notice_title";
        noticeCursor = query(sql);

        if (fileCursor.moveToFirst()) {
            while (!fileCursor.isAfterLast()) {
                GlobalSearchModel aSearch = readSearchResult(fileCursor);
                list.add(aSearch);
                fileCursor.moveToNext();
            }
        }
        fileCursor.close();

        if (noticeCursor.moveToFirst()) {
            while (!noticeCursor.isAfterLast()) {
                GlobalSearchModel aSearch = readSearchResult(noticeCursor);
                list.add(aSearch);
                noticeCursor.moveToNext();
            }
        }
        noticeCursor.close();

        return list;
    }

    /**
     * Reads columns by position, so it depends on the column order of the two SELECTs in search: 0
     * is the tag, 1 the id and 2 the title, followed by category and sub category for chapters. A
     * tag that matches neither ContentType gives a model with no fields set.
     */
    private GlobalSearchModel readSearchResult(Cursor cursor) {
        GlobalSearchModel searchModel = null;

        String tableName = cursor.getString(0);
        searchModel = new GlobalSearchModel();

        if (tableName.equals(ContentType.CHAPTER.name())) {
            int chapterID = cursor.getInt(1);
            String title = cursor.getString(2);
            String cat = cursor.getString(3);
            String sub_cat = cursor.getString(4);
            String type = cursor.getString(5);

            searchModel.setContentId(chapterID);
            searchModel.setName(title);
            searchModel.setCategoryName(cat);
            searchModel.setSubCategory(sub_cat);
            searchModel.setContentType(ContentType.CHAPTER);
        } else if (tableName.equals(ContentType.NOTICE.name())) {
            int noticeID = cursor.getInt(1);
            String noticeTitle = cursor.getString(2);

            searchModel.setContentId(noticeID);
            searchModel.setName(noticeTitle);
            searchModel.setContentType(ContentType.NOTICE);
        }

        SystemUtils.logInfo(searchModel.toString());

        return searchModel;
    }

    /**
     * Collects the non-null values of one column from every row and then closes the cursor itself,
     * so callers must not use that cursor afterwards.
     */
    ArrayList<String> readStringColumn(Cursor cursor, String columnName) {
        ArrayList<String> list = new ArrayList<>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            if (cursor.getString(cursor.getColumnIndex(columnName)) != null) {
                list.add(cursor.getString(cursor.getColumnIndex(columnName)));
            }

            cursor.moveToNext();
        }

        cursor.close();
        return list;
    }

    /**
     * Returns the distinct categories across both chapter types, without NULL. On any exception it
     * reports the error and returns null rather than an empty list.
     */
    public ArrayList<String> getCategories() {
        ArrayList<String> categories = null;
        try {
            Cursor cursor = query("SELECT DISTINCT " + "cat" + " as " + "cat" + " FROM "
                    + "chapters");

            categories = readStringColumn(cursor, "cat");
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }
        return categories;
    }

    /**
     * String.valueOf turns a null category into the text 'null', which is then compared as an
     * ordinary value. Unlike in getCategories, errors here are not caught.
     */
    public ArrayList<String> getSubCategories(String category) {
        ArrayList<String> subCategories;

        String sql = "SELECT DISTINCT (" + "sub_cat" + ") as " + "sub_cat" + " FROM "
                + "chapters" +  " WHERE " + "cat" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(category));
        Cursor cursor = query(sql);

        subCategories = readStringColumn(cursor, "sub_cat");

        return subCategories;
    }

    /**
     * Each entry joins the server id and the title with <~>, for example '12<~>Soil care'. A row
     * is skipped when its title is null or its server id reads as 0, which is also what getInt
     * returns for a NULL id_server.
     */
    public ArrayList<String> getChapterTitles() {
        ArrayList<String> list = new ArrayList<String>();

        String sql = "SELECT id_server, " + "title" + " FROM " + "chapters" + " ORDER BY " + "title" + " ASC";
        Cursor cursor = query(sql);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int serverId = cursor.getInt(cursor.getColumnIndex(("id_server")));
            String title = cursor.getString(cursor.getColumnIndex("title"));

            if (serverId != 0 && title != null) {
                list.add(serverId + "<~>" + title);
            }

            cursor.moveToNext();
        }

        cursor.close();
        return list;
    }

    /**
     * Uses the same entry format and skipping as getChapterTitles, limited to one category and sub
     * category. String.valueOf makes null arguments match the literal text 'null'.
     */
    public ArrayList<String> getChapterTitlesBySubCategory(String category, String subCategory) {
        ArrayList<String> list = new ArrayList<String>();

        String sql = "SELECT id_server, title FROM chapters WHERE cat = " + DatabaseUtils.sqlEscapeString(String.valueOf(category))
                + " AND sub_cat = " + DatabaseUtils.sqlEscapeString(String.valueOf(subCategory)) + " ORDER BY title ASC";
        Cursor cursor = query(sql);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int serverId = cursor.getInt(cursor.getColumnIndex(("id_server")));
            String title = cursor.getString(cursor.getColumnIndex("title"));

            if (serverId != 0 && title != null) {
                list.add(serverId + "<~>" + title);
            }

            cursor.moveToNext();
        }

        cursor.close();
        return list;
    }



    /**
     * Empties results, including rows not yet sent, then inserts each given record as a new row by
     * passing resultId 0 to saveResult. The insert sets no id, so every record gets a fresh
     * autoincrement id.
     */
    public void replaceResults(ArrayList<ScoreRecord> results) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = query("DELETE FROM " + "results");
        cursor.moveToFirst();
        cursor.close();
        for (ScoreRecord result : results) {
            saveResult(result, db, 0);
        }
    }

    /**
     * When resultId is above 0, it updates only that row's correct answer count and battery and
     * returns resultId unchanged, even if no row has that id. Otherwise it inserts a full row and
     * returns the new id, or -1 if the insert failed. A null db is replaced by the writable
     * database.
     */
    long saveResult(ScoreRecord result, SQLiteDatabase db, long resultId) {
        if (db == null)
            db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        if (resultId > 0) {
            values.put("correct_ans_count", result.getCount());
            values.put("battery", result.getBattery());
            db.update("results", values, "id = " + resultId, null);//updates saved result
            DebugLog.logError(TAG, "updated! correct: " + result.getCount());
            // Dumps the whole results table to the log after each write.
            printTable("results");
            return resultId;
        } else {

            // ScoreRecord values go to the result columns: chapterId to chap_id, rawValues to
            // chap_info, chapterType to chap_type, count to correct_ans_count, battery, total to
            // total_q_count, markPerQuestion to mpq, dateTime to date_time. getResults reads them
            // back through the same pairing.
            values.put("chap_id", result.getChapterId());

            values.put("chap_info", result.getRawValues());
            values.put("chap_type", result.getChapterType());
            values.put("correct_ans_count", result.getCount());
            values.put("battery", result.getBattery());
            values.put("total_q_count", result.getTotal());
            values.put("mpq", result.getMarkPerQuestion());
            // sent comes from the record's selected flag, and getResults(true) later picks only
            // rows where it is 0.
            values.put("sent", result.getSelected() ? 1 : 0);
            values.put("date_time", result.getDateTime());

            DebugLog.logError(TAG, "Inserting result: " +
                    "chapterID '" + result.getChapterId() + "', " +
                    "chapter info: '" + result.getRawValues() + "', " +
                    "correct ans count: '" + result.getCount() + "', " +
                    "total q count: '" + result.getTotal() + "', " +
                    "marks per q: '" + result.getMarkPerQuestion() + "', " +
                    "date time: '" + result.getDateTime() + "'");

            long id = db.insert("results", null, values);
            printTable("results");

            return id;
        }
    }

    /**
     * Returns true only when exactly one row with this id was updated; an id with no row gives
     * false. The text '1' is stored as the integer 1, because of the column's INTEGER affinity.
     */
    public boolean markResultSent(int id) {
        boolean status;

        String table = "results";

        ContentValues values = new ContentValues();
        values.put("sent", "1");

        SQLiteDatabase db = this.getWritableDatabase();

        String where = "id = " + id;
        int result = db.update(table, values, where, null);

        status = result == 1;
        DebugLog.logError(TAG, "RESULT_SENT_TO_SERVER status:" + status);

        return status;
    }

    /**
     * With onlyNotSent true it returns the unsent rows in table order; with false it returns all
     * rows, newest date_time first. That ordering compares date_time as text, so it is
     * chronological only when the stored strings sort that way, as year-first formats do. On an
     * error it reports it and returns whatever rows were read so far.
     */
    public ArrayList<ScoreRecord> getResults(boolean onlyNotSent) {
        ArrayList<ScoreRecord> results = new ArrayList<ScoreRecord>();
        String sql;

        if (onlyNotSent) {
            DebugLog.logError(TAG, "onlyNotSent is true");
            sql = "SELECT " +
                    "id" + ", " +
                    "chap_id" + ", " +
                    "chap_info" + ", " +
                    "chap_type" + ", " +
                    "correct_ans_count" + ", " +
                    "total_q_count" + ", " +
                    "mpq" + ", " +
                    "battery" + ", " +
                    "date_time" +
                    " FROM " + "results" +
                    " WHERE " + "sent" + " = 0;";
        } else {
            DebugLog.logError(TAG, "onlyNotSent is false");
            sql = "SELECT " +
                    "id" + ", " +
                    "chap_id" + ", " +
                    "chap_info" + ", " +
                    "chap_type" + ", " +
                    "correct_ans_count" + ", " +
                    "total_q_count" + ", " +
                    "mpq" + ", " +
                    "battery" + ", " +
                    "date_time" +
                    " FROM " + "results" +
                    " ORDER BY " + "date_time" + " DESC;";
        }

        try {
            Cursor cursor = query(sql);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ScoreRecord result = new ScoreRecord();

                result.setId(cursor.getInt(cursor.getColumnIndex("id")));
                result.setChapterId(cursor.getInt(cursor.getColumnIndex("chap_id")));

                result.setRawValues(cursor.getString(cursor.getColumnIndex("chap_info")));
                result.setChapterType(cursor.getString(cursor.getColumnIndex("chap_type")));
                result.setCount(cursor.getInt(cursor.getColumnIndex("correct_ans_count")));
                result.setTotal(cursor.getInt(cursor.getColumnIndex("total_q_count")));
                double markPerQuestion = cursor.getDouble(cursor.getColumnIndex("mpq"));
                double battery = cursor.getDouble(cursor.getColumnIndex("battery"));
                result.setMarkPerQuestion(markPerQuestion);
                result.setBattery(battery);
                result.setDateTime(cursor.getString(cursor.getColumnIndex("date_time")));

                results.add(result);

                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            DebugLog.logError(TAG, "Exception e: getResults onlyNotSent");
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }

        return results;
    }

    /**
     * Returns every notice, highest id first. The read flag comes from readNotices, an array of id
     * strings compared as text, and not from the stored notice_status column. With readNotices
     * {"3", "9"}, only notices 3 and 9 are marked read.
     */
    public ArrayList<QuizQuestion> getNotices(String readNotices[]) {
        ArrayList<QuizQuestion> notices = new ArrayList<QuizQuestion>();

        try {
            String sql = "SELECT * FROM " + "notices" + " ORDER BY " + "id" + " desc" + ";";
            Cursor cursor = query(sql);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // Notice columns fill the QuizQuestion fields: notice_title is title, notice_text is
                // text and notice_updated is dateTime. insertNotice writes them with the same
                // pairing.
                QuizQuestion notice = new QuizQuestion();
                int noticeId = cursor.getInt(cursor.getColumnIndex(("id")));

                notice.setId(noticeId);

                for (String noticeIdString : readNotices) {
                    if (noticeIdString.equals(noticeId + "")) {
                        notice.setRead(true);
                        break;
                    }
                }

                notice.setTitle(cursor.getString(cursor.getColumnIndex(("notice_title"))));
                notice.setText(cursor.getString(cursor.getColumnIndex(("notice_text"))));
                notice.setDateTime(cursor.getString(cursor.getColumnIndex(("notice_updated"))));

                notices.add(notice);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }

        return notices;
    }

    /**
     * Deletes all notices and then inserts the given list. Because id is the primary key and comes
     * from the notice, two notices with the same id keep only the first; the second insert fails
     * and insertNotice returns false.
     */
    public void replaceNotices(ArrayList<QuizQuestion> notices) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = query("DELETE FROM " + "notices");
        cursor.moveToFirst();
        cursor.close();

        for (QuizQuestion notice : notices) {
            insertNotice(notice, db);
        }
    }

    /**
     * notice_status records the read flag at insert time, but getNotices does not read it back.
     */
    boolean insertNotice(QuizQuestion notice, SQLiteDatabase db) {
        ContentValues values = new ContentValues();

        values.put("id", notice.getId());
        values.put("notice_status", notice.getRead() ? 1 : 0);
        values.put("notice_title", notice.getTitle());
        values.put("notice_text", notice.getText());
        values.put("notice_updated", notice.getDateTime());

        Log.i(TAG, "inserting notice: " +
                "id: " + notice.getId() + ", " +
                "isRead: " + notice.getRead() + ", " +
                "title: " + notice.getTitle() + ", " +
                "text: " + notice.getText() + ", " +
                "updated: " + notice.getDateTime());

        long id = db.insert("notices", null, values);
        return id >= 0;
    }

    /**
     * The read notice ids are kept in shared preferences as one hyphen-joined string. Turning
     * '3-7-9' into '3, 7, 9' gives NOT IN(3, 7, 9), and the count is the number of notices left.
     * The context parameter hides the field and is used only to read those preferences.
     */
    public int countUnreadNotices(Context context) {
        Cursor cursor;

        {
            String sql = "SELECT id FROM notices WHERE id NOT IN(" + SharedPrefUtils.getReadNotices(context).replace("-", ", ") + ");";

            cursor = query(sql);
        }

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns all stored feedback in table order. On an error it returns the rows read so far.
     */
    public ArrayList<Feedback> getFeedbacks() {
        ArrayList<Feedback> feedbacks = new ArrayList<Feedback>();

        try {
            String sql = "SELECT * FROM " + "feedbacks";
            Cursor cursor = query(sql);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Feedback feedback = new Feedback();
                feedback.setId(cursor.getInt(cursor.getColumnIndex("id")));
                feedback.setText(cursor.getString(cursor.getColumnIndex("feedback")));
                feedback.setDateTime(cursor.getString(cursor.getColumnIndex("date_time")));

                feedbacks.add(feedback);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }

        return feedbacks;
    }

    /**
     * The id comes from autoincrement, so the Feedback's own id is not stored, and getFeedbacks
     * returns the assigned one. Returns true when the insert produced a row id.
     */
    public boolean insertFeedback(Feedback feedback) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("feedback", feedback.getText());
        values.put("date_time", feedback.getDateTime());

        Log.i(TAG, "inserting feedback; text: " + feedback.getText());

        long id = db.insert("feedbacks", null, values);
        return id >= 0;
    }

    /**
     * Builds a comma-separated id list, so {4, 5, 9} gives DELETE FROM feedbacks WHERE id IN(4, 5,
     * 9). Like the other DELETEs here, it runs when moveToFirst steps the cursor.
     */
    public void deleteFeedbacks(int[] feedbacksSentToServer) {
        String ids = "";
        for (int i = 0; i < feedbacksSentToServer.length; i++) {
            ids += feedbacksSentToServer[i];
            if (i < feedbacksSentToServer.length - 1)
                ids += ", ";

        }
        String sql = "DELETE FROM " + "feedbacks" + " WHERE id" + " IN(" + ids + ")";

        Cursor cursor = query(sql);
        cursor.moveToFirst();
        cursor.close();
    }

    /**
     * Reads the queries stored for one chapter, and the chapter_id column is passed to
     * acknowledgeCount. The answered flag comes from the trimmed answer, so an answer of only
     * spaces counts as unanswered.
     */
    public ArrayList<SelectableCount> getQueries(int chapterId) {
        ArrayList<SelectableCount> queries = new ArrayList<SelectableCount>();

        String sql = "SELECT * FROM " + "queries" + " WHERE " + "chapter_id" + " = " + chapterId;

        try {
            Cursor cursor = query(sql);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                SelectableCount query = new SelectableCount();
                query.setId(cursor.getInt(cursor.getColumnIndex("id")));
                query.acknowledgeCount(cursor.getInt(cursor.getColumnIndex("chapter_id")));
                query.setTitle(cursor.getString(cursor.getColumnIndex("query")));
                // A NULL answer reads as an empty one.
                String answer = cursor.getString(cursor.getColumnIndex("answer"));
                answer = answer == null ? "" : answer.trim();
                query.setAnswer(answer);
                query.setAnswered(!answer.isEmpty());

                queries.add(query);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }

        return queries;
    }

    /**
     * Returns the distinct server ids across both chapter types. When the table has no rows it
     * returns null, not an empty list, so callers need a null check.
     */
    public ArrayList<Integer> getChapterServerIds() {
        String sql = "SELECT DISTINCT " +
                "id_server" + " as " + "id_server" + " FROM " +
                "chapters";
        Cursor cursor = query(sql);
        ArrayList<Integer> ids = null;
        if (cursor.getCount() > 0) {
            ids = new ArrayList<Integer>();

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ids.add(cursor.getInt(cursor.getColumnIndex("id_server")));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return ids;
    }

    /**
     * Removes the chapter's existing queries first, then inserts the new ones under the given
     * chapterId, whatever chapter id each SelectableCount holds.
     */
    public void replaceQueries(ArrayList<SelectableCount> queries, int chapterId) {
        deleteQueries(chapterId);
        SQLiteDatabase db = this.getWritableDatabase();
        for (SelectableCount query : queries) {
            insertQuery(query, db, chapterId);
        }
    }

    void deleteQueries(int chapterId) {
        String sql = "DELETE FROM " + "queries" + " WHERE " + "chapter_id" + " = " + chapterId;
        Cursor cursor = query(sql);

        cursor.moveToFirst();
        cursor.close();
    }

    /**
     * The title is trimmed on write, while the answer is stored as given and trimmed by getQueries
     * on read. id is not a key in this table, so a repeated id adds another row.
     */
    boolean insertQuery(SelectableCount query, SQLiteDatabase db, int chapterId) {
        ContentValues values = new ContentValues();

        values.put("id", query.getId());
        values.put("chapter_id", chapterId);
        values.put("query", query.getTitle().trim());
        values.put("answer", query.getAnswer());

        Log.i(TAG, "inserting queries");

        long id = db.insert("queries", null, values);
        return id >= 0;
    }

    private String buildTypeClause(boolean useAndClause) {
        // monthlyQuizMode picks which chapter rows the callers act on: true targets type '1', false
        // targets type '0'. With monthlyQuizMode false, buildTypeClause(false) gives " WHERE type =
        // '0'" and buildTypeClause(true) gives " AND type = '0'".
        String type = "type = '" + (AppState.monthlyQuizMode ? "1'" : "0'");

        return (useAndClause ? " AND " : " WHERE ") + type;
    }

    /**
     * moveToNext starts from before the first row, so the loop visits every row, and an empty
     * table logs only the two banner lines. Each column is read as a string, so numbers appear as
     * text and NULL as 'null'.
     */
    public void printTable(String tableName) {

        Cursor cursor = query("SELECT * FROM " + tableName);

        SystemUtils.logInfo("++++++++++++ Printing table: " + tableName + " ++++++++++++++++");
        while (cursor.moveToNext()) {
            String row = "";

            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row += cursor.getColumnName(i) + ": " + cursor.getString(i) + ", ";
            }
            SystemUtils.logInfo(row);
        }
        cursor.close();
        SystemUtils.logInfo("++++++++++++ Printed table: " + tableName + " ++++++");
    }
}
