/*
 * Holds one polling log entry: a date, a text log and the id of the Session it belongs to.
 * getSession loads that Session through the injected DaoSession. It caches the result together
 * with the key it was loaded for, and loads again whenever sessionId changes. setSession updates
 * the object and both keys together under the entity's lock.
 */
package greendao.entity;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class PollingLog {

    private Long id;
    /**
     * Optional; stored as epoch milliseconds in a nullable DATE column.
     */
    private Date date;
    private String log;
    private Long sessionId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Session session;
    /**
     * Key for which session was last loaded or set; the cache counts only while this equals
     * sessionId.
     */
    private Long session__resolvedKey;

    public PollingLog() {
    }

    public PollingLog(Long id, Date date, String log, Long sessionId) {
        this.id = id;
        this.date = date;
        this.log = log;
        this.sessionId = sessionId;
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

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    /** To-one relationship, resolved on first access. */
    public Session getSession() {
        Long __key = this.sessionId;
        // For example, after setSessionId(4) replaces key 2, the keys differ and session 4 is
        // loaded. A null sessionId never equals the cached key, so it looks the session up on
        // every call.
        if (session__resolvedKey == null || !session__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SessionDao targetDao = daoSession.getSessionDao();
            // The load happens outside the lock; the object and its key are then stored together.
            Session sessionNew = targetDao.load(__key);
            synchronized (this) {
                session = sessionNew;
                session__resolvedKey = __key;
            }
        }
        return session;
    }

    public void setSession(Session session) {
        synchronized (this) {
            this.session = session;
            // A Session with a null id clears the foreign key, so the next getSession loads again
            // instead of returning it.
            sessionId = session == null ? null : session.getId();
            session__resolvedKey = sessionId;
        }
    }

}
