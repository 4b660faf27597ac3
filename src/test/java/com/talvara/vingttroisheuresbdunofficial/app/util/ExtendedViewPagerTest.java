/*
 * Checks that ExtendedViewPager does not turn the page while the current TouchImageView is zoomed,
 * until a drag reaches the image's edge. The setup places three 400x600 images in a pager of
 * exactly that size, starts on the middle page and lays the pager out by hand. Gestures are
 * synthesized as MotionEvents with a shared clock that advances 16 ms per event, and each drag
 * ends by idling the looper and laying out again, so page settling is visible to the assertions.
 */
package com.talvara.vingttroisheuresbdunofficial.app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Le lecteur (J10) : une page zoomée ne tourne qu'une fois le bord de l'image atteint. */
@RunWith(RobolectricTestRunner.class)
public class ExtendedViewPagerTest {

    private ExtendedViewPager pager;
    /**
     * Each page is built once and reused by the adapter, so the test can query its zoom state
     * directly.
     */
    private final TouchImageView[] pages = new TouchImageView[3];
    /**
     * Counts clicks on any page, so the test can check that a pinch is not taken as a tap.
     */
    private int clicks = 0;
    /**
     * Event time for the synthesized gestures, taken from uptime at the end of setUp and advanced
     * by send.
     */
    private long time;

    @Before
    public void setUp() {
        android.app.Activity context = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        pager = new ExtendedViewPager(context);
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new TouchImageView(context);
            // The bitmap has the pager's own 400x600 size, so at scale 1 the image fills the page
            // exactly.
            pages[i].setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)));
            pages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicks++;
                }
            });
        }
        // instantiateItem attaches the prebuilt view for the position, and isViewFromObject relies
        // on that view being the page object.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position], ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        context.setContentView(pager, new ViewGroup.LayoutParams(400, 600));
        // Starting on index 1 leaves a neighbour on each side, so a drag can only turn the page if
        // the zoomed image lets it go.
        pager.setCurrentItem(1, false);
        layout();
        time = SystemClock.uptimeMillis();
    }

    private void layout() {
        // The pager is measured and placed at 400x600 explicitly. Without this its size stays zero
        // and no scroll or zoom bound can be computed.
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 400, 600);
    }

    private void send(int action, float[][] points) {
        int n = points.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0..n-1, so in a two-pointer event the second finger is always
            // pointer 1.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        time += 16;
        // Down time is always 1000 ms before the event time, and each event is 16 ms after the
        // previous one, roughly one frame.
        MotionEvent e = MotionEvent.obtain(time - 1000, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        pager.dispatchTouchEvent(e);
        e.recycle();
    }

    private void pinchOut() {
        send(MotionEvent.ACTION_DOWN, new float[][]{{100, 300}});
        // The pointer index shift marks finger 1 as the pointer going down; the pointer-up event
        // below uses the same encoding.
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[][]{{100, 300}, {300, 300}});
        for (int k = 1; k <= 10; k++) {
            // Each step moves the fingers 8 px further apart. They go from 200 px apart (100 and
            // 300) to 360 px apart (20 and 380) after 10 steps, a spread of 1.8 times.
            send(MotionEvent.ACTION_MOVE, new float[][]{{100 - 8 * k, 300}, {300 + 8 * k, 300}});
        }
        send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[][]{{20, 300}, {380, 300}});
        send(MotionEvent.ACTION_UP, new float[][]{{20, 300}});
    }

    private void drag(float dx) {
        send(MotionEvent.ACTION_DOWN, new float[][]{{200, 300}});
        for (int k = 1; k <= 10; k++) {
            // Ten equal steps of dx/10. For example, drag(100) moves the finger to 210, 220 and so
            // on, up to 300.
            send(MotionEvent.ACTION_MOVE, new float[][]{{200 + dx * k / 10, 300}});
        }
        send(MotionEvent.ACTION_UP, new float[][]{{200 + dx, 300}});
        // Idling runs the pager's settle scroll, and the layout afterwards brings the pages to
        // their final positions.
        ShadowLooper.idleMainLooper();
        layout();
    }

    @Test
    public void zoomedImageKeepsPageUntilItsEdge() {
        pinchOut();
        assertTrue(pages[1].isZoomed());
        // The two-finger gesture must not fire a page's click listener.
        assertEquals(0, clicks);
        drag(100);
        // A 100 px drag to the right only pans the zoomed image, so the pager stays on index 1.
        assertEquals(1, pager.getCurrentItem());
        // Once the left edge of the image shows, the next drag turns the page.
        drag(300);
        drag(300);
        assertEquals(0, pager.getCurrentItem());
    }
}
