/*
 * greenDAO DAO that maps Comic to the COMIC table. Four orderings must agree: the Properties list,
 * the CREATE TABLE columns, the bind indexes in bindValues and the cursor offsets in readEntity.
 * Property n is column n, bound at index n+1 and read at offset+n. The nullable columns, id,
 * rating and the two foreign keys, are skipped when binding and read back as null, while the NOT
 * NULL ones use primitives. attachEntity hands every entity the DaoSession so its relations can
 * resolve.
 */
package greendao.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table COMIC.
*/
public class ComicDao extends AbstractDao<Comic, Long> {

    public static final String TABLENAME = "COMIC";

    /**
     * Properties of entity Comic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name; the id alone is the key and maps to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, short.class, "type", false, "TYPE");
        public final static Property PagesDone = new Property(2, int.class, "pagesDone", false, "PAGES_DONE");
        public final static Property PagesGoal = new Property(3, int.class, "pagesGoal", false, "PAGES_GOAL");
        public final static Property Achievement = new Property(4, short.class, "achievement", false, "ACHIEVEMENT");
        public final static Property ReadCount = new Property(5, int.class, "readCount", false, "READ_COUNT");
        public final static Property Rating = new Property(6, Short.class, "rating", false, "RATING");
        public final static Property SessionId = new Property(7, Long.class, "sessionId", false, "SESSION_ID");
        public final static Property UserId = new Property(8, Long.class, "userId", false, "USER_ID");
    };

    /**
     * Kept to pass to each entity in attachEntity.
     */
    private DaoSession daoSession;


    public ComicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on an existing table, so it can run
        // repeatedly without error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'COMIC' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TYPE' INTEGER NOT NULL ," + // 1: type
                "'PAGES_DONE' INTEGER NOT NULL ," + // 2: pagesDone
                "'PAGES_GOAL' INTEGER NOT NULL ," + // 3: pagesGoal
                "'ACHIEVEMENT' INTEGER NOT NULL ," + // 4: achievement
                "'READ_COUNT' INTEGER NOT NULL ," + // 5: readCount
                "'RATING' INTEGER," + // 6: rating
                "'SESSION_ID' INTEGER," + // 7: sessionId
                "'USER_ID' INTEGER);"); // 8: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COMIC'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Comic entity) {
        // After clearBindings every parameter is NULL, which is how the skipped nullable fields
        // get written; without it, a value bound earlier on the same statement could remain.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the key NULL, so SQLite assigns one on insert.
            stmt.bindLong(1, id);
        }
        // The short and int fields widen to long for binding.
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getPagesDone());
        stmt.bindLong(4, entity.getPagesGoal());
        stmt.bindLong(5, entity.getAchievement());
        stmt.bindLong(6, entity.getReadCount());

        Short rating = entity.getRating();
        if (rating != null) {
            stmt.bindLong(7, rating);
        }

        Long sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindLong(8, sessionId);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(9, userId);
        }
    }

    @Override
    protected void attachEntity(Comic entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the entity's columns start anywhere in the row, so it can be read from
        // queries that select other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Comic readEntity(Cursor cursor, int offset) {
        // Argument order must match Properties: offset+6 is rating and offset+8 is userId.
        Comic entity = new Comic( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1), // type
            cursor.getInt(offset + 2), // pagesDone
            cursor.getInt(offset + 3), // pagesGoal
            cursor.getShort(offset + 4), // achievement
            cursor.getInt(offset + 5), // readCount
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6), // rating
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // sessionId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // userId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Comic entity, int offset) {
        // Refills an existing entity in place, field by field, with the same offsets and null
        // checks as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getShort(offset + 1));
        entity.setPagesDone(cursor.getInt(offset + 2));
        entity.setPagesGoal(cursor.getInt(offset + 3));
        entity.setAchievement(cursor.getShort(offset + 4));
        entity.setReadCount(cursor.getInt(offset + 5));
        entity.setRating(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6));
        entity.setSessionId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setUserId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Comic entity, long rowId) {
        // The row id SQLite returns becomes the entity's id, so a Comic inserted with a null id
        // holds its key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Comic entity) {
        // A null entity gives a null key instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true allows the DAO to run updates on Comic rows.
        return true;
    }

}
