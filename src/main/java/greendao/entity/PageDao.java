/*
 * Maps Page objects to and from the PAGE table. Seven columns are kept in one shared order across
 * Properties, the CREATE statement, the bind slots and the cursor offsets. URL, REMOTE_ID,
 * UPLOAD_DATE and COMIC_ID may be NULL; NUMBER and IS_READ may not. The DAO also serves Comic's
 * page list. It uses a lazily built query that filters on COMIC_ID and sorts by page number, with
 * a per-thread copy for each call.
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
 * DAO for table PAGE.
*/
public class PageDao extends AbstractDao<Page, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "PAGE";

    /**
     * Properties of entity Page.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        /**
         * The int type, with a NOT NULL column, means this value is always bound, even when it is
         * 0.
         */
        public final static Property Number = new Property(2, int.class, "number", false, "NUMBER");
        public final static Property IsRead = new Property(3, boolean.class, "isRead", false, "IS_READ");
        public final static Property RemoteId = new Property(4, Long.class, "remoteId", false, "REMOTE_ID");
        public final static Property UploadDate = new Property(5, java.util.Date.class, "uploadDate", false, "UPLOAD_DATE");
        /**
         * Ordinal 6 is the last column; the comic page query filters on this property.
         */
        public final static Property ComicId = new Property(6, Long.class, "comicId", false, "COMIC_ID");
    };

    private DaoSession daoSession;

    /**
     * Shared across calls once built; access to the field itself is guarded by this DAO's lock.
     */
    private Query<Page> comic_PageListQuery;

    public PageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals above: URL is column 1, NUMBER
        // column 2, and so on up to COMIC_ID at 6.
        db.execSQL("CREATE TABLE " + constraint + "'PAGE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'URL' TEXT," + // 1: url
                "'NUMBER' INTEGER NOT NULL ," + // 2: number
                "'IS_READ' INTEGER NOT NULL ," + // 3: isRead
                "'REMOTE_ID' INTEGER," + // 4: remoteId
                "'UPLOAD_DATE' INTEGER," + // 5: uploadDate
                "'COMIC_ID' INTEGER);"); // 6: comicId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Page entity) {
        // The statement is reused between entities, so it is cleared first; every nullable field
        // skipped below is then written as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            // Text is bound as a string; a null URL leaves slot 2 as NULL.
            stmt.bindString(2, url);
        }
        // Bound unconditionally because number is a primitive and the column is NOT NULL.
        stmt.bindLong(3, entity.getNumber());
        // Stored as 1 for true and 0 for false; readEntity treats any nonzero value as true.
        stmt.bindLong(4, entity.getIsRead() ? 1l: 0l);

        Long remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindLong(5, remoteId);
        }

        java.util.Date uploadDate = entity.getUploadDate();
        if (uploadDate != null) {
            // Stored as epoch milliseconds, so a date at the epoch is stored as 0 and is still
            // distinct from NULL.
            stmt.bindLong(6, uploadDate.getTime());
        }

        Long comicId = entity.getComicId();
        if (comicId != null) {
            // A page with no comicId is saved with a NULL COMIC_ID and will not appear in any
            // comic's page list.
            stmt.bindLong(7, comicId);
        }
    }

    @Override
    protected void attachEntity(Page entity) {
        super.attachEntity(entity);
        // Gives loaded pages the session that getComic requires.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Page readEntity(Cursor cursor, int offset) {
        // Offsets follow the column order; for example, uploadDate is read from offset plus 5, and
        // a NULL there yields a null Date.
        Page entity = new Page( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.getInt(offset + 2), // number
            cursor.getShort(offset + 3) != 0, // isRead
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // remoteId
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // uploadDate
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // comicId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Page entity, int offset) {
        // Overwrites every field of an existing object, including setting nullable fields back to
        // null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNumber(cursor.getInt(offset + 2));
        entity.setIsRead(cursor.getShort(offset + 3) != 0);
        entity.setRemoteId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUploadDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setComicId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Page entity, long rowId) {
        // Sets the generated row id on the entity, so later updates and relation lookups find it.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Page entity) {
        // Returns null for a null entity, and for a page that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true because Page has a settable id and can be updated in place.
        return true;
    }

    /** Internal query to resolve the "pageList" to-many relationship of Comic. */
    public List<Page> _queryComic_PageList(Long comicId) {
        // Synchronised on the DAO, so the query is built only once even under concurrent first
        // use.
        synchronized (this) {
            if (comic_PageListQuery == null) {
                QueryBuilder<Page> queryBuilder = queryBuilder();
                // eq(null) reserves parameter slot 0, which the call below fills with the comic
                // id.
                queryBuilder.where(Properties.ComicId.eq(null));
                // The raw clause must name the SQL column, NUMBER, and not the Java property;
                // pages come back in ascending page number.
                queryBuilder.orderRaw("NUMBER ASC");
                comic_PageListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own Query copy, so binding the comic id here does not affect other
        // threads.
        Query<Page> query = comic_PageListQuery.forCurrentThread();
        query.setParameter(0, comicId);
        return query.list();
    }

}
