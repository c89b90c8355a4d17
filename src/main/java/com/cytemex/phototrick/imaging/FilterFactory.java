package com.cytemex.phototrick.imaging;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

public class FilterFactory {

    /**
     * The mood blur: the bitmap shrunk by a factor that grows with the level and stretched back
     * with filtering, so a higher level gives a softer bitmap of the same size.
     */
    public static Bitmap blur(Bitmap src, int level) {
        float factor = 1 + level / 4f;
        int w = Math.max(1, Math.round(src.getWidth() / factor));
        int h = Math.max(1, Math.round(src.getHeight() / factor));
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(small, null, new Rect(0, 0, result.getWidth(), result.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        if (small != src) {
            small.recycle();
        }
        return result;
    }

    /**
     * Runs the bitmap's colours through the matrix, in place.
     */
    public static Bitmap applyColorMatrix(Bitmap bitmap, ColorMatrix matrix) {
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        new Canvas(bitmap).drawBitmap(copy, 0, 0, paint);
        copy.recycle();
        return bitmap;
    }
}
