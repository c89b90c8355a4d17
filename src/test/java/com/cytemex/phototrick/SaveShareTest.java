/*
 * Checks "save as" on the board: the tap shows a progress dialog, and a share dialog then replaces
 * it. For channels 0 and 2 the test picks a strip item and saves. The positive button starts a
 * chooser around ACTION_SEND whose stream is the JPEG written under the external files folder's
 * "saved" directory. The JPEG is then decoded and checked for size, for the photo's top colours
 * and for white template words. A second save adds one more file, and its negative button starts
 * nothing. A second test turns "saved" into a plain file and expects the open_error toast.
 */
package com.cytemex.phototrick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesJpegAndSharesItInFilmAndTv() throws Exception {
        File photo = Photos.quarters(folder.getRoot(), 400, 300);
        // channel, a text field of its template, output height for the 320 px wide screen, strip item
        // picked first (TV's then shows the photo as opened, which the save crops whole)
        int[][] channels = {{0, R.id.edit_film_words, 180, 0}, {2, R.id.edit_tv_title, 240, 1}};
        for (int[] c : channels) {
            ActivityController<NiubilityAssembleActivity> controller = Photos.openShown(photo, c[0]);
            NiubilityAssembleActivity activity = controller.get();
            // Each channel opens a new activity, but ClickGuard's last tap is static, so the guard
            // must be passed again.
            Photos.passClickGuard();
            ((ViewGroup) activity.findViewById(R.id.llyt_filter_list)).getChildAt(c[3]).performClick();
            Photos.settle(activity);
            Dialog dialog = save(activity);
            ImageView shown = activity.findViewById(R.id.photoview_image);
            // Saving must leave the displayed bitmap usable.
            assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
            dialog.findViewById(R.id.btn_dialog_positive).performClick();
            assertFalse(dialog.isShowing());
            // Robolectric hands back, and removes from its queue, the next intent the activity
            // started.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // Reads the Uri's path as a file path, which holds for the file: scheme.
            File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            assertEquals(new File(activity.getExternalFilesDir(null), "saved"), file.getParentFile());
            // The share dialog's message names the saved file's path.
            assertTrue(((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString().contains(file.getPath()));

            // The photo's top quarters are red and green; the template's white words are drawn over it.
            Bitmap jpeg = BitmapFactory.decodeFile(file.getPath());
            assertEquals(320, jpeg.getWidth());
            assertEquals(c[2], jpeg.getHeight());
            // x = 80 lies in the left half and y = height / 3 lies in the top half: 60 for film's
            // 180, 80 for TV's 240. The pixel must be red; at x = 240 it must be green.
            assertTrue(near(Color.RED, jpeg.getPixel(80, c[2] / 3)));
            assertTrue(near(Color.GREEN, jpeg.getPixel(240, c[2] / 3)));
            // More than 20 white pixels inside the field mean the template's words were drawn into
            // the JPEG.
            assertTrue(whitePixels(jpeg, activity.findViewById(c[1]), activity.findViewById(R.id.niubility_board)) > 20);

            int files = file.getParentFile().list().length;
            Dialog second = save(activity);
            // Each save adds a new file, so the second save does not overwrite the first.
            assertEquals(files + 1, file.getParentFile().list().length);
            second.findViewById(R.id.btn_dialog_negative).performClick();
            assertFalse(second.isShowing());
            // The negative button starts nothing, so the queue of started intents is empty.
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void unwritableSaveFolderShowsError() throws Exception {
        ActivityController<NiubilityAssembleActivity> controller = Photos.openShown(Photos.quarters(folder.getRoot(), 400, 300), 0);
        NiubilityAssembleActivity activity = controller.get();
        File saved = new File(activity.getExternalFilesDir(null), "saved");
        // delete removes an empty folder or a file of that name. The zero-byte file then takes the
        // folder's path, so the save has no directory to write into.
        saved.delete();
        Files.write(saved.toPath(), new byte[0]);
        ((ViewGroup) activity.findViewById(R.id.rlyt_topbar_right)).getChildAt(0).performClick();
        // Polls until the latest toast is the open_error string, or fails after 10 s.
        Photos.waitFor(() -> activity.getString(R.string.open_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the last dialog, the progress one, is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        controller.pause().stop().destroy();
    }

    /** Taps "save as" and returns the share dialog; the progress dialog has closed by then. */
    private static Dialog save(Activity activity) throws Exception {
        ((ViewGroup) activity.findViewById(R.id.rlyt_topbar_right)).getChildAt(0).performClick();
        // Right after the tap, the latest dialog is the progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The share dialog counts as shown once a different dialog becomes the latest.
        Photos.waitFor(() -> ShadowDialog.getLatestDialog() != progress);
        assertFalse(progress.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** White pixels of the JPEG inside the field's padding. */
    private static int whitePixels(Bitmap jpeg, View field, View board) {
        int[] f = new int[2];
        int[] b = new int[2];
        // Window positions of the field and the board. Their difference is the field's offset
        // inside the board, which the saved JPEG covers.
        field.getLocationInWindow(f);
        board.getLocationInWindow(b);
        // Board pixels are mapped to JPEG pixels by this ratio. For a 640 px board and a 320 px
        // JPEG it is 0.5, so board x = 100 maps to JPEG x = 50.
        float ratio = jpeg.getWidth() / (float) board.getWidth();
        int count = 0;
        // Only the field's content area, inside its padding, is counted.
        for (int x = field.getPaddingLeft(); x < field.getWidth() - field.getPaddingRight(); x++) {
            for (int y = field.getPaddingTop(); y < field.getHeight() - field.getPaddingBottom(); y++) {
                int p = jpeg.getPixel((int) ((f[0] - b[0] + x) * ratio), (int) ((f[1] - b[1] + y) * ratio));
                count += near(Color.WHITE, p) ? 1 : 0;
            }
        }
        return count;
    }

    private static boolean near(int expected, int actual) {
        // Sums the absolute differences of the three channels, which absorbs JPEG's colour shifts.
        // For example, (250, 250, 240) against white gives 5 + 5 + 15 = 25, which is under 60 and
        // so counts as near.
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 60;
    }
}
