package com.cytemex.phototrick.imaging;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A photo filter, named by its class in the filter arrays and template configs and made through
 * its public no-argument constructor. It may change the given mutable bitmap in place.
 */
public interface BitmapFilter {
    Bitmap apply(Context context, Bitmap bitmap);
}
