/*
 * Holds one event session's row (year, theme, local and server update stamps) and links it to its
 * polling logs. SessionDao calls __setDaoSession when it loads or inserts the entity, and that
 * attachment is what lets getPollingLogList and update() reach the database. An instance built
 * with new and never attached throws DaoException from both. The list is queried once and cached
 * until resetPollingLogList clears it. byYear is a static lookup that goes through the app's Dao
 * helper rather than an attached entity.
 */
package greendao.entity;

import android.content.Context;

import com.talvara.vingttroisheuresbdunofficial.app.database.Dao;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

public class Session {

    /**
     * Null until the row is inserted; SessionDao.updateKeyAfterInsert writes the generated rowid
     * back here.
     */
    private Long id;
    private int year;
    private String theme;
    private Date lastUpdate;
    /**
     * Boxed so that it can be null, which is stored as SQL NULL and read back as null.
     */
    private Long lastServerUpdate;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SessionDao myDao;

    /**
     * Null means not loaded yet (or reset); getPollingLogList fills it on the next call.
     */
    private List<PollingLog> pollingLogList;

    public Session() {
    }

    public Session(Long id, int year, String theme, Date lastUpdate, Long lastServerUpdate) {
        this.id = id;
        this.year = year;
        this.theme = theme;
        this.lastUpdate = lastUpdate;
        this.lastServerUpdate = lastServerUpdate;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Both references are set together, so passing null detaches the entity for relation
        // lookups and update() alike.
        myDao = daoSession != null ? daoSession.getSessionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Long getLastServerUpdate() {
        return lastServerUpdate;
    }

    public void setLastServerUpdate(Long lastServerUpdate) {
        this.lastServerUpdate = lastServerUpdate;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PollingLog> getPollingLogList() {
        // The query runs outside the lock. Two threads may both query on first access, but only
        // the first result is stored and both return that stored list.
        if (pollingLogList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PollingLogDao targetDao = daoSession.getPollingLogDao();
            // Looks up the polling logs by this entity's id, so the result reflects the database
            // at the time of the first call.
            List<PollingLog> pollingLogListNew = targetDao._querySession_PollingLogList(id);
            synchronized (this) {
                if(pollingLogList == null) {
                    pollingLogList = pollingLogListNew;
                }
            }
        }
        return pollingLogList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPollingLogList() {
        // Synchronized on the same monitor as the store in getPollingLogList, so a reset cannot be
        // overwritten by a store that is already inside the lock.
        pollingLogList = null;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // myDao is only set through __setDaoSession, so an entity that was never loaded or
        // inserted fails here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Returns the session of the given year, or null if there is none.
     */
    public static Session byYear(Context context, int year) {
        // greenDAO's unique() returns null when no row matches and throws when more than one row
        // has the year.
        return Dao
                .getSession(context)
                .getSessionDao()
                .queryBuilder()
                .where(SessionDao.Properties.Year.eq(year))
                .unique();
    }

}
