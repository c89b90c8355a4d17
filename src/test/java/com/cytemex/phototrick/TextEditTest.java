/*
 * Checks editing template text through TextInputActivity. Tapping a BorderEditText starts that
 * activity for a result with request code 9 and shows the field's border. Each test feeds the
 * result back through receiveResult, as the input screen would. The KTV test also covers the click
 * guard, ending the edit by touching the template, and a new KTV template taking over the edited
 * lyric. The second test, for fields of channels 0, 2 and 3, covers a cancel, text with a line
 * break and an empty string.
 */
package com.cytemex.phototrick;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cytemex.phototrick.niubility.text.BorderEditText;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class TextEditTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every test opens on a fresh 400 × 300 photo in the start channel given.
     */
    private ActivityController<NiubilityAssembleActivity> open(int channel) throws Exception {
        return Photos.openShown(Photos.quarters(folder.getRoot(), 400, 300), channel);
    }

    /** Taps the field after the guard's interval and returns the request it starts. */
    private static IntentForResult tap(Activity activity, View field) {
        // Idles 600 ms of the fake clock to pass the guard's interval. Unlike
        // Photos.passClickGuard, it does not loop while isFastClick holds.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        field.performClick();
        // Returns, and removes from Robolectric's queue, the next intent started for a result, or
        // null if the tap started none.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void editsKtvLyricThroughTextInput() throws Exception {
        ActivityController<NiubilityAssembleActivity> controller = open(1);
        NiubilityAssembleActivity activity = controller.get();
        BorderEditText lyric = activity.findViewById(R.id.edit_ktv_up);
        String before = lyric.getText().toString();
        IntentForResult started = tap(activity, lyric);
        assertEquals(9, started.requestCode);
        assertEquals(TextInputActivity.class.getName(), started.intent.getComponent().getClassName());
        // The border stays visible while the field is being edited.
        assertTrue(lyric.isBorderVisible());
        lyric.performClick();
        assertNull("a second tap too soon is dropped", shadowOf(activity).getNextStartedActivityForResult());

        View template = (View) lyric.getParent();
        long now = SystemClock.uptimeMillis();
        // Down and event time are both the current uptime, and the touch lands at the template's
        // centre.
        template.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                template.getWidth() / 2f, template.getHeight() / 2f, 0));
        assertFalse("a tap on the template outside the field ends the edit", lyric.isBorderVisible());

        // Builds the input screen from the very intent the field started, so its extras decide the
        // text it opens with.
        ActivityController<TextInputActivity> input = Robolectric.buildActivity(TextInputActivity.class, started.intent).setup();
        EditText edit = input.get().findViewById(R.id.edit_text_input);
        // The input screen opens with the field's current text.
        assertEquals(before, edit.getText().toString());
        edit.setText("la la\nla");
        input.get().findViewById(R.id.btn_text_confirm).performClick();
        ShadowActivity result = shadowOf(input.get());
        assertTrue(input.get().isFinishing());
        // Passes the input screen's result code and data back to the board, as on return from that
        // screen.
        shadowOf(activity).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        // Outside the mood channel, line breaks become spaces: "la la\nla" becomes "la la la".
        assertEquals("la la la", lyric.getText().toString());

        // Another KTV template brings the edited text back.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        ((ViewGroup) activity.findViewById(R.id.llyt_filter_list)).getChildAt(1).performClick();
        // A new pick places a new template, so the field is looked up again by id.
        BorderEditText other = activity.findViewById(R.id.edit_ktv_up);
        assertNotSame(lyric, other);
        assertEquals("la la la", other.getText().toString());
        input.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void moodKeepsLineBreaksOthersGetSpacesEmptyAndBackOut() throws Exception {
        // Pairs of start channel and the id of a text field in that channel's template.
        int[][] fields = {{0, R.id.edit_film_words}, {2, R.id.edit_tv_title}, {3, R.id.edit_mood_words}};
        for (int[] field : fields) {
            ActivityController<NiubilityAssembleActivity> controller = open(field[0]);
            NiubilityAssembleActivity activity = controller.get();
            BorderEditText text = activity.findViewById(field[1]);
            String before = text.getText().toString();

            // A cancelled result with no data leaves the text unchanged.
            shadowOf(activity).receiveResult(tap(activity, text).intent, Activity.RESULT_CANCELED, null);
            assertEquals(before, text.getText().toString());

            // The new text travels in the text_bubble_pre_str extra.
            shadowOf(activity).receiveResult(tap(activity, text).intent, Activity.RESULT_OK,
                    new Intent().putExtra("text_bubble_pre_str", "two\nlines"));
            // Only channel 3 keeps the line break; the other two turn it into a space.
            assertEquals(field[0] == 3 ? "two\nlines" : "two lines", text.getText().toString());

            shadowOf(activity).receiveResult(tap(activity, text).intent, Activity.RESULT_OK,
                    new Intent().putExtra("text_bubble_pre_str", ""));
            // An empty string empties the field and does not keep the old text.
            assertEquals("", text.getText().toString());
            controller.pause().stop().destroy();
        }
    }
}
