/*
 * Holds one page row: its URL, its page number, a read flag, an optional remote id, an upload date
 * and the id of the comic it belongs to. getComic loads the owning Comic through the injected
 * DaoSession. It caches the result together with the key it was loaded for, and loads again
 * whenever comicId changes. setComic updates the object, the key and the cached key together.
 * Pages for one comic are listed elsewhere in ascending page number order.
 */
package greendao.entity;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class Page {

    private Long id;
    private String url;
    /**
     * A primitive, so its column is NOT NULL and an unset page number is saved as 0.
     */
    private int number;
    private boolean isRead;
    /**
     * Stored in the table without any constraint; nothing in this entity resolves it.
     */
    private Long remoteId;
    private Date uploadDate;
    private Long comicId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Comic comic;
    /**
     * Key for which comic was last loaded or set; getComic loads again when this differs from
     * comicId.
     */
    private Long comic__resolvedKey;

    public Page() {
    }

    public Page(Long id, String url, int number, boolean isRead, Long remoteId, Date uploadDate, Long comicId) {
        this.id = id;
        this.url = url;
        this.number = number;
        this.isRead = isRead;
        this.remoteId = remoteId;
        this.uploadDate = uploadDate;
        this.comicId = comicId;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    public Date getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(Date uploadDate) {
        this.uploadDate = uploadDate;
    }

    public Long getComicId() {
        return comicId;
    }

    public void setComicId(Long comicId) {
        this.comicId = comicId;
    }

    /** To-one relationship, resolved on first access. */
    public Comic getComic() {
        Long __key = this.comicId;
        // For example, a cached comic for key 7 becomes stale after setComicId(9), and the next
        // call loads comic 9. A null comicId fails this test on every call, so it looks the comic
        // up each time.
        if (comic__resolvedKey == null || !comic__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ComicDao targetDao = daoSession.getComicDao();
            // The load runs outside the lock, so two threads may both load; the last write of the
            // object and its key wins, and the two always change together.
            Comic comicNew = targetDao.load(__key);
            synchronized (this) {
                comic = comicNew;
                comic__resolvedKey = __key;
            }
        }
        return comic;
    }

    public void setComic(Comic comic) {
        synchronized (this) {
            this.comic = comic;
            // A Comic without an id leaves comicId null, so the next getComic loads again instead
            // of returning this object.
            comicId = comic == null ? null : comic.getId();
            comic__resolvedKey = comicId;
        }
    }

}
