package com.cytemex.phototrick;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cytemex.phototrick.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command, not part of the test run: Robolectric hosts NiubilityAssembleActivity
 * on the photo given as -Dphoto (and -Dchannel 0 to 3), waits until the photo is shown and writes
 * a PNG of the window, whose path it prints.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        File photo = new File(System.getProperty("photo", ""));
        int channel = Integer.parseInt(System.getProperty("channel", "-1"));
        ActivityController<NiubilityAssembleActivity> controller = Photos.open(photo.getAbsoluteFile(), channel);
        NiubilityAssembleActivity activity = controller.get();
        PhotoView photoView = activity.findViewById(R.id.photoview_image);
        Photos.waitFor(() -> activity.isFinishing() || photoView.getDrawable() != null);
        Photos.waitFor(() -> true);
        if (activity.isFinishing()) {
            System.out.println("StartApp: toast \"" + ShadowToast.getTextOfLatestToast() + "\", the screen closed");
            return;
        }
        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File out = new File(System.getProperty("out", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("StartApp: " + out);
    }
}
