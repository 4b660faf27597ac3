/*
 * Maps PollingLog objects to and from the POLLING_LOG table. Columns id, DATE, LOG and SESSION_ID
 * are all nullable except the auto-assigned key. They are bound and read in the same order as the
 * Properties ordinals. The DAO also serves Session's to-many log list. It uses a parameterised
 * query built once under the DAO's lock and copied per thread on each call.
 */
package greendao.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table POLLING_LOG.
*/
public class PollingLogDao extends AbstractDao<PollingLog, Long> {

    /**
     * Must match the table name quoted in the DDL methods below.
     */
    public static final String TABLENAME = "POLLING_LOG";

    /**
     * Properties of entity PollingLog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Key property mapped to the _id column; ordinal 0 is bind slot 1 and cursor offset plus
         * 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, java.util.Date.class, "date", false, "DATE");
        public final static Property Log = new Property(2, String.class, "log", false, "LOG");
        public final static Property SessionId = new Property(3, Long.class, "sessionId", false, "SESSION_ID");
    };

    private DaoSession daoSession;

    /**
     * Null until the first session lookup builds it, then reused.
     */
    private Query<PollingLog> session_PollingLogListQuery;

    public PollingLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except the key accepts NULL, so an entry with no date, text or session can
        // still be saved.
        db.execSQL("CREATE TABLE " + constraint + "'POLLING_LOG' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'DATE' INTEGER," + // 1: date
                "'LOG' TEXT," + // 2: log
                "'SESSION_ID' INTEGER);"); // 3: sessionId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POLLING_LOG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PollingLog entity) {
        // Clears values left by the previous entity; any field skipped below is then stored as
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        java.util.Date date = entity.getDate();
        if (date != null) {
            // A Date is bound as milliseconds since the epoch and is read back with new
            // Date(long).
            stmt.bindLong(2, date.getTime());
        }

        String log = entity.getLog();
        if (log != null) {
            // Bound as text; a null log leaves slot 3 as NULL.
            stmt.bindString(3, log);
        }

        Long sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindLong(4, sessionId);
        }
    }

    @Override
    protected void attachEntity(PollingLog entity) {
        super.attachEntity(entity);
        // Loaded entries need the session so that getSession can resolve their owner.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the column at offset, which lets this DAO read rows from a wider
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public PollingLog readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, because getLong on NULL would yield 0 and not
        // null.
        PollingLog entity = new PollingLog( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // date
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // log
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // sessionId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PollingLog entity, int offset) {
        // Updates an existing object in place with the same offsets used by the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setLog(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSessionId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PollingLog entity, long rowId) {
        // Copies the row id chosen by SQLite into the entity after an insert with a null id.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(PollingLog entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true because PollingLog has a settable id and can be updated in place.
        return true;
    }

    /** Internal query to resolve the "pollingLogList" to-many relationship of Session. */
    public List<PollingLog> _querySession_PollingLogList(Long sessionId) {
        // Synchronised on the DAO, so concurrent first calls build only one shared query.
        synchronized (this) {
            if (session_PollingLogListQuery == null) {
                QueryBuilder<PollingLog> queryBuilder = queryBuilder();
                // The null fills parameter slot 0 for now; each call binds the real session id
                // there.
                queryBuilder.where(Properties.SessionId.eq(null));
                session_PollingLogListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a Query owned by this thread, so binding the parameter here is
        // isolated from other callers.
        Query<PollingLog> query = session_PollingLogListQuery.forCurrentThread();
        query.setParameter(0, sessionId);
        // Returns every entry whose SESSION_ID matches, in no set order, and an empty list if
        // there are none.
        return query.list();
    }

}
