/*
 * Warms the photo in place with a colour matrix that scales red by 1.2 and blue by 0.8 and leaves
 * green and alpha alone, so a pixel of 100,100,100 becomes 120,100,80.
 */
package com.cytemex.phototrick.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import com.cytemex.phototrick.imaging.BitmapFilter;
import com.cytemex.phototrick.imaging.FilterFactory;

/**
 * More red and less blue, in place.
 */
public class Warm implements BitmapFilter {
    @Override
    public Bitmap apply(Context context, Bitmap bitmap) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(1.2f, 1.0f, 0.8f, 1.0f);
        return FilterFactory.applyColorMatrix(bitmap, matrix);
    }
}
