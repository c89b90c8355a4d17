/*
 * Checks that tapping an item in the filter strip changes what the board shows, in each of the
 * four start channels 0 to 3. Each test opens the screen on a generated 400 × 300 photo in four
 * coloured quarters and taps rows through pick, which passes the click guard, waits for the load
 * to settle and checks that only the tapped row is selected. Results are read from pixels of the
 * PhotoView's bitmap: blue samples the blue quarter, and edgeSharpness measures blur across the
 * red-green edge. Each test sets the controller through open, and close tears it down after the
 * test.
 */
package com.cytemex.phototrick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytemex.phototrick.niubility.layout.Channels.Channel;
import com.cytemex.phototrick.niubility.layout.FilterAdapter;
import com.cytemex.phototrick.niubility.layout.template.KtvTemplateView;
import com.cytemex.phototrick.photoview.PhotoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 2: a pick in the strip changes what the board shows, in each channel. */
@RunWith(RobolectricTestRunner.class)
public class PickItemTest {
    /**
     * JUnit creates the folder before each test and deletes it afterwards, so every test writes a
     * fresh photo.jpg.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by open. Every test here calls open first, because close uses this field
     * unconditionally.
     */
    private ActivityController<NiubilityAssembleActivity> controller;
    private NiubilityAssembleActivity activity;

    private void open(int channel) throws Exception {
        // The channel reaches the activity as the start_channel extra, since Photos.open adds it
        // whenever it is 0 or more.
        controller = Photos.openShown(Photos.quarters(folder.getRoot(), 400, 300), channel);
        activity = controller.get();
    }

    @After
    public void close() {
        // Walks the activity down its lifecycle so its teardown runs before the next test builds a
        // new one.
        controller.pause().stop().destroy();
    }

    /** Taps strip item index and checks that its cover alone is selected. */
    private void pick(int index) throws Exception {
        // Assumes the strip's child views sit in item order, so child index equals item position.
        ViewGroup strip = activity.findViewById(R.id.llyt_filter_list);
        // ClickGuard's last accepted tap may be recent, for example from the previous pick, and
        // would otherwise drop this tap.
        Photos.passClickGuard();
        strip.getChildAt(index).performClick();
        // Waits for a drawable and for no showing progress dialog, so the pixels read next belong
        // to the finished filter.
        Photos.settle(activity);
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Exactly one cover is selected: the tapped row's is true and every other row's is
            // false.
            assertEquals(i == index, strip.getChildAt(i).findViewById(R.id.riv_filter_icon_cover).isSelected());
        }
    }

    private Bitmap shown() {
        // Assumes the PhotoView holds a BitmapDrawable; any other drawable makes this cast throw.
        return ((BitmapDrawable) ((PhotoView) activity.findViewById(R.id.photoview_image)).getDrawable()).getBitmap();
    }

    /** The colour shown in the middle of the photo's blue quarter. */
    private int blue() {
        // In the 400 × 300 layout, the blue quarter spans x 0 to 200 and y 150 to 300, and (100,
        // 225) is its centre.
        return shown().getPixel(100, 225);
    }

    /** The largest one-pixel step of green across the red-green edge, as a share of its whole rise. */
    private float edgeSharpness() {
        Bitmap b = shown();
        int max = 0, lo = 255, hi = 0;
        // Row y = 75 lies in the top half, where red covers x 0 to 200 and green covers x 200 to
        // 400, so green rises from about 0 to about 255 along it.
        for (int x = 1; x < b.getWidth(); x++) {
            int g = Color.green(b.getPixel(x, 75));
            max = Math.max(max, Math.abs(g - Color.green(b.getPixel(x - 1, 75))));
            lo = Math.min(lo, g);
            hi = Math.max(hi, g);
        }
        // A hard edge puts nearly the whole rise into one step, giving about 1. A blur that
        // spreads a rise of 200 over ten pixels gives steps of about 20, so the ratio is about
        // 0.1.
        return (float) max / (hi - lo);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void filmPickFiltersPhoto() throws Exception {
        open(0);
        int original = blue();
        pick(1);
        int mono = blue();
        // Mono leaves equal red, green and blue values.
        assertTrue(Color.red(mono) == Color.green(mono) && Color.green(mono) == Color.blue(mono));
        pick(2);
        int warm = blue();
        // Warm lowers the blue quarter's blue by more than 30 and keeps its red under 30.
        assertTrue(Color.blue(warm) < Color.blue(original) - 30 && Color.red(warm) < 30);

        // Mono, then Original, picked while Mono still runs: Original finishes first and stays.
        List<Runnable> queued = new ArrayList<>();
        // Filter loads submitted as AsyncTasks are collected in queued and not run, so the test
        // decides their order.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ViewGroup strip = activity.findViewById(R.id.llyt_filter_list);
        for (int index : new int[] {1, 0}) {
            Photos.passClickGuard();
            // Taps Mono, then Original, so queued holds Mono's task ahead of Original's.
            strip.getChildAt(index).performClick();
        }
        // Reversing runs Original's task before Mono's.
        Collections.reverse(queued);
        queued.forEach(Runnable::run);
        Photos.settle(activity);
        // The later pick must win exactly, pixel for pixel, even though the earlier load ends
        // last.
        assertEquals(original, blue());
    }

    /** A row bound again keeps its highlight; a row reused for another item leaves the selection as it was. */
    @Test
    public void reboundRowsKeepTheSelection() throws Exception {
        open(0);
        // A separate adapter, not the strip's own, uses the shown bitmap for both bitmap
        // arguments.
        FilterAdapter adapter = new FilterAdapter(activity, null, shown(), shown(), Channel.FILM);
        // A null convertView makes the adapter build a new row for position 1.
        View row = adapter.getView(1, null, null);
        Photos.passClickGuard();
        row.performClick();
        // Binding the same position into the same row must keep its highlight.
        adapter.getView(1, row, null);
        assertTrue(row.findViewById(R.id.riv_filter_icon_cover).isSelected());
        adapter.getView(2, row, null);
        // Reusing the row for position 2 clears the highlight, but the adapter still reports
        // position 1 and its item as selected.
        assertFalse(row.findViewById(R.id.riv_filter_icon_cover).isSelected());
        assertEquals(1, adapter.getSelectedPosition());
        assertSame(adapter.itemAt(1), adapter.getSelectedItem());
    }

    @Test
    public void ktvPickFiltersAndPlacesTemplate() throws Exception {
        open(1);
        int original = blue();
        // The field's parent is the template view currently placed on the board.
        View first = (View) activity.findViewById(R.id.edit_ktv_up).getParent();
        pick(1);
        View second = (View) activity.findViewById(R.id.edit_ktv_up).getParent();
        assertTrue(second instanceof KtvTemplateView);
        // A pick places a new template view, not the same one refilled.
        assertNotSame(first, second);
        assertTrue(Color.blue(blue()) < Color.blue(original) - 30);
        // Entries of words_ktv are separated by '|'. split takes a regex, so the bar is escaped;
        // fields 2 and 3 are the upper and lower lyric.
        String[] words = activity.getResources().getStringArray(R.array.words_ktv)[0].split("\\|");
        assertEquals(words[2], text(R.id.edit_ktv_up));
        assertEquals(words[3], text(R.id.edit_ktv_down));
        pick(0);
        // Picking item 0 brings back the unfiltered pixel exactly.
        assertEquals(original, blue());
    }

    @Test
    public void tvPickPlacesNewsTemplate() throws Exception {
        open(2);
        // Indexed by strip position, so only entries 1 and 2 are checked.
        int[] hotBarColors = {0xCC0D47A1, 0xCC212121, 0xCC1565C0}; // cctv13, cnn, kbs1
        String[] words = activity.getResources().getStringArray(R.array.words_tv)[0].split("\\|");
        for (int i : new int[]{1, 2}) {
            pick(i);
            TextView hot = activity.findViewById(R.id.tv_hot);
            // The hot bar's background must be a ColorDrawable whose ARGB value, alpha 0xCC
            // included, matches.
            assertEquals(hotBarColors[i], ((ColorDrawable) hot.getBackground()).getColor());
            assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.niubility_tv_hot))
                    .contains(hot.getText().toString()));
            // For example "09:05": two digits, a colon, two digits.
            assertTrue(text(R.id.edit_tv_time).matches("\\d\\d:\\d\\d"));
            assertEquals(words[0], text(R.id.edit_tv_title));
            assertEquals(words[1], text(R.id.edit_tv_content));
        }
    }

    @Test
    public void moodPickBlursFilterAndLastOpensPicker() throws Exception {
        open(3);
        pick(1); // the secret item: Mono, not blurred
        assertEquals(Color.red(blue()), Color.blue(blue()));
        // Above 0.5, one pixel step still carries more than half the rise, so the edge is not
        // blurred.
        assertTrue(edgeSharpness() > 0.5f);
        pick(2); // Warm, blurred by the bar's value
        // The blue quarter's blue is under 230 and its red under 30, as Warm leaves it.
        assertTrue(Color.blue(blue()) < 230 && Color.red(blue()) < 30);
        assertTrue(edgeSharpness() < 0.5f);
        pick(3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlyt_color).getVisibility());
        // The last item opens the colour panel and hides the seek bar; picking item 0 shows the
        // bar again.
        assertEquals(View.GONE, activity.findViewById(R.id.seeker_bar_layout).getVisibility());
        pick(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seeker_bar_layout).getVisibility());
    }
}
