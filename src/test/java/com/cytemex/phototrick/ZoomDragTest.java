/*
 * Drives the board's PhotoView with made-up one- and two-finger MotionEvents and reads its display
 * matrix. A pinch out must enlarge the scale, and a drag moves the photo one to one until an edge
 * reaches the view's border, so the bitmap always covers the whole view. After each gesture, a
 * strip row's preview must show the same scale, with the translation scaled down by icon width
 * over screen width. Picking a same-sized filtered bitmap keeps the zoom, and a pinch in below the
 * fitted scale leaves the matrix unchanged.
 */
package com.cytemex.phototrick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;

import com.cytemex.phototrick.photoview.PhotoView;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 7: pinch and drag the board's photo; the strip's previews follow it. */
@RunWith(RobolectricTestRunner.class)
public class ZoomDragTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<NiubilityAssembleActivity> controller;
    private PhotoView photo;

    private void openFilm() throws Exception {
        // Channel 0, on the 400 × 300 quarters photo.
        controller = Photos.openShown(Photos.quarters(folder.getRoot(), 400, 300), 0);
        photo = controller.get().findViewById(R.id.photoview_image);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** One event of fingers at x0, y0, x1, y1, ... */
    private static MotionEvent touch(int action, float... xy) {
        // Each x, y pair is one finger, and finger i gets pointer id i.
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            props[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Uses the pointer-array form of MotionEvent.obtain: one count of fingers, precision 1 on
        // both axes, and zero for meta state, buttons, device, edge flags, source and flags.
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers across the photo's middle, moved from fromSpan to toSpan apart. */
    private void pinch(float fromSpan, float toSpan) {
        float cx = photo.getWidth() / 2f, cy = photo.getHeight() / 2f, half = fromSpan / 2;
        // Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
        // to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - half, cy));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, cx - half, cy, cx + half, cy));
        for (int step = 1; step <= 5; step++) {
            // Moves the span in equal fifths. From 200 to 300, half is 110 at step 1 and 150 at
            // step 5.
            half = (fromSpan + (toSpan - fromSpan) * step / 5) / 2;
            photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - half, cy, cx + half, cy));
        }
        // The second finger lifts first, then the first finger ends the gesture with ACTION_UP.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, cx - half, cy, cx + half, cy));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx - half, cy));
    }

    /** One finger from the photo's middle, moved by dx, dy in four steps. */
    private void drag(float dx, float dy) {
        float cx = photo.getWidth() / 2f, cy = photo.getHeight() / 2f;
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy));
        for (int step = 1; step <= 4; step++) {
            // Four equal moves. A dx of -20 gives offsets of -5, -10, -15 and -20.
            photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx + dx * step / 4, cy + dy * step / 4));
        }
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx + dx, cy + dy));
    }

    private static float[] values(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return v;
    }

    /** Where the photo's bitmap lies in the view, checked to cover the whole view. */
    private RectF coveredRect() {
        Drawable d = photo.getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the bitmap's intrinsic bounds through the display matrix to get its place in view
        // pixels.
        photo.getDisplayMatrix().mapRect(rect);
        // Covering means the left and top are at most 0, and the right and bottom reach at least
        // the view's width and height.
        assertTrue(rect.toString(), rect.left <= 0 && rect.top <= 0
                && rect.right >= photo.getWidth() && rect.bottom >= photo.getHeight());
        return rect;
    }

    /** The preview shows its thumbnail at the photo's scale, moved as the photo in thumbnail pixels. */
    private void assertPreviewFollows(View row) {
        // k shrinks screen pixels to preview pixels. With a 60 px icon and a 320 px screen, k =
        // 0.1875, so a photo shift of -20 becomes -3.75 in the preview.
        float k = photo.getResources().getDimension(R.dimen.niubility_filter_icon_width)
                / photo.getResources().getDisplayMetrics().widthPixels;
        float[] p = values(photo.getDisplayMatrix());
        float[] i = values(((PhotoView) row.findViewById(R.id.riv_filter_icon)).getImageMatrix());
        // The scales must be equal, and the preview's translation must equal the photo's times k,
        // within 0.01.
        assertArrayEquals(new float[]{p[Matrix.MSCALE_X], p[Matrix.MTRANS_X] * k, p[Matrix.MTRANS_Y] * k},
                new float[]{i[Matrix.MSCALE_X], i[Matrix.MTRANS_X], i[Matrix.MTRANS_Y]}, 0.01f);
    }

    @Test
    public void pinchZoomsDragMovesWithoutGapAndPreviewsFollow() throws Exception {
        openFilm();
        ViewGroup strip = controller.get().findViewById(R.id.llyt_filter_list);
        View row = strip.getChildAt(1);
        float fitted = values(photo.getDisplayMatrix())[Matrix.MSCALE_X];
        pinch(200, 300);
        float zoomed = values(photo.getDisplayMatrix())[Matrix.MSCALE_X];
        // Spreading the fingers from 200 to 300 apart, a ratio of 1.5, must raise the scale by
        // more than 1.2 times.
        assertTrue(zoomed > fitted * 1.2f);
        RectF before = coveredRect();
        assertPreviewFollows(row);
        drag(-20, -20);
        // A drag of -20 moves the bitmap's left edge by exactly 20 while it still covers the view.
        assertEquals(before.left - 20, coveredRect().left, 0.01f);
        assertPreviewFollows(row);
        drag(1000, 1000); // held at the photo's top left corner
        // The left and top edges stop at 0 and do not leave a gap.
        assertEquals(0, coveredRect().left, 0.01f);
        assertEquals(0, coveredRect().top, 0.01f);
        assertPreviewFollows(row);

        // A real tap on the row's preview picks Mono, a bitmap of the same size: the zoom stays.
        View preview = row.findViewById(R.id.riv_filter_icon);
        // getLeft and getTop are relative to the row, so this is the preview's centre in the row's
        // coordinates, where the events are dispatched.
        float x = preview.getLeft() + preview.getWidth() / 2f, y = preview.getTop() + preview.getHeight() / 2f;
        Drawable old = photo.getDrawable();
        Photos.passClickGuard();
        row.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        row.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        // Waits for the new drawable first. Otherwise settle could pass at once on the old
        // drawable, before any progress dialog shows.
        Photos.waitFor(() -> photo.getDrawable() != old);
        Photos.settle(controller.get());
        // The zoomed scale survives the drawable swap, within 0.001.
        assertEquals(zoomed, values(photo.getDisplayMatrix())[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void pinchInStaysAtFittedPhoto() throws Exception {
        openFilm();
        float[] fitted = values(photo.getDisplayMatrix());
        // Pinching from 300 to 150 apart would shrink below the fitted scale. The whole matrix
        // must stay as fitted, within 0.01.
        pinch(300, 150);
        assertArrayEquals(fitted, values(photo.getDisplayMatrix()), 0.01f);
    }
}
