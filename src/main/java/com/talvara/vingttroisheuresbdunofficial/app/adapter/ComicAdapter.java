/*
 * Shows the comics of one event session after passing the query through the enabled
 * ComicsListFilter entries, sorted by author name ignoring case. Each row shows the author, pages
 * done over goal, an achievement icon, a tinted read-status corner when any pages were read, and a
 * like or dislike note. Check state for multi-select is keyed by list position. The constructor
 * stores the context, session and filter ids before calling refresh, because refreshData reads all
 * three; tinted corner drawables are built once per color and reused.
 */
package com.talvara.vingttroisheuresbdunofficial.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.browser.ComicsListFilter;
import com.talvara.vingttroisheuresbdunofficial.app.browser.EmptyComicsListFilter;
import com.talvara.vingttroisheuresbdunofficial.app.browser.IncompatibleComicsListFilter;
import com.talvara.vingttroisheuresbdunofficial.app.database.Dao;
import com.talvara.vingttroisheuresbdunofficial.app.util.Utils;

import de.greenrobot.dao.query.QueryBuilder;

import greendao.entity.Comic;
import greendao.entity.ComicDao;
import greendao.entity.Session;
import greendao.entity.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ComicAdapter extends BaseAdapter {

    private Context context;

    private List<Comic> comicsList;
    /**
     * Keys are positions in comicsList, and refreshData leaves them as they are.
     */
    private SparseArray<Boolean> checkedItems;

    private Session eventSession;

    public ComicAdapter(Context context, Session eventSession) {
		// Enables the empty and incompatible comics filters, matched against getFilterType() of
		// the entries in availableFiltersList.
		this(context, eventSession, new ArrayList<Short>() {{
            add(ComicsListFilter.TYPE_EMPTY_COMICS);
			add(ComicsListFilter.TYPE_INCOMPATIBLE_COMICS);
		}});
    }

    /**
     * Holds one tinted corner drawable per color resource id, filled lazily by
     * getCornerStatusDrawableByColorResourceId.
     */
    private HashMap<Integer, Drawable> cornerStatusDrawablesCache;
    public ComicAdapter(final Context context, final Session eventSession, List<Short> enabledFiltersIds) {
		setContext(context);
        this.eventSession = eventSession;
		this.enabledFiltersIds = enabledFiltersIds;
        cornerStatusDrawablesCache = new HashMap<Integer, Drawable>();
        this.checkedItems = new SparseArray<Boolean>();

        // Needs enabledFiltersIds and eventSession set above, since refreshData reads both.
        refresh();
    }

    private List<Short> enabledFiltersIds;
    /**
     * Shared by every instance; a filter applies only if its type appears in that instance's
     * enabledFiltersIds.
     */
    public final static List<ComicsListFilter> availableFiltersList = new ArrayList<ComicsListFilter>() {{
        add(new EmptyComicsListFilter());
        add(new IncompatibleComicsListFilter());
    }};

	protected List<ComicsListFilter> getEnabledFilters() {
		List<ComicsListFilter> enabledFilters = new ArrayList<ComicsListFilter>();
		// The result follows the order of availableFiltersList. Ids with no matching filter are
		// ignored, and an empty id list enables none.
		for (ComicsListFilter filter : availableFiltersList)
			// If it's in the enabled filters list
			if (enabledFiltersIds.contains(filter.getFilterType()))
				enabledFilters.add(filter);
		return enabledFilters;
	}

    public void refresh() {
		refreshData();
		notifyDataSetChanged();
    }

    public void refreshData() {
        // Get comics from DB
        QueryBuilder queryBuilder = Dao.getSession(context).getComicDao().queryBuilder()
            .where(ComicDao.Properties.SessionId.eq(this.eventSession.getId()));
        
        // Check filters
        for (ComicsListFilter filter : getEnabledFilters())
            queryBuilder = filter.apply(queryBuilder);

        comicsList = queryBuilder.list();
		// Sorting is done in memory through each comic's author relation, so it replaces any order
		// from the query; "alice" and "Bob" sort as alice, then Bob.
		Collections.sort(comicsList, new Comparator<Comic>() {
			@Override
			public int compare(Comic lhs, Comic rhs) {
				return lhs.getAuthor().getName().compareToIgnoreCase(rhs.getAuthor().getName());
			}
		});
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // inflate the layout for each item
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row; setViewFromComic sets every field it uses, so it can also
        // refill another view.
        view = layoutInflater.inflate(R.layout.item_comic, parent, false);

        setViewFromComic(view, position);

        return view;
    }


    public void setViewFromComic(View view, int position) {
        Comic comic = getItem(position);
        User author = comic.getUser();

        TextView   authorNameTextView = (TextView)   view.findViewById(R.id.author_name);
        TextView   authorPagesTextView = (TextView)   view.findViewById(R.id.author_pages);
        ViewGroup  pagesReadBlock     = (ViewGroup)  view.findViewById(R.id.block_pages_read);
        TextView   pagesReadTextView  = (TextView)   view.findViewById(R.id.pages_read);
        TextView   cacheInfoTextView  = (TextView)   view.findViewById(R.id.cache_info);
        TextView   noteTextView       = (TextView)   view.findViewById(R.id.comic_note);

        Utils.setFont(
            context,
            new TextView[] {
                authorNameTextView,
                authorPagesTextView,
                pagesReadTextView,
                cacheInfoTextView,
                noteTextView
            }
        );

        // Visibility and background are set on each call, so nothing lingers from a previous
        // state.
        cacheInfoTextView.setVisibility(View.GONE);
        authorNameTextView.setText(author.getName());
        authorPagesTextView.setText(comic.getPagesDone() + "/" + comic.getPagesGoal());
        ((ImageView)view.findViewById(R.id.author_achievement)).setImageResource(getImageResourceByAchievement(comic.getAchievement()));
        pagesReadTextView.setText(String.valueOf(comic.getReadCount()));
        pagesReadBlock.setVisibility(View.GONE);
        // A read count of zero keeps the block hidden; otherwise it is tinted according to whether
        // the comic is fully read.
        if (comic.getReadCount() != 0) {
            pagesReadBlock.setVisibility(View.VISIBLE);

            if (comic.isFullyRead())
                pagesReadBlock.setBackgroundDrawable(getCornerStatusDrawableByColorResourceId(R.color.read_status_read));
            else
                pagesReadBlock.setBackgroundDrawable(getCornerStatusDrawableByColorResourceId(R.color.read_status_reading));
        }

        noteTextView.setVisibility(View.GONE);
        // Rating 2 shows "(like)" and 1 shows "(dislike)"; any other non-null value still shows
        // the note with the layout's own text.
        if (comic.getRating() != null) {
            if (comic.getRating().shortValue() == 2)
                noteTextView.setText("(like)");
            if (comic.getRating().shortValue() == 1)
                noteTextView.setText("(dislike)");
            noteTextView.setVisibility(View.VISIBLE);
        }

        // Checked rows get a colored background, and the others get a fully transparent one.
        if (isChecked(position)) {
            view.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#330077CC")));
        } else {
            view.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }
    }

    protected boolean isChecked(int position) {
        return checkedItems.get(position, false);
    }

    /**
     * Caches one tinted copy per color. For example, the first call for read_status_read loads the
     * white corner, tints it and stores it, and later calls return that same instance.
     */
    private Drawable getCornerStatusDrawableByColorResourceId(int colorResourceId) {
        if (!cornerStatusDrawablesCache.containsKey(colorResourceId)) {
            cornerStatusDrawablesCache.put(
                colorResourceId,
                this.getContext().getResources().getDrawable(R.drawable.ic_status_corner_white)
            );
            // mutate gives this drawable its own state, so the color filter does not tint other
            // drawables loaded from the same resource. MULTIPLY on a white image yields the color
            // itself.
            cornerStatusDrawablesCache.get(colorResourceId).mutate().setColorFilter(
                this.getContext().getResources().getColor(colorResourceId),
                PorterDuff.Mode.MULTIPLY
            );
        }
        return cornerStatusDrawablesCache.get(colorResourceId);
    }


    public List<Comic> getCheckedComics() {
        List<Comic> checkedComicsList = new ArrayList<Comic>();

        // SparseArray iterates keys in ascending order, so the comics come back in list order.
        for (int i = 0; i < checkedItems.size(); i++) {
            int position = checkedItems.keyAt(i);
            checkedComicsList.add(this.getItem(position));
        }

        return checkedComicsList;
    }

    public boolean toggleCheckItem(int position) {
        if (checkedItems.get(position, false))
            checkedItems.remove(position);
        else
            checkedItems.put(position, true);

        // Return true only if the checked items is empty
        return checkedItems.size() == 0;
    }

    public void clearCheckedItems() {
        checkedItems.clear();
    }

    @Override
    public int getCount() {
        return comicsList.size();
    }

    @Override
    public Comic getItem(int position) {
        return comicsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    /**
     * Maps 1, 2 and 3 to the silver, gold and pink rabbit icons and 0 to transparent; any other
     * value returns 0.
     */
    public static int getImageResourceByAchievement(short achievement) {
        int resourceId = 0;
        switch (achievement) {
            case 0:
                resourceId = android.R.color.transparent;
                break;
            case 1:
                resourceId = R.drawable.ic_rabbit_silver;
                break;
            case 2:
                resourceId = R.drawable.ic_rabbit_gold;
                break;
            case 3:
                resourceId = R.drawable.ic_rabbit_pink;
                break;
        }
        return resourceId;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

	public List<Short> getEnabledFiltersIds() {
		return enabledFiltersIds;
	}
	/**
	 * The new ids take effect only on the next refreshData.
	 */
	public void setEnabledFiltersIds(List<Short> enabledFiltersIds) {
		this.enabledFiltersIds = enabledFiltersIds;
	}
}
