/*
 * Shows one author's comic as a swipeable pager, records how far the reader got, and offers menu
 * actions for caching, rating and jumping to a random next comic. onCreate loads the Author from
 * the "authorId" extra. If its page references are already known, it uses TouchImageAdapter, which
 * loads every page from its URL. Otherwise FetchPagesTask fetches them and installs
 * ComicPagerAdapter, whose fragments read pages CacheService has already saved from disk and the
 * rest from their URLs. Each page selection raises an in-memory pages-read mark that onPause
 * saves. Tapping a page toggles the action bar, the window's full-screen flag and the next button
 * together.
 */
package com.talvara.vingttroisheuresbdunofficial.app.oldversion;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.Author;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.ComicPage;
import com.talvara.vingttroisheuresbdunofficial.app.util.ExtendedViewPager;
import com.talvara.vingttroisheuresbdunofficial.app.util.Log;
import com.talvara.vingttroisheuresbdunofficial.app.util.TouchImageView;
import com.talvara.vingttroisheuresbdunofficial.app.util.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ComicActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener
{
    private Author author;
    private ExtendedViewPager pager;
    private ProgressBar scrapProgressBar;
    private View nextButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if (!getIntent().hasExtra("authorId")) {
            // TODO - handle error
            finish();
        }
        
        author = Author.findById(this, getIntent().getLongExtra("authorId", 0));
        if (author == null) {
            // TODO - handle error
            finish();
            // finish() does not end onCreate, so without this return the code below would use a
            // null author.
            return;
        }

        setContentView(R.layout.activity_comic);

        getSupportActionBar().setTitle(author.getName());
        scrapProgressBar = (ProgressBar) findViewById(R.id.scrap_loader);

        nextButton = findViewById(R.id.button_next);
        pager = (ExtendedViewPager) findViewById(R.id.pager);
        
        // Lay out the pager as if the status bar were hidden
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) pager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        
        pager.setOnPageChangeListener(this);
        
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goToNextComic();
            }
        });
        
        // There are three outcomes: page references are already known, the author is flagged
        // turbomedia and shows the error block without fetching, or the pages are fetched in the
        // background.
        if (author.hasPagesReferences()) {
            pager.setAdapter(new TouchImageAdapter());
            // The pager fires no selection for the page it opens on, so it is recorded here.
            onPageSelected(0);
        } else {
            if (author.isTurbomedia()) {
                pager.setVisibility(View.GONE);
                findViewById(R.id.block_turbomedia_error).setVisibility(View.VISIBLE);
            } else {
                FetchPagesTask fetchPagesTask = new FetchPagesTask();
                fetchPagesTask.execute(author);
            }
        }
    }
    
    private void goToNextComic()
    {
        // When the screen was opened from the cached authors list, the next comic is picked only
        // among authors whose cache row has status 4.
        boolean authorNotReadInCache = getIntent().getBooleanExtra("wasInCachedAuthorsList", false);
        String query;
        long nextAuthorId = -1;
        
        if (authorNotReadInCache) {
            // Both queries take authors that have done pages, are not turbomedia and have no page
            // read; this one also requires a completed cache row.
            query =
                    "select a._id from author a "
                    + "join author_cache c on c.author_id = a._id "
                    + "where a.done_pages_number > 0 "
                    + "and a.is_turbomedia = 0 "
                    + "and a.pages_read = 0 "
                    + "and c.status = 4;";
        } else {
            query =
                    "select a._id from author a "
                    + "where a.done_pages_number > 0 "
                    + "and a.is_turbomedia = 0 "
                    + "and a.pages_read = 0;";
        }

        DbHelper dbHelper = new DbHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                // Picks the row at the index Utils.randInt returns for the range 0 to count - 1,
                // so an empty result is skipped by the check above.
                cursor.moveToPosition(Utils.randInt(0, cursor.getCount() - 1));
                nextAuthorId = cursor.getLong(0);
            }
            cursor.close();
        }
        db.close();
        
        // -1 is the sentinel left when no candidate row was found.
        if (nextAuthorId == -1) {
            Toast.makeText(this, getString(R.string.cant_find_next_comic), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, ComicActivity.class);
            // Copying every extra keeps wasInCachedAuthorsList across consecutive hops; only
            // authorId is replaced.
            intent.putExtras(getIntent().getExtras());
            intent.putExtra("authorId", nextAuthorId);
            startActivity(intent);
            // Finishing this screen keeps the back stack from growing with each hop. The
            // transition is set after startActivity and finish.
            finish();
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
        }
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // Positions start at 0 and page numbers at 1.
        int pageNumber = position + 1;
        setActionBarSubtitleByPageNumber(pageNumber);
        
        // pagesRead is a high-water mark. For example, after 3 pages read, selecting page 5 sets
        // it to 5, and going back to page 2 leaves it at 5.
        if (pageNumber > author.getPagesRead()) {
            author.setPagesRead(pageNumber);
            if (author.isFullyRead()) {
                // When the comic becomes fully read, the menu is rebuilt so the mark-as-read item
                // can be hidden.
                supportInvalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // onPageSelected changes the count only in memory, so it is saved each time the screen is
        // left.
        author.updatePagesRead(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Actions that change the author's state call supportInvalidateOptionsMenu so that
        // onPrepareOptionsMenu recomputes which items show. Dislike instead moves straight on to
        // another comic.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_cache:
                author.addToOfflineCachingQueue(this, Author.CACHE_TYPE_MANUAL);
                supportInvalidateOptionsMenu();
                break;
            case R.id.action_uncache:
                author.deleteFromCache(this);
                supportInvalidateOptionsMenu();
                break;
            case R.id.action_next_comic:
                goToNextComic();
                break;
            case R.id.action_like:
                author.updateNote(this, Author.NOTE_LIKE);
                supportInvalidateOptionsMenu();
                break;
            case R.id.action_remove_like:
            case R.id.action_remove_dislike:
                author.updateNote(this, Author.NOTE_NONE);
                supportInvalidateOptionsMenu();
                break;
            case R.id.action_dislike:
                author.updateNote(this, Author.NOTE_DISLIKE);
                goToNextComic();
                break;
            case R.id.action_mark_as_read:
                author.markAsRead(this);
                supportInvalidateOptionsMenu();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.comic, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // For a readable author, cache/uncache, like/remove-like and dislike/remove-dislike each
        // show one item of their pair. The dislike pair and mark-as-read are then removed from the
        // menu, and next comic is hidden.
        if (author != null && author.isValidForReading()) {
            menu.findItem(R.id.action_cache).setVisible(!author.isCachedOrCaching());
            menu.findItem(R.id.action_uncache).setVisible(author.isCachedOrCaching());

            menu.findItem(R.id.action_like).setVisible(!author.isLiked());
            menu.findItem(R.id.action_remove_like).setVisible(author.isLiked());

            menu.findItem(R.id.action_dislike).setVisible(!author.isDisliked());
            menu.findItem(R.id.action_remove_dislike).setVisible(author.isDisliked());

            menu.findItem(R.id.action_mark_as_read).setVisible(!author.isFullyRead());

            menu.removeItem(R.id.action_dislike);
            menu.removeItem(R.id.action_remove_dislike);
            menu.removeItem(R.id.action_mark_as_read);
    
            menu.findItem(R.id.action_next_comic).setVisible(false);
        } else {
            // When author is null or not valid for reading, every item is hidden except
            // action_next_comic, which keeps the visibility the menu resource gives it.
            menu.findItem(R.id.action_cache).setVisible(false);
            menu.findItem(R.id.action_uncache).setVisible(false);
    
            menu.findItem(R.id.action_like).setVisible(false);
            menu.findItem(R.id.action_remove_like).setVisible(false);
    
            menu.findItem(R.id.action_dislike).setVisible(false);
            menu.findItem(R.id.action_remove_dislike).setVisible(false);
    
            menu.findItem(R.id.action_mark_as_read).setVisible(false);
        }

        return true;
    }

    /**
     * Used when page references were already loaded. It shows getDonePagesNumber pages, each
     * loaded from its URL with a placeholder, so it expects the pages list to hold at least that
     * many entries.
     */
    private class TouchImageAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return author.getDonePagesNumber();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position)
        {
            TouchImageView img = new TouchImageView(container.getContext());
            // The view is added to the container here and removed in destroyItem; the view itself
            // serves as the page key that isViewFromObject compares.
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            Log.d("pagedebug", "author.getPages().get(position).getUrl(): " + author.getPages().get(position).getUrl());
            Picasso.with(ComicActivity.this).load(author.getPages().get(position).getUrl()).placeholder(R.drawable.comic_placeholder).into(img);
            img.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleActionBarAndFullScreen();
                }
            });

            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }
    }
    
    /**
     * Static, so it keeps its own reference to the author passed in rather than the activity's
     * field.
     */
    private static class ComicPagerAdapter extends FragmentPagerAdapter 
    {
        private Author author;

        public ComicPagerAdapter(FragmentManager fm, Author author) 
        {
            super(fm);
            this.author = author;
        }

        @Override
        public Fragment getItem(int i) 
        {
            // Cache progress counts pages saved from page 1 onward, so position i is on disk once
            // progress is at least i + 1. For example, progress 3 serves positions 0 to 2 from
            // files and position 3 onward from URLs.
            if (author.getCacheProgress() >= i + 1) {
                // comic page is cached
                return ComicPageFragment.newInstanceByPageNumber(author.getId(), i + 1);
            } else {
                // comic page is not cached yet or there is no cache at all
                return ComicPageFragment.newInstanceByUrl(author.getPages().get(i).getUrl());
            }
        }

        @Override
        public int getCount() 
        {
            // The count comes from the pages list size, unlike TouchImageAdapter, which uses
            // getDonePagesNumber.
            return author.getPages().size();
        }
    }
    
    /**
     * Public, static and with an empty constructor so the framework can recreate it from its
     * arguments alone.
     */
    public static class ComicPageFragment extends Fragment 
    {
        public static ComicPageFragment newInstanceByPageNumber(long authorId, int pageNumber) 
        {
            ComicPageFragment fragment = new ComicPageFragment();
            Bundle args = new Bundle();
            args.putLong("authorId", authorId);
            args.putInt("pageNumber", pageNumber);
            fragment.setArguments(args);
            return fragment;
        }
        public static ComicPageFragment newInstanceByUrl(String url) 
        {
            ComicPageFragment fragment = new ComicPageFragment();
            Bundle args = new Bundle();
            args.putString("url", url);
            fragment.setArguments(args);
            return fragment;
        }
        public ComicPageFragment() 
        {
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_page, container, false);

            // Arguments with a url key come from newInstanceByUrl. Otherwise authorId and
            // pageNumber locate the file CacheService saved.
            if (getArguments().containsKey("url")) {
                Picasso.with(getActivity()).load(getArguments().getString("url")).into((ImageView) rootView.findViewById(R.id.page));
            } else {
                File externalFilesDir = getActivity().getExternalFilesDir(null);
                File downloadedFile = new File(externalFilesDir, "cached_comics/" + getArguments().getLong("authorId") + "_" + getArguments().getInt("pageNumber"));
                Picasso.with(getActivity()).load(downloadedFile).into((ImageView) rootView.findViewById(R.id.page));
            }
            
            rootView.findViewById(R.id.page).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // getActivity() returns null when the fragment is detached, and null fails
                    // instanceof, so a tap then does nothing.
                    if (getActivity() instanceof ComicActivity) {
                        ((ComicActivity) getActivity()).toggleActionBarAndFullScreen();
                    }
                }
            });
            
            return rootView;
        }
    }
    
    /**
     * Full-screen state is read from the window flag, and the action bar and next button follow
     * it. INVISIBLE keeps the button's layout space.
     */
    private void toggleActionBarAndFullScreen()
    {
        if (isFullScreenMode()) {
            getSupportActionBar().show();
            toggleFullscreen(false);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            getSupportActionBar().hide();
            toggleFullscreen(true);
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    private void toggleFullscreen() 
    {
        boolean enterFullScreen = !isFullScreenMode();
        toggleFullscreen(enterFullScreen);
    }

    private void toggleFullscreen(boolean enterFullScreen)
    {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // The flag is changed only when it differs from the requested state, though the attributes
        // are always reapplied.
        if (enterFullScreen && !isFullScreenMode()) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        if (!enterFullScreen && isFullScreenMode()) {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);
    }

    private boolean isFullScreenMode() 
    {
        // The window flag is the only record of full-screen state; no separate field tracks it.
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
    
    private class FetchPagesTask extends AsyncTask<Author, Void, ArrayList<ComicPage>>
    {
        @Override
        protected void onPreExecute()
        {
            scrapProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<ComicPage> doInBackground(Author... params)
        {
            // Runs off the main thread. The result is handled in onPostExecute, where null means
            // the pages can't be listed.
            return params[0].fetchPagesList(ComicActivity.this);
        }

        @Override
        protected void onPostExecute(ArrayList<ComicPage> pagesList)
        {
            scrapProgressBar.setVisibility(View.GONE);
            Log.i(FetchPagesTask.class.getSimpleName(), "onPostExecute()");
            
            // A null list records the author as turbomedia and shows the same error block onCreate
            // uses.
            if (pagesList == null) {
                author.markAsTurbomedia(ComicActivity.this);
                pager.setVisibility(View.GONE);
                findViewById(R.id.block_turbomedia_error).setVisibility(View.VISIBLE);
            } else {
                author.setPages(pagesList);
                pager.setAdapter(new ComicPagerAdapter(getSupportFragmentManager(), author));
                // An empty list shows the no-page block instead of the pager. Otherwise page 1 is
                // recorded as read and titled.
                if (pagesList.size() > 0) {
                    onPageSelected(0);
                } else {
                    pager.setVisibility(View.GONE);
                    findViewById(R.id.block_no_page).setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    private void setActionBarSubtitleByPageNumber(int pageNumber)
    {
        // The subtitle reads "Page n/total", or stays empty when there are no pages.
        getSupportActionBar().setSubtitle(author.getPages().size() > 0 ? "Page " + pageNumber + "/" + author.getPages().size() : "");
    }
}
