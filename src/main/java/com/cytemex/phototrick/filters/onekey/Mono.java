/*
 * Turns the photo black and white by giving FilterFactory.applyColorMatrix a colour matrix with
 * zero saturation; that method redraws the same bitmap, so the bitmap must be mutable.
 */
package com.cytemex.phototrick.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import com.cytemex.phototrick.imaging.BitmapFilter;
import com.cytemex.phototrick.imaging.FilterFactory;

/**
 * Black and white, in place.
 */
public class Mono implements BitmapFilter {
    @Override
    public Bitmap apply(Context context, Bitmap bitmap) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        return FilterFactory.applyColorMatrix(bitmap, matrix);
    }
}
