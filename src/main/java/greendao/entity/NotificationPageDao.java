/*
 * Maps NotificationPage link rows to the NOTIFICATION_PAGE table, with columns id, NOTIFICATION_ID
 * and PAGE_ID in that order. The table declares no foreign key constraints, so both link columns
 * may hold any integer or be NULL. The DAO also serves Notification's to-many list. It builds a
 * parameterised query once, then reuses a per-thread copy with the notification id bound at each
 * call.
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
 * DAO for table NOTIFICATION_PAGE.
*/
public class NotificationPageDao extends AbstractDao<NotificationPage, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "NOTIFICATION_PAGE";

    /**
     * Properties of entity NotificationPage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1 means bind slot 2 and cursor offset plus 1;
         * _queryNotification_NotificationPageList filters on this property.
         */
        public final static Property NotificationId = new Property(1, Long.class, "notificationId", false, "NOTIFICATION_ID");
        public final static Property PageId = new Property(2, Long.class, "pageId", false, "PAGE_ID");
    };

    private DaoSession daoSession;

    /**
     * Built lazily on the first relation lookup, then kept for the life of this DAO.
     */
    private Query<NotificationPage> notification_NotificationPageListQuery;

    public NotificationPageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Neither link column is NOT NULL, so a row may point at nothing on either side.
        db.execSQL("CREATE TABLE " + constraint + "'NOTIFICATION_PAGE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NOTIFICATION_ID' INTEGER," + // 1: notificationId
                "'PAGE_ID' INTEGER);"); // 2: pageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NOTIFICATION_PAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NotificationPage entity) {
        // Cleared first, because a reused statement would otherwise keep the last entity's value
        // in any slot skipped below.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // A null link stays unbound and is written as SQL NULL, matching the nullable column.
        Long notificationId = entity.getNotificationId();
        if (notificationId != null) {
            stmt.bindLong(2, notificationId);
        }

        Long pageId = entity.getPageId();
        if (pageId != null) {
            stmt.bindLong(3, pageId);
        }
    }

    @Override
    protected void attachEntity(NotificationPage entity) {
        super.attachEntity(entity);
        // Without the session, getNotification and getPage on loaded rows throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public NotificationPage readEntity(Cursor cursor, int offset) {
        // Every column is nullable, so each one is checked with isNull before reading; otherwise
        // getLong would turn NULL into 0.
        NotificationPage entity = new NotificationPage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // notificationId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // pageId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NotificationPage entity, int offset) {
        // Fills an existing object using the same offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNotificationId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPageId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NotificationPage entity, long rowId) {
        // Writes the id chosen by SQLite back into the entity after an insert with a null id.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(NotificationPage entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // The entity exposes setId, so it can be updated in place after an insert.
        return true;
    }

    /** Internal query to resolve the "notificationPageList" to-many relationship of Notification. */
    public List<NotificationPage> _queryNotification_NotificationPageList(Long notificationId) {
        // Locks the DAO, so concurrent first calls do not each build their own query.
        synchronized (this) {
            if (notification_NotificationPageListQuery == null) {
                QueryBuilder<NotificationPage> queryBuilder = queryBuilder();
                // The null is only a placeholder, which sets up parameter slot 0 to be filled on
                // each call.
                queryBuilder.where(Properties.NotificationId.eq(null));
                notification_NotificationPageListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own Query instance, so the setParameter below
        // cannot clash with another thread's value.
        Query<NotificationPage> query = notification_NotificationPageListQuery.forCurrentThread();
        query.setParameter(0, notificationId);
        // Returns every link row whose NOTIFICATION_ID matches the given id; an id with no matches
        // gives an empty list.
        return query.list();
    }

}
