/*
 * ViewPager whose only change is in canScroll, the check ViewPager makes before it starts a page
 * drag; only TouchImageView children are treated differently.
 */
package com.talvara.vingttroisheuresbdunofficial.app.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager that leaves a horizontal drag to the page's TouchImageView while that image is
 * zoomed and can still move that way, so the page turns only once the image edge is reached.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // dx > 0 is a drag to the right, which shows what lies on the left of the image.
        if (v instanceof TouchImageView) {
            // dx is negated because canScrollHorizontallyFroyo takes the side where image is
            // hidden. A drag right of dx 20 asks direction -20, whether image lies past the left
            // edge, and true keeps the drag in the image.
            return ((TouchImageView) v).canScrollHorizontallyFroyo(-dx);
        }
        // Any other view gets ViewPager's own check.
        return super.canScroll(v, checkV, dx, x, y);
    }
}
