/*
 * Reads the bundled authors JSON, which has a top-level "data" wrapper, and writes each author and
 * its pages into the DbHelper database. Progress is published before the first author and after
 * each one. All rows go in one SQLite transaction, so a failed insert leaves no partial data.
 */
package com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.DbHelper;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.Author;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.ComicPage;

import greendao.entity.Session;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Loads the authors file bundled in the assets (OldGsonRoot format) into the old version's
 * database (DbHelper), in one transaction. No session is used.
 */
public class GetAuthorsDataFromAssetsTask
        extends GetAuthorsDataFromDevServer {

    public static final String ASSET_FILE = "authors.json";

    public GetAuthorsDataFromAssetsTask(Context context, GetAuthorsDataTask.GetAuthorsProgressListener listener) {
        super(context, listener);
    }

    @Override
    protected Boolean doInBackground(Session... sessions) {
        OldGsonRoot root;
        try {
            // The asset is decoded as UTF-8; if it can't be opened or read, the task fails before
            // the database is touched.
            Reader reader = new InputStreamReader(getContext().getAssets().open(ASSET_FILE), "UTF-8");
            root = new Gson().fromJson(reader, OldGsonRoot.class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        OldGsonAuthor[] authors = root.data.authors;
        // Reports (0, total) first, so a listener can size its progress before any insert.
        publishProgress(0, authors.length);

        DbHelper dbHelper = DbHelper.from(getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The transaction is committed only if setTransactionSuccessful is reached; any early
        // return below skips it.
        db.beginTransaction();
        try {
            for (int i = 0; i < authors.length; i++) {
                Author author = new Author();
                author.setRemoteId(authors[i].id);
                author.setName(authors[i].name);
                // Maps "silver" to 1 and so on; a name absent from the map yields null.
                author.setAchievement(ACHIEVEMENT_NAME_TO_ID.get(authors[i].achievement));
                author.setIsTurbomedia(authors[i].is_turbomedia);
                author.setDonePagesNumber(authors[i].done_pages);
                author.setGoalPagesNumber(authors[i].goal_pages);
                // createAuthor returning -1 ends the task, and endTransaction in the finally block
                // then rolls back every author and page already inserted.
                if (dbHelper.createAuthor(author, db) == -1) {
                    return false;
                }

                for (OldGsonPage gsonPage : authors[i].pages) {
                    ComicPage page = new ComicPage();
                    // Reads the author's id after createAuthor, so pages must be inserted after
                    // their author.
                    page.setAuthorId(author.getId());
                    page.setUrl(gsonPage.url);
                    page.setNumber(gsonPage.number);
                    if (dbHelper.createComicPage(page, db) == -1) {
                        return false;
                    }
                }
                // After the third of ten authors this reports (3, 10).
                publishProgress(i + 1, authors.length);
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            // The transaction must end before the database is closed.
            db.endTransaction();
            db.close();
        }
    }
}
