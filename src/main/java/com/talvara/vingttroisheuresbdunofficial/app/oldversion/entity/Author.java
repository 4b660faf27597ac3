/*
 * Models one comic author stored in the local SQLite database, and holds the logic for loading
 * authors, recording their rating and reading progress, and managing an offline page cache queue.
 * Authors are read through a left join with author_cache, so each instance carries its cache
 * status and progress alongside the author row. The queue order lives in
 * author_cache.queue_position, and adding, removing or moving an entry renumbers the other rows
 * with paired negating updates. Changes that can free a cache slot call scheduleCacheCheck, whose
 * alarm reaches UpdateCacheReceiver. When auto cache is enabled, that receiver prunes finished
 * auto caches and refills the queue with randomly chosen unread authors. fetchPagesList scrapes an
 * author's page links from the website and stores them through DbHelper.
 */
package com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.talvara.vingttroisheuresbdunofficial.app.oldversion.CacheService;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.DbHelper;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.authorslist.AuthorGridAdapter;
import com.talvara.vingttroisheuresbdunofficial.app.util.Log;
import com.talvara.vingttroisheuresbdunofficial.app.util.PreferencesUtils;
import com.talvara.vingttroisheuresbdunofficial.app.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Author {


    /**
     * The raw SQL in deleteFromCache and addToOfflineCachingQueue uses the literals 1 and 2 for
     * queuing and in progress, so these values must stay in step with those queries.
     */
    public static final short CACHE_STATUS_NONE = 0;
    public static final short CACHE_STATUS_QUEUING = 1;
    public static final short CACHE_STATUS_IN_PROGRESS = 2;
    public static final short CACHE_STATUS_DONE = 4;

    /**
     * Manual entries jump ahead of every queuing entry, while auto entries go to the end of the
     * queue; deleteReadCachedComics only prunes auto entries.
     */
    public static final short CACHE_TYPE_MANUAL = 1;
    public static final short CACHE_TYPE_AUTO = 2;

    /**
     * NOTE_DISLIKE also marks a finished auto cache for pruning in deleteReadCachedComics.
     */
    public static final short NOTE_NONE = 0;
    public static final short NOTE_LIKE = 1;
    public static final short NOTE_DISLIKE = 2;


    public static final String INTENT_ACTION_CACHING_PROGRESS = "com.talvara.vingttroisheuresbdunofficial.custom.intent.action.CACHING_PROGRESS";

    /**
     * Set from an image source by getAchievementByImgSrc.
     */
    public static final short ACHIEVEMENT_NONE = 0;
    public static final short ACHIEVEMENT_SILVER = 1;
    public static final short ACHIEVEMENT_GOLD = 2;
    public static final short ACHIEVEMENT_PINK = 3;


    public static final int NUMBER_OF_COMICS_TO_AUTO_CACHE = 10;
    public static final String INTENT_ACTION_CHECK_CACHE = "com.talvara.vingttroisheuresbdunofficial.custom.intent.action.CHECK_CACHE";


    /**
     * Filled by setById in page-number order; setById appends to this list rather than replacing
     * it.
     */
    private ArrayList<ComicPage> pages = new ArrayList<ComicPage>();
    private long id;
    private long remoteId;
    private String name;
    private int donePagesNumber = 0;
    private int goalPagesNumber = 0;
    private int pagesRead = 0;
    private short achievement = ACHIEVEMENT_NONE;
    /**
     * Stays null until a row with a non-null has_avatar column is read.
     */
    private Boolean hasAvatar;
    private Date lastUpdateDate;
    private String description;
    private boolean isTurbomedia;

    /**
     * Mirrors the author_cache row; when the author has no such row, the joined columns are null,
     * so NONE and 0 are kept.
     */
    private short cacheStatus = CACHE_STATUS_NONE;
    private int cacheProgress = 0;
    private short note = NOTE_NONE;

    /**
     * The base address can be overridden with the vingttroisheuresbd.website system property;
     * fetchPagesList fills the %s in URL_COMIC_PAGE with the author's remote id.
     */
    public static final String URL_AUTHORS_PAGE = System.getProperty("vingttroisheuresbd.website", "http://www.23hbd.com") + "/?pg=auteurs";
    public static final String URL_COMIC_PAGE = System.getProperty("vingttroisheuresbd.website", "http://www.23hbd.com") + "/?pg=participation&pt=%s&an=2014";


    /**
     * Runs the cache maintenance when the alarm set by scheduleCacheCheck fires.
     */
    public static class UpdateCacheReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // scheduleCacheCheck builds its intent from this action alone, so this check is what
            // ties the broadcast to this receiver.
            if (INTENT_ACTION_CHECK_CACHE.equals(intent.getAction())) {
                updateOfflineCacheIfNeeded(context);
            }
        }
    }


    /**
     * Fills this instance from the author row joined with its cache row, then loads its comic
     * pages ordered by number. If no author row matches, id stays 0 and the page query runs
     * against author_id 0.
     */
    public void setById(Context context, long authorId) {
        DbHelper db = new DbHelper(context);
        SQLiteDatabase dbReadable = db.getReadableDatabase();

        // Author
        String reqAuthor = "select a.*, c.status as cache_status, c.progress as cache_progress from author a"
                + " left outer join author_cache c on c.author_id = a._id"
                + " where a._id = " + authorId + ";";

        Cursor c = dbReadable.rawQuery(reqAuthor, null);
        if (c != null) {
            // Any count other than 1 leaves the fields at their defaults, with no error raised.
            if (c.getCount() == 1) {
                c.moveToFirst();
                setDataFromCursor(c);
            }

            c.close();
        }

        // Comic Pages
        Cursor cP = dbReadable.rawQuery("select * from comic_page where author_id = " + getId() + " order by number ASC;", null);
        if (cP != null) {
            if (cP.getCount() > 0) {
                cP.moveToFirst();
                do {
                    ComicPage cpage = ComicPage.fromCursor(cP);
                    cpage.setAuthor(this);
                    // Each page keeps a back reference to this author. Pages are appended, so a
                    // second call on the same instance would list every page twice; findById
                    // avoids this by using a fresh instance.
                    getPages().add(cpage);
                } while (cP.moveToNext());
            }
            cP.close();
        }

        dbReadable.close();
        Log.d("ugo", "setById()");
    }

    /**
     * Returns an Author even when no row exists, with id 0 and empty fields.
     */
    public static Author findById(Context context, long authorId) {
        Author a = new Author();
        a.setById(context, authorId);
        return a;
    }


    /**
     * Only a completed download counts as cached.
     */
    public boolean isCached() {
        return (getCacheStatus() == CACHE_STATUS_DONE);
    }

    /**
     * True for queuing, in progress and done alike.
     */
    public boolean isCachedOrCaching() {
        return (getCacheStatus() != CACHE_STATUS_NONE);
    }


    /**
     * Removes this author's cache entry and returns true when something was removed. It returns
     * false for an entry that is still downloading or has status NONE. The status is read from the
     * database rather than from the cached field, so stale in-memory state does not matter here.
     */
    public boolean deleteFromCache(Context context) {
        Log.d(this.getClass().getSimpleName(), "Removing author from cache...");
        DbHelper db = new DbHelper(context);
        SQLiteDatabase dbWrite = db.getWritableDatabase();

        Cursor c = dbWrite.rawQuery("select * from author_cache where author_id = " + getId(), null);
        // moveToFirst is not checked, so an author_cache row for this author must exist before
        // this is called.
        c.moveToFirst();
        short currentStatus = c.getShort(c.getColumnIndex("status"));
        // A null queue position is read as -1, so any positive position compares greater than it
        // in the renumbering below.
        int queuePosition = c.isNull(c.getColumnIndex("queue_position")) ? -1 : c.getInt(c.getColumnIndex("queue_position"));
        int cacheProgress = c.getInt(c.getColumnIndex("progress"));

        c.close();
        dbWrite.close();

        // A download in progress cannot be removed; the user sees a toast and nothing changes.
        if (currentStatus == CACHE_STATUS_IN_PROGRESS) {
            Toast.makeText(context, "cache in progress FU", Toast.LENGTH_SHORT).show();
            return false;

        } else if (currentStatus == CACHE_STATUS_NONE) {
            return false;

        } else {
            // Files
            if (currentStatus == CACHE_STATUS_DONE) {
                File filesDir = context.getExternalFilesDir(null);
                File picturesDir = new File(filesDir, "cached_comics");
                // Page files are named "<authorId>_<n>" for n from 1 up to the stored progress,
                // matching getCachedPageFile. For example, author 7 with progress 3 deletes 7_1,
                // 7_2 and 7_3.
                for (int i = 1; i <= cacheProgress; i++) {
                    File pageFile = new File(picturesDir, getId() + "_" + i);
                    pageFile.delete();
                }
                Log.d(this.getClass().getSimpleName(), "Files deleted");
            }

            // Database
            SQLiteDatabase db2 = db.getWritableDatabase();

            String delCacheQuery = "delete from author_cache where author_id = " + getId() + ";";
            db2.execSQL(delCacheQuery);

            // Closes the gap left by the removed entry. Queuing rows after it are first negated,
            // then set to -q - 1, which is the original position minus one. For example, removing
            // position 2 from 1, 2, 3, 4 turns 3 into -3 and then 2, and 4 into -4 and then 3.
            // Because of the sign flip, no row passes through a value that another row still holds
            // partway through the update.
            if (currentStatus == CACHE_STATUS_QUEUING) {
                String updateRequest = "update author_cache set queue_position = -queue_position where queue_position > " + queuePosition + " and status = 1;";
                db2.execSQL(updateRequest);
                String updateRequest2 = "update author_cache set queue_position = -queue_position - 1 where queue_position < 0;";
                db2.execSQL(updateRequest2);
            }
            db2.close();

            setCacheStatus(CACHE_STATUS_NONE);
            setCacheProgress(0);

            Log.d(this.getClass().getSimpleName(), "Author removed from cache");

            // The freed slot may let the auto cache queue another author a minute later.
            scheduleCacheCheck(context);
            return true;
        }
    }


    /**
     * Queues this author for page download, unless it is turbomedia or has no done pages. It then
     * starts CacheService, which also happens when the author is already present in author_cache.
     */
    public void addToOfflineCachingQueue(Context context, short type) {
        if (isTurbomedia() || getDonePagesNumber() == 0) {
            return;
        }

        Log.i(this.getClass().getSimpleName(), "Adding author to offline caching queue");
        boolean isCachedOrQueuing = false;

        DbHelper db = new DbHelper(context);
        SQLiteDatabase dbWrite = db.getWritableDatabase();

        // Check if author is already cached or queuing for offline caching
        Cursor c = dbWrite.rawQuery("select _id from author_cache where author_id = " + getId(), null);
        // The database is closed here when a row already exists, so the insert branch below is
        // skipped and never uses the closed handle.
        if (c.getCount() != 0) {
            isCachedOrQueuing = true;
            dbWrite.close();
        }
        c.close();

        if (!isCachedOrQueuing) {
            int newQueuePosition;

            // Manual entries take the slot right after the highest in-progress position, or 1 if
            // nothing is downloading, and every queuing entry moves back by one. For example, with
            // position 1 in progress and positions 2 and 3 queuing, the new entry gets 2 and the
            // queuing ones become 3 and 4.
            if (type == CACHE_TYPE_MANUAL) {
                // If manual cache :
                // - Get last cache in progress's position
                c = dbWrite.rawQuery("select ifnull(max(queue_position), 0) + 1 from author_cache where status = 2;", null);
                c.moveToFirst();

                newQueuePosition = c.getInt(0);

                c.close();

                // - Increment all queuing caches' position to let this one come to second place
                String incrementQueuingCachesRequest = "update author_cache"
                        + " set queue_position = -queue_position"
                        + " where status = " + CACHE_STATUS_QUEUING + ";";
                dbWrite.execSQL(incrementQueuingCachesRequest);
                // The first update negates each queuing position, and this one maps -q to q + 1.
                // Using two passes keeps the shifted values from colliding with positions that
                // have not moved yet.
                String incrementQueuingCachesRequest2 = "update author_cache"
                        + " set queue_position = -queue_position + 1"
                        + " where status = " + CACHE_STATUS_QUEUING + ";";
                dbWrite.execSQL(incrementQueuingCachesRequest2);

            } else {
                // If auto cache, add it at the end of the current queue
                c = dbWrite.rawQuery("select ifnull(max(queue_position), 0) from author_cache where queue_position is not null;", null);
                c.moveToFirst();
                // Auto entries go after the highest position of any status, or to 1 when the table
                // has no positions.
                newQueuePosition = c.getInt(0) + 1;
                c.close();
            }

            ContentValues cv = new ContentValues();
            cv.put("author_id", getId());
            cv.put("queue_position", newQueuePosition);
            cv.put("status", CACHE_STATUS_QUEUING);
            cv.put("cache_type", type);

            dbWrite.insert("author_cache", null, cv);
            dbWrite.close();

            setCacheStatus(CACHE_STATUS_QUEUING);
        }

        // The service is started in every case past the early return, including when the author
        // was already present in author_cache.
        Intent cacheService = new Intent(context, CacheService.class);
        context.startService(cacheService);
    }


    /**
     * Turns every in-progress entry back into a queuing one. The queue_position is left untouched,
     * so each entry keeps its place in the order.
     */
    public static void setAnyCacheInProgressIntoQueuing(Context context) {
        String req = "update author_cache set status = " + CACHE_STATUS_QUEUING
                + " where status = " + CACHE_STATUS_IN_PROGRESS + ";";

        DbHelper db = new DbHelper(context);
        SQLiteDatabase dbWrite = db.getWritableDatabase();

        dbWrite.execSQL(req);
        dbWrite.close();
    }


    /**
     * Deletes the author_cache rows of completed auto caches whose author is fully read or
     * disliked. Manual caches are never selected, and this method does not touch the page files.
     */
    public static void deleteReadCachedComics(Context context) {
        String req = "select c._id from author_cache c join author a on a._id = c.author_id"
                + " where c.status = " + CACHE_STATUS_DONE
                + " and c.cache_type = " + CACHE_TYPE_AUTO
                + " and (a.pages_read = a.done_pages_number"
                + " or a.note = " + NOTE_DISLIKE + ");";

        DbHelper db = new DbHelper(context);
        SQLiteDatabase dbWrite = db.getWritableDatabase();

        ArrayList<Long> cacheIdsToDelete = new ArrayList<Long>();

        Cursor c = dbWrite.rawQuery(req, null);
        if (c != null) {
            if (c.getCount() != 0) {
                c.moveToFirst();

                do {
                    long cacheId = c.getLong(0);
                    cacheIdsToDelete.add(cacheId);
                } while (c.moveToNext());
            }

            c.close();
        }

        if (cacheIdsToDelete.size() != 0) {
            String cacheIdIn = "";
            for (long cacheId : cacheIdsToDelete) {
                cacheIdIn += ", " + cacheId;
            }
            // Removes the leading ", ", so ids 5 and 9 become "5, 9" inside the IN list.
            cacheIdIn = cacheIdIn.substring(2);

            String deleteCachesRequest = "delete from author_cache where _id in (" + cacheIdIn + ");";
            dbWrite.execSQL(deleteCachesRequest);
        }
        dbWrite.close();
    }


    /**
     * Pruning runs before filling so that the slots it frees count as empty when the refill
     * computes its quota.
     */
    public static void updateOfflineCacheIfNeeded(Context context) {
        if (PreferencesUtils.isAutoCacheEnabled(context)) {

            deleteReadCachedComics(context);
            fillOfflineCacheIfNeeded(context);
        }
    }


    /**
     * Tops the cache up to the count set in preferences. Rows of any status other than NONE count
     * as occupied, whether queuing, in progress or done.
     */
    public static void fillOfflineCacheIfNeeded(Context context) {
        DbHelper db = new DbHelper(context);
        SQLiteDatabase dbWrite = db.getWritableDatabase();

        String countCachesInProgressRequest = "select count(c._id) from author_cache c"
                + " join author a on a._id = c.author_id"
                + " where c.status != " + CACHE_STATUS_NONE + " ;";
        Cursor c = dbWrite.rawQuery(countCachesInProgressRequest, null);
        c.moveToFirst();
        int numberOfRemainingCache = c.getInt(0);
        c.close();

        // For example, a preference of 10 with 7 occupied rows gives 3 new authors to queue; a
        // result of zero or less queues nothing.
        int numberOfNewComicsToCache = PreferencesUtils.getAutoCacheNumber(context) - numberOfRemainingCache;
        if (numberOfNewComicsToCache > 0) {
            // Candidates have at least one done page, are not turbomedia, have no pages read, and
            // have no author_cache row at all.
            String reqFreeAuthors = "select a._id from author a"
                    + " left outer join author_cache c on a._id = c.author_id"
                    + " where a.done_pages_number > 0"
                    + " and a.is_turbomedia = 0"
                    + " and a.pages_read = 0"
                    + " and c._id is null;";
            ArrayList<Long> freeAuthorsIdList = new ArrayList<Long>();

            c = dbWrite.rawQuery(reqFreeAuthors, null);
            if (c.getCount() != 0) {
                c.moveToFirst();

                do {
                    long authorId = c.getLong(0);
                    freeAuthorsIdList.add(authorId);
                } while (c.moveToNext());
            }
            c.close();
            Log.d(Author.class.getSimpleName(), "freeAuthorIdList.size(): " + freeAuthorsIdList.size());

            if (freeAuthorsIdList.size() != 0) {
                Toast.makeText(context, "Remplissage des BDs hors-ligne...", Toast.LENGTH_SHORT).show();

                ArrayList<Long> newAuthorsToCacheIdList = new ArrayList<Long>();
                // Draws random indexes and skips ids it already holds. The loop stops at the
                // smaller of the quota and the candidate count, so 3 wanted from 2 candidates
                // yields both.
                while (newAuthorsToCacheIdList.size() < numberOfNewComicsToCache && newAuthorsToCacheIdList.size() < freeAuthorsIdList.size()) {
                    int chosenAuthorIndex = Utils.randInt(0, freeAuthorsIdList.size() - 1);

                    if (!newAuthorsToCacheIdList.contains(freeAuthorsIdList.get(chosenAuthorIndex))) {
                        newAuthorsToCacheIdList.add(freeAuthorsIdList.get(chosenAuthorIndex));
                    }
                }
                Log.d(Author.class.getSimpleName(), "newAuthorsToCacheIdList.size(): " + newAuthorsToCacheIdList.size());

                // Each chosen author is loaded in full and queued as auto, which also starts
                // CacheService once per author.
                for (long authorId : newAuthorsToCacheIdList) {
                    Author author = Author.findById(context, authorId);
                    author.addToOfflineCachingQueue(context, CACHE_TYPE_AUTO);
                }
            }
        }
        dbWrite.close();
    }


    /**
     * Gives this author's row the highest position plus one and marks it queuing, then lowers
     * every positioned row by one through the negate-then-restore pair. For example, with
     * positions 1 (this author), 2 and 3, the author first gets 4, and the shift then gives 2 and
     * 3 as 1 and 2, with the author last at 3.
     */
    public void setLastInCachingQueue(Context context) {
        DbHelper db = new DbHelper(context);
        SQLiteDatabase dbWrite = db.getWritableDatabase();

        String updateRequest = "update author_cache set status = " + CACHE_STATUS_QUEUING + ","
                + " queue_position = (select ifnull(max(queue_position), 0) + 1 from author_cache where queue_position is not null)"
                + " where author_id = " + getId() + ";";
        dbWrite.execSQL(updateRequest);

        String updateRequest2 = "update author_cache set queue_position = -queue_position"
                + "  where queue_position is not null;";
        dbWrite.execSQL(updateRequest2);

        // Maps each negated -q to q - 1.
        String updateRequest3 = "update author_cache set queue_position = -queue_position - 1"
                + "  where queue_position is not null;";
        dbWrite.execSQL(updateRequest3);

        dbWrite.close();
    }


    /**
     * Choosing the current note again clears it to NOTE_NONE; choosing the other note replaces it.
     */
    public void toggleLike(Context context) {
        updateNote(context, getNote() == NOTE_LIKE ? NOTE_NONE : NOTE_LIKE);
    }

    public void toggleDislike(Context context) {
        updateNote(context, getNote() == NOTE_DISLIKE ? NOTE_NONE : NOTE_DISLIKE);
    }

    /**
     * Updates the field first, then persists it.
     */
    public void updateNote(Context context, short newNote) {
        setNote(newNote);

        DbHelper db = new DbHelper(context);
        SQLiteDatabase dbWrite = db.getWritableDatabase();

        dbWrite.execSQL("update author set note = " + newNote + " where _id = " + getId() + ";");

        dbWrite.close();

        // A disliked author's auto cache becomes prunable, so a check is scheduled, but only when
        // some cache entry exists.
        if (isCachedOrCaching() && newNote == NOTE_DISLIKE) {
            scheduleCacheCheck(context);
        }
    }


    /**
     * Updates only the field and the author row; an existing cache entry is left as it is.
     */
    public void markAsTurbomedia(Context context) {
        setIsTurbomedia(true);

        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase dbWritable = dbHelper.getWritableDatabase();
        dbWritable.execSQL("update author set is_turbomedia = 1 where _id = " + getId() + ";");
        dbWritable.close();
    }


    /**
     * Counts every done page as read, which makes isFullyRead true.
     */
    public void markAsRead(Context context) {
        setPagesRead(getDonePagesNumber());
        updatePagesRead(context);
    }


    public void updatePagesRead(Context context) {
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase dbWritable = dbHelper.getWritableDatabase();
        dbWritable.execSQL("update author set pages_read = " + getPagesRead() + " where _id = " + getId() + ";");
        dbWritable.close();

        Log.d("ugo", "updatePagesRead()");

        // A fully read cached author may now be pruned by deleteReadCachedComics.
        if (isCachedOrCaching() && isFullyRead()) {
            scheduleCacheCheck(context);
        }
    }


    /**
     * Sets a one-shot wakeup alarm one minute ahead that broadcasts INTENT_ACTION_CHECK_CACHE.
     */
    public static void scheduleCacheCheck(Context context) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 1);

        Intent checkReadComicsIntent = new Intent();
        checkReadComicsIntent.setAction(INTENT_ACTION_CHECK_CACHE);
        // Request code 0 and the same action give an equal PendingIntent on every call.
        // AlarmManager.set cancels an earlier alarm for an equal sender, so several calls within a
        // minute collapse into one check, timed from the last call.
        PendingIntent checkReadComicsPendingIntent = PendingIntent.getBroadcast(context, 0, checkReadComicsIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), checkReadComicsPendingIntent);
    }


    /**
     * Returns -1 only when the query yields no cursor or no row; otherwise it returns the count,
     * which may be 0.
     */
    public static int getNumberOfAuthors(Context context) {
        int numberOfAuthors = -1;

        DbHelper db = new DbHelper(context);
        SQLiteDatabase dbReadable = db.getReadableDatabase();

        Cursor c = dbReadable.rawQuery("select count(*) as number_of_authors from author;", null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                numberOfAuthors = c.getInt(0);
            }

            c.close();
        }

        dbReadable.close();

        return numberOfAuthors;
    }


    public static ArrayList<Author> getAllAuthors(Context context) {
        ArrayList<Author> authorsList = new ArrayList<Author>();

        DbHelper db = new DbHelper(context);
        SQLiteDatabase dbReadable = db.getReadableDatabase();

        String query = "select a.*, c.status as cache_status, c.progress as cache_progress from author a"
                + " left outer join author_cache c on c.author_id = a._id"
                + " order by lower(a.name) ASC;";

        Cursor c = dbReadable.rawQuery(query, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    authorsList.add(Author.fromCursor(c));
                } while (c.moveToNext());
            }

            c.close();
        }
        dbReadable.close();

        return authorsList;
    }


    /**
     * Same list as getAllAuthors, but each element is an AuthorGridAdapter.GridAuthor that also
     * carries the URL of its page number 1.
     */
    public static ArrayList<Author> getAllAuthorsWithFirstPageUrl(Context context) {
        ArrayList<Author> authorsList = new ArrayList<Author>();

        DbHelper db = new DbHelper(context);
        SQLiteDatabase dbReadable = db.getReadableDatabase();

        String query = "select a.*, c.status as cache_status, c.progress as cache_progress, p.url as first_page_url from author a"
                + " left outer join author_cache c on c.author_id = a._id"
                + " left outer join comic_page p on p.author_id = a._id and p.number = 1"
                + " order by lower(a.name) ASC;";
        Cursor c = dbReadable.rawQuery(query, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                do {
                    AuthorGridAdapter.GridAuthor a = new AuthorGridAdapter.GridAuthor();
                    a.setDataFromCursor(c);
                    // The left join gives null here for authors with no stored first page.
                    a.setFirstPageUrl(c.getString(c.getColumnIndex("first_page_url")));
                    authorsList.add(a);
                } while (c.moveToNext());
            }

            c.close();
        }
        dbReadable.close();


        return authorsList;
    }


    /**
     * The inner join drops authors without a cache row, and the filter drops rows with status
     * NONE.
     */
    public static ArrayList<Author> getCachedOrCachingAuthors(Context context) {
        ArrayList<Author> authorsList = new ArrayList<Author>();

        DbHelper db = new DbHelper(context);
        SQLiteDatabase dbReadable = db.getReadableDatabase();

        String query = "select a.*, c.status as cache_status, c.progress as cache_progress from author a"
                + " join author_cache c on c.author_id = a._id"
                + " where c.status != " + CACHE_STATUS_NONE
                + " order by lower(a.name) ASC;";
        Cursor c = dbReadable.rawQuery(query, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    authorsList.add(Author.fromCursor(c));
                } while (c.moveToNext());
            }

            c.close();
        }
        dbReadable.close();

        return authorsList;
    }


    /**
     * Every column read without an isNull check must be present in the cursor. Columns that are
     * checked for null keep the field's current value when they are null, and the cache columns
     * need the cache_status and cache_progress aliases used by the queries in this class.
     */
    public void setDataFromCursor(Cursor c) {
        setId(c.getInt(c.getColumnIndex("_id")));
        setRemoteId(c.getInt(c.getColumnIndex("remote_id")));
        setName(c.getString(c.getColumnIndex("name")));
        setDonePagesNumber(c.getInt(c.getColumnIndex("done_pages_number")));
        setGoalPagesNumber(c.getInt(c.getColumnIndex("goal_pages_number")));
        setAchievement(c.getShort(c.getColumnIndex("achievement")));
        setPagesRead(c.getShort(c.getColumnIndex("pages_read")));
        setNote(c.getShort(c.getColumnIndex("note")));

        if (!c.isNull(c.getColumnIndex("is_turbomedia"))) {
            setIsTurbomedia(c.getInt(c.getColumnIndex("is_turbomedia")) == 1);
        }

        if (!c.isNull(c.getColumnIndex("description"))) {
            setDescription(c.getString(c.getColumnIndex("description")));
        }

        if (!c.isNull(c.getColumnIndex("has_avatar"))) {
            setHasAvatar(c.getInt(c.getColumnIndex("has_avatar")) == 1);
        }

        if (!c.isNull(c.getColumnIndex("last_update_date"))) {
            // The stored value is read as a long and used as milliseconds since the epoch.
            setLastUpdateDate(new Date(c.getLong(c.getColumnIndex("last_update_date"))));
        }

        if (!c.isNull(c.getColumnIndex("cache_status"))) {
            setCacheStatus(c.getShort(c.getColumnIndex("cache_status")));
        }

        if (!c.isNull(c.getColumnIndex("cache_progress"))) {
            setCacheProgress(c.getInt(c.getColumnIndex("cache_progress")));
        }
    }


    public static Author fromCursor(Cursor c) {
        Author a = new Author();
        a.setDataFromCursor(c);
        return a;
    }


    /**
     * Builds the same path that deleteFromCache uses for deletion, under cached_comics in the
     * app's external files directory.
     */
    public File getCachedPageFile(Context context, int pageNumber) {
        return new File(context.getExternalFilesDir(null), "cached_comics/" + getId() + "_" + pageNumber);
    }


    /**
     * Based on the stored done-page count, not on the loaded pages list; see hasPagesReferences.
     */
    public boolean hasPages() {
        return getDonePagesNumber() != 0;
    }

    /**
     * Reads the first row without a null or count check, since a count query returns one row.
     */
    public static boolean isAuthorsListEmpty(Context context) {
        DbHelper db = new DbHelper(context);
        SQLiteDatabase dbReadable = db.getReadableDatabase();

        Cursor c = dbReadable.rawQuery("select count(_id) from author;", null);
        c.moveToFirst();
        int numberOfAuthorsInDb = c.getInt(0);

        c.close();
        dbReadable.close();

        return numberOfAuthorsInDb == 0;
    }


    /**
     * Returns null when page number 1 is not stored for this author.
     */
    public String getFirstPageUrl(Context context) {
        String firstPageUrl = null;
        Log.d(this.getClass().getSimpleName(), "Fetching first page in database");
        DbHelper db = new DbHelper(context);
        SQLiteDatabase dbReadable = db.getReadableDatabase();
        String firstPageQuery = "select url from comic_page where number = 1 and author_id = " + getId() + ";";
        Cursor c = dbReadable.rawQuery(firstPageQuery, null);
        if (c != null) {
            if (c.getCount() != 0) {
                c.moveToFirst();
                firstPageUrl = c.getString(0);
            }
            c.close();
        }
        dbReadable.close();
        return firstPageUrl;
    }


    /**
     * Returns 0 when the href cannot be parsed or has no pt parameter.
     */
    public static long getAuthorIdFromHref(String href) {
        long authorRemoteId = 0L;

        Map<String, String> urlParameters = null;
        try {
            urlParameters = getURLParameters(href);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return authorRemoteId;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return authorRemoteId;
        }

        // A pt value that is not numeric makes Long.parseLong throw NumberFormatException, and
        // that exception is not caught here.
        if (urlParameters != null && urlParameters.containsKey("pt")) {
            authorRemoteId = Long.parseLong(urlParameters.get("pt"));
        }
        return authorRemoteId;
    }


    /**
     * Downloads the author's participation page, then stores and returns one ComicPage per link
     * found in div.au-planches. Pages are numbered 1, 2, 3 and so on in document order. A null
     * result marks a turbomedia comic, as opposed to an empty list. When an exception occurs, the
     * pages built so far are returned.
     */
    public ArrayList<ComicPage> fetchPagesList(Context context) {
        ArrayList<ComicPage> pagesList = new ArrayList<ComicPage>();

        // Api call
        String authorDataUrl = String.format(URL_COMIC_PAGE, getRemoteId());
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(authorDataUrl);

        DbHelper db = new DbHelper(context);

        try {
            Log.i(this.getClass().getSimpleName(), "Calling server...");
            HttpResponse authorResponse = httpclient.execute(httpget);
            HttpEntity resEntity = authorResponse.getEntity();
            Log.i(this.getClass().getSimpleName(), "Server response received");
            if (resEntity != null) {
                // Parsing
                InputStream instream = resEntity.getContent();
                Log.i(this.getClass().getSimpleName(), "Init parser...");

                // A null charset lets Jsoup detect the encoding, and the base URI lets abs:href
                // resolve relative links into full addresses.
                Document doc = Jsoup.parse(instream, null, authorDataUrl);

                Log.i(this.getClass().getSimpleName(), "Parser OK");

                Elements pagesElementsList = doc.select("div.au-planches > a");

                int pageNumber = 0;
                for (Element pageElement : pagesElementsList) {
                    pageNumber++;
                    // Filtering turbomedia comic
                    String pageLink = pageElement.attr("abs:href");
                    // The first turbomedia link ends the scan with null; pages inserted for
                    // earlier links stay in the database.
                    if (pageLink.contains("turbomedia")) {
                        return null;
                    } else {
                        ComicPage pageRef = new ComicPage();
                        pageRef.setAuthorId(getId());
                        pageRef.setNumber(pageNumber);
                        pageRef.setUrl(pageElement.attr("abs:href"));
                        pageRef.setAuthor(this);

                        db.createComicPage(pageRef);
                        pagesList.add(pageRef);
                        Log.i(this.getClass().getSimpleName(), "Inserted page " + pageRef.getNumber());
                    }
                }
                instream.close();
            }

        } catch (Exception e) {
            // Network and parsing failures are only printed, so callers get a partial or empty
            // list.
            e.printStackTrace();
        }

        return pagesList;
    }


    /**
     * True once pages have been loaded into this instance, for example by setById or setPages.
     */
    public boolean hasPagesReferences() {
        return getPages().size() != 0;
    }


    /**
     * Uses the same two conditions that make addToOfflineCachingQueue return early.
     */
    public boolean isValidForReading() {
        return !isTurbomedia() && getDonePagesNumber() > 0;
    }


    /**
     * Also true when both counts are 0.
     */
    public boolean isFullyRead() {
        return getPagesRead() == getDonePagesNumber();
    }


    /**
     * Tests gold, then silver, then pink, and the first substring found wins; a source with none
     * of them gives ACHIEVEMENT_NONE.
     */
    public static short getAchievementByImgSrc(String src) {
        return src.contains("l-or") ? ACHIEVEMENT_GOLD :
                src.contains("l-argent") ? ACHIEVEMENT_SILVER :
                        src.contains("l-rose") ? ACHIEVEMENT_PINK : ACHIEVEMENT_NONE;
    }


    /**
     * Splits the query string into decoded name/value pairs in their original order, and a
     * repeated name keeps its last value. When the URL has no query, getQuery returns null and the
     * split throws NullPointerException.
     */
    public static Map<String, String> getURLParameters(String urlAdress)
            throws UnsupportedEncodingException, MalformedURLException {
        URL url = new URL(urlAdress);
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String query = url.getQuery();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            // Each pair must contain "="; a pair without it gives an index of -1, and substring
            // then throws.
            int idx = pair.indexOf("=");
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }


    public boolean isLiked() {
        return getNote() == NOTE_LIKE;
    }


    public boolean isDisliked() {
        return getNote() == NOTE_DISLIKE;
    }


    public ArrayList<ComicPage> getPages() {
        return pages;
    }


    public void setPages(ArrayList<ComicPage> pages) {
        this.pages = pages;
    }


    public long getId() {
        return id;
    }


    public void setId(long id) {
        this.id = id;
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public int getGoalPagesNumber() {
        return goalPagesNumber;
    }


    public void setGoalPagesNumber(int goalPagesNumber) {
        this.goalPagesNumber = goalPagesNumber;
    }


    public int getDonePagesNumber() {
        return donePagesNumber;
    }


    public void setDonePagesNumber(int donePagesNumber) {
        this.donePagesNumber = donePagesNumber;
    }


    public short getAchievement() {
        return achievement;
    }


    public void setAchievement(short achievement) {
        this.achievement = achievement;
    }


    public String getDescription() {
        return description;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public Boolean hasAvatar() {
        return hasAvatar;
    }


    public void setHasAvatar(Boolean hasAvatar) {
        this.hasAvatar = hasAvatar;
    }


    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }


    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }


    public long getRemoteId() {
        return remoteId;
    }


    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }


    public boolean isTurbomedia() {
        return isTurbomedia;
    }


    public void setIsTurbomedia(boolean isTurbomedia) {
        this.isTurbomedia = isTurbomedia;
    }


    public int getPagesRead() {
        return pagesRead;
    }


    public void setPagesRead(int pagesRead) {
        this.pagesRead = pagesRead;
    }


    public short getCacheStatus() {
        return cacheStatus;
    }


    public void setCacheStatus(short cacheStatus) {
        this.cacheStatus = cacheStatus;
    }


    public int getCacheProgress() {
        return cacheProgress;
    }


    public void setCacheProgress(int cacheProgress) {
        this.cacheProgress = cacheProgress;
    }


    public short getNote() {
        return note;
    }


    public void setNote(short note) {
        this.note = note;
    }
}
