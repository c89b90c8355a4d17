package com.cytemex.phototrick.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

public class BitmapUtils {

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Null when the file is missing or is not an image.
     */
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The opaque average colour of the centre of the bitmap, a region whose sides are the given
     * fraction of the bitmap's (at least one pixel).
     */
    public static int sampleColor(Bitmap bitmap, float fraction) {
        int w = Math.max(1, Math.round(bitmap.getWidth() * fraction));
        int h = Math.max(1, Math.round(bitmap.getHeight() * fraction));
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        long r = 0, g = 0, b = 0;
        for (int pixel : pixels) {
            r += Color.red(pixel);
            g += Color.green(pixel);
            b += Color.blue(pixel);
        }
        return Color.rgb((int) (r / pixels.length), (int) (g / pixels.length), (int) (b / pixels.length));
    }
}
