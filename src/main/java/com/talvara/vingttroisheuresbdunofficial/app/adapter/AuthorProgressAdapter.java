/*
 * Narrows the author list to authors with a comic in the session who are the user or are followed,
 * and shows each one's pages done against their goal. Its refreshData replaces the parent's, fills
 * only authorList, and runs from the parent constructor. Each row runs its own comic query against
 * the application's current event session.
 */
package com.talvara.vingttroisheuresbdunofficial.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.VingtTroisHeuresBDApplication;
import com.talvara.vingttroisheuresbdunofficial.app.database.Dao;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import greendao.entity.Comic;
import greendao.entity.ComicDao;
import greendao.entity.Session;
import greendao.entity.User;
import greendao.entity.UserDao;

public class AuthorProgressAdapter extends AuthorAdapter {

	public AuthorProgressAdapter(Context context, Session session) {
		super(context, session);
	}

	@Override
	public void refreshData() {
        // Authors of this session that are me or followed, me first
        QueryBuilder qb = Dao.getSession(getContext()).getUserDao().queryBuilder();
            // The three where calls are ANDed: author type, a comic in this adapter's session, and
            // either flag set.
            qb
                .where(UserDao.Properties.Type.eq(User.TYPE_AUTHOR))
                .where(new WhereCondition.StringCondition(
                    UserDao.Properties.Id.columnName
                    + " IN (SELECT "
                    + ComicDao.Properties.UserId.columnName
                    + " FROM COMIC"
                    + " WHERE " + ComicDao.Properties.SessionId.columnName
                    + " = " + getSession().getId()
                    + ")"
                ))
                .where(qb.or(
                        UserDao.Properties.IsMe.eq(true),
                        UserDao.Properties.Following.eq(true)
                ))
            ;
            // IsMe DESC puts rows with the flag true ahead of false, then sorts names ascending;
            // for example, the user named Zed comes before a followed author named Abel.
            qb.orderRaw(UserDao.Properties.IsMe.columnName + " DESC, " + UserDao.Properties.Name.columnName + " ASC");
            authorList = qb.build().list();
	}


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        User author = getItem(position);
        // The comic is looked up for the application's current event session, not getSession();
        // unique() expects at most one comic per author there.
        Comic comic = Dao.getSession(getContext())
                .getComicDao()
                .queryBuilder()
                    .where(ComicDao.Properties.SessionId.eq(VingtTroisHeuresBDApplication.getCurrentEventSession(getContext()).getId()))
                    .where(ComicDao.Properties.UserId.eq(author.getId()))
                    .unique()
                ;

        // inflate the layout for each item
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call; a recycled view passed in is not reused.
        view = layoutInflater.inflate(R.layout.item_author_progress, parent, false);

        TextView  authorNameTextView  = (TextView)  view.findViewById(R.id.author_name);
        TextView  authorPagesTextView = (TextView)  view.findViewById(R.id.author_pages);
        ImageView achievementImageView = (ImageView) view.findViewById(R.id.author_achievement);
        ImageView iconImageView = (ImageView) view.findViewById(R.id.author_icon);

        authorNameTextView.setText(author.getName());
        // Shown as done over goal, so 12 pages done of 24 reads "12/24".
        authorPagesTextView.setText(comic.getPagesDone() + "/" + comic.getPagesGoal());

        return view;
    }

}
