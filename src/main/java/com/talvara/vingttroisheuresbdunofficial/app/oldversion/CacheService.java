/*
 * Downloads every page of queued authors' comics to external storage, one author per AsyncTask
 * run. The first start request launches a task that reads the first author_cache row not at status
 * 4, ordered by queue position, fetches the author's page references if needed, and downloads
 * pages from the stored progress onward, writing progress after each page. A successful run starts
 * a fresh task for the next author. An empty queue, missing pages or a failed download stops the
 * service instead. Progress is announced by throttled broadcasts, and destroying the service hands
 * any in-progress rows back to queuing through Author.
 */
package com.talvara.vingttroisheuresbdunofficial.app.oldversion;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.IBinder;

import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.Author;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.ComicPage;
import com.talvara.vingttroisheuresbdunofficial.app.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class CacheService extends Service
{
    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // startId counts from 1 for each service instance, so only the first start request
        // launches the chain of tasks. Later requests rely on the running chain, which re-executes
        // itself in onPostExecute.
        if (startId == 1) {
            DownloadComicTask downloadComicTask = new DownloadComicTask();
            downloadComicTask.execute();
        }
        
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; clients start the service and listen for the caching-progress
        // broadcast.
        return null;
    }

    @Override
    public void onDestroy()
    {
        Log.d(getClass().getSimpleName(), "CacheService destroyed, putting all cache tasks into queuing...");
        Author.setAnyCacheInProgressIntoQueuing(this);
    }
    
    public void notifyCachingProgress()
    {
        // The broadcast carries only the action and no extras, so receivers must re-read caching
        // state themselves.
        Intent intent = new Intent();
        intent.setAction(Author.INTENT_ACTION_CACHING_PROGRESS);
        sendBroadcast(intent);
    }
    
    private class DownloadComicTask extends AsyncTask<Void, Integer, Boolean>
    {
        /**
         * Minimum gap in milliseconds between two progress broadcasts.
         */
        public long UPDATE_MIN_DELAY = 500; 
        /**
         * -1 until the first broadcast, so the first progress update is always sent.
         */
        private long currentMs = -1;

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            DbHelper dbHelper = DbHelper.from(CacheService.this);
            long authorCacheId = 0;
            long authorId = 0;
            int authorProgress = 0;
            short authorStatus = 0;
            SQLiteDatabase db;
            Cursor cursor;

            db = dbHelper.getReadableDatabase();
            // In SQLite, NULL sorts first in ascending order, so a pending row with no
            // queue_position would be picked before numbered ones. Only the first row is read.
            String authorCacheQuery = 
                    "select "
                    + "c._id, "
                    + "c.author_id, "
                    + "c.progress, "
                    + "c.status "
                    + "from author_cache c "
                    + "where c.status != 4 "
                    + "order by c.queue_position asc;";
            cursor = db.rawQuery(authorCacheQuery, null);
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    authorCacheId = cursor.getLong(0);
                    authorId = cursor.getLong(1);
                    authorProgress = cursor.getInt(2);
                    authorStatus = cursor.getShort(3);
                }
                cursor.close();
            }
            db.close();

            // authorId 0 doubles as "no row found", so an author_cache row whose author_id is 0
            // also counts as an empty queue.
            if (authorId != 0) {
                // The status is written only when the row doesn't already hold
                // Author.CACHE_STATUS_IN_PROGRESS, which avoids a needless write when resuming an
                // interrupted author.
                if (authorStatus != Author.CACHE_STATUS_IN_PROGRESS) {
                    db = dbHelper.getWritableDatabase();
                    db.execSQL("update author_cache set status = 2 where _id = " + authorCacheId + ";");
                    db.close();
                }
            } else {
                // nothing to do
                return false;
            }

            Author author = Author.findById(CacheService.this, authorId);
            
            // Page references are fetched lazily. A null or empty list ends the chain and leaves
            // the row's status as it was.
            if (!author.hasPagesReferences()) {
                ArrayList<ComicPage> pages = author.fetchPagesList(CacheService.this);
                if (pages == null || pages.size() == 0) {
                    return false;
                } else {
                    author.setPages(pages);
                }
            }

            // authorProgress counts pages already on disk and page numbers start at 1. For
            // example, progress 3 of 10 downloads page 4 next.
            while (authorProgress < author.getDonePagesNumber()) {
                int pageNumberToDownload = authorProgress + 1;
                
                Log.d(getClass().getSimpleName(), "Downloading " + author.getName() + " page " + pageNumberToDownload + "/" + author.getDonePagesNumber() + "...");
                boolean downloadWorked = downloadComicPage(author, pageNumberToDownload);
                Log.d(getClass().getSimpleName(), "Download " + (downloadWorked ? "worked" : "failed"));

                if (downloadWorked) {
                    authorProgress += 1;
                } else {
                    // A failed page sends the author to the back of the queue and stops the chain.
                    // publishProgress lets listeners refresh.
                    author.setLastInCachingQueue(CacheService.this);
                    publishProgress();
                    return false;
                }

                // Progress is stored after every page, so a later run resumes at the next page
                // instead of starting over.
                db = dbHelper.getWritableDatabase();
                String query = "update author_cache set progress = " + authorProgress + " where _id = " + authorCacheId + ";";
                db.execSQL(query);
                Log.d(getClass().getSimpleName(), "Done");
                db.close();

                publishProgress();
            }

            db = dbHelper.getWritableDatabase();
            if (authorProgress == author.getDonePagesNumber()) {
                // A completed row gets status 4 and loses its queue position, so the queue query
                // no longer returns it.
                db.execSQL("update " +
                        "author_cache " +
                        "set status = 4, " +
                        "queue_position = null " +
                        "where _id = " + authorCacheId + ";");
                // Together with the next statement, this lowers every status-1 queue_position by
                // one: for example, 3 becomes -3 here, then -(-3) - 1 = 2.
                db.execSQL("update author_cache " +
                        "set queue_position = -queue_position " +
                        "where status = 1;");
                db.execSQL("update author_cache " +
                        "set queue_position = -queue_position - 1 " +
                        "where status = 1;");
            }
            db.close();

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // Updates arriving sooner than UPDATE_MIN_DELAY after the last broadcast are dropped.
            if (currentMs == -1 || System.currentTimeMillis() - currentMs >= UPDATE_MIN_DELAY) {
                notifyCachingProgress();
                currentMs = System.currentTimeMillis();
            }
        }
        
        @Override
        protected void onPostExecute(Boolean result)
        {
            // Each run handles one author, so a new task is executed to pick the next queued row.
            if (result) {
                DownloadComicTask downloadComicTask = new DownloadComicTask();
                downloadComicTask.execute();
            } else {
                stopSelf();
            }
        }
        
        @Override
        protected void onCancelled()
        {
            // A cancelled task ends the chain and the service with it.
            stopSelf();
        }
        
        /**
         * Downloads a page of an author's comic
         * @param authorPageNumber Starts at 1.
         * @return true if the download was successful
         */
        private boolean downloadComicPage(Author author, int authorPageNumber)
        {
            HttpURLConnection c = null;
            InputStream in = null;
            OutputStream out = null;
            
            // Pages are saved as cached_comics/<authorId>_<pageNumber> under the app's external
            // files directory, the same path ComicPageFragment reads.
            File externalFilesDir = getExternalFilesDir(null);
            File cacheFolder = new File(externalFilesDir, "cached_comics");
            if (!cacheFolder.exists()) {
                cacheFolder.mkdir();
            }
            
            // The second check catches a failed mkdir, such as when external storage is
            // unavailable.
            if (!cacheFolder.exists()) {
                // no external storage
                return false;
            }
            
            try {
                Log.d(getClass().getSimpleName(), "Downloading: " + author.getPages().get(authorPageNumber - 1).getUrl());
                // The pages list is 0-based while page numbers start at 1, hence the - 1.
                URL url = new URL(author.getPages().get(authorPageNumber - 1).getUrl());
                c = (HttpURLConnection) url.openConnection();
                c.connect();
                
                // Any status other than 200 counts as a failure, redirects included.
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                
                c.getContentLength();
                
                in = c.getInputStream();
                
                File file = new File(cacheFolder, author.getId() + "_" + authorPageNumber);
                out = new FileOutputStream(file);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // The page is copied in 4096-byte chunks, and cancellation is checked before each
                // chunk is written; the caller treats a cancelled copy like a failed download.
                while ((count = in.read(data)) != -1) {
                    if (isCancelled()) {
                        in.close();
                        return false;
                    }
                    total += count;
                    out.write(data, 0, count);
                }
                
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                // Runs on every exit path, including the early returns, and ignores close failures
                // so that disconnect is still reached.
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ignored) {
                }
                
                if (c != null) {
                    c.disconnect();
                }
            }
        }
    }
}
