/*
 * greenDAO entity for one comic row. It holds plain column fields and three lazy relations: its
 * User, its Session and its list of Page rows. The relations work only after ComicDao.attachEntity
 * has given the entity its DaoSession. A Comic made with new and never attached throws
 * DaoException on first access to a relation. The predicates at the end derive reading state from
 * the counters and the rating.
 */
package greendao.entity;

import de.greenrobot.dao.DaoException;

import java.util.Arrays;
import java.util.List;

public class Comic {

    /**
     * Comic types the reader can show: 1 classic. 2 (turbomedia) is not one of them.
     */
    public static final List<Short> COMPATIBLE_TYPES = Arrays.asList((short) 1);

    private Long id;
    private short type;
    private int pagesDone;
    private int pagesGoal;
    private short achievement;
    private int readCount;
    /**
     * Nullable: null means no rating and is stored as SQL NULL.
     */
    private Short rating;
    /**
     * Nullable foreign keys; a null is stored as NULL and leaves the relation empty.
     */
    private Long sessionId;
    private Long userId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private User user;
    /**
     * The key the cached user was loaded for; null, or a value different from userId, makes
     * getUser query again.
     */
    private Long user__resolvedKey;

    private Session session;
    /**
     * Same role for the cached session against sessionId.
     */
    private Long session__resolvedKey;

    /**
     * Loaded once by getPageList and then kept; later calls return the same list object.
     */
    private List<Page> pageList;

    public Comic() {
    }

    public Comic(Long id, short type, int pagesDone, int pagesGoal, short achievement, int readCount, Short rating, Long sessionId, Long userId) {
        this.id = id;
        this.type = type;
        this.pagesDone = pagesDone;
        this.pagesGoal = pagesGoal;
        this.achievement = achievement;
        this.readCount = readCount;
        this.rating = rating;
        this.sessionId = sessionId;
        this.userId = userId;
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

    public int getPagesDone() {
        return pagesDone;
    }

    public void setPagesDone(int pagesDone) {
        this.pagesDone = pagesDone;
    }

    public int getPagesGoal() {
        return pagesGoal;
    }

    public void setPagesGoal(int pagesGoal) {
        this.pagesGoal = pagesGoal;
    }

    public short getAchievement() {
        return achievement;
    }

    public void setAchievement(short achievement) {
        this.achievement = achievement;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public Short getRating() {
        return rating;
    }

    public void setRating(Short rating) {
        this.rating = rating;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        Long __key = this.userId;
        // Because the cache is checked against the key, a changed userId from setUserId makes the
        // next call load the matching user.
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            User userNew = targetDao.load(__key);
            // Only the assignment is locked; two threads may both load, and the last to assign
            // wins.
            synchronized (this) {
                user = userNew;
                user__resolvedKey = __key;
            }
        }
        return user;
    }

    public void setUser(User user) {
        synchronized (this) {
            this.user = user;
            // The key follows the given object, null for a null user, and matching the resolved
            // key to it lets getUser return this object without a query.
            userId = user == null ? null : user.getId();
            user__resolvedKey = userId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Session getSession() {
        Long __key = this.sessionId;
        if (session__resolvedKey == null || !session__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SessionDao targetDao = daoSession.getSessionDao();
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
            // Same pattern as setUser: the key and the resolved key follow the given session.
            sessionId = session == null ? null : session.getId();
            session__resolvedKey = sessionId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Page> getPageList() {
        if (pageList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PageDao targetDao = daoSession.getPageDao();
            // Queries the Page rows whose comic key is this comic's id.
            List<Page> pageListNew = targetDao._queryComic_PageList(id);
            synchronized (this) {
                // Checked again under the lock, so a list another thread stored meanwhile is kept.
                if(pageList == null) {
                    pageList = pageListNew;
                }
            }
        }
        return pageList;
    }

    /**
     * The author of the comic: the same user as getUser().
     */
    public User getAuthor() {
        return getUser();
    }

    public boolean isCompatible() {
        // type is boxed to Short for the lookup; any value not in COMPATIBLE_TYPES gives false.
        return COMPATIBLE_TYPES.contains(type);
    }

    /**
     * True once the read count reaches the number of pages done.
     */
    public boolean isFullyRead() {
        // With 0 pages done any read count, including 0, counts as fully read; 3 read of 5 done
        // does not.
        return readCount >= pagesDone;
    }

    /**
     * True when the comic is liked (rating 2).
     */
    public boolean isStarred() {
        // rating is unboxed only after the null check, so an unrated comic is never starred.
        return rating != null && rating == 2;
    }

    /**
     * True when at least one page is done.
     */
    public boolean hasPages() {
        // A count of 0 or below gives false.
        return pagesDone > 0;
    }

}
