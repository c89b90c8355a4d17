/*
 * Returns the very bitmap it was given, untouched, so the caller gets back the same object and not
 * a copy.
 */
package com.cytemex.phototrick.filters.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import com.cytemex.phototrick.imaging.BitmapFilter;

/**
 * The default filter: the photo unchanged.
 */
public class Original implements BitmapFilter {
    @Override
    public Bitmap apply(Context context, Bitmap bitmap) {
        return bitmap;
    }
}
