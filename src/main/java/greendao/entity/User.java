/*
 * Represents one user row: a local id, a name, a short type code, a remote id and two flags.
 * Beyond plain accessors, it can look up its single comic for a given session through the app's
 * shared DAO session.
 */
package greendao.entity;

import android.content.Context;

import com.talvara.vingttroisheuresbdunofficial.app.database.Dao;

public class User {

    /**
     * Type code for an author, compared against the type field.
     */
    public static final short TYPE_AUTHOR = 1;

    /**
     * Boxed Long so it can stay null until a database id is assigned.
     */
    private Long id;
    private String name;
    private short type;
    private Long remoteId;
    private boolean isMe;
    private boolean following;

    public User() {
    }

    public User(Long id) {
        this.id = id;
    }

    /**
     * Sets every column at once, in the same order as the fields.
     */
    public User(Long id, String name, short type, Long remoteId, boolean isMe, boolean following) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.remoteId = remoteId;
        this.isMe = isMe;
        this.following = following;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    public boolean getIsMe() {
        return isMe;
    }

    public void setIsMe(boolean isMe) {
        this.isMe = isMe;
    }

    public boolean getFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    /**
     * Returns this user's comic in the given session, or null if there is none.
     */
    public Comic getComicForSession(final Context context, final Session session) {
        // Both where clauses must hold, so a comic matches only when its session id and user id
        // both match. unique() returns null on no match and throws if more than one row matches.
        return Dao
                .getSession(context)
                .getComicDao()
                .queryBuilder()
                .where(ComicDao.Properties.SessionId.eq(session.getId()))
                .where(ComicDao.Properties.UserId.eq(this.getId()))
                .unique();
    }

}
