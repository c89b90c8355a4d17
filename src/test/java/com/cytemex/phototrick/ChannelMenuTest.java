/*
 * Drives the assemble activity through its channel menu in Robolectric. It checks, for each
 * channel, the visible template field, the photo frame margin, the board size, the filter strip,
 * the words bar and the title, and it also covers the preset words list, the first-run guides, the
 * menu's red points and the back key. Every test opens a generated 400 × 300 photo through Photos.
 * Taps go through tap, which clears the click guard before each click and runs posted work after
 * it. Guide, red-point and last-channel state carries from one activity instance into the next, as
 * the second opening in the guides test shows.
 */
package com.cytemex.phototrick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cytemex.phototrick.niubility.layout.Channels.Channel;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 3, 4 and 10: the channel menu and its red points, the preset words list, guides and back. */
@RunWith(RobolectricTestRunner.class)
public class ChannelMenuTest {
    /**
     * Parallel arrays: POINTS[i] is the red point of menu item ITEMS[i], in the order film, KTV,
     * TV, mood. Both switchTo and redPoints rely on this order.
     */
    private static final int[] ITEMS = {R.id.rlyt_menu_film, R.id.rlyt_menu_ktv, R.id.rlyt_menu_tv, R.id.rlyt_menu_mood};
    private static final int[] POINTS = {R.id.rlyt_menu_film_redpoint, R.id.rlyt_menu_ktv_redpoint, R.id.rlyt_menu_tv_redpoint, R.id.rlyt_menu_mood_redpoint};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void menuSwitchesFrameStripWordsAndTitle() throws Exception {
        ActivityController<NiubilityAssembleActivity> controller = open();
        NiubilityAssembleActivity a = controller.get();
        ViewGroup strip = a.findViewById(R.id.llyt_filter_list);
        tap(strip.getChildAt(1)); // film keeps Mono as its saved position
        // menu item, channel, template field, first strip item, strip size, words bar, title
        Object[][] steps = {
            {R.id.rlyt_menu_ktv, Channel.KTV, R.id.edit_ktv_up, R.string.ktv_classic, 2, R.string.niubility_wordslist_ktv, R.string.niubility_options_ktv},
            {R.id.rlyt_menu_tv, Channel.TV, R.id.edit_tv_title, R.string.tv_13, 3, R.string.niubility_wordslist_tv, R.string.niubility_options_tv},
            {R.id.rlyt_menu_mood, Channel.MOOD, R.id.edit_mood_words, R.string.niubility_mood_mood, 4, R.string.niubility_wordslist_mood, R.string.niubility_options_mood},
            {R.id.rlyt_menu_film, Channel.FILM, R.id.edit_film_words, R.string.filter_original, 3, R.string.niubility_wordslist_film, R.string.niubility_options_film},
        };
        // Each step switches channel through the menu, so the loop ends back in film, where the
        // check after it looks again at film's earlier strip choice.
        for (Object[] step : steps) {
            Channel channel = (Channel) step[1];
            switchTo(a, (int) step[0]);
            assertEquals(View.GONE, a.findViewById(R.id.niubility_menu).getVisibility());
            assertTrue(channel + " template", a.findViewById((int) step[2]).isShown());
            int width = a.getResources().getDisplayMetrics().widthPixels;
            ViewGroup.MarginLayoutParams photo = (ViewGroup.MarginLayoutParams) a.findViewById(R.id.photoview_image).getLayoutParams();
            // The photo's top margin is half the gap between the two ratios times the screen
            // width, with 1 px allowed for rounding. For example, a width of 320 with ratios 1.0
            // and 0.75 gives round(320 × 0.25 / 2) = 40.
            assertEquals(channel + " photo frame", Math.round(width * (channel.getPrimaryRatio() - channel.getSecondaryRatio()) / 2), photo.topMargin, 1);
            // Only TV draws its board at the fixed tv_width dimension, and the other channels use
            // the full screen width. Every board's height is that width times the primary ratio,
            // rounded.
            int boardWidth = channel == Channel.TV ? (int) a.getResources().getDimension(R.dimen.tv_width) : width;
            assertEquals(channel + " board", boardWidth, a.findViewById(R.id.niubility_board).getLayoutParams().width);
            assertEquals(channel + " board height", Math.round(boardWidth * channel.getPrimaryRatio()), a.findViewById(R.id.niubility_board).getLayoutParams().height);
            assertEquals((int) step[4], strip.getChildCount());
            assertEquals(a.getString((int) step[3]), text(strip.getChildAt(0), R.id.tv_filter_name));
            assertEquals(a.getString((int) step[5]), text(a, R.id.tv_show_words));
            assertEquals(a.getString((int) step[6]), text(a, R.id.tv_title_name));
        }
        // Child 1 was selected in film before the loop, so film keeps its strip choice across
        // visits to the other three channels.
        assertTrue(strip.getChildAt(1).findViewById(R.id.riv_filter_icon_cover).isSelected());
        controller.pause().stop().destroy();
    }

    /** The photo is held back until the menu has switched to KTV. */
    @Test
    public void menuBeforePhotoLoadsOpensItInThatChannel() throws Exception {
        File photo = Photos.quarters(folder.getRoot(), 400, 300);
        Uri uri = Uri.parse("content://held/photo");
        CountDownLatch menuDone = new CountDownLatch(1);
        // The stream supplier blocks on the latch, so the photo cannot finish loading until the
        // test has chosen KTV. setup() can return only because the activity reads the photo off
        // the main thread.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                menuDone.await();
                return new FileInputStream(photo);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        ActivityController<NiubilityAssembleActivity> controller = Robolectric.buildActivity(NiubilityAssembleActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup();
        NiubilityAssembleActivity a = controller.get();
        ViewGroup strip = a.findViewById(R.id.llyt_filter_list);
        ((ViewGroup) a.findViewById(R.id.rlyt_topbar_title)).getChildAt(0).performClick();
        a.findViewById(R.id.rlyt_menu_ktv).performClick();
        // The latch is released only now, so the photo arrives after the channel switch, and the
        // asserts check that this late load opens in KTV.
        menuDone.countDown();
        Photos.settle(a);
        assertEquals(2, strip.getChildCount());
        assertEquals(a.getString(R.string.ktv_classic), text(strip.getChildAt(0), R.id.tv_filter_name));
        assertTrue(a.findViewById(R.id.edit_ktv_up).isShown());
        controller.pause().stop().destroy();
    }

    @Test
    public void presetRowGoesIntoTemplate() throws Exception {
        ActivityController<NiubilityAssembleActivity> controller = open();
        NiubilityAssembleActivity a = controller.get();
        // menu item, template field, the row's first line (and the field's text) for row 1
        Object[][] steps = {
            {0, R.id.edit_film_words2, words(a, R.array.words_film, 1)},
            {R.id.rlyt_menu_ktv, R.id.edit_ktv_up, words(a, R.array.words_ktv, 2)},
            {R.id.rlyt_menu_tv, R.id.edit_tv_title, words(a, R.array.words_tv, 0)},
            {R.id.rlyt_menu_mood, R.id.edit_mood_words, a.getResources().getStringArray(R.array.mood_word_list)[1]},
        };
        for (Object[] step : steps) {
            // The activity starts in film, marked by 0 in the steps, so the first step skips the
            // menu.
            if ((int) step[0] != 0) {
                switchTo(a, (int) step[0]);
            }
            tap(a.findViewById(R.id.tv_show_words));
            ListView list = a.findViewById(R.id.lst_words);
            assertTrue(list.isShown());
            // Row 1 of the list shows the same first line that words() takes from row 1 of the
            // channel's array: field 1 for film, 2 for KTV, 0 for TV, and the whole mood entry.
            View row = list.getChildAt(1);
            assertEquals(step[2], text(row, R.id.tv_word_1));
            // Choosing a row copies its text into the channel's template field and closes the
            // list.
            list.performItemClick(row, 1, 1);
            assertEquals(step[2], text(a, (int) step[1]));
            assertFalse(list.isShown());
        }
        tap(a.findViewById(R.id.tv_show_words));
        View overlay = a.findViewById(R.id.view_overlay);
        // A touch down at (10, 10) on the overlay behind the open list closes it.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(overlay.isShown());
        controller.pause().stop().destroy();
    }

    @Test
    public void guidesAndRedPointsStayClosedAndBackClosesInOrder() throws Exception {
        ActivityController<NiubilityAssembleActivity> first = open();
        NiubilityAssembleActivity a = first.get();
        View guide = a.findViewById(R.id.include_guide_layout);
        // On the first opening the main guide shows and a tap hides it; the mood guide shows on
        // the first visit to mood.
        assertTrue(guide.isShown());
        tap(guide);
        assertFalse(guide.isShown());
        tap(((ViewGroup) a.findViewById(R.id.rlyt_topbar_title)).getChildAt(0));
        // Each digit is a visibility constant, 0 for VISIBLE and 4 for INVISIBLE, so only film's
        // point is hidden before any item is chosen.
        assertEquals("film, KTV, TV, mood", "4000", redPoints(a));
        tap(a.findViewById(R.id.rlyt_menu_mood));
        View moodGuide = a.findViewById(R.id.include_mood_guide_layout);
        assertTrue(moodGuide.isShown());
        tap(moodGuide);
        assertFalse(moodGuide.isShown());
        // The first child of the left top bar finishes the activity.
        tap(((ViewGroup) a.findViewById(R.id.rlyt_topbar_left)).getChildAt(0));
        assertTrue(a.isFinishing());
        first.pause().stop().destroy();

        // A second instance opens on the same app state. It reopens in mood, the channel left
        // last, and both guides and the title's red point are gone.
        ActivityController<NiubilityAssembleActivity> second = open();
        NiubilityAssembleActivity b = second.get();
        assertEquals(b.getString(R.string.niubility_options_mood), text(b, R.id.tv_title_name));
        assertFalse(b.findViewById(R.id.include_guide_layout).isShown());
        assertFalse(b.findViewById(R.id.include_mood_guide_layout).isShown());
        assertEquals(View.INVISIBLE, b.findViewById(R.id.tv_title_name_redpoint).getVisibility());
        tap(((ViewGroup) b.findViewById(R.id.rlyt_topbar_title)).getChildAt(0));
        // Film and mood, the two channels visited so far, have lost their red points, while KTV
        // and TV keep theirs.
        assertEquals("4004", redPoints(b));
        View menu = b.findViewById(R.id.niubility_menu);
        // A touch down at (10, 400) on the open menu closes it.
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        assertFalse(menu.isShown());

        tap(b.findViewById(R.id.tv_show_words));
        // Back closes the open layers one at a time: the words list first, then the colour picker
        // opened from the strip's last item. Only a third press finishes the activity.
        back(b);
        assertFalse(b.findViewById(R.id.lst_words).isShown());
        ViewGroup strip = b.findViewById(R.id.llyt_filter_list);
        tap(strip.getChildAt(strip.getChildCount() - 1));
        assertTrue(b.findViewById(R.id.rlyt_color).isShown());
        back(b);
        assertFalse(b.findViewById(R.id.rlyt_color).isShown());
        assertFalse(b.isFinishing());
        back(b);
        assertTrue(b.isFinishing());
        second.pause().stop().destroy();
    }

    private ActivityController<NiubilityAssembleActivity> open() throws Exception {
        // Opens a fresh 400 × 300 photo from the test's temporary folder with -1 as the channel
        // argument, which every test here expects to start in film.
        return Photos.openShown(Photos.quarters(folder.getRoot(), 400, 300), -1);
    }

    /** Taps after the click guard's interval, then lets layout and posted work run. */
    private static void tap(View view) throws Exception {
        Photos.passClickGuard();
        // performClick returns true only when the view has a click listener, so this also checks
        // that the view is wired.
        assertTrue(view.performClick());
        Photos.waitFor(() -> true);
    }

    private static void switchTo(NiubilityAssembleActivity a, int menuItem) throws Exception {
        // The first child of the top bar's title area opens the channel menu.
        tap(((ViewGroup) a.findViewById(R.id.rlyt_topbar_title)).getChildAt(0));
        assertTrue(a.findViewById(R.id.niubility_menu).isShown());
        tap(a.findViewById(menuItem));
        // After the switch, the chosen item's red point must be INVISIBLE; the points of the other
        // items are not checked here.
        for (int i = 0; i < ITEMS.length; i++) {
            if (ITEMS[i] == menuItem) {
                assertEquals(View.INVISIBLE, a.findViewById(POINTS[i]).getVisibility());
            }
        }
    }

    private static void back(NiubilityAssembleActivity a) throws Exception {
        // Sends a full press, down then up, as the hardware key does, and then runs posted work.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Photos.waitFor(() -> true);
    }

    /** Visibility of the menu's red points, film, KTV, TV, mood: "0" shown, "4" hidden. */
    private static String redPoints(NiubilityAssembleActivity a) {
        StringBuilder s = new StringBuilder();
        for (int id : POINTS) {
            // Appends each point's View visibility constant as one digit, in POINTS order.
            s.append(a.findViewById(id).getVisibility());
        }
        return s.toString();
    }

    private static String words(NiubilityAssembleActivity a, int array, int field) {
        // Takes row 1 of a string array, splits it on '|' and returns the part at index field; the
        // pipe is escaped because split takes a regular expression.
        return a.getResources().getStringArray(array)[1].split("\\|")[field];
    }

    private static String text(NiubilityAssembleActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
