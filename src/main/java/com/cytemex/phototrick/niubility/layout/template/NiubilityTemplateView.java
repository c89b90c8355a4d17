/*
 * A news-screen photo template that is either inflated from a region-chosen layout with fixed
 * field IDs or built from a TemplateConfig as a background image plus positioned edit texts keyed
 * by label. Both ways of building then fill in the current HH:mm time and a random hot word, and
 * both are refreshed whenever the view becomes visible. The paired words go first to title and
 * second to content. saveTexts copies the text into static fields that restoreTexts can write into
 * another instance, and config fields labelled "title", "content" and "time" mirror the fixed
 * fields. getOrCreate reuses instances through the base class's three-entry cache, keyed by item
 * title.
 */
package com.cytemex.phototrick.niubility.layout.template;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytemex.phototrick.DeviceUtils;
import com.cytemex.phototrick.DisplayUtils;
import com.cytemex.phototrick.R;
import com.cytemex.phototrick.ViewUtils;
import com.cytemex.phototrick.util.BitmapUtils;
import com.cytemex.phototrick.niubility.config.TemplateConfig;
import com.cytemex.phototrick.niubility.config.TemplateConfig.TextWidget;
import com.cytemex.phototrick.niubility.layout.FilterAdapter.FilterItem;
import com.cytemex.phototrick.niubility.parser.ConfigParser;
import com.cytemex.phototrick.niubility.text.AutoIndentBorderEditText;
import com.cytemex.phototrick.niubility.text.BorderEditText;
import com.cytemex.phototrick.niubility.widget.PairWidget;
import com.cytemex.phototrick.niubility.widget.Widget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class NiubilityTemplateView extends BaseTemplateView {
    /**
     * These static fields are shared by all instances, so text saved from one template can be
     * restored into another. A null value means nothing is saved for that field.
     */
    private static String savedLocal;
    private static String savedTime;
    private static String savedTitle;
    private static String savedContent;
    protected BorderEditText spareEditText;
    protected BorderEditText localEditText;
    protected BorderEditText timeEditText;
    protected BorderEditText titleEditText;
    protected BorderEditText contentEditText;
    protected BorderEditText runningManEditText;
    /**
     * Non-null only for views built from a TemplateConfig, and keyed by widget label. With a
     * duplicate label, the later widget replaces the earlier one in the map, though both are added
     * to the layout.
     */
    private HashMap<String, BorderEditText> customEditTexts;

    public static NiubilityTemplateView create(Context context) {
        int layoutId;
        // Chinese regions get one layout and Korean regions another, and every other region gets
        // the third.
        if (DeviceUtils.isChineseRegion(context)) {
            layoutId = R.layout.niubility_template_tv_cctv13;
        } else {
            layoutId = DeviceUtils.isKoreanRegion(context) ? R.layout.niubility_template_tv_kbs1 : R.layout.niubility_template_tv_cnn;
        }

        return createWithLayout(context, layoutId);
    }

    public static NiubilityTemplateView createWithLayout(Context context, int layoutResId) {
        return new NiubilityTemplateView(context, null, 0, layoutResId);
    }

    public static NiubilityTemplateView getOrCreate(Context context, FilterItem item) {
        int layoutId = item.previewRes;
        String tag = item.title;
        // 先尝试缓存，然后在创建
        NiubilityTemplateView view = getCachedView(tag);
        if (view == null) {
            // The view is built from previewRes first. When previewRes is 0 and a config exists,
            // that view is thrown away and replaced by a config-built one, which is the one
            // cached.
            view = new NiubilityTemplateView(context, null, 0, layoutId);
            if (layoutId == 0 && item.config != null) { //加载自定义模板
                view = new NiubilityTemplateView(context, item.config);
            }
            cacheView(tag, view);
        }
        return view;
    }

    public NiubilityTemplateView(Context context, AttributeSet attrs, int defStyle, int layoutId) {
        super(context, attrs, defStyle, layoutId);
        // IDs missing from the inflated layout leave their field null, and every method checks for
        // that.
        localEditText = (BorderEditText) ViewUtils.findView(this, R.id.edit_tv_local);
        timeEditText = (BorderEditText) ViewUtils.findView(this, R.id.edit_tv_time);
        titleEditText = (BorderEditText) ViewUtils.findView(this, R.id.edit_tv_title);
        contentEditText = (BorderEditText) ViewUtils.findView(this, R.id.edit_tv_content);
        runningManEditText = (BorderEditText) ViewUtils.findView(this, R.id.edit_tv_running_man);
        refreshTime();
        refreshHotWord();
    }

    public NiubilityTemplateView(Context context, TemplateConfig templateConfig) {
        // Passes layoutId 0 so nothing is inflated and every child is built from the config.
        super(context, null, 0, 0);
        ImageView bgImg = new ImageView(context);
        bgImg.setImageBitmap(BitmapUtils.decodeFile(templateConfig.getBgImg()));
        bgImg.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added first so it draws beneath the text fields.
        addView(bgImg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        customEditTexts = new HashMap<>();
        for (int i = 0; i < templateConfig.getTextWidgets().size(); i++) {
            float scale = DisplayUtils.getScale();
            TextWidget textWidget = templateConfig.getTextWidgets().get(i);
            // A negative size in the config means WRAP_CONTENT. Sizes and margins go through
            // ConfigParser.scale.
            int width = textWidget.getWidth() >= 0 ? ConfigParser.scale(textWidget.getWidth()) : LayoutParams.WRAP_CONTENT;
            int height = textWidget.getHeight() >= 0 ? ConfigParser.scale(textWidget.getHeight()) : LayoutParams.WRAP_CONTENT;
            LayoutParams params = new LayoutParams(width, height);
            params.topMargin = ConfigParser.scale(textWidget.getStartY());
            params.leftMargin = ConfigParser.scale(textWidget.getStartX());
            BorderEditText editText;
            // The style name match ignores case. Any other style gets a plain BorderEditText.
            if (textWidget.getStyle() != null && "AutoIndentBorderEditText".equalsIgnoreCase(textWidget.getStyle())) { //自动缩进文本
                editText = new AutoIndentBorderEditText(context);
            } else {
                editText = new BorderEditText(context);
            }

            editText.setText(ConfigParser.localize(context, textWidget.getText()));
            // Color.parseColor throws IllegalArgumentException for a color string it can't parse.
            editText.setTextColor(Color.parseColor(textWidget.getColor()));
            // Config text sizes are taken as sp.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textWidget.getTextSize()); // 默认以sp为单位，转成像素
            editText.setMaxLines(textWidget.getMaxLine());

            if ("bold".equalsIgnoreCase(textWidget.getFont())) { //加粗
                editText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            // Align values are compared case-sensitively, and any value other than "center" or
            // "right" keeps the default gravity.
            if ("center".equals(textWidget.getAlign())) {
                editText.setGravity(Gravity.CENTER);
            } else if ("right".equals(textWidget.getAlign())) {
                editText.setGravity(Gravity.RIGHT);
            }
            if (textWidget.isShadow()) {
                // Shadow radius and offsets are multiplied by the display scale.
                float radius = (float) textWidget.getShadowRadius() * scale;
                float dx = (float) textWidget.getShadowOffsetX() * scale;
                float dy = (float) textWidget.getShadowOffsetY() * scale;
                int color = Color.parseColor(textWidget.getShadowColor());
                editText.setShadowLayer(radius, dx, dy, color);
            }
            // Non-editable widgets are disabled and get no animated border.
            editText.setEnabled(textWidget.isEditable());
            if (textWidget.isEditable()) {
                editText.setBorderDrawable((AnimationDrawable) getResources().getDrawable(R.drawable.animlist_niubility_words_background));
            }
            addView(editText, params);

            customEditTexts.put(textWidget.getLabel(), editText);
        }
        refreshTime();
        refreshHotWord();
    }

    /**
     * 设置文字，若为 AutoIndentBorderEditText 则使用自动缩进方式设置
     * 
     * @param editText
     *            要设置文字的 EditText
     * @param text
     *            要设置的文字
     */
    private void setTextSafely(BorderEditText editText, String text) {
        // A null field is ignored. Auto-indent fields use their own setter so the indent is kept.
        if (editText == null) {
            return;
        }
        if (editText instanceof AutoIndentBorderEditText) {
            ((AutoIndentBorderEditText) editText).setTextWithAutoIndent(text);
        } else {
            editText.setText(text);
        }
    }

    /**
     * Fills both the fixed time field and any config field labelled "time".
     */
    private void refreshTime() {
        if (timeEditText != null) {
            timeEditText.setText(this.getTime());
        }
        if (customEditTexts != null && customEditTexts.containsKey("time")) {
            setTextSafely(customEditTexts.get("time"), this.getTime());
        }
    }

    private void refreshHotWord() {
        // 更新热词数据
        String[] hotArray = getResources().getStringArray(R.array.niubility_tv_hot);
        // Gives an index from 0 to length-1. For example, a length of 5 and a random value of 0.73
        // give index 3. The fixed hot field and the "random_hot" label get the same word.
        int hotIndex = (int) (Math.random() * hotArray.length);
        TextView hot = (TextView) ViewUtils.findView(this, R.id.tv_hot);
        if (hot != null) {
            hot.setText(hotArray[hotIndex]);
        }
        if (customEditTexts != null && customEditTexts.containsKey("random_hot")) {
            setTextSafely(customEditTexts.get("random_hot"), hotArray[hotIndex]);
        }
    }

    @Override
    protected void bindWords(Widget widget, int wordColor) {
        // The widget must be a PairWidget. A null returns without changing any text.
        PairWidget words = (PairWidget) widget;
        if (words == null) {
            return;
        }
        setTextSafely(titleEditText, words.getFirst());
        setTextSafely(contentEditText, words.getSecond());
        // Config labels "title" and "content" receive the same first and second values as the
        // fixed fields.
        if (customEditTexts != null) {
            // 根据label给对应的控件赋值
            if (customEditTexts.containsKey("content")) {
                setTextSafely(customEditTexts.get("content"), words.getSecond());
            }
            if (customEditTexts.containsKey("title")) {
                setTextSafely(customEditTexts.get("title"), words.getFirst());
            }
        }
    }

    @Override
    protected boolean hasActiveEdit() {
        // Config fields are checked first. A visible border on any field means that field is being
        // edited.
        if (customEditTexts != null) {
            for (BorderEditText editText : customEditTexts.values()) {
                if (editText.isBorderVisible()) {
                    return true;
                }
            }
        }
        return ((localEditText != null && localEditText.isBorderVisible())
                || (timeEditText != null && timeEditText.isBorderVisible())
                || (runningManEditText != null && runningManEditText.isBorderVisible())
                || (titleEditText != null && titleEditText.isBorderVisible()) || (contentEditText != null && contentEditText
                .isBorderVisible()));
    }

    @Override
    protected void clearAllFocus() {
        if (titleEditText != null) {
            titleEditText.clearFocus();
        }
        if (contentEditText != null) {
            contentEditText.clearFocus();
        }
        if (timeEditText != null) {
            timeEditText.clearFocus();
        }
        if (localEditText != null) {
            localEditText.clearFocus();
        }
        if (spareEditText != null) {
            spareEditText.clearFocus();
        }
        if (runningManEditText != null) {
            runningManEditText.clearFocus();
        }
        if (customEditTexts != null) {
            for (BorderEditText editText : customEditTexts.values()) {
                editText.clearFocus();
            }
        }
    }

    @Override
    public void saveTexts() {
        // Everything is cleared first so values from an earlier template can't carry over to
        // fields this view lacks.
        savedLocal = null;
        savedTime = null;
        savedContent = null;
        savedTitle = null;
        if (titleEditText != null) {
            savedTitle = titleEditText.getText().toString();
        }
        if (contentEditText != null) {
            savedContent = contentEditText.getText().toString();
        }
        if (timeEditText != null) {
            savedTime = timeEditText.getText().toString();
        }
        if (localEditText != null) {
            savedLocal = localEditText.getText().toString();
        }

        // Config-labelled fields override any value taken from the fixed fields. The local value
        // comes only from the fixed field.
        if (customEditTexts != null) {
            // 根据label取对应控件的文字
            if (customEditTexts.containsKey("content")) {
                savedContent = customEditTexts.get("content").getText().toString();
            }
            if (customEditTexts.containsKey("title")) {
                savedTitle = customEditTexts.get("title").getText().toString();
            }
            if (customEditTexts.containsKey("time")) {
                savedTime = customEditTexts.get("time").getText().toString();
            }
        }
    }

    @Override
    public void clearSavedTexts() {
        savedLocal = null;
        savedTime = null;
        savedContent = null;
        savedTitle = null;
    }

    @Override
    public void restoreTexts() {
        // Only non-null saved values are written, so fields without a saved value keep their
        // current text.
        if (savedTitle != null && titleEditText != null) {
            setTextSafely(titleEditText, savedTitle);
        }
        if (savedContent != null && contentEditText != null) {
            contentEditText.setText(savedContent);
        }
        if (savedTime != null && timeEditText != null) {
            timeEditText.setText(savedTime);
        }
        if (savedLocal != null && localEditText != null) {
            localEditText.setText(savedLocal);
        }

        if (customEditTexts != null) {
            // 根据label给对应控件恢复文字
            if (customEditTexts.containsKey("content") && savedContent != null) {
                setTextSafely(customEditTexts.get("content"), savedContent);
            }
            if (customEditTexts.containsKey("title") && savedTitle != null) {
                setTextSafely(customEditTexts.get("title"), savedTitle);
            }
            if (customEditTexts.containsKey("time") && savedTime != null) {
                setTextSafely(customEditTexts.get("time"), savedTime);
            }
        }
    }

    @Override
    protected BorderEditText getEditText() {
        // Returns the first existing field in the order title, content, time, local. Config-built
        // views have none of these and get null, so dismissInput only clears focus.
        if (titleEditText != null) {
            return titleEditText;
        } else if (contentEditText != null) {
            return contentEditText;
        } else if (timeEditText != null) {
            return timeEditText;
        } else if (localEditText != null) {
            return localEditText;
        }
        return null;
    }

    protected String getTime() {
        Calendar c = Calendar.getInstance();
        // Gives 24-hour hours and minutes in the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(c.getTime());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Runs each time this view or an ancestor becomes visible, and overwrites any edited time
        // or hot word.
        if (visibility == View.VISIBLE) {
            refreshTime();
            refreshHotWord();
        }
    }

    @Override
    public void setOnBorderEditTextClickListener(BorderEditText.BorderClickListener listener) {
        // Looks the fixed fields up again so the listener reaches whatever children exist now.
        localEditText = (BorderEditText) ViewUtils.findView(this, R.id.edit_tv_local);
        timeEditText = (BorderEditText) ViewUtils.findView(this, R.id.edit_tv_time);
        titleEditText = (BorderEditText) ViewUtils.findView(this, R.id.edit_tv_title);
        contentEditText = (BorderEditText) ViewUtils.findView(this, R.id.edit_tv_content);
        runningManEditText = (BorderEditText) ViewUtils.findView(this, R.id.edit_tv_running_man);
        if (titleEditText != null) {
            titleEditText.setOnBorderEditTextClickListener(listener);
        }
        if (contentEditText != null) {
            contentEditText.setOnBorderEditTextClickListener(listener);
        }
        if (timeEditText != null) {
            timeEditText.setOnBorderEditTextClickListener(listener);
        }
        if (localEditText != null) {
            localEditText.setOnBorderEditTextClickListener(listener);
        }
        if (spareEditText != null) {
            spareEditText.setOnBorderEditTextClickListener(listener);
        }
        if (runningManEditText != null) {
            runningManEditText.setOnBorderEditTextClickListener(listener);
        }
        if (customEditTexts != null) {
            for (BorderEditText editText : customEditTexts.values()) {
                editText.setOnBorderEditTextClickListener(listener);
            }
        }
    }

}
