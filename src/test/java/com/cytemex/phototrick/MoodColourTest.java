/*
 * Checks the mood channel's colour screen: the picker's fixed colours, its hue and saturation bars
 * and its background list. It also checks the text colour chosen from how light the photo is, and
 * the upright blur bar that refilters the photo and hides itself after a pause. openMood opens
 * each photo straight into mood and lets 600 ms of main-looper time pass. assertScreen reads back
 * the screen's background and the mood words' colour. drag plays a finger's down, move and up on
 * the bar's column, and shownAfter waits for the photo view to change bitmap.
 */
package com.cytemex.phototrick;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cytemex.phototrick.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MoodColourTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<NiubilityAssembleActivity> openMood(File file) throws Exception {
        ActivityController<NiubilityAssembleActivity> controller = Photos.openShown(file, 3);
        // Advances the main looper's clock by 600 ms, so delayed work posted on opening has run
        // before the test looks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        return controller;
    }

    /** The screen shows the colour (or a picture when color is 0) and its text stays readable. */
    private static void assertScreen(NiubilityAssembleActivity activity, int color, boolean darkText) {
        Drawable screen = activity.findViewById(R.id.color_image).getBackground();
        // A color of 0 means a picture background, which is checked only as a BitmapDrawable.
        if (color == 0) {
            assertTrue(screen instanceof BitmapDrawable);
        } else {
            assertEquals(color, ((ColorDrawable) screen).getColor());
        }
        int text = ((TextView) activity.findViewById(R.id.edit_mood_words)).getCurrentTextColor();
        assertEquals(darkText ? Color.BLACK : Color.WHITE, text);
    }

    @Test
    public void pickerSetsScreenAndTextColour() throws Exception {
        ActivityController<NiubilityAssembleActivity> controller = openMood(Photos.quarters(folder.getRoot(), 400, 300));
        NiubilityAssembleActivity activity = controller.get();
        ViewGroup strip = activity.findViewById(R.id.llyt_filter_list);
        // The strip's last item opens the colour picker instead of applying a filter.
        strip.getChildAt(strip.getChildCount() - 1).performClick();
        shadowOf(getMainLooper()).idle();
        View picker = activity.findViewById(R.id.rlyt_color);
        assertEquals(View.VISIBLE, picker.getVisibility());

        int[] buttons = {R.id.btn_color_0, R.id.btn_color_1, R.id.btn_color_2, R.id.btn_color_3, R.id.btn_color_4};
        int[] colors = {R.color.mood_black, R.color.mood_white, R.color.mood_red, R.color.mood_blue, R.color.mood_yellow};
        for (int i = 0; i < buttons.length; i++) {
            picker.findViewById(buttons[i]).performClick();
            // Of the five buttons, only white asks for dark text.
            assertScreen(activity, activity.getColor(colors[i]), colors[i] == R.color.mood_white);
        }
        ((SeekBar) picker.findViewById(R.id.seekBar_hh)).setProgress(240);
        // Hue 240 gives pure blue.
        assertScreen(activity, Color.BLUE, false);
        ((SeekBar) picker.findViewById(R.id.seekBar_ss)).setProgress(0);
        // With the saturation bar at 0, the expected colour is HSV 240, 1, 0.2, a dark blue, so
        // the text stays white.
        assertScreen(activity, Color.HSVToColor(new float[] {240, 1, 0.2f}), false);

        AdapterView<?> list = picker.findViewById(R.id.mood_color_bg_list);
        // List position 1 sets the blue colour, position 2 a picture with dark text and position 3
        // a picture with white text.
        list.performItemClick(null, 1, 1);
        assertScreen(activity, activity.getColor(R.color.mood_blue), false);
        list.performItemClick(null, 2, 2);
        assertScreen(activity, 0, true);
        list.performItemClick(null, 3, 3);
        assertScreen(activity, 0, false);
        // A tap on a background in the list sets it and moves the highlight there.
        for (int position : new int[] {0, 1}) {
            Photos.passClickGuard();
            // getChildAt counts from the first visible row, so the position is offset by
            // getFirstVisiblePosition.
            list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
            assertScreen(activity, activity.getColor(position == 0 ? R.color.mood_red : R.color.mood_blue), false);
            // Exactly one row, the tapped one, has its cover selected.
            for (int i = 0; i < list.getChildCount(); i++) {
                assertEquals(list.getFirstVisiblePosition() + i == position,
                        list.getChildAt(i).findViewById(R.id.mood_icon_cover).isSelected());
            }
        }
        controller.pause().stop().destroy();
    }

    /** The photo's sampled colour sets the mood text: dark only when R + G + B exceeds 720. */
    @Test
    public void photoColourSetsTextDarkAbove720() throws Exception {
        // For 240, the sum 240 + 240 + 240 = 720 keeps the text white; for 241, the sum 240 + 240
        // + 241 = 721 turns it black.
        int[] blues = {240, 241};
        for (int blue : blues) {
            Bitmap plain = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            plain.eraseColor(Color.rgb(240, 240, blue));
            File file = new File(folder.getRoot(), "plain" + blue + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                plain.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ActivityController<NiubilityAssembleActivity> controller = openMood(file);
            int text = ((TextView) controller.get().findViewById(R.id.edit_mood_words)).getCurrentTextColor();
            assertEquals(blue == 241 ? Color.BLACK : Color.WHITE, text);
            controller.pause().stop().destroy();
        }
    }

    /**
     * Drags, as a finger does on the screen, through the bar's column to the fraction of the
     * upright bar's length counted from its bottom, and releases it.
     */
    private static void drag(View column, SeekBar bar, float fraction) {
        long now = SystemClock.uptimeMillis();
        float x = column.getWidth() / 2f;
        // The bar is turned upright, so its width is its length on screen. A fraction of 0.7 lands
        // 0.2 of that length above the column's centre, and 0.05 lands 0.45 below it.
        float y = column.getHeight() / 2f + (0.5f - fraction) * bar.getWidth();
        // Down, move and up share one point and are 10 ms apart.
        column.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        column.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        column.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Bitmap shownAfter(PhotoView photo, Bitmap previous) throws InterruptedException {
        // Waits for a new Bitmap instance, which is how a refiltered photo is told apart from the
        // old one.
        Photos.waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap() != previous);
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    @Test
    public void blurBarRefiltersPhotoAndHides() throws Exception {
        ActivityController<NiubilityAssembleActivity> controller = openMood(Photos.quarters(folder.getRoot(), 400, 300));
        NiubilityAssembleActivity activity = controller.get();
        PhotoView photo = activity.findViewById(R.id.photoview_image);
        View column = activity.findViewById(R.id.seeker_bar_layout);
        SeekBar bar = activity.findViewById(R.id.mood_vartical_seeker_bar);

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.findViewById(R.id.blur_btn).performClick();
        drag(column, bar, 0.7f);
        // A drag to 0.7 of the length maps to a progress between 50 and 100.
        assertTrue(bar.getProgress() > 50 && bar.getProgress() < 100);
        Photos.settle(activity);
        // Near the bottom the bar gives the sharp photo that the later blur is compared with.
        drag(column, bar, 0.05f);
        Bitmap sharp = shownAfter(photo, ((BitmapDrawable) photo.getDrawable()).getBitmap());
        drag(column, bar, 0.95f);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar stays for 4.9 s after the last drag and is hidden by 5.1 s, so its timeout lies
        // between the two.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.INVISIBLE, bar.getVisibility());
        Bitmap blurred = shownAfter(photo, sharp);
        // The drag to 0.95 produced a new bitmap whose pixels differ from the sharp one.
        assertFalse(sharp.sameAs(blurred));
        controller.pause().stop().destroy();
    }
}
