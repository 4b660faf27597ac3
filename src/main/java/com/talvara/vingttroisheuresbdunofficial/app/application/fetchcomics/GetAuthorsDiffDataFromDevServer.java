/*
 * Fetches from the development server the author changes made since the session's last server
 * timestamp and applies them to the local greenDAO database. checkDiff or checkDiffIfNeeded starts
 * the task, and doInBackground receives the current event session. It calls getGsonRoot for the
 * JSON, converts each entry into a DiffItem, and passes the list to applyDiff, which writes
 * everything in one transaction and returns a DiffReport. doInBackground then stores the new
 * server timestamp, logs the report summary into a PollingLog row, and creates or refreshes
 * notifications for comics that gained pages.
 */
package com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.talvara.vingttroisheuresbdunofficial.app.Routes;
import com.talvara.vingttroisheuresbdunofficial.app.VingtTroisHeuresBDApplication;
import com.talvara.vingttroisheuresbdunofficial.app.application.BackendConfig;
import com.talvara.vingttroisheuresbdunofficial.app.database.Dao;
import com.talvara.vingttroisheuresbdunofficial.app.util.Log;

import greendao.entity.Comic;
import greendao.entity.DaoSession;
import greendao.entity.NotificationDao;
import greendao.entity.NotificationPage;
import greendao.entity.Page;
import greendao.entity.PollingLog;
import greendao.entity.Session;
import greendao.entity.User;
import greendao.entity.UserDao;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GetAuthorsDiffDataFromDevServer extends GetAuthorsDataFromDevServer {

    /**
     * Change codes kept in DiffItem.changeType and DiffReportItem.changeType; the map below turns
     * the server's "change" label into one of them.
     */
    public static final short DIFF_CHANGE_NEW_AUTHOR = 1;
    public static final short DIFF_CHANGE_MODIFIED_AUTHOR = 2;
    public static final short DIFF_CHANGE_DELETED_AUTHOR = 3;
    public static final HashMap<String, Short> DIFF_CHANGE_LABEL_TO_ID = new HashMap<String, Short>() {{
        put("new", DIFF_CHANGE_NEW_AUTHOR);
        put("modified", DIFF_CHANGE_MODIFIED_AUTHOR);
        put("deleted", DIFF_CHANGE_DELETED_AUTHOR);
    }};

    /**
     * Polling log row for the current run. doInBackground inserts it first and later appends the
     * diff summary to it, so a row exists even when the run fails.
     */
    PollingLog pollingLog;

    public GetAuthorsDiffDataFromDevServer(Context context, GetAuthorsDataTask.GetAuthorsProgressListener listener) {
        super(context, listener);
    }

    /**
     * Check for any change with the server and apply it to the local database
     * @param listener the listener to trigger some communication between the task runtime and the caller. Optional, can be null
     */
    public static void checkDiff(Context context, GetAuthorsDataTask.GetAuthorsProgressListener listener) {
        // The task's doInBackground receives this session as sessions[0].
        new GetAuthorsDiffDataFromDevServer(context, listener).execute(VingtTroisHeuresBDApplication.getCurrentEventSession(context));
    }

    public static void checkDiffIfNeeded(Context context, GetAuthorsDataTask.GetAuthorsProgressListener listener) {
        Session session = VingtTroisHeuresBDApplication.getCurrentEventSession(context);
        // Runs the diff when the session has never finished one, or when more than 10000 ms have
        // passed since the last one. For example, a lastUpdate 12 s ago triggers a run, while one
        // 5 s ago does nothing. lastUpdate is written only at the end of a successful apply in
        // doInBackground.
        if (session.getLastUpdate() == null || Routes.getFrenchCalendar().getTimeInMillis() - session.getLastUpdate().getTime() > 10000)
            checkDiff(context, listener);
    }

    @Override
    protected Boolean doInBackground(Session... sessions) {
        Log.d("ugo", "hello 3 ");
        Session session = sessions[0];
        GsonDiffRoot gsonDiffRoot;
        boolean success = true;

        pollingLog = new PollingLog();
        pollingLog.setDate(Routes.getFrenchCalendar().getTime());
        pollingLog.setLog("Starting diff...");
        pollingLog.setSession(session);
        // The log row is inserted before the timestamp check below, so even an early return leaves
        // a "Starting diff..." entry.
        Dao.getSession(getContext()).insert(pollingLog);

        // A diff needs a server timestamp to start from. Without one, the task returns false
        // without making any network call.
        if (session.getLastServerUpdate() == null)
            return false;
        else
            gsonDiffRoot = getGsonRoot(session.getLastServerUpdate());
        if (gsonDiffRoot == null) {
            Log.e("ugo", "gsonDiffRoot is null, aborting...");
            success = false;
        } else if (gsonDiffRoot.error != null) {
            Log.e("ugo", "gsonDiffRoot contain error node, message: \n" + gsonDiffRoot.error.message);
            success = false;
        } else {
            // no error, apply the change
            List<DiffItem> itemsList = new ArrayList<>();
            // Each server entry becomes a detached User, Comic and Page list. Nothing is persisted
            // here; applyDiff decides whether to insert these objects or to copy their values onto
            // existing rows.
            for (GsonDiffItem gsonDiffItem : gsonDiffRoot.diff) {

                // first convert the json into the app data model
                DiffItem newDiffItem = new DiffItem();
                newDiffItem.authorRemoteId = gsonDiffItem.author_id;
                // A label other than "new", "modified" or "deleted" maps to null, and unboxing
                // that into the short field throws.
                newDiffItem.changeType = DIFF_CHANGE_LABEL_TO_ID.get(gsonDiffItem.change);
                User user = new User();
                user.setName(gsonDiffItem.author.name);
                user.setRemoteId(gsonDiffItem.author.id);
                user.setType(User.TYPE_AUTHOR);
                user.setFollowing(false);
                user.setIsMe(false);
                newDiffItem.author = user;
                Comic comic = new Comic();
                comic.setSession(session);
                // Type 2 means turbomedia and 1 means classic, matching the labels used in
                // DiffReport's summary.
                comic.setType(gsonDiffItem.author.is_turbomedia ? (short) 2 : (short) 1);
                comic.setAchievement(ACHIEVEMENT_NAME_TO_ID.get(gsonDiffItem.author.achievement));
                comic.setPagesDone(gsonDiffItem.author.done_pages);
                comic.setPagesGoal(gsonDiffItem.author.goal_pages);
                comic.setReadCount(0);
                comic.setRating(null);
                newDiffItem.comic = comic;
                List<Page> pageList = new ArrayList<>();
                for (GsonPage gsonPage : gsonDiffItem.author.pages) {
                    Page page = new Page();
                    page.setUrl(gsonPage.url);
                    page.setNumber(gsonPage.number);
                    page.setIsRead(false);
                    page.setRemoteId(null);
                    // last_update is in seconds and Date takes milliseconds, so 1000 becomes
                    // 1,000,000 ms. Every page in the diff gets this same date, but applyDiff
                    // keeps it only for pages it inserts.
                    page.setUploadDate(new Date(gsonDiffRoot.last_update * 1000));
                    pageList.add(page);
                }
                newDiffItem.pagesList = pageList;
                itemsList.add(newDiffItem);
            }
            // apply the changed in database
            Log.d("ugo", "starting applyDiff()...");
            // Must run before the timestamp below is stored, so the session only advances to
            // last_update after applyDiff has returned.
            DiffReport diffReport = applyDiff(getContext(), session, itemsList);
            Log.d("ugo", "applyDiff() done");
            // store the new lastUpdate timestamp
            session.setLastServerUpdate(gsonDiffRoot.last_update);
            Dao.getSession(getContext()).getSessionDao().update(session);

            Log.d("ugo", "diff:\n" + diffReport.getDebugDiffSummary(getContext()));
            if (diffReport != null) {
                pollingLog.setLog(pollingLog.getLog() + "\n" + diffReport.getDebugDiffSummary(getContext()));
                Dao.getSession(getContext()).update(pollingLog);
            }

            // trigger notifications, reusing the unseen notification of a comic if there is one
            List<greendao.entity.Notification> existingUnreadNotificationList = Dao.getSession(getContext()).getNotificationDao()
                    .queryBuilder()
                    .where(NotificationDao.Properties.IsSeen.eq(false))
                    .where(NotificationDao.Properties.Type.eq((short) 1))
                    .orderDesc(NotificationDao.Properties.Date)
                    .list();
            // Maps comic id to its unseen type-1 notification, using the comic of the
            // notification's first page. The list is ordered newest first and put overwrites, so
            // when a comic has several, the oldest one stays in the map.
            HashMap<Long, greendao.entity.Notification> existingUnseenUnreadNotificationByComicId = new HashMap<>();
            for (greendao.entity.Notification notification : existingUnreadNotificationList) {
                if (notification.getNotificationPageList().isEmpty() || notification.getNotificationPageList().get(0).getPage() == null)
                    continue; // no page to find the comic from, or a later diff removed it
                existingUnseenUnreadNotificationByComicId.put(notification.getNotificationPageList().get(0).getPage().getComicId(), notification);
            }
            // Only modified authors whose pagesDone changed carry oldPagesDone, so only they can
            // produce notifications.
            for(DiffReportItem reportItem : diffReport.items) {
                if(reportItem.changeType == DIFF_CHANGE_MODIFIED_AUTHOR && reportItem.comicId != null && reportItem.oldPagesDone != null) {
                    Comic comic = Dao.getSession(getContext()).getComicDao().load(reportItem.comicId);
                    // A notification is made only when pages were added. A drop in pagesDone
                    // produces none.
                    if(comic.getPagesDone() > reportItem.oldPagesDone) {
                        greendao.entity.Notification notification = existingUnseenUnreadNotificationByComicId.get(comic.getId());
                        if(notification == null) {
                            notification = new greendao.entity.Notification();
                            notification.setType((short) 1);
                            notification.setIsRead(false);
                            notification.setIsSeen(false);
                        }
                        notification.setDate(Routes.getFrenchCalendar().getTime());
                        // A newly built notification has no id and is inserted. A reused one is
                        // replaced in place with its new date, which keeps its earlier
                        // NotificationPage rows.
                        Dao.getSession(getContext()).getNotificationDao().insertOrReplace(notification);

                        // Links every page from index oldPagesDone to the end of the page list.
                        // For example, with oldPagesDone 3 and five stored pages, indices 3 and 4
                        // are linked, which are pages 4 and 5.
                        for(int i = reportItem.oldPagesDone; i < comic.getPageList().size(); i++) {
                            NotificationPage notificationPage = new NotificationPage();
                            notificationPage.setNotification(notification);
                            notificationPage.setPage(comic.getPageList().get(i));
                            Dao.getSession(getContext()).insert(notificationPage);
                        }
                    }
                }
            }

            // Records local time for the 10-second throttle in checkDiffIfNeeded. This step is
            // reached only on the success branch.
            session.setLastUpdate(new Date());
            session.update();
        }
        return success;
    }

    /**
     * Returns null on a non-200 response, a malformed URL, an I/O error or a body that is not the
     * expected JSON. doInBackground treats null as failure.
     */
    public static GsonDiffRoot getGsonRoot(long lastUpdate) {
        // The caller passes the session's last server timestamp, and BackendConfig builds the diff
        // URL from it.
        GsonDiffRoot root = null;
        URL url;
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection con = null;

        String routeString = BackendConfig.getDiffUrl(lastUpdate);
        try {
            url = new URL(routeString);
            con = (HttpURLConnection) url.openConnection();
            con.connect();

            // Only a 200 response is parsed. Any other code is logged, and root stays null.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                input = con.getInputStream();
                Reader reader = new InputStreamReader(input);
                Log.d("ugo", "Got the InputStreamReader");
                GsonBuilder gsonb = new GsonBuilder();
                // No naming policy is set, so Gson matches JSON keys to the field names exactly,
                // such as author_id and last_update in the classes below.
                Gson gson = gsonb.create();

                Log.d("ugo", "Starting fromJson()...");
                root = gson.fromJson(reader, GsonDiffRoot.class);
                Log.d("ugo", "fromJson() done");
                input.close();
            } else {
                Log.e("ugo", "HTTP Error " + con.getResponseCode());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, releasing the stream and the connection even after a parse or
            // I/O exception.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException e) {
            }
            if (con != null)
                con.disconnect();

        }
        return root;
    }

    /**
     * One changed author from the server: its remote id, the change label, and the author's full
     * current state, including pages.
     */
    public static class GsonDiffItem {
        public long author_id;
        public String change;
        public GetAuthorsDataFromDevServer.GsonAuthor author;
        public long date;
    }

    /**
     * Root JSON object. A non-null error makes doInBackground fail, and last_update (in seconds)
     * becomes the session's next starting point.
     */
    public static class GsonDiffRoot {
        public GetAuthorsDataFromDevServer.GsonError error;
        public long last_update;
        public int session;
        public GsonDiffItem[] diff;
    }

    /**
     * One server change converted to entities that are not yet persisted. pagesList is in the
     * server's order, and applyDiff treats each page's number as its 1-based position.
     */
    public static class DiffItem {
        long authorRemoteId;
        /** DIFF_CHANGE_LABEL_TO_ID */
        short changeType;
        User author;
        Comic comic;
        List<Page> pagesList;
    }

    /**
     * Records what applyDiff did, one item per applied change. Summaries reload comics from the
     * database, so the summary must be built after applyDiff has committed.
     */
    public static class DiffReport {
        List<DiffReportItem> items;
        public DiffReport() {
            this.items = new ArrayList<>();
        }

        public String getDebugDiffSummary(Context context) {
            // For example, two items produce the header "DIFF SUMMARY (2 items):" followed by one
            // block per item.
            String summary = "DIFF SUMMARY (" + items.size() + " items):";
            Comic comic;
            for (DiffReportItem item : items) {
                summary += "\n";
                // Deleted items are summarized from the stored name alone, without loading the
                // comic.
                if(item.changeType == DIFF_CHANGE_DELETED_AUTHOR) {
                    summary += "Deleted author " + (item.oldAuthorName==null?"?":item.oldAuthorName);
                    continue;
                }
                // New and modified items always have comicId set by applyDiff, which this load
                // depends on.
                comic = Dao.getSession(context).getComicDao().load(item.comicId);

                if(item.changeType == DIFF_CHANGE_NEW_AUTHOR) {
                    summary += "Added author " + comic.getAuthor().getName() + ":";
                    summary += "\n  Pages: " + comic.getPagesDone() + "/" + comic.getPagesGoal();
                    // Any type other than 2 is labelled classico.
                    summary += "\n  Comic type: " + (comic.getType() == 2 ? "turbomedia" : "classico");
                    summary += "\n  Achievement id: " + comic.getAchievement();
                } else {
                    summary += "Modified author " + comic.getAuthor().getName() + ":";
                    if (item.oldPagesDone != null)
                        summary += "\n  " + (comic.getPagesDone() - item.oldPagesDone) + " new pages";
                    if (item.oldAuthorName != null)
                        summary += "\n  Old name: " + item.oldAuthorName;
                    if (item.oldAchievement != null)
                        summary += "\n  Achievement type: " + item.oldAchievement + " => " + comic.getAchievement();
                    if (item.oldComicType != null)
                        summary += "\n  Comic type id: " + item.oldComicType + " => " + comic.getType();
                    if (item.oldPagesDone != null)
                        summary += "\n  Pages done: " + item.oldPagesDone + " => " + comic.getPagesDone();
                    if (item.oldPagesGoal != null)
                        summary += "\n  Pages goal: " + item.oldPagesGoal + " => " + comic.getPagesGoal();
                }
            }
            return summary;
        }
    }

    /**
     * Change record for one author. changeType and comicId are always set for new and modified
     * authors. Each old* field holds the value before the change and is set only when it differed
     * from the server's value.
     */
    public static class DiffReportItem {
        short changeType;
        Long comicId;
        /** If null, remains the same */
        String oldAuthorName;
        Short oldAchievement;
        Short oldComicType;
        /**
         * Also the index from which doInBackground links pages to a notification.
         */
        Integer oldPagesDone;
        Integer oldPagesGoal;
    }

    /**
     * Applies the converted changes for one session and returns a report of what changed. Local
     * authors are matched by remote id, so a server author already present locally counts as
     * modified, whatever its label, unless the label is deleted.
     */
    public static DiffReport applyDiff(final Context context, final Session session, final List<DiffItem> diffItems) {
        final DiffReport diffReport = new DiffReport();
        List<Long> concernedRemotesIdsList = new ArrayList<>();
        for(DiffItem diffItem : diffItems) {
            concernedRemotesIdsList.add(diffItem.authorRemoteId);
        }

        // fetch in bulk
        final DaoSession daoSession = Dao.getSession(context);
        // A single IN query fetches every concerned local user, instead of one query per diff
        // item.
        List<User> localConcernedUsers = daoSession.getUserDao().queryBuilder()
                .where(UserDao.Properties.RemoteId.in(concernedRemotesIdsList))
                .build()
                .list();
        final HashMap<Long, Comic> localComicByUserRemoteId = new HashMap<>();
        for(User localUser : localConcernedUsers) {
            Comic localComic = localUser.getComicForSession(context, session);
            // The user and page list are attached here, outside the transaction, so the loop below
            // works on these cached objects.
            localComic.setUser(localUser); // avoid database hit later
            localComic.getPageList(); // populate immediately
            localComicByUserRemoteId.put(localUser.getRemoteId(), localComic);
        }

        // within one transaction...
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (DiffItem diffItem : diffItems) {
                    DiffReportItem diffReportItem = new DiffReportItem();
                    if(diffItem.changeType == DIFF_CHANGE_DELETED_AUTHOR) {
                        // deleted author
                        if(localComicByUserRemoteId.containsKey(diffItem.authorRemoteId)) {
                            Comic localComic = localComicByUserRemoteId.get(diffItem.authorRemoteId);
                            diffReportItem.changeType = DIFF_CHANGE_DELETED_AUTHOR;
                            diffReportItem.comicId = localComic.getId();
                            diffReportItem.oldAuthorName = localComic.getAuthor().getName();
                            diffReport.items.add(diffReportItem);
                        }
                    } else {
                        // modified or new
                        User diffAuthor = diffItem.author;
                        if (localComicByUserRemoteId.containsKey(diffItem.authorRemoteId)) {
                            // modified author
                            diffReportItem.changeType = DIFF_CHANGE_MODIFIED_AUTHOR;
                            Comic localComic = localComicByUserRemoteId.get(diffItem.authorRemoteId);
                            diffReportItem.comicId = localComic.getId();
                            // Old values are captured before the setters below overwrite them.
                            // Without this order, the report and the notification step would lose
                            // the previous state.
                            if (!localComic.getAuthor().getName().equals(diffAuthor.getName()))
                                diffReportItem.oldAuthorName = localComic.getAuthor().getName();
                            if (localComic.getPagesDone() != diffItem.comic.getPagesDone())
                                diffReportItem.oldPagesDone = localComic.getPagesDone();
                            if (localComic.getPagesGoal() != diffItem.comic.getPagesGoal())
                                diffReportItem.oldPagesGoal = localComic.getPagesGoal();
                            if (localComic.getAchievement() != diffItem.comic.getAchievement())
                                diffReportItem.oldAchievement = localComic.getAchievement();
                            if (localComic.getType() != diffItem.comic.getType())
                                diffReportItem.oldComicType = localComic.getType();

                            // update properties that changed
                            localComic.getUser().setName(diffAuthor.getName());
                            daoSession.getUserDao().update(localComic.getUser());
                            localComic.setPagesDone(diffItem.comic.getPagesDone());
                            localComic.setPagesGoal(diffItem.comic.getPagesGoal());
                            localComic.setAchievement(diffItem.comic.getAchievement());
                            localComic.setType(diffItem.comic.getType());
                            daoSession.getComicDao().update(localComic);
                            // now deal with the comic content
                            // delete last extra pages
                            while(localComic.getPageList().size() > diffItem.pagesList.size()) {
                                daoSession.delete(localComic.getPageList().get(localComic.getPageList().size()-1));
                                localComic.getPageList().remove(localComic.getPageList().size()-1); // keep the cached list in sync with the database
                            }
                            // update the existing pages
                            for (Page page : diffItem.pagesList) {
                                // A page is new when its number is past the current list size.
                                // This relies on the server listing pages in ascending order: with
                                // five local pages, page 6 is appended at index 5, and pages 1 to
                                // 5 update indices 0 to 4.
                                boolean isNew = page.getNumber() > localComic.getPageList().size();
                                Page persistedPage;
                                if (isNew) {
                                    persistedPage = new Page();
                                    persistedPage.setComic(localComic);
                                    persistedPage.setIsRead(false);
                                }
                                else
                                    persistedPage = localComic.getPageList().get(page.getNumber() - 1);
                                // update in common
                                if(isNew)
                                    persistedPage.setUploadDate(page.getUploadDate());
                                // The remote id comes from the converted page, which
                                // doInBackground always leaves null.
                                persistedPage.setRemoteId(page.getRemoteId());
                                persistedPage.setUrl(page.getUrl());
                                persistedPage.setNumber(page.getNumber());
                                if (isNew) {
                                    daoSession.insert(persistedPage);
                                    // Appending keeps the cached list's size matching the next
                                    // page number, for the isNew test.
                                    localComic.getPageList().add(persistedPage);
                                } else
                                    daoSession.update(persistedPage);
                            }
                        } else {
                            // new author
                            diffReportItem.changeType = DIFF_CHANGE_NEW_AUTHOR;
                            // The user is inserted first so it has an id before the comic that
                            // references it is inserted. The comic insert then assigns the id that
                            // is stored in the report.
                            daoSession.getUserDao().insert(diffAuthor);
                            diffItem.comic.setUser(diffAuthor);
                            daoSession.getComicDao().insert(diffItem.comic);
                            diffReportItem.comicId = diffItem.comic.getId();
                            for (Page page : diffItem.pagesList) {
                                // Each page is linked to the comic that was just inserted, so it
                                // is saved with that comic's id.
                                page.setComic(diffItem.comic);
                                daoSession.getPageDao().insert(page);
                            }
                        }
                        diffReport.items.add(diffReportItem);
                    }
                }
            }
        });
        return diffReport;
    }
}
