/*
 * Maps User objects to the SQLite table USER for greenDAO, using the same scheme as SessionDao.
 * Fields are bound to 1-based statement parameters in column order and read back from 0-based
 * cursor offsets. The generated rowid is written into the entity after an insert. Unlike
 * SessionDao, it keeps no DaoSession and does not override attachEntity, so the User entities it
 * produces are not handed a session here. Booleans are stored as INTEGER 0/1, and type as an
 * INTEGER read back as a short.
 */
package greendao.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table USER.
*/
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Must match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Declared as a short; bindValues widens it to long, and readEntity narrows it back with
         * getShort.
         */
        public final static Property Type = new Property(2, short.class, "type", false, "TYPE");
        public final static Property RemoteId = new Property(3, Long.class, "remoteId", false, "REMOTE_ID");
        /**
         * A boolean kept in an INTEGER column as 0 or 1.
         */
        public final static Property IsMe = new Property(4, boolean.class, "isMe", false, "IS_ME");
        public final static Property Following = new Property(5, boolean.class, "following", false, "FOLLOWING");
    };


    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The three primitive fields (type, isMe, following) are NOT NULL. Name and remoteId are
        // nullable and may be left unbound.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'TYPE' INTEGER NOT NULL ," + // 2: type
                "'REMOTE_ID' INTEGER," + // 3: remoteId
                "'IS_ME' INTEGER NOT NULL ," + // 4: isMe
                "'FOLLOWING' INTEGER NOT NULL );"); // 5: following
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Reset so that a null name, id or remoteId binds as NULL rather than the previous row's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // Always bound, since a primitive short cannot be null.
        stmt.bindLong(3, entity.getType());

        Long remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindLong(4, remoteId);
        }
        // true is written as 1 and false as 0. On read, any non-zero value counts as true.
        stmt.bindLong(5, entity.getIsMe() ? 1l: 0l);
        stmt.bindLong(6, entity.getFollowing() ? 1l: 0l);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow column order 0 to 5 and must stay aligned with the
        // Properties ordinals.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getShort(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // remoteId
            cursor.getShort(offset + 4) != 0, // isMe
            cursor.getShort(offset + 5) != 0 // following
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // The in-place variant of readEntity; it must apply exactly the same column-to-field
        // mapping.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getShort(offset + 2));
        entity.setRemoteId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setIsMe(cursor.getShort(offset + 4) != 0);
        entity.setFollowing(cursor.getShort(offset + 5) != 0);
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Gives the entity its rowid so that later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Lets AbstractDao update User rows after insert.
        return true;
    }

}
