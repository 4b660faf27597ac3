/*
 * Builds and holds one DAO for each of seven entity tables, all sharing the one SQLiteDatabase
 * handed to the constructor. The constructor copies each DAO's configuration from the shared map
 * and gives the copy its own identity scope, then builds the DAO on that copy and registers it
 * under its entity class. clear() empties those per-session scopes, and the getters hand out the
 * same DAO instances for the life of the session.
 */
package greendao.entity;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the shared configs; each carries this session's identity scope, which
     * clear() empties.
     */
    private final DaoConfig sessionDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig comicDaoConfig;
    private final DaoConfig pageDaoConfig;
    private final DaoConfig notificationDaoConfig;
    private final DaoConfig notificationPageDaoConfig;
    private final DaoConfig pollingLogDaoConfig;

    /**
     * Built once in the constructor and returned unchanged by the getters, so every caller of one
     * session shares these instances.
     */
    private final SessionDao sessionDao;
    private final UserDao userDao;
    private final ComicDao comicDao;
    private final PageDao pageDao;
    private final NotificationDao notificationDao;
    private final NotificationPageDao notificationPageDao;
    private final PollingLogDao pollingLogDao;

    /**
     * The map must hold an entry for each of the seven DAO classes, since each lookup is
     * dereferenced directly. The type chooses the kind of identity scope each cloned config
     * receives.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the scope on this session's copy, leaving the
        // shared map entry untouched for other sessions built from the same map.
        sessionDaoConfig = daoConfigMap.get(SessionDao.class).clone();
        sessionDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        comicDaoConfig = daoConfigMap.get(ComicDao.class).clone();
        comicDaoConfig.initIdentityScope(type);

        pageDaoConfig = daoConfigMap.get(PageDao.class).clone();
        pageDaoConfig.initIdentityScope(type);

        notificationDaoConfig = daoConfigMap.get(NotificationDao.class).clone();
        notificationDaoConfig.initIdentityScope(type);

        notificationPageDaoConfig = daoConfigMap.get(NotificationPageDao.class).clone();
        notificationPageDaoConfig.initIdentityScope(type);

        pollingLogDaoConfig = daoConfigMap.get(PollingLogDao.class).clone();
        pollingLogDaoConfig.initIdentityScope(type);

        // Each DAO gets this session as its owner and the config prepared above, so the configs
        // must be ready before this point.
        sessionDao = new SessionDao(sessionDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        comicDao = new ComicDao(comicDaoConfig, this);
        pageDao = new PageDao(pageDaoConfig, this);
        notificationDao = new NotificationDao(notificationDaoConfig, this);
        notificationPageDao = new NotificationPageDao(notificationPageDaoConfig, this);
        pollingLogDao = new PollingLogDao(pollingLogDaoConfig, this);

        // Registering maps each entity class to its DAO, letting the generic entity methods of
        // AbstractDaoSession find the right DAO by an object's class.
        registerDao(Session.class, sessionDao);
        registerDao(User.class, userDao);
        registerDao(Comic.class, comicDao);
        registerDao(Page.class, pageDao);
        registerDao(Notification.class, notificationDao);
        registerDao(NotificationPage.class, notificationPageDao);
        registerDao(PollingLog.class, pollingLogDao);
    }
    
    /**
     * Empties the cached entities in all seven identity scopes; rows in the database are not
     * touched, so later loads read fresh objects from it.
     */
    public void clear() {
        sessionDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        comicDaoConfig.getIdentityScope().clear();
        pageDaoConfig.getIdentityScope().clear();
        notificationDaoConfig.getIdentityScope().clear();
        notificationPageDaoConfig.getIdentityScope().clear();
        pollingLogDaoConfig.getIdentityScope().clear();
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public ComicDao getComicDao() {
        return comicDao;
    }

    public PageDao getPageDao() {
        return pageDao;
    }

    public NotificationDao getNotificationDao() {
        return notificationDao;
    }

    public NotificationPageDao getNotificationPageDao() {
        return notificationPageDao;
    }

    public PollingLogDao getPollingLogDao() {
        return pollingLogDao;
    }

}
