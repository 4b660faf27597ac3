/*
 * Holds one notification row: a short type code, read and seen flags, and an optional date. It
 * also holds a transient DaoSession, which its DAO injects when the entity is loaded or inserted.
 * getNotificationPageList uses that session to fetch the linked NotificationPage rows once, keyed
 * by this entity's id, and then keeps them in a field. An entity created with new and never
 * attached has no session and cannot resolve the list.
 */
package greendao.entity;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

public class Notification {

    private Long id;
    private short type;
    private boolean isRead;
    private boolean isSeen;
    private Date date;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Null until first read, then reused; rows added to the database later do not appear here
     * until this field is null again.
     */
    private List<NotificationPage> notificationPageList;

    public Notification() {
    }

    public Notification(Long id, short type, boolean isRead, boolean isSeen, Date date) {
        this.id = id;
        this.type = type;
        this.isRead = isRead;
        this.isSeen = isSeen;
        this.date = date;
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

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean getIsSeen() {
        return isSeen;
    }

    public void setIsSeen(boolean isSeen) {
        this.isSeen = isSeen;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<NotificationPage> getNotificationPageList() {
        if (notificationPageList == null) {
            // Only an attached entity has a session; a Notification created with new and never
            // inserted throws here.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NotificationPageDao targetDao = daoSession.getNotificationPageDao();
            // Selects NotificationPage rows whose NOTIFICATION_ID equals this id. The query runs
            // outside the lock, so two threads may both query.
            List<NotificationPage> notificationPageListNew = targetDao._queryNotification_NotificationPageList(id);
            // Only the first result to arrive is kept, so every caller ends up sharing one list
            // object.
            synchronized (this) {
                if(notificationPageList == null) {
                    notificationPageList = notificationPageListNew;
                }
            }
        }
        return notificationPageList;
    }

}
