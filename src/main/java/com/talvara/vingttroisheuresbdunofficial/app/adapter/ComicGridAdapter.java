/*
 * Renders the parent's comic list as grid cells, each showing the author, pages over goal, an
 * achievement icon, checked and starred overlays, a top-corner read status and a square-cropped
 * cover thumbnail loaded with Picasso. Data loading, filtering, sorting and check state all come
 * from ComicAdapter; only the cell rendering differs. It keeps its own tinted-drawable cache with
 * a top-corner image, separate from the parent's private one.
 */
package com.talvara.vingttroisheuresbdunofficial.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import greendao.entity.Comic;
import greendao.entity.Session;

import java.util.HashMap;
import java.util.List;

public class ComicGridAdapter extends ComicAdapter {

    /**
     * Filled lazily by this class's own getCornerStatusDrawableByColorResourceId; it is assigned
     * after super returns, in both constructors.
     */
    private HashMap<Integer, Drawable> cornerStatusDrawablesMap;
    public ComicGridAdapter(final Context context, final Session eventSession) {
        super(context, eventSession);

        cornerStatusDrawablesMap = new HashMap<Integer, Drawable>();
    }

    public ComicGridAdapter(final Context context, final Session eventSession, List<Short> enabledFiltersIds) {
        super(context, eventSession, enabledFiltersIds);

        cornerStatusDrawablesMap = new HashMap<Integer, Drawable>();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // inflate the layout for each item
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Always inflates a new cell rather than reusing the passed view.
        view = layoutInflater.inflate(R.layout.item_comic_thumb, parent, false);

        setViewFromAuthor(view, position);

        return view;
    }


    public void setViewFromAuthor(View view, int position) {
        final ImageView thumbView = (ImageView) view.findViewById(R.id.thumb);
        TextView authorNameTextView = (TextView) view.findViewById(R.id.author_name);
        TextView authorPagesTextView = (TextView) view.findViewById(R.id.author_pages);

        ViewGroup pagesReadBlock = (ViewGroup) view.findViewById(R.id.block_pages_read);
        TextView pagesReadTextView = (TextView) view.findViewById(R.id.pages_read);

        View checkedOverlay = view.findViewById(R.id.checked);
        View cachedOverlay = view.findViewById(R.id.cached);
        View likedOverlay = view.findViewById(R.id.liked);

        Comic comic = this.getItem(position);

        authorNameTextView.setText(comic.getAuthor().getName());
        authorPagesTextView.setText(comic.getPagesDone() + "/" + comic.getPagesGoal());

        ((ImageView)view.findViewById(R.id.author_achievement)).setImageResource(getImageResourceByAchievement(comic.getAchievement()));

        checkedOverlay.setVisibility(isChecked(position)?View.VISIBLE:View.GONE);
        likedOverlay.setVisibility(comic.isStarred()?View.VISIBLE:View.GONE);


        // Always hidden here.
        cachedOverlay.setVisibility(View.GONE);

        // Read status and thumbnail are set only for compatible comics with at least one page
        // done; other cells keep the layout's defaults.
        if (comic.getPagesDone() != 0 && comic.isCompatible()) {
            if (comic.getReadCount() == 0)
                pagesReadBlock.setVisibility(View.GONE);
            else {
                // A fully read comic shows only the tinted corner, with no count text.
                if (comic.isFullyRead()) {
                    pagesReadBlock.setBackgroundDrawable(getCornerStatusDrawableByColorResourceId(R.color.read_status_read_grid));
                } else {
                    pagesReadTextView.setText(String.valueOf(comic.getReadCount()));
                    pagesReadBlock.setBackgroundDrawable(getCornerStatusDrawableByColorResourceId(R.color.read_status_reading_grid));
                }
            }


            if (comic.hasPages() && !comic.getPageList().isEmpty()) {
                // First image is the cover
                String url = comic.getPageList().get(0).getUrl();

                // Point to the mini version of the page image
                if (getContext().getResources().getBoolean(R.bool.use_mini_url_for_thumbnail)) {
                    // Regex rewrite of the page URL: for example, ".../planches/p1.png" becomes
                    // ".../miniplanches/p1.jpg". The $ anchors change only the final extension.
                    url = url.replaceAll("/planches/", "/miniplanches/")
                            .replaceAll("\\.jpg$", ".jpg")
                            .replaceAll("\\.png$", ".jpg")
                            .replaceAll("\\.jpeg$", ".jpg");
                }
                // Picasso loads asynchronously into the ImageView, cropping the image square and
                // fitting it to the view's size.
                Picasso.with(getContext())
                    .load(url)
                    .transform(new CropSquareTransformation())
                    .fit()
                    .into(thumbView)
                ;
            }
        }
    }

    /**
     * Uses the same lazy tint-and-cache scheme as the parent, but with the top-corner image; being
     * private, it does not override the parent's method.
     */
    private Drawable getCornerStatusDrawableByColorResourceId(int colorResourceId) {
        if (!cornerStatusDrawablesMap.containsKey(colorResourceId)) {
            cornerStatusDrawablesMap.put(
                colorResourceId,
                this.getContext().getResources().getDrawable(R.drawable.ic_status_corner_top_white)
            );
            cornerStatusDrawablesMap.get(colorResourceId).mutate().setColorFilter(
                this.getContext().getResources().getColor(colorResourceId),
                PorterDuff.Mode.MULTIPLY
            );
        }
        return cornerStatusDrawablesMap.get(colorResourceId);
    }


    public class CropSquareTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Crops the centered square; for example, 800x600 gives size 600, x 100 and y 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
            // Picasso expects a transformation to recycle the source when it returns a new bitmap.
            // createBitmap can return the source itself when nothing is cropped, and that bitmap
            // must not be recycled.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso uses this key as part of its cache key, so results of this transform are
            // cached separately from untransformed loads of the same image.
            return "square()";
        }
    }
}
