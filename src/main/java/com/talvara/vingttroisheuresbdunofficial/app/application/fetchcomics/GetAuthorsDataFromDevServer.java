/*
 * Fetches the full author dataset from the backend as JSON and stores it, in one greenDAO
 * transaction, as users, comics and pages attached to the given session. getNewGsonRoot does the
 * HTTP request and Gson parsing and returns null on any failure. doInBackground then inserts each
 * author as a User, one Comic for that user and session, and one Page per page entry. The server's
 * last-update time is saved on the session at the end. The nested classes mirror the JSON shapes,
 * and the achievement map turns achievement names into short codes.
 */
package com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.talvara.vingttroisheuresbdunofficial.app.application.BackendConfig;
import com.talvara.vingttroisheuresbdunofficial.app.database.Dao;
import com.talvara.vingttroisheuresbdunofficial.app.util.Log;

import greendao.entity.Comic;
import greendao.entity.DaoSession;
import greendao.entity.Page;
import greendao.entity.Session;
import greendao.entity.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class GetAuthorsDataFromDevServer
        extends GetAuthorsDataTask {

    
    public GetAuthorsDataFromDevServer(Context context, GetAuthorsProgressListener listener) {
        super(context, listener);
    }

    @Override
    protected Boolean doInBackground(final Session... sessions) {
        // Only the first session is used; calling with no sessions throws
        // ArrayIndexOutOfBoundsException.
        final Session session = sessions[0];

        // Get data as Json entity
        final GsonFullRoot gsonRoot = getNewGsonRoot();
        // Null means the request or parsing failed; a non-null error object means the server
        // reported one. Either way nothing is written.
        if (gsonRoot == null || gsonRoot.error != null) {
            return false;
        }

        // Add all datum in DB
        publishProgress(0, gsonRoot.authors.length);
        final DaoSession daoSession = Dao.getSession(getContext());

        // runInTx commits only if run() completes, so an exception during any insert leaves none
        // of this load's rows behind.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (GsonAuthor gsonAuthor : gsonRoot.authors) {
                    User author = new User();
                    author.setRemoteId(gsonAuthor.id);
                    // Authors fetched here are never marked as followed or as the device's own
                    // user.
                    author.setType(User.TYPE_AUTHOR);
                    author.setName(gsonAuthor.name);
                    author.setFollowing(false);
                    author.setIsMe(false);
                    daoSession.getUserDao().insert(author);

                    Comic comic = new Comic();
                    comic.setUser(author);
                    comic.setSession(session);
                    // A turbomedia author gets comic type 2; all others get 1.
                    comic.setType(gsonAuthor.is_turbomedia ? (short)2:(short)1);
                    comic.setPagesDone(gsonAuthor.done_pages);
                    comic.setPagesGoal(gsonAuthor.goal_pages);
                    // An achievement name not in the map gives null.
                    comic.setAchievement(ACHIEVEMENT_NAME_TO_ID.get(gsonAuthor.achievement));
                    comic.setReadCount(0);
                    comic.setRating(null);
                    daoSession.getComicDao().insert(comic);

                    for (GsonPage gsonPage : gsonAuthor.pages) {
                        Page page = new Page();
                        page.setComic(comic);
                        page.setUrl(gsonPage.url);
                        page.setNumber(gsonPage.number);
                        page.setIsRead(false);

                        // Remote id and upload date start null for pages from this load.
                        page.setRemoteId(null);
                        page.setUploadDate(null);

                        daoSession.getPageDao().insert(page);
                    }

                    Log.d("ugo", "Just inserted " + author.getName());
                }

                // Saved inside the same transaction, so the session's update time moves forward
                // only together with the inserted data.
                session.setLastServerUpdate(gsonRoot.last_update);
                daoSession.getSessionDao().update(session);
            }
        });
        return true;
    }

    /**
     * Does blocking network I/O, so it must run off Android's main thread. Returns null on a bad
     * URL, an I/O error, a parse error or any status other than 200.
     */
    public static GsonFullRoot getNewGsonRoot() {
        GsonFullRoot gsonRoot = null;
        InputStream input = null;
        boolean outputOpened = false;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(BackendConfig.getFullDataUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // For any other status the body is not read and the result stays null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                input = connection.getInputStream();
                
                Reader reader = new InputStreamReader(input);
                
                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();
                // Gson matches JSON keys to field names, so the snake_case fields line up with the
                // keys directly; a missing key leaves the default value (0, false or null).
                gsonRoot = gson.fromJson(reader, GsonFullRoot.class);
                
                // Close the streams!!!!
                input.close();
            }
            
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } finally {
            // Close errors are swallowed so that disconnect still runs.
            try {
                if (outputOpened == true) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return gsonRoot;
    }

    /*
      Gson corresponding classes
     */

    // Input
    public static class OldGsonRoot {
        OldGsonData data;
    }

    public static class OldGsonData {
        OldGsonAuthor[] authors;
    }

    public static class OldGsonAuthor {
        long id;
        String name;
        String achievement;
        boolean is_turbomedia;
        int done_pages;
        int goal_pages;
        OldGsonPage[] pages;
    }

    public static class OldGsonPage {
        String url;
        int number;
    }
    
    /**
     * Filled only when the response carries an error object, which makes the fetch count as
     * failed.
     */
    public static class GsonError {
        public String message;
    }

    public static class GsonFullRoot {
        public GsonError error;
        public int session;
        /**
         * Copied to the session as its last server update.
         */
        public long last_update;
        public GsonAuthor[] authors;
    }

    public static class GsonAuthor {
        public long id;
        public String name;
        public String achievement;
        public boolean is_turbomedia;
        public int done_pages;
        public int goal_pages;
        public GsonPage[] pages;
    }

    public static class GsonPage {
        public String url;
        public int number;
        public Long upload_date;
    }
    
    /**
     * Double-brace initialisation fills an anonymous HashMap subclass once, at class load. The
     * codes run none 0, silver 1, gold 2, pink 3.
     */
    public final static HashMap<String, Short> ACHIEVEMENT_NAME_TO_ID = new HashMap<String, Short>() {{
        put("none"  ,(short)0);
        put("silver",(short)1);
        put("gold"  ,(short)2);
        put("pink"  ,(short)3);
    }};
}
