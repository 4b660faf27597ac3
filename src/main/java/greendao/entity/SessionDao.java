/*
 * Maps Session objects to the SQLite table SESSION for greenDAO's AbstractDao. createTable and
 * dropTable manage the schema. bindValues writes an entity's fields into a prepared statement
 * using 1-based parameters, and readEntity reads them back from a cursor at a column offset.
 * readKey, getKey and updateKeyAfterInsert let the framework identify rows and store the generated
 * rowid. attachEntity hands the DaoSession to every entity the framework attaches, which is what
 * makes Session's lazy relation and update() work. The column order in Properties, createTable,
 * bindValues and readEntity must stay the same in all four.
 */
package greendao.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SESSION.
*/
public class SessionDao extends AbstractDao<Session, Long> {

    /**
     * Table name also quoted in createTable and dropTable; the strings must match.
     */
    public static final String TABLENAME = "SESSION";

    /**
     * Properties of entity Session.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's position, and it equals the cursor offset used in
         * readEntity. "_id" is the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Year = new Property(1, int.class, "year", false, "YEAR");
        public final static Property Theme = new Property(2, String.class, "theme", false, "THEME");
        public final static Property LastUpdate = new Property(3, java.util.Date.class, "lastUpdate", false, "LAST_UPDATE");
        public final static Property LastServerUpdate = new Property(4, Long.class, "lastServerUpdate", false, "LAST_SERVER_UPDATE");
    };

    /**
     * Kept only so that attachEntity can pass it to each entity.
     */
    private DaoSession daoSession;


    public SessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // YEAR is NOT NULL because the field is a primitive int. The two timestamps are INTEGER,
        // and LAST_UPDATE holds epoch milliseconds. AUTOINCREMENT lets SQLite assign _id when none
        // is bound.
        db.execSQL("CREATE TABLE " + constraint + "'SESSION' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'YEAR' INTEGER NOT NULL ," + // 1: year
                "'THEME' TEXT," + // 2: theme
                "'LAST_UPDATE' INTEGER," + // 3: lastUpdate
                "'LAST_SERVER_UPDATE' INTEGER);"); // 4: lastServerUpdate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SESSION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Session entity) {
        // The statement may be reused. Clearing it first means every skipped bind below leaves its
        // parameter NULL instead of the previous entity's value. For example, a null id then lets
        // SQLite pick the rowid.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Always bound, because the primitive year can never be null.
        stmt.bindLong(2, entity.getYear());

        String theme = entity.getTheme();
        if (theme != null) {
            stmt.bindString(3, theme);
        }

        java.util.Date lastUpdate = entity.getLastUpdate();
        if (lastUpdate != null) {
            // A Date is stored as its epoch milliseconds. For example, new Date(200000) is stored
            // as 200000, and readEntity rebuilds the same instant with new Date(long).
            stmt.bindLong(4, lastUpdate.getTime());
        }

        Long lastServerUpdate = entity.getLastServerUpdate();
        if (lastServerUpdate != null) {
            stmt.bindLong(5, lastServerUpdate);
        }
    }

    @Override
    protected void attachEntity(Session entity) {
        super.attachEntity(entity);
        // The superclass runs first, then the entity receives the session so that its relation
        // getters and update() stop throwing.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 is _id; a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Session readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first. YEAR is read directly because the schema
        // forbids NULL there.
        Session entity = new Session( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // year
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // theme
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // lastUpdate
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // lastServerUpdate
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Session entity, int offset) {
        // Same mapping as the constructor form, but it overwrites an existing instance in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setYear(cursor.getInt(offset + 1));
        entity.setTheme(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastUpdate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setLastServerUpdate(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Session entity, long rowId) {
        // Writes the SQLite rowid into the entity so that later update() calls target the inserted
        // row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Session entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that this entity has a settable key and may be updated.
        return true;
    }

}
