/*
 * Opens the assemble activity on a file and checks both outcomes of loading it. A readable 400 ×
 * 300 photo opens in film at its full width, with film's three strip items and non-empty words. A
 * file named .jpg that holds text finishes the activity with the open_error toast.
 */
package com.cytemex.phototrick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.cytemex.phototrick.niubility.layout.NiubilityFilterlListLayout;
import com.cytemex.phototrick.photoview.PhotoView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenPhotoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensPhotoInFilm() throws Exception {
        File photo = Photos.quarters(folder.getRoot(), 400, 300);
        ActivityController<NiubilityAssembleActivity> controller = Photos.openShown(photo, -1);
        NiubilityAssembleActivity activity = controller.get();
        PhotoView photoView = activity.findViewById(R.id.photoview_image);
        Bitmap shown = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
        // The 400 px width shows the photo is displayed from a full-size bitmap, not a scaled-down
        // one.
        assertEquals(400, shown.getWidth());
        NiubilityFilterlListLayout strip = activity.findViewById(R.id.llyt_filter_list);
        // Film's strip has three items.
        assertEquals(3, strip.getChildCount());
        TextView words = activity.findViewById(R.id.edit_film_words);
        assertNotNull(words);
        assertTrue(words.getText().length() > 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void notAnImageClosesWithError() throws Exception {
        File file = folder.newFile("notes.jpg");
        java.nio.file.Files.write(file.toPath(), "hello".getBytes());
        ActivityController<NiubilityAssembleActivity> controller = Photos.open(file, -1);
        // Waits until the activity is finishing, then reads the most recent toast.
        Photos.waitFor(() -> controller.get().isFinishing());
        assertEquals(controller.get().getString(R.string.open_error), ShadowToast.getTextOfLatestToast());
    }
}
