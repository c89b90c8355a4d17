/*
 * A RelativeLayout base for photo templates that inflates an optional layout and swallows a
 * touch-down while a text field is being edited, so that tap only closes the keyboard. Capturing
 * takes the shown bitmap and its Matrix, crops and rescales the visible part, paints the view's
 * own drawing cache on top, and writes the result to the save directory, returning its Uri. A
 * static cache shared by every subclass holds at most three recently built views by tag.
 * Subclasses supply text binding, focus clearing, edit-state checks and text save and restore, and
 * setWords stores the widget before calling bindWords.
 */
package com.cytemex.phototrick.niubility.layout.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jingling.lib.utils.ImageFileUtils;

import com.cytemex.phototrick.AppFlags;
import com.cytemex.phototrick.ComponentInitializer;
import com.cytemex.phototrick.R;
import com.cytemex.phototrick.exception.FileSaveException;
import com.cytemex.phototrick.exception.ImageSaveException;
import com.cytemex.phototrick.niubility.layout.Channels.Channel;
import com.cytemex.phototrick.niubility.text.BorderEditText;
import com.cytemex.phototrick.niubility.widget.Widget;

import java.io.IOException;
import java.util.LinkedList;

public abstract class BaseTemplateView extends RelativeLayout {

    /**
     * Kept in insertion order with the oldest first. Lookups don't reorder it, so eviction drops
     * the earliest added entry, not the least used one.
     */
    private static LinkedList<Pair<String, BaseTemplateView>> recentViews = new LinkedList<Pair<String, BaseTemplateView>>();
    protected Widget words;

    public BaseTemplateView(Context context, AttributeSet attrs, int defStyle, int layoutId) {
        super(context, attrs, defStyle);

        // A layoutId of 0 skips inflation, for subclasses that build their children in code.
        if (layoutId != 0) {
            inflate(this.getContext(), layoutId, this);
        }

        // 拦截事件
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // 拦截事件
                    if (hasActiveEdit()) {
                        dismissInput();
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    break;

                default:
                    break;
                }

                return false;
            }
        });
    }

    private Uri saveCropped(final Context c, Bitmap bitmap, final int width, final float scale, final float moveX, final float moveY, Channel channel) {

        final int bmpWidth = bitmap.getWidth();
        final int bmpHeight = bitmap.getHeight();

        // Translation divided by scale turns screen pixels into bitmap pixels. For example, moveX
        // -150 and scale 1.5 give offsetX 100, and width 1080 gives lengthX 720.
        int offsetX = Math.max(Math.round(Math.abs(moveX) / scale), 0);
        int offsetY = Math.max(Math.round(Math.abs(moveY) / scale), 0);
        int lengthX = Math.round(width / scale);
        int lengthY = Math.round(width / scale * channel.getSecondaryRatio());

        // Clamps the crop to the bitmap so createBitmap gets a valid region. For example, bmpWidth
        // 800 with offset 100 and length 720 gives lengthX 700.
        if (offsetX + lengthX > bmpWidth) {
            lengthX = bmpWidth - offsetX;
        }
        if (offsetY + lengthY > bmpHeight) {
            lengthY = bmpHeight - offsetY;
        }

        Bitmap cropBmp = Bitmap.createBitmap(bitmap, offsetX, offsetY, lengthX, lengthY);
        Canvas canvas = new Canvas();
        // 设置canvas画布上抗锯齿使用
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));

        // 设置输出的高度
        int screenWidth = AppFlags.getScreenSize()[0];
        int offsetYResult = 0;
        // The output is screen-wide, and its height comes from the channel's primary ratio.
        int screenHeight = Math.round(screenWidth * channel.getPrimaryRatio());

        Bitmap dstBmp = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(dstBmp);
        if (channel != Channel.TV) {
            //重新计算
            offsetYResult = Math.round((screenHeight - 1f * lengthY * screenWidth / lengthX) / 2.0f);
            screenHeight -= offsetYResult;
        }

        // 画原图
        canvas.drawBitmap(cropBmp, new Rect(0, 0, lengthX, lengthY), new Rect(0, offsetYResult, screenWidth, screenHeight), new Paint(Paint.ANTI_ALIAS_FLAG));

        // 改变canvas的大小作为之前的放大到和原图一样大
        float ratio = 1f * screenWidth / width;
        canvas.scale(ratio, ratio);

        // The cache is enabled only for this draw. When it is null, the output holds only the
        // photo.
        setDrawingCacheEnabled(true);
        Bitmap cache = getDrawingCache();
        if (cache != null) {
            // 画CACHE
            canvas.drawBitmap(cache, 0, 0, new Paint());
        }
        setDrawingCacheEnabled(false);
        // Detaches dstBmp from the canvas on API 14 and later before it is saved and recycled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            canvas.setBitmap(null);
        }
        // A crop of the whole bitmap may be the shown bitmap itself, which must stay.
        if (cropBmp != bitmap) {
            cropBmp.recycle();
        }

        // Any save exception is only printed, so the method returns null. dstBmp is recycled
        // either way.
        Uri uri = null;
        String filename = ComponentInitializer.getSaveDirectory() + ComponentInitializer.newFileName();
        try {
            uri = ImageFileUtils.a(c, dstBmp, filename, 0, 100);
        } catch (ImageSaveException e1) {
            e1.printStackTrace();
        } catch (FileSaveException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (dstBmp != null) {
            dstBmp.recycle();
        }
        return uri;
    }

    /**
     * Takes the first entry whose tag matches, or returns null. The cast to the caller's type is
     * unchecked, and tag must not be null.
     */
    protected static <T> T getCachedView(String tag) {
        for (Pair<String, BaseTemplateView> view : recentViews) {
            if (tag.equals(view.first)) {
                return (T) view.second;
            }
        }
        return null;
    }

    private void hideKeyboard(TextView textView) {
        if (textView != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }
    }

    /**
     * Doesn't check for an existing tag. A duplicate is appended, but getCachedView keeps
     * returning the older entry while it remains.
     */
    protected static void cacheView(String tag, BaseTemplateView view) {
        if (recentViews.size() == 3) {
            recentViews.pollFirst();
        }
        recentViews.addLast(new Pair<String, BaseTemplateView>(tag, view));
    }

    /**
     * The TV channel captures at the tv_width dimension rather than the display width. Only the X
     * scale is read, and it is applied to both axes.
     */
    public Uri captureScreenshot(final Bitmap orig, Matrix matrix, Channel channel) {
        int width = getResources().getDisplayMetrics().widthPixels;
        if (channel == Channel.TV) {
            width = (int) getContext().getResources().getDimension(R.dimen.tv_width);
        }
        float[] m = new float[9];
        matrix.getValues(m);
        float scale = m[Matrix.MSCALE_X];
        float moveX = m[Matrix.MTRANS_X];
        float moveY = m[Matrix.MTRANS_Y];
        Uri uri = null;
        try {
            // Running out of memory while building the bitmaps returns null instead of crashing.
            uri = saveCropped(getContext(), orig, width, scale, moveX, moveY, channel);
        } catch (OutOfMemoryError e) {
            // 内存溢出时返回 null
        }
        return uri;
    }

    /**
     * Drawables that aren't bitmap-backed can't be captured and give null.
     */
    public Uri captureScreenshot(Drawable orig, Matrix matrix, Channel channel) {
        if (orig instanceof BitmapDrawable) {
            return captureScreenshot(((BitmapDrawable) orig).getBitmap(), matrix, channel);
        }
        return null;
    }

    protected abstract void bindWords(Widget w, int wordColor);

    protected abstract boolean hasActiveEdit();

    protected abstract void clearAllFocus();

    public void setWords(Widget w, int wordColor) {
        this.words = w;
        bindWords(w, wordColor);
    }

    public abstract void saveTexts();

    public abstract void clearSavedTexts();

    public abstract void restoreTexts();

    /**
     * An empty hook that subclasses may override.
     */
    public void onReady() {

    }

    /**
     * Reuses and mutates the existing params, or creates new ones, so the view always fills its
     * parent.
     */
    public LinearLayout.LayoutParams getAttachedLayoutParams() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) super.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            // 强制全屏
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        return params;
    }

    protected abstract TextView getEditText();

    /**
     * The defaults here do nothing, and subclasses with a screen area override them.
     */
    public int getScreenColor() {
        return Color.TRANSPARENT;
    }

    public void setScreenColor(int color) {
    }

    public void setScreenBg(int bgDrawableId) {
    }

    public Widget getWords() {
        return words;
    }

    /**
     * Clears the static cache for every instance, not just this one.
     */
    public void clearCache() {
        recentViews.clear();
    }

    /**
     * Focus is cleared first. The keyboard is then hidden through the window token of getEditText,
     * and a null from that skips hiding.
     */
    public void dismissInput() {
        clearAllFocus();
        hideKeyboard(getEditText());
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each time the window becomes visible, any open input is closed.
        if (visibility == VISIBLE) {
            // 隐藏输入键盘
            dismissInput();
        }
    }

    public abstract void setOnBorderEditTextClickListener(BorderEditText.BorderClickListener listener);

}
