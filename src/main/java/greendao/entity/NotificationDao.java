/*
 * Maps Notification objects to and from the NOTIFICATION table. Property ordinals, SQL column
 * order, statement bind indexes and cursor offsets all follow one sequence: id, type, isRead,
 * isSeen, date. Because of this, each bind index is the ordinal plus one, and each cursor read is
 * offset plus the ordinal. Booleans are stored as 0 or 1, and the date is stored as epoch
 * milliseconds. Attaching an entity injects the session, which its to-many list needs.
 */
package greendao.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table NOTIFICATION.
*/
public class NotificationDao extends AbstractDao<Notification, Long> {

    /**
     * Table name used in the DDL below; it must match the quoted name there.
     */
    public static final String TABLENAME = "NOTIFICATION";

    /**
     * Properties of entity Notification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal, 0 here, must equal the column's position in the CREATE statement and in
         * readEntity; the key column is named _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, short.class, "type", false, "TYPE");
        public final static Property IsRead = new Property(2, boolean.class, "isRead", false, "IS_READ");
        public final static Property IsSeen = new Property(3, boolean.class, "isSeen", false, "IS_SEEN");
        public final static Property Date = new Property(4, java.util.Date.class, "date", false, "DATE");
    };

    private DaoSession daoSession;


    public NotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // For example, ifNotExists true gives "CREATE TABLE IF NOT EXISTS 'NOTIFICATION' (...".
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only DATE may be NULL; the type and both flags are NOT NULL, so bindValues always binds
        // them.
        db.execSQL("CREATE TABLE " + constraint + "'NOTIFICATION' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TYPE' INTEGER NOT NULL ," + // 1: type
                "'IS_READ' INTEGER NOT NULL ," + // 2: isRead
                "'IS_SEEN' INTEGER NOT NULL ," + // 3: isSeen
                "'DATE' INTEGER);"); // 4: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NOTIFICATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Notification entity) {
        // The statement is reused across entities, so old values must be cleared; a skipped bind
        // then stays SQL NULL instead of holding the previous row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // When id is null, slot 1 stays NULL, so SQLite's AUTOINCREMENT key assigns a new row
            // id, which updateKeyAfterInsert writes back.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        // Flags are stored as integers: true becomes 1 and false becomes 0. For example, isRead
        // true and isSeen false bind 1 at slot 3 and 0 at slot 4.
        stmt.bindLong(3, entity.getIsRead() ? 1l: 0l);
        stmt.bindLong(4, entity.getIsSeen() ? 1l: 0l);

        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as milliseconds since the epoch; readEntity rebuilds the Date from the same
            // long.
            stmt.bindLong(5, date.getTime());
        }
    }

    @Override
    protected void attachEntity(Notification entity) {
        super.attachEntity(entity);
        // Without this step, getNotificationPageList on a loaded entity throws, because no session
        // is set.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read from a cursor whose columns for this entity do not start
        // at zero.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Notification readEntity(Cursor cursor, int offset) {
        // A nonzero flag column reads back as true; a NULL date column gives a null Date and not
        // the epoch.
        Notification entity = new Notification( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1), // type
            cursor.getShort(offset + 2) != 0, // isRead
            cursor.getShort(offset + 3) != 0, // isSeen
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // date
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Notification entity, int offset) {
        // Refreshes an existing object in place, using the same column mapping as the constructor
        // path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getShort(offset + 1));
        entity.setIsRead(cursor.getShort(offset + 2) != 0);
        entity.setIsSeen(cursor.getShort(offset + 3) != 0);
        entity.setDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Notification entity, long rowId) {
        // Copies SQLite's new row id into the entity, so it can be updated or resolved later.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Notification entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true because the entity has a settable id, so it can be refreshed and updated in place.
        return true;
    }

}
