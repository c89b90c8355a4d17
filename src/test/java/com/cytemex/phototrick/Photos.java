package com.cytemex.phototrick;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test photos and the start of the screen as a user opens it.
 */
public class Photos {

    /** A JPEG in four coloured quarters: red, green / blue, yellow. */
    public static File quarters(File dir, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect((i % 2) * width / 2, (i / 2) * height / 2, (i % 2 + 1) * width / 2, (i / 2 + 1) * height / 2, paint);
        }
        File file = new File(dir, "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    public static ActivityController<NiubilityAssembleActivity> open(File photo, int channel) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(photo));
        if (channel >= 0) {
            intent.putExtra("start_channel", channel);
        }
        return Robolectric.buildActivity(NiubilityAssembleActivity.class, intent).setup();
    }

    /** Opens the screen past the click guard and waits until it has settled. */
    public static ActivityController<NiubilityAssembleActivity> openShown(File photo, int channel) throws InterruptedException {
        passClickGuard();
        ActivityController<NiubilityAssembleActivity> controller = open(photo, channel);
        settle(controller.get());
        return controller;
    }

    /** Waits until the photo is shown and every filter load has ended (its progress dialog closed). */
    public static void settle(Activity activity) throws InterruptedException {
        ImageView photo = activity.findViewById(R.id.photoview_image);
        waitFor(() -> photo.getDrawable() != null && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /**
     * Lets the next tap through ClickGuard, whose last accepted tap is static and may come from an
     * earlier test (each test's fake clock starts at the same time).
     */
    public static void passClickGuard() {
        while (ClickGuard.isFastClick()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Runs the main looper, and the clock, until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }
}
