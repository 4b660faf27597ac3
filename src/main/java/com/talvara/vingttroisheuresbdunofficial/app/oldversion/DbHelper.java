/*
 * Manages the SQLite schema and inserts authors and comic pages. onCreate builds the version-1
 * tables and then replays every upgrade step from 2 to DB_VERSION, so a fresh install ends with
 * the same schema as an upgraded one; onUpgrade replays only the steps after the stored version,
 * in ascending order. Insert methods come in pairs: one writes to a database the caller supplies
 * and leaves it open, the other opens the writable database itself and closes it afterwards. Both
 * refuse an entity that already has a positive id, and both write a successful row id back into
 * the entity.
 */
package com.talvara.vingttroisheuresbdunofficial.app.oldversion;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.Author;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.ComicPage;

/**
 * SQLiteOpenHelper opens the file on first access and calls onCreate or onUpgrade depending on the
 * version stored in it.
 */
public class DbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "database";
    /**
     * onCreate and onUpgrade both loop up to this number, so raising it needs a matching branch in
     * applyUpgradeStep; without one, that version changes nothing in the schema.
     */
    public static final int DB_VERSION = 5;


    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase mDb) {
        // Database creation
        String[] DB_CREATE_STRUCT = new String[] {
                "    create table author (\n" +
                "        _id integer primary key autoincrement,\n" +
                "        remote_id integer not null,\n" +
                "        name text not null,\n" +
                "        done_pages_number integer not null,\n" +
                "        goal_pages_number integer not null,\n" +
                "        achievement integer not null,\n" +
                "        is_turbomedia integer,\n" +
                "        description text,\n" +
                "        has_avatar integer," +
                "        pages_read integer," +
                "        last_update_date integer\n" +
                "    );",

                "    create table comic_page (\n" +
                "        _id integer primary key autoincrement,\n" +
                "        url text not null,\n" +
                "        author_id integer not null,\n" +
                "        number integer not null," +

                "        foreign key(author_id) references author(_id)\n" +
                "    );",

                "create unique index unq_author_comic_page on comic_page(author_id, number);" // Unicité suivant ces 2 colonnes (index)
        };
        // The tables must exist before the upgrade loop below, because later steps reference the
        // author table and alter it.
        for (String s : DB_CREATE_STRUCT) {
            mDb.execSQL(s);
        }

        // The loop starts at 2 because the statements above already form the version-1 schema.
        // With DB_VERSION 5, steps 2, 3, 4 and 5 run: they create task_cache_author, replace it
        // with author_cache, add author.note, and rebuild author_cache with cache_type.
        for(int i = 2; i <= DB_VERSION; i++) {
            applyUpgradeStep(mDb, i);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: going from version 3 to 5 runs step 4 and then step 5. No step may be skipped
        // or reordered, because step 5 drops indexes that step 3 created.
        for(int i = oldVersion + 1; i <= newVersion; i++) {
            applyUpgradeStep(db, i);
        }
    }

    /**
     * Each branch applies only the changes from version newDbVersion - 1 to newDbVersion, and a
     * version with no branch does nothing. The result is only correct when steps are called in
     * ascending order, as onCreate and onUpgrade do.
     */
    public void applyUpgradeStep(SQLiteDatabase db, int newDbVersion) {
        if (newDbVersion == 2) {
            // position may be null, and SQLite lets several rows hold null under a unique index,
            // so only non-null positions must differ.
            String[] DB_UPGRADE_STRUCT_V2 = new String[]{
                    "    create table task_cache_author (\n" +
                            "        _id integer primary key autoincrement,\n" +
                            "        author_id integer not null,\n" +
                            "        position integer,\n" +
                            "        status integer not null,\n" +

                            "        foreign key(author_id) references author(_id)\n" +
                            "    );",

                    "create unique index unq_task_cache_author_position on task_cache_author(position);"
            };
            for (String s : DB_UPGRADE_STRUCT_V2) {
                db.execSQL(s);
            }
        }
        if (newDbVersion == 3) {
            // Version 3 drops task_cache_author without copying its rows, so queued entries do not
            // carry over. The new table allows at most one row per author and one per queue
            // position.
            String[] DB_UPGRADE_STRUCT_V3 = new String[]{
                    "drop index unq_task_cache_author_position;",
                    "drop table task_cache_author;",

                    "    create table author_cache (\n" +
                            "        _id integer primary key autoincrement,\n" +
                            "        author_id integer not null,\n" +
                            "        queue_position integer,\n" +
                            "        status integer not null,\n" +
                            "        progress integer,\n" +

                            "        foreign key(author_id) references author(_id)\n" +
                            "    );",

                    "create unique index unq_author_cache_queue_position on author_cache(queue_position);",
                    "create unique index unq_author_cache_author_id on author_cache(author_id);"
            };
            for (String s : DB_UPGRADE_STRUCT_V3) {
                db.execSQL(s);
            }
        }
        if (newDbVersion == 4) {
            String[] DB_UPGRADE_STRUCT_V4 = new String[]{
                    "alter table author add column note integer not null default 0;"
            };
            for (String s : DB_UPGRADE_STRUCT_V4) {
                db.execSQL(s);
            }
        }
        if (newDbVersion == 5) {
            // Version 5 rebuilds author_cache to add the not-null cache_type column. It renames
            // the old table, creates the new one, copies rows with their original _id values, and
            // drops the copy. The indexes are dropped first because they keep their names through
            // the rename, and recreating them under the same names would otherwise fail.
            String[] DB_UPGRADE_STRUCT_V5 = new String[]{
                    "drop index unq_author_cache_queue_position;",
                    "drop index unq_author_cache_author_id;",
                    "alter table author_cache rename to author_cache_tmp;",

                    "    create table author_cache (\n" +
                            "        _id integer primary key autoincrement,\n" +
                            "        author_id integer not null,\n" +
                            "        queue_position integer,\n" +
                            "        status integer not null,\n" +
                            "        progress integer,\n" +
                            "        cache_type integer not null,\n" +

                            "        foreign key(author_id) references author(_id)\n" +
                            "    );",

                    "create unique index unq_author_cache_queue_position on author_cache(queue_position);",
                    "create unique index unq_author_cache_author_id on author_cache(author_id);",
                    "insert into author_cache (_id, author_id, queue_position, status, progress, cache_type)" +
                    " select _id, author_id, queue_position, status, progress, 1 from author_cache_tmp;", // Existing entries get cache type 1
                    "drop table author_cache_tmp;"
            };
            for (String s : DB_UPGRADE_STRUCT_V5) {
                db.execSQL(s);
            }
        }
    }

    /**
     * Writes to a database the caller already holds and leaves it open. It returns -1 without
     * writing if the page already has a positive id or db is null; otherwise it returns the result
     * of the insert.
     */
    public long createComicPage(ComicPage comicPage, SQLiteDatabase db) {
        if (comicPage.getId() > 0) return -1;
        if (db == null) return -1;

        ContentValues cv = new ContentValues();
        cv.put("url", comicPage.getUrl());
        cv.put("author_id", comicPage.getAuthorId());
        cv.put("number", comicPage.getNumber());

        // insert returns the new row id, or -1 on failure, for example when the (author_id,
        // number) pair already exists under the unique index.
        int newId = (int) db.insert("comic_page", null, cv);
        if (newId != -1) comicPage.setId(newId);

        return newId;
    }

    /**
     * Same rules as the overload above, but it opens the writable database itself and closes it
     * after the single insert.
     */
    public long createComicPage(ComicPage comicPage) {
        if (comicPage.getId() > 0) return -1;

        SQLiteDatabase db = getWritableDatabase();
        if (db == null) return -1;

        ContentValues cv = new ContentValues();
        cv.put("url", comicPage.getUrl());
        cv.put("author_id", comicPage.getAuthorId());
        cv.put("number", comicPage.getNumber());

        int newId = (int) db.insert("comic_page", null, cv);
        if (newId != -1) comicPage.setId(newId);
        db.close();

        return newId;
    }

    /**
     * Writes only the columns below. description, has_avatar and last_update_date stay null, and
     * note takes its default of 0. The id and null rules are the same as in createComicPage.
     */
    public long createAuthor(Author author, SQLiteDatabase db) {
        if (author.getId() > 0) return -1;
        if (db == null) return -1;

        ContentValues cv = new ContentValues();
        cv.put("remote_id", author.getRemoteId());
        cv.put("name", author.getName());
        cv.put("done_pages_number", author.getDonePagesNumber());
        cv.put("goal_pages_number", author.getGoalPagesNumber());
        cv.put("achievement", author.getAchievement());
        // SQLite has no boolean type, so the flag is stored as 1 or 0.
        cv.put("is_turbomedia", (author.isTurbomedia() ? 1 : 0));
        cv.put("pages_read", author.getPagesRead());

        int newId = (int) db.insert("author", null, cv);
        if (newId != -1) author.setId(newId);
        return newId;
    }

    /**
     * Opens and closes its own database, like the single-argument createComicPage.
     */
    public long createAuthor(Author author) {
        if (author.getId() > 0) return -1;

        SQLiteDatabase db = getWritableDatabase();
        if (db == null) return -1;

        ContentValues cv = new ContentValues();
        cv.put("remote_id", author.getRemoteId());
        cv.put("name", author.getName());
        cv.put("done_pages_number", author.getDonePagesNumber());
        cv.put("goal_pages_number", author.getGoalPagesNumber());
        cv.put("achievement", author.getAchievement());
        cv.put("is_turbomedia", (author.isTurbomedia() ? 1 : 0));
        cv.put("pages_read", author.getPagesRead());

        int newId = (int) db.insert("author", null, cv);
        if (newId != -1) author.setId(newId);
        db.close();
        return newId;
    }

    /**
     * Clears only the author table; this statement does not touch rows in comic_page or
     * author_cache.
     */
    public void deleteAllAuthors() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from author;");
    }

    /**
     * Builds a new helper on every call; no instance is cached.
     */
    public static DbHelper from(Context context) {
        return new DbHelper(context);
    }
}
