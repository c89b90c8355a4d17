/*
 * Stand-in for the image library's file helper, which is outside code that can't be had here:
 * written from this project's one call, it writes the bitmap as a JPEG.
 */
package cn.jingling.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.cytemex.phototrick.exception.FileSaveException;
import com.cytemex.phototrick.exception.ImageSaveException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileUtils {

    /**
     * Writes the bitmap to path as a JPEG of the given quality (0 to 100) and returns the file's
     * Uri. The int before the quality is not used here.
     */
    public static Uri a(Context context, Bitmap bitmap, String path, int unused, int quality)
            throws ImageSaveException, FileSaveException, IOException {
        File file = new File(path);
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw new FileSaveException("cannot create " + path);
        }
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new ImageSaveException("cannot encode " + path);
            }
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }
}
