package com.cytemex.phototrick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import java.io.InputStream;

/**
 * Decodes a photo Uri off the main thread, sampled down to the smallest power of two that still
 * covers the board. A decoded bitmap goes to the handler as message 1 (bitmap in obj, request key
 * in arg1), which hands it back through dispatchResult; failures reach the listener on the main
 * thread.
 */
public class ImageLoader {
    public static final int ERROR_OPEN = -1;
    public static final int ERROR_DECODE = -2;
    public static final int ERROR_OUT_OF_MEMORY = -5;

    public interface LoadListener {
        void onBitmapLoaded(int errcode, Bitmap bitmap);
    }

    private final int maxWidth;
    private final int maxHeight;
    private Context context;
    private LoadListener listener;
    private int currentKey = 0;

    public ImageLoader(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public void start(final Handler handler, final Uri uri) {
        final int key = ++currentKey;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int errcode = ERROR_OPEN;
                try {
                    Bitmap bitmap = decode(uri);
                    if (bitmap != null) {
                        handler.obtainMessage(1, key, 0, bitmap).sendToTarget();
                        return;
                    }
                    errcode = ERROR_DECODE;
                } catch (OutOfMemoryError e) {
                    errcode = ERROR_OUT_OF_MEMORY;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int error = errcode;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapLoaded(error, null);
                    }
                });
            }
        }).start();
    }

    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * Only the bitmap of the latest request reaches the listener.
     */
    public void dispatchResult(int key, Bitmap bitmap) {
        if (key == currentKey && listener != null) {
            listener.onBitmapLoaded(0, bitmap);
        }
    }
}
