/*
 * Lists the authors who have a comic in one session, sorted by name, with a name-prefix filter and
 * multi-select check state. refreshData loads the full list into originalAuthorList and copies it
 * into authorList, which is the list the ListView reads. The filter replaces only authorList, so
 * originalAuthorList stays the source for both filtering and getCheckedAuthors. Checks are stored
 * by user id, so a checked author stays checked while filtering moves rows around; refreshData
 * clears every check, and refresh also redraws.
 */
package com.talvara.vingttroisheuresbdunofficial.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.database.Dao;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.WhereCondition;

import greendao.entity.ComicDao;
import greendao.entity.Session;
import greendao.entity.User;
import greendao.entity.UserDao;

import java.util.ArrayList;
import java.util.List;

public class AuthorAdapter extends BaseAdapter implements Filterable {

    Context context;
    List<User> authorList;
    List<User> originalAuthorList;
    /**
     * Keys are author ids as int, not list positions; a missing key means unchecked.
     */
    private SparseArray<Boolean> checkedItems;
    Session session;

    /**
     * The session must be set before refreshData runs, because the query reads its id. An
     * overriding refreshData also runs from here, before the subclass constructor body.
     */
    public AuthorAdapter(final Context context, Session session) {
        this.context = context;
        this.session = session;
        this.checkedItems = new SparseArray<Boolean>();

        refreshData();
    }

    public void refreshData() {
        // Get authors from DB
        Query<User> query = Dao.getSession(context).getUserDao().queryBuilder()
            .where(UserDao.Properties.Type.eq(User.TYPE_AUTHOR))
            .where(new WhereCondition.StringCondition(
                UserDao.Properties.Id.columnName
                + " IN (SELECT "
                + ComicDao.Properties.UserId.columnName
                + " FROM COMIC"
                + " WHERE " + ComicDao.Properties.SessionId.columnName
                + " = " + session.getId()
                + ")"
            ))
            .orderAsc(UserDao.Properties.Name)
            .build();
        // The subquery is raw SQL with the session id concatenated in, so it keeps only authors
        // who own a comic whose session column equals that id.
        originalAuthorList = query.list();
        // This is a separate copy, so the filter can swap authorList without touching the
        // unfiltered source.
        authorList = new ArrayList<User>();
        authorList.addAll(originalAuthorList);

        // Clear checked items
        checkedItems.clear();
    }

    public void refresh() {
        refreshData();
        this.notifyDataSetChanged();
    }

    public List<User> getCheckedAuthors() {
        List<User> checkedAuthorsList = new ArrayList<User>();

        // Walks the unfiltered list, so checked authors hidden by the current filter are still
        // returned, in name order.
        for (User author : originalAuthorList) {
            if (checkedItems.get(author.getId().intValue(), false))
                checkedAuthorsList.add(author);
        }

        return checkedAuthorsList;
    }

    /**
     * The position is resolved through the filtered authorList, but the toggle is stored against
     * the author's id.
     */
    public boolean toggleCheckItem(int position) {
        User author = this.getItem(position);

        if (checkedItems.get(author.getId().intValue(), false))
            checkedItems.remove(author.getId().intValue());
        else
            checkedItems.put(author.getId().intValue(), true);

        // Return true only if the checked items is empty
        return checkedItems.size() == 0;
    }

    public void clearCheckedItems() {
        checkedItems.clear();
    }

    protected boolean isChecked(int position) {
        return checkedItems.get(this.getItem(position).getId().intValue(), false);
    }

    @Override
    public int getCount() {
        return authorList.size();
    }

    @Override
    public User getItem(int i) {
        return authorList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the author's database id, not the position.
        return getItem(i).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // inflate the layout for each item
        if (view == null) {
            // A recycled row view is reused, and only a null one is inflated, so every field below
            // must be set on each call.
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.item_author_simple, parent, false);
        }

        TextView authorNameTextView = (TextView) view.findViewById(R.id.author_name);
        authorNameTextView.setText(getItem(position).getName());

        // The background is set on both branches, so a recycled view never keeps the checked color
        // of its previous row.
        view.setBackgroundColor(Color.parseColor(isChecked(position)?"#22000000":"#00ffffff"));

        return view;
    }


    public List<User> getAuthorList() {
        return authorList;
    }

    public void setAuthorList(List<User> authorList) {
        this.authorList = authorList;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread with the list built in performFiltering. For an empty
                // query, this makes authorList the same object as originalAuthorList.
                authorList = (ArrayList<User>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint stays null and, like an empty string, falls into the full-list
                // branch.
                constraint = constraint == null ? null : constraint.toString().toLowerCase();

                FilterResults result = new FilterResults();

                if (constraint != null && constraint.toString().length() > 0) {

                    ArrayList<User> filteredItems = new ArrayList<User>();

                    for (int i = 0, l = originalAuthorList.size(); i < l; i++) {
                        String authorName = originalAuthorList.get(i).getName();

                        // This is a case-insensitive prefix match: "ma" matches "Martin" and
                        // "MARIE" but not "Emma".
                        if (authorName.toLowerCase().startsWith(constraint.toString()))
                            filteredItems.add(originalAuthorList.get(i));
                    }

                    result.count = filteredItems.size();
                    result.values = filteredItems;
                } else {
                    synchronized (this) {
                        result.values = originalAuthorList;
                        result.count = originalAuthorList.size();
                    }
                }
                return result;
            }
        };
        return filter;
    }

    public Session getSession() {
        return session;
    }
}
