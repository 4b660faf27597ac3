/*
 * Link row that joins one Notification to one Page through two nullable foreign keys. Each getter
 * for a to-one relation loads the target through the DAO session. It caches the target together
 * with the key it was loaded for, and loads again whenever the foreign key has changed since. Each
 * setter stores the object, its key and the resolved key together under the entity's lock, so a
 * later get does not query.
 */
package greendao.entity;

import de.greenrobot.dao.DaoException;

public class NotificationPage {

    private Long id;
    private Long notificationId;
    private Long pageId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Notification notification;
    /**
     * Foreign key value for which notification was last loaded or set; the cache is valid only
     * while this equals notificationId.
     */
    private Long notification__resolvedKey;

    private Page page;
    /**
     * Plays the same role for page, checked against pageId.
     */
    private Long page__resolvedKey;

    public NotificationPage() {
    }

    public NotificationPage(Long id, Long notificationId, Long pageId) {
        this.id = id;
        this.notificationId = notificationId;
        this.pageId = pageId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    /** To-one relationship, resolved on first access. */
    public Notification getNotification() {
        Long __key = this.notificationId;
        // After setNotificationId(5) replaces key 3, the keys differ and the target is loaded
        // again. A null key never equals the resolved key, so it looks the target up on every
        // call.
        if (notification__resolvedKey == null || !notification__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NotificationDao targetDao = daoSession.getNotificationDao();
            // The load runs outside the lock; the object and its key are then stored together, so
            // the two fields always stay matched.
            Notification notificationNew = targetDao.load(__key);
            synchronized (this) {
                notification = notificationNew;
                notification__resolvedKey = __key;
            }
        }
        return notification;
    }

    public void setNotification(Notification notification) {
        synchronized (this) {
            this.notification = notification;
            // A Notification whose id is still null sets both keys to null, so the next
            // getNotification discards this object and loads again.
            notificationId = notification == null ? null : notification.getId();
            notification__resolvedKey = notificationId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Page getPage() {
        Long __key = this.pageId;
        if (page__resolvedKey == null || !page__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PageDao targetDao = daoSession.getPageDao();
            // Uses the session's PageDao, which is how the page stays tied to the same session.
            Page pageNew = targetDao.load(__key);
            synchronized (this) {
                page = pageNew;
                page__resolvedKey = __key;
            }
        }
        return page;
    }

    public void setPage(Page page) {
        synchronized (this) {
            this.page = page;
            // The foreign key is taken from the Page's current id; save the Page first so the link
            // has a key.
            pageId = page == null ? null : page.getId();
            page__resolvedKey = pageId;
        }
    }

}
