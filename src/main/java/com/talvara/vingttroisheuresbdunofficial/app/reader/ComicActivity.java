/*
 * Shows one comic, loaded by the id in the intent, as a pager of zoomable page images that Picasso
 * fetches by URL. onCreate settles on one of three states: a notice for an incompatible comic, a
 * block for a comic with no pages, or the pager, which can open at a requested page. Each page
 * selection updates the action bar subtitle and, when a further page is reached, raises the
 * comic's stored read count through the Dao. Tapping a page toggles the action bar and fullscreen.
 * The menu rates the comic, marks it read, or jumps to a random unread comic from the same session
 * by starting this activity again with the new id.
 */
package com.talvara.vingttroisheuresbdunofficial.app.reader;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.Routes;
import com.talvara.vingttroisheuresbdunofficial.app.database.Dao;
import com.talvara.vingttroisheuresbdunofficial.app.util.ExtendedViewPager;
import com.talvara.vingttroisheuresbdunofficial.app.util.Log;
import com.talvara.vingttroisheuresbdunofficial.app.util.TouchImageView;
import com.squareup.picasso.Picasso;

import greendao.entity.Comic;
import greendao.entity.ComicDao;

import java.util.List;
import java.util.Random;

public class ComicActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener {

    private Comic comic;

    private ExtendedViewPager pager;
    private View nextButton;
    private View firstPageButton;
    private ProgressBar scrapProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a comicId there is nothing to show, so the activity ends before any layout is
        // set.
        if (!getIntent().hasExtra("comicId")) {
            finish();
            return;
        }

        // load returns null when no row has this id, which the next check handles.
        comic = Dao.getSession(this).getComicDao().load(getIntent().getLongExtra("comicId", 0));

        if (comic == null) {
            Toast.makeText(this, "BD introuvable", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setContentView(R.layout.activity_comic);


        getSupportActionBar().setTitle(comic.getUser().getName());

        scrapProgressBar = (ProgressBar) findViewById(R.id.scrap_loader);
        nextButton = findViewById(R.id.button_next);
        firstPageButton = findViewById(R.id.button_go_to_first_page);
        pager = (ExtendedViewPager) findViewById(R.id.pager);


        // setSystemUiVisibility exists only from Honeycomb on, hence the version check; the flag
        // lets the pager lay out as if the status bar were already hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        pager.setOnPageChangeListener(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextComic();
            }
        });
        nextButton.setVisibility(View.GONE);
        firstPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0, true);
            }
        });

        // Every optional block starts hidden; the branch below reveals at most one of them, and
        // none when an incompatible comic of another type only gets a toast.
        findViewById(R.id.block_no_page).setVisibility(View.GONE);
        findViewById(R.id.block_turbomedia_error).setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        firstPageButton.setVisibility(View.GONE);

        if (!comic.isCompatible()) {
            switch (comic.getType()) {
                // Type 2 has its own error block; any other incompatible type just shows a short
                // toast over an empty screen.
                case 2:
                    findViewById(R.id.block_turbomedia_error).setVisibility(View.VISIBLE);
                    break;
                default:
                    Toast.makeText(this, "BD incompatible", Toast.LENGTH_SHORT).show();
                    break;
            }

        } else if (comic.getPageList().size() == 0) {
            findViewById(R.id.block_no_page).setVisibility(View.VISIBLE);

        } else {
            pager.setVisibility(View.VISIBLE);

            pager.setAdapter(new TouchImageAdapter());
            // The pager fires no selection for the page it opens on, so it is recorded here.
            onPageSelected(0);

            // goToPage counts from 1 while the pager counts from 0, so goToPage 5 selects item 4.
            // Moving to another item fires onPageSelected, which hides the first-page shortcut, so
            // the shortcut is shown only after the move.
            if (getIntent().hasExtra("goToPage")) {
                int pageToGoTo = getIntent().getIntExtra("goToPage", 1);
                pager.setCurrentItem(pageToGoTo - 1);
                // The shortcut back to page 1 appears only for a start page past 1; goToPage 1
                // stays on item 0 without it.
                if (nextButton.getVisibility() == View.GONE && pageToGoTo > 1) {
                    firstPageButton.setVisibility(View.VISIBLE);
                }
            }

            // Uses the item the pager actually holds, which setCurrentItem keeps between 0 and
            // count minus one, so even an out-of-range goToPage yields a real page number.
            setActionBarSubtitleByPageNumber(pager.getCurrentItem() + 1);
        }
    }


    /**
     * The next-comic action is offered only outside the event period, as Routes decides.
     */
    protected boolean isNextComicButtonAvailable() {
        return !Routes.isDuringTheEvent();
    }


    private void goToNextComic() {
        // Candidates share this comic's session, have at least one page done, are not this comic,
        // have a compatible type and a read count of 0.
        List<Comic> possibleNextComics =
                Dao
                        .getSession(this)
                        .getComicDao()
                        .queryBuilder()
                        .where(ComicDao.Properties.SessionId.eq(comic.getSessionId()))
                        .where(ComicDao.Properties.PagesDone.gt(0))
                        .where(ComicDao.Properties.Id.notEq(comic.getId()))
                        .where(ComicDao.Properties.Type.in(Comic.COMPATIBLE_TYPES))
                        .where(ComicDao.Properties.ReadCount.eq(0))
                        .list();

        if (possibleNextComics.isEmpty()) {
            Toast.makeText(this, getString(R.string.cant_find_next_comic), Toast.LENGTH_SHORT).show();

        } else {

            Random rand = new Random();
            int min = 0;
            int max = possibleNextComics.size() - 1;
            // With min 0 this is nextInt(size), an index from 0 to size minus one; three
            // candidates give 0, 1 or 2 with equal chance.
            int randomIndex = rand.nextInt((max - min) + 1) + min;

            long nextComicId = possibleNextComics.get(randomIndex).getId();

            Intent intent = new Intent(this, ComicActivity.class);
            // Every current extra is carried over, then comicId is replaced by the chosen comic,
            // which opens at its first page.
            intent.putExtras(getIntent().getExtras());
            // Replaces the carried-over comicId; the other extras travel with it.
            intent.putExtra("comicId", nextComicId);
            intent.removeExtra("goToPage");
            startActivity(intent);
            // finish closes this comic, so back does not return to it; the transition override
            // comes after startActivity and finish so that it applies to this switch.
            finish();
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Any page change hides the first-page shortcut; onCreate shows it again only after its
        // initial jump.
        firstPageButton.setVisibility(View.GONE);


        int pageNumber =  position + 1; // Page number is 1-indexed

        setActionBarSubtitleByPageNumber(pageNumber);

        // The read count holds the furthest page reached and never drops: going back from page 5
        // to page 3 leaves it at 5 and skips the write.
        if (pageNumber > comic.getReadCount()) {
            comic.setReadCount(pageNumber);
            Dao.getSession(this).getComicDao().update(comic);

            // The menu is rebuilt only once the comic counts as fully read by Comic's own test.
            if (comic.isFullyRead()) {
                supportInvalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}


    // region Events

    private void toggleActionBarAndFullScreen() {
        // Leaving fullscreen brings the action bar back; entering it hides the bar and both
        // floating buttons as well.
        if (isFullScreenMode()) {
            getSupportActionBar().show();
            toggleFullscreen(false);
        } else {
            getSupportActionBar().hide();
            toggleFullscreen(true);
            nextButton.setVisibility(View.GONE);
            firstPageButton.setVisibility(View.GONE);
        }
    }



    private void toggleFullscreen() {
        // Flips the current fullscreen state.
        toggleFullscreen(!isFullScreenMode());
    }

    private void toggleFullscreen(boolean fullscreen) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // The flag is changed only when the state differs, so asking for the current state leaves
        // the flags as they are; setAttributes then applies them to the window.
        if (fullscreen && !isFullScreenMode())
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (!fullscreen && isFullScreenMode())
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    private boolean isFullScreenMode() {
        // Fullscreen is read straight from the window flags, so no separate field has to be kept
        // in sync.
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
    // endregion


    private class TouchImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // This is the same list that onCreate checks for emptiness, so the adapter is set only
            // when this count is above zero.
            return comic.getPageList().size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page gets a new view, added to the container and returned as the key that
            // isViewFromObject compares and destroyItem removes.
            TouchImageView img = new TouchImageView(container.getContext());
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            Log.d("dev", "author.getPages().get(position).getUrl(): " + comic.getPageList().get(position).getUrl());
            // Picasso shows the placeholder until the page image has loaded into the view.
            Picasso.with(ComicActivity.this)
                    .load(comic.getPageList().get(position).getUrl())
                    .placeholder(R.drawable.comic_placeholder)
                    .into(img);


            // A tap on any page toggles the action bar and fullscreen together.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleActionBarAndFullScreen();
                }
            });
            return img;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }


    // region Actionbar

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.comic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Rating 2 marks a like and 1 a dislike, while null clears the rating. Each change is
        // saved through the Dao; like, clear and mark-as-read rebuild the menu, while dislike
        // moves on to another comic.
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_next_comic:
                goToNextComic();
                break;
            case R.id.action_like:
                comic.setRating((short) 2);
                Dao.getSession(this).getComicDao().update(comic);
                supportInvalidateOptionsMenu();
                break;
            case R.id.action_remove_like:
            case R.id.action_remove_dislike:
                comic.setRating(null);
                Dao.getSession(this).getComicDao().update(comic);
                supportInvalidateOptionsMenu();
                break;
            case R.id.action_dislike:
                comic.setRating((short) 1);
                Dao.getSession(this).getComicDao().update(comic);
                goToNextComic();
                break;
            case R.id.action_mark_as_read:
                // Marking as read sets the read count to the pages done, the same total the
                // subtitle shows.
                comic.setReadCount(comic.getPagesDone());
                Dao.getSession(this).getComicDao().update(comic);
                supportInvalidateOptionsMenu();
                break;
        }
        // Every item, handled here or not, is also passed to super, whose result is returned.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Every action starts hidden, and of them only next-comic can be shown again, when
        // isNextComicButtonAvailable allows it.
        menu.findItem(R.id.action_cache).setVisible(false);
        menu.findItem(R.id.action_uncache).setVisible(false);
        menu.findItem(R.id.action_like).setVisible(false);
        menu.findItem(R.id.action_remove_like).setVisible(false);
        menu.findItem(R.id.action_dislike).setVisible(false);
        menu.findItem(R.id.action_remove_dislike).setVisible(false);
        menu.findItem(R.id.action_mark_as_read).setVisible(false);
        menu.findItem(R.id.action_next_comic).setVisible(false);

        menu.findItem(R.id.action_next_comic).setVisible(isNextComicButtonAvailable());

        return true;
    }


    private void setActionBarSubtitleByPageNumber(int currentPage) {
        // With 12 pages done, page 3 reads "Page 3/12"; the subtitle is empty when the comic has
        // no pages.
        getSupportActionBar().setSubtitle(comic.hasPages()
                ? "Page " + currentPage + "/" + comic.getPagesDone()
                : ""
        );
    }
    // endregion
}
