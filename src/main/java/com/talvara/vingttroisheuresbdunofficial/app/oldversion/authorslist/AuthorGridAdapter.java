/*
 * Grid version of the author adapter that shows each author as a thumbnail tile. It inherits the
 * filtered lists, checked positions and filters from AuthorAdapter and replaces only the layout
 * and the filling of a tile. Each tile shows check, cache and like markers. For authors who have
 * pages and are not turbomedia, it also shows a read-status corner and the first page image, which
 * Picasso loads from the cached file when there is one and from its URL otherwise. The nested
 * transformation crops each image to its central square before Picasso fits it into the view.
 */
package com.talvara.vingttroisheuresbdunofficial.app.oldversion.authorslist;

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
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.Author;
import com.talvara.vingttroisheuresbdunofficial.app.util.Log;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthorGridAdapter extends AuthorAdapter {
    /**
     * This class's own cache for its private corner lookup below; it holds the top-corner drawable
     * for each color.
     */
    private HashMap<Integer, Drawable> cornerStatusDrawablesMap = new HashMap<>();

    public AuthorGridAdapter(Context appContext, ArrayList<Author> authorList) {
        super(appContext, authorList);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View gridView = inflater.inflate(R.layout.item_comic_thumb, viewGroup,
                false);
        setViewFromAuthor(gridView, i);
        return gridView;
    }

    @Override
    public void setViewFromAuthor(View gridView, int i) {
        ImageView comicImageView = (ImageView) gridView.findViewById(R.id.thumb);
        TextView nameTextView = (TextView) gridView.findViewById(R.id.author_name);
        TextView pagesNumberTextView = (TextView) gridView.findViewById(R.id.author_pages);
        ViewGroup blockPagesRead = (ViewGroup) gridView.findViewById(R.id.block_pages_read);
        TextView pagesRead = (TextView) gridView.findViewById(R.id.pages_read);
        View checked = gridView.findViewById(R.id.checked);
        View cached = gridView.findViewById(R.id.cached);
        View liked = gridView.findViewById(R.id.liked);

        Author author = getItem(i);

        Log.v(getClass().getSimpleName(), "Rendering author " + author.getId() + "...");

        nameTextView.setText(author.getName());
        pagesNumberTextView.setText(author.getDonePagesNumber() + "/" + author.getGoalPagesNumber());

        // Affiche l'image de l'achievement
        ImageView authorAchievement = (ImageView) gridView.findViewById(R.id.author_achievement);
        authorAchievement.setImageResource(getImageResourceByAchievement(author.getAchievement()));

        // The markers are set before the early return below, so empty and turbomedia authors show
        // them too.
        checked.setVisibility(isChecked(i) ? View.VISIBLE : View.GONE);
        cached.setVisibility(author.isCached() ? View.VISIBLE : View.GONE);
        liked.setVisibility(author.isLiked() ? View.VISIBLE : View.GONE);

        // Authors with no done pages and turbomedia authors stop here, keeping the layout's
        // default read corner and an empty image.
        if(author.getDonePagesNumber() == 0 || author.isTurbomedia()) {
            return;
        }

        // Statut
        if (author.getPagesRead() == 0) {
            blockPagesRead.setVisibility(View.GONE);
        }
        else if (author.isFullyRead()) {
            Drawable cornerDrawable = getCornerStatusDrawableByColorResourceId(R.color.read_status_read_grid);
            blockPagesRead.setBackgroundDrawable(cornerDrawable);
        }
        else {
            pagesRead.setText(String.valueOf(author.getPagesRead()));
            Drawable cornerDrawable = getCornerStatusDrawableByColorResourceId(R.color.read_status_reading_grid);
            blockPagesRead.setBackgroundDrawable(cornerDrawable);
        }

        // Image
        if (author.hasPages()) {
            // A cached author loads page 1 from its cached files, and any other author loads from
            // the first page URL. In both cases the square crop runs before fit() scales the image
            // to the view.
            if (author.isCached()) {
                Picasso.with(getContext())
                        .load(author.getCachedPageFile(getContext(), 1))
                        .transform(new CropSquareTransformation())
                        .fit()
                        .into(comicImageView);
            }
            else {
                Picasso.with(getContext())
                        .load(author.getFirstPageUrl(getContext()))
                        .transform(new CropSquareTransformation())
                        .fit()
                        .into(comicImageView);
            }
        }
    }

    private Drawable getCornerStatusDrawableByColorResourceId(final int colorId)
    {
        if (!cornerStatusDrawablesMap.containsKey(colorId)) {
            cornerStatusDrawablesMap.put(colorId, getContext().getResources().getDrawable(R.drawable.ic_status_corner_top_white));
            cornerStatusDrawablesMap.get(colorId)
                    .mutate()
                    .setColorFilter(getContext().getResources().getColor(colorId), PorterDuff.Mode.MULTIPLY);
        }
        return cornerStatusDrawablesMap.get(colorId);
    }

    public class CropSquareTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Example: a 300x500 source gives size 300, x 0 and y 100, so the middle 300x300
            // square is kept.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
            // createBitmap can return the source itself when the crop covers the whole bitmap;
            // recycling is skipped then because that same bitmap is returned to Picasso.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso includes this key in its cache identity, so the key must change whenever the
            // transformation's output changes.
            return "square()";
        }
    }

    /**
     * Author whose first page URL is set directly rather than derived; the context overload
     * ignores its argument.
     */
    public static class GridAuthor extends Author {
        private String firstPageUrl;

        @Override
        public String getFirstPageUrl(Context context) {
            return getFirstPageUrl();
        }

        public String getFirstPageUrl() {
            return firstPageUrl;
        }

        public void setFirstPageUrl(String firstPageUrl) {
            this.firstPageUrl = firstPageUrl;
        }
    }
}
