/*
 * Ties the seven entity tables and their DAOs together under one schema version. The static
 * helpers run each DAO's create or drop DDL in a fixed order. OpenHelper runs the create step when
 * Android first builds the database file. The constructor registers every DAO class, so that
 * newSession can pass their configs, and the shared database, to each DaoSession it creates.
 */
package greendao.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both SQLiteOpenHelper and the base class; raising it makes Android call onUpgrade
     * on existing database files.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true each statement becomes CREATE TABLE IF NOT EXISTS, so a partly
        // built database only gains the missing tables.
        SessionDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        ComicDao.createTable(db, ifNotExists);
        PageDao.createTable(db, ifNotExists);
        NotificationDao.createTable(db, ifNotExists);
        NotificationPageDao.createTable(db, ifNotExists);
        PollingLogDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        SessionDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        ComicDao.dropTable(db, ifExists);
        PageDao.dropTable(db, ifExists);
        NotificationDao.dropTable(db, ifExists);
        NotificationPageDao.dropTable(db, ifExists);
        PollingLogDao.dropTable(db, ifExists);
    }

    /**
     * Abstract because onUpgrade from SQLiteOpenHelper is left for a subclass to supply.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A brand-new file has no tables yet, so plain CREATE TABLE is used here.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // A DAO class left out of this list gets no entry in daoConfigMap, and so no sessions get
        // it either.
        registerDaoClass(SessionDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(ComicDao.class);
        registerDaoClass(PageDao.class);
        registerDaoClass(NotificationDao.class);
        registerDaoClass(NotificationPageDao.class);
        registerDaoClass(PollingLogDao.class);
    }

    public DaoSession newSession() {
        // Session scope keeps one object per loaded key within a session, so loading the same row
        // twice returns the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
