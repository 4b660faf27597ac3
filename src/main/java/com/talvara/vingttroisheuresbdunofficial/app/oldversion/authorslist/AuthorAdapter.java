/*
 * List adapter over authors that shows one of four precomputed lists, chosen by two filter
 * preferences: hide authors with no done pages, and hide turbomedia authors. updateAuthorsList
 * builds all four lists at once, so changing filters needs only refreshFilters and no rebuild.
 * Checked state is stored by position in the list currently shown, so after a filter change the
 * checks stay on the same positions rather than on the same authors. Each row is inflated fresh
 * and filled by setViewFromAuthor, which subclasses override for other layouts.
 */
package com.talvara.vingttroisheuresbdunofficial.app.oldversion.authorslist;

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
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.Author;
import com.talvara.vingttroisheuresbdunofficial.app.util.PreferencesUtils;
import com.talvara.vingttroisheuresbdunofficial.app.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthorAdapter extends BaseAdapter {
    private ArrayList<Author> authorsList;
    private ArrayList<Author> nonEmptyAuthorList;
    private ArrayList<Author> nonTurbomediaAuthorList;
    private ArrayList<Author> nonEmptyAndNonTurbomediaAuthorList;
    /**
     * Keys are positions in the shown list. Only checked positions are stored, each mapped to
     * true, so size() is the number of checked items.
     */
    private SparseArray<Boolean> checkedItems;
    /**
     * Holds one tinted corner drawable per color resource id, built on first use.
     */
    private HashMap<Integer, Drawable> cornerStatusDrawablesMap;
    private Context context;
    /**
     * Loaded by refreshFilters; the two filter getters unbox its values.
     */
    private HashMap<String,Boolean> authorsFilters;

    public AuthorAdapter(Context appContext, ArrayList<Author> authorList) {
        // Must come first because refreshFilters reads the context.
        setContext(appContext);
        cornerStatusDrawablesMap = new HashMap<Integer, Drawable>();
        checkedItems = new SparseArray<Boolean>();
        // Filters must be loaded before getCount or getItem is called, since both pick their list
        // through them.
        refreshFilters();
        updateAuthorsList(authorList);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The view argument is not used; a new row is inflated on every call.
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View gridView = inflater.inflate(R.layout.item_author, viewGroup,
                false);
        setViewFromAuthor(gridView, i);
        return gridView;
    }

    /**
     * Both this class and its subclass reach this method from getView, passing a position in the
     * shown list.
     */
    public void setViewFromAuthor(View gridView, int i) {
        Author author = getItem(i);

        TextView nameTextView = (TextView) gridView.findViewById(R.id.author_name);
        TextView pagesNumberTextView = (TextView) gridView.findViewById(R.id.author_pages);
        ViewGroup blockPagesRead = (ViewGroup) gridView.findViewById(R.id.block_pages_read);
        TextView pagesRead = (TextView) gridView.findViewById(R.id.pages_read);
        TextView cacheInfo = (TextView) gridView.findViewById(R.id.cache_info);
        TextView noteTextView = (TextView) gridView.findViewById(R.id.comic_note);

        nameTextView.setText(author.getName());
        pagesNumberTextView.setText(author.getDonePagesNumber() + "/" + author.getGoalPagesNumber());

        // Affiche l'image de l'achievement
        ImageView authorAchievement = (ImageView) gridView.findViewById(R.id.author_achievement);
        authorAchievement.setImageResource(getImageResourceByAchievement(author.getAchievement()));

        // Statut read
        if (author.getPagesRead() == 0) {
            // There are three read states. With nothing read the badge is hidden; fully read shows
            // a colored corner with no count; partly read shows the count on a different color.
            blockPagesRead.setVisibility(View.GONE);
        }
        else if (author.isFullyRead()) {
            Drawable cornerDrawable = getCornerStatusDrawableByColorResourceId(R.color.read_status_read);
            blockPagesRead.setBackgroundDrawable(cornerDrawable);
        }
        else {
            pagesRead.setText(String.valueOf(author.getPagesRead()));
            Drawable cornerDrawable = getCornerStatusDrawableByColorResourceId(R.color.read_status_reading);
            blockPagesRead.setBackgroundDrawable(cornerDrawable);
        }
        // Statut cache
        if (author.getCacheStatus() == Author.CACHE_STATUS_NONE) {
            cacheInfo.setVisibility(View.GONE);
        }
        else {
            if (author.getCacheStatus() == Author.CACHE_STATUS_DONE) {
                cacheInfo.setText("(cached)");
            }
            else {
                // Example: with progress 3 and 10 done pages the text is "(caching 3/10)"; with
                // progress 0 it is "(caching...)".
                cacheInfo.setText("(caching" + (author.getCacheProgress() == 0 ? "..." : " " + author.getCacheProgress() + "/" + author.getDonePagesNumber()) + ")");
            }
        }

        // Statut note
        noteTextView.setVisibility(View.GONE);
        // The note view starts hidden and is shown only for a like or dislike note.
        if (author.getNote() != Author.NOTE_NONE) {
            if (author.getNote() == Author.NOTE_LIKE) noteTextView.setText("(like)");
            if (author.getNote() == Author.NOTE_DISLIKE) noteTextView.setText("(dislike)");
            noteTextView.setVisibility(View.VISIBLE);
        }

        Utils.setFont(getContext(), nameTextView, pagesNumberTextView);
        Utils.setFontBold(getContext(), pagesRead);

        if (isChecked(i)) {
            // Checked rows get a translucent tint, and unchecked rows get an explicitly
            // transparent background.
            gridView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#330077CC")));
        }
        else {
            gridView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }
    }

    protected boolean isChecked(int position) {
        // A position missing from checkedItems counts as unchecked.
        return checkedItems.get(position, false);
    }

    private Drawable getCornerStatusDrawableByColorResourceId(final int colorId)
    {
        if (!cornerStatusDrawablesMap.containsKey(colorId)) {
            // mutate() gives the cached drawable its own state, so tinting it does not change
            // other drawables loaded from the same resource. Each row then reuses that one
            // drawable per color.
            cornerStatusDrawablesMap.put(colorId, getContext().getResources().getDrawable(R.drawable.ic_status_corner_white));
            cornerStatusDrawablesMap.get(colorId)
                    .mutate()
                    .setColorFilter(getContext().getResources().getColor(colorId), PorterDuff.Mode.MULTIPLY);
        }
        return cornerStatusDrawablesMap.get(colorId);
    }

    public ArrayList<Author> getCheckedAuthors() {
        ArrayList<Author> selectedAuthorsList = new ArrayList<>();
        // SparseArray keeps its keys in ascending order, so authors come back in list order, not
        // in the order they were checked.
        for (int i = 0; i < checkedItems.size(); i++) {
            selectedAuthorsList.add(getItem(checkedItems.keyAt(i)));
        }
        return selectedAuthorsList;
    }

    /**
     * Returns true when the toggle leaves nothing checked, for example after unchecking the last
     * checked row.
     */
    public boolean toggleCheckItem(int position) {
        if (checkedItems.get(position, false)) {
            checkedItems.remove(position);
        }
        else {
            checkedItems.put(position, true);
        }
        return checkedItems.size() == 0;
    }

    public void clearCheckedItems() {
        checkedItems.clear();
    }

    @Override
    public int getCount() {
        return getRightAuthorsList().size();
    }

    @Override
    public Author getItem(int i) {
        return getRightAuthorsList().get(i);
    }

    @Override
    public long getItemId(int i) {
        return getItem(i).getId();
    }

    /**
     * Keeps the given list itself as the unfiltered list and rebuilds the three filtered lists
     * from it. For example, an author with 0 done pages who is not turbomedia lands only in
     * nonTurbomediaAuthorList and in the full list.
     */
    public void updateAuthorsList(ArrayList<Author> authorsList) {
        this.authorsList = authorsList;

        nonEmptyAuthorList = new ArrayList<>();
        nonTurbomediaAuthorList = new ArrayList<>();
        nonEmptyAndNonTurbomediaAuthorList = new ArrayList<>();
        for(Author author : this.authorsList) {
            if (author.getDonePagesNumber() != 0) {
                nonEmptyAuthorList.add(author);
            }
            if (!author.isTurbomedia()) {
                nonTurbomediaAuthorList.add(author);
            }
            if (author.getDonePagesNumber() != 0 && !author.isTurbomedia()) {
                nonEmptyAndNonTurbomediaAuthorList.add(author);
            }
        }
    }

    /**
     * Maps an achievement code to its badge. ACHIEVEMENT_NONE gets a transparent color, so the
     * image view shows nothing, and any unknown code returns 0.
     */
    public static int getImageResourceByAchievement(short achievement) {
        switch(achievement) {
            case Author.ACHIEVEMENT_SILVER: return R.drawable.ic_rabbit_silver;
            case Author.ACHIEVEMENT_GOLD: return R.drawable.ic_rabbit_gold;
            case Author.ACHIEVEMENT_PINK: return R.drawable.ic_rabbit_pink;
            case Author.ACHIEVEMENT_NONE: return android.R.color.transparent;
            default: return 0;
        }
    }

    /**
     * Both filters on selects the intersection list. For example, the empty filter on and the
     * turbomedia filter off selects nonEmptyAuthorList.
     */
    private ArrayList<Author> getRightAuthorsList() {
        if (isEmptyFilterEnabled() && isTurbomediaFilterEnabled()) {
            return nonEmptyAndNonTurbomediaAuthorList;
        }
        else if (isEmptyFilterEnabled()) {
            return nonEmptyAuthorList;
        }
        else if (isTurbomediaFilterEnabled()) {
            return nonTurbomediaAuthorList;
        }
        else {
            return authorsList;
        }
    }

    public void refreshFilters() {
        authorsFilters = PreferencesUtils.getAuthorsFilters(context);
    }

    public boolean isEmptyFilterEnabled() {
        // Unboxes the map value, so the map loaded from preferences must contain this key.
        return authorsFilters.get(PreferencesUtils.PREFS_AUTHOR_FILTER_EMPTY_LABEL);
    }

    public boolean isTurbomediaFilterEnabled() {
        return authorsFilters.get(PreferencesUtils.PREFS_AUTHOR_FILTER_TURBOMEDIA_LABEL);
    }

    // Interfaces callback
    public interface OnFiltersChangedListener {
        public void onFiltersChanged();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
