/*
 * Builds lyric-style template views in one of two ways: from an XML layout with fixed view ids, or
 * at runtime from a TemplateConfig, where each configured text widget becomes a positioned
 * BorderEditText keyed by its label. getOrCreate picks the path from the filter item and caches
 * the result by title. Binding, focus, saving, restoring and click listeners all touch both the
 * fixed-id views, which stay null on the config path, and namedViews, which stays null on the
 * layout path, so one set of methods serves both kinds. Saved texts are static and shared by all
 * instances.
 */
package com.cytemex.phototrick.niubility.layout.template;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytemex.phototrick.AdHelper;
import com.cytemex.phototrick.DisplayUtils;
import com.cytemex.phototrick.R;
import com.cytemex.phototrick.ViewUtils;
import com.cytemex.phototrick.niubility.config.TemplateConfig;
import com.cytemex.phototrick.niubility.layout.FilterAdapter;
import com.cytemex.phototrick.niubility.parser.ConfigParser;
import com.cytemex.phototrick.niubility.text.AutoIndentBorderEditText;
import com.cytemex.phototrick.niubility.text.BorderEditText;
import com.cytemex.phototrick.niubility.text.LyricEditText;
import com.cytemex.phototrick.niubility.widget.KtvWidget;
import com.cytemex.phototrick.niubility.widget.Widget;
import com.cytemex.phototrick.util.BitmapUtils;

import java.util.HashMap;

public class KtvTemplateView extends BaseTemplateView {

	private static String savedLyricUp;
	private static String savedLyricDown;
	private LyricEditText lyricUpView;
	private LyricEditText lyricDownView;
	private BorderEditText titleView;
	private static String savedTitle;
	private HashMap<String, BorderEditText> namedViews;

	public KtvTemplateView(Context context) {
		this(context, null, 0);
	}


	public KtvTemplateView(Context context, AttributeSet attrs, int defStyle) {
		this(context,attrs,0, R.layout.niubility_template_ktv);
	}
	
	/**
	 * The lookups below may find nothing in a given layout, and later methods treat each of these
	 * views as optional.
	 */
	public KtvTemplateView(Context context, AttributeSet attrs, int defStyle, int layout) {
		super(context,attrs,defStyle, layout);
		titleView = (BorderEditText)ViewUtils.findView(this, R.id.tv_ktv_playing);
		lyricUpView = (LyricEditText)ViewUtils.findView(this, R.id.edit_ktv_up);
		lyricDownView = (LyricEditText)ViewUtils.findView(this, R.id.edit_ktv_down);
		
		
		// Hides the ad label when ads are off; a layout without that label is simply skipped.
		if(!AdHelper.isAdEnabled(context)){
			TextView adLabel = (TextView)ViewUtils.findView(this, R.id.tv_ktv_ad);
			if(adLabel!=null){
				adLabel.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Passes layout 0 to the base class and builds the content here: a background ImageView
	 * stretched over the whole view, then one text view per configured widget added on top of it.
	 */
	public KtvTemplateView(Context context, TemplateConfig config) {
		super(context,  null, 0, 0);
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(BitmapUtils.decodeFile(config.getBgImg()));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		namedViews = new HashMap<String, BorderEditText>();
		for(int i=0; i<config.getTextWidgets().size(); i++){
			// widget sizes and positions are scaled from a 320-unit-wide layout
			float density = DisplayUtils.getScreenWidth() / 320.0F;
			TemplateConfig.TextWidget widget = config.getTextWidgets().get(i);
			BorderEditText edit = null;
			// A non-negative size is scaled, a config value of -2 maps to MATCH_PARENT, and any
			// other negative value stays WRAP_CONTENT.
			int w = RelativeLayout.LayoutParams.WRAP_CONTENT, h = RelativeLayout.LayoutParams.WRAP_CONTENT;
			// Example: on a 1080-pixel-wide screen the factor is 3.375, so a width of 100 becomes
			// 337 px and a startX of 20 becomes a 67 px left margin.
			if(widget.getWidth() >= 0)
				 w = (int) (widget.getWidth() * density);
			if(widget.getHeight() >= 0)
				h = (int) (widget.getHeight() * density);
			
			if(widget.getWidth() == -2) {
				 w = RelativeLayout.LayoutParams.MATCH_PARENT;
			}
			if(widget.getHeight() == -2) 
				 h = RelativeLayout.LayoutParams.MATCH_PARENT;
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
			// Position is given as top and left margins from the view's top-left corner, in the
			// same 320-unit scale.
			params.topMargin = (int) (widget.getStartY() * density);
			params.leftMargin = (int) (widget.getStartX() * density);
			
			// The style match ignores case. A lyric field takes its progress colors, border and
			// starting percentage from the config; empty color strings and NaN numbers keep the
			// field's own defaults.
			if(widget.getStyle()!=null && "LyricEditText".equalsIgnoreCase(widget.getStyle())){
				LyricEditText lyric = new LyricEditText(context);
				
				if(!TextUtils.isEmpty(widget.getAfterProgressColor())){
					lyric.setAfterProgressColor(Color.parseColor(widget.getAfterProgressColor()));
				}
				
				if(!TextUtils.isEmpty(widget.getBeforeProgressColor())){
					lyric.setBeforeProgressColor(Color.parseColor(widget.getBeforeProgressColor()));
				}
				if(!TextUtils.isEmpty(widget.getBorderColor())){
					lyric.setBorderColor(Color.parseColor(widget.getBorderColor()));
				}
				if(!Double.isNaN(widget.getBorderWidth())){
					lyric.setBorderWidth((int)widget.getBorderWidth());
				}
				if(!Double.isNaN(widget.getPercentage())){
					lyric.setProgressBypercentage((float)widget.getPercentage());
				}
				
				// For lyric fields, alignment is applied to the border text here and to the
				// gravity below. Any value other than "center" or "right" keeps the default.
				if("center".equals(widget.getAlign())){
					lyric.setBorderTextGravity(Gravity.CENTER);
				}else if("right".equals(widget.getAlign())){
					lyric.setBorderTextGravity(Gravity.RIGHT);
				}
				edit = lyric;
			}else{
				edit = new BorderEditText(context);
			}
			if("center".equals(widget.getAlign())){
				edit.setGravity(Gravity.CENTER);
			}else if("right".equals(widget.getAlign())){
				edit.setGravity(Gravity.RIGHT);
			}
			edit.setText(ConfigParser.localize(context, widget.getText()));
			// Color.parseColor throws on a string it cannot parse, so the text color, and the
			// shadow color when shadow is on, must be valid color strings or construction fails.
			edit.setTextColor(Color.parseColor(widget.getColor()));
			edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, widget.getTextSize());
			edit.setMaxLines(widget.getMaxLine());
			if("bold".equalsIgnoreCase(widget.getFont())){
				edit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			}
			if(widget.isShadow()){
				// The shadow radius and offsets use the same scale factor as sizes and positions.
				edit.setShadowLayer((float)widget.getShadowRadius() * density, (float)widget.getShadowOffsetX() * density, (float)widget.getShadowOffsetY() * density, Color.parseColor(widget.getShadowColor()));
			}
			// Non-editable widgets are disabled and get no animated border drawable.
			edit.setEnabled(widget.isEditable());
			if(widget.isEditable()){
				edit.setBorderDrawable((AnimationDrawable)getResources().getDrawable(R.drawable.animlist_niubility_words_background));
			}

			addView(edit, params);
			// Labels are the lookup keys used by the text methods; a repeated label replaces the
			// earlier map entry, though both views stay on screen.
			namedViews.put(widget.getLabel(), edit);
			
		}
	}
	
	/**
	 * Cached by the filter item's title, so a second call returns the same instance untouched. A
	 * resource id of 0 with a config takes the config path; every other case inflates resId.
	 */
	public static KtvTemplateView getOrCreate(Context context, FilterAdapter.FilterItem filterItem) {
		int resId = filterItem.previewRes;
		KtvTemplateView templateView = getCachedView(filterItem.title);
		if (templateView == null) {
			if(resId == 0 && filterItem.config != null)
				templateView = new KtvTemplateView(context, filterItem.config);
			else
				templateView = new KtvTemplateView(context, null, 0, resId);
			cacheView(filterItem.title, templateView);
		}
		return templateView;
	}

	/**
	 * Null views are ignored. Lyric fields go through setTextWithDefaultPercentage, which also
	 * resets their progress; other fields just get the text.
	 */
	private void setTextSafely(BorderEditText editText, String newText){
		if(editText!=null ){
			   if (editText instanceof LyricEditText) {
			    ((LyricEditText)editText).setTextWithDefaultPercentage(newText);
			  }
			   else{
			    editText.setText(newText);  
			   }
		}
	}
	@Override
	protected void bindWords(Widget widget, int wordColor) {
		// A non-KtvWidget makes this cast throw; null passes the cast and the method does nothing.
		KtvWidget word = (KtvWidget)widget;
		if(word!=null){

			// The code goes in the upper lyric and the price in the lower lyric; the title is
			// wrapped in the ktv_playing string. The same mapping is used for the labelled views
			// below.
			setTextSafely(lyricUpView,word.getCode());
			setTextSafely(lyricDownView,word.getPrice());
			if(titleView!=null){
				titleView.setText(getResources().getString(R.string.ktv_playing, word.getTitle()));
			}
			if(namedViews!=null){
				if(namedViews.containsKey("lyric_text_up")){
					setTextSafely(namedViews.get("lyric_text_up"),word.getCode());
				}
				if(namedViews.containsKey("lyric_text_down")){
					setTextSafely(namedViews.get("lyric_text_down"),word.getPrice());
				}
				if(namedViews.containsKey("title")){
					namedViews.get("title").setText(getResources().getString(R.string.ktv_playing, word.getTitle()));
				}
			}
		}
	}

	@Override
	protected boolean hasActiveEdit() {
		// Only the two lyric fields count; the title and labelled views never make an edit active.
		return (lyricUpView != null && lyricUpView.isBorderVisible()) || (lyricDownView != null && lyricDownView.isBorderVisible());
	}

	@Override
	protected void clearAllFocus() {
		if(lyricDownView!=null){
			lyricDownView.clearFocus();
		}
		if(lyricUpView!=null){
			lyricUpView.clearFocus();
		}
		if(titleView!=null){
			titleView.clearFocus();
		}
		if(namedViews!=null){
			for(BorderEditText editView : namedViews.values()){
				editView.clearFocus();
			}
		}

	}

	@Override
	public void saveTexts() {
		// All three are reset first, so a view that is absent leaves null and restoreTexts skips
		// it. Labelled views are read after the fixed-id views and overwrite them when present.
		savedLyricUp = null;
		savedLyricDown = null;
		savedTitle = null;
		if(titleView!=null){
			savedTitle = titleView.getText().toString();
		}
		if(lyricDownView!=null){
			savedLyricDown = lyricDownView.getText().toString();
		}
		if(lyricUpView!=null){
			savedLyricUp =  lyricUpView.getText().toString();
		}
		if(namedViews!=null){
			if(namedViews.containsKey("lyric_text_up")){
				savedLyricUp = namedViews.get("lyric_text_up").getText().toString();
			}
			if(namedViews.containsKey("title")){
				savedTitle = namedViews.get("title").getText().toString();
			}
			if(namedViews.containsKey("lyric_text_down")){
				savedLyricDown = namedViews.get("lyric_text_down").getText().toString();
			}
		}
	}
	@Override
	public void clearSavedTexts() {
		savedLyricUp = null;
		savedLyricDown = null;
		savedTitle = null;
	}
	@Override
	public void restoreTexts() {
		// Restoring uses plain setText rather than setTextSafely, so lyric progress is not reset
		// here.
		if(titleView != null  && savedTitle!=null) {
			titleView.setText(savedTitle);
		}
		if(lyricDownView != null && savedLyricDown!=null){
			lyricDownView.setText(savedLyricDown);
		}
		if(lyricUpView != null && savedLyricUp!=null){
			lyricUpView.setText(savedLyricUp);
		}

		if(namedViews!=null){
			if(namedViews.containsKey("lyric_text_up") && savedLyricUp!=null){
				namedViews.get("lyric_text_up").setText(savedLyricUp);
			}
			if(namedViews.containsKey("title") && savedTitle!=null){
				namedViews.get("title").setText(savedTitle);
			}
			if(namedViews.containsKey("lyric_text_down") && savedLyricDown !=null){
				namedViews.get("lyric_text_down").setText(savedLyricDown);
			}
		}

	}
	
	
	@Override
	protected TextView getEditText() {
		// Returns the upper lyric field, which is null for views built from a config.
		return lyricUpView;
	}

	@Override
	public void setOnBorderEditTextClickListener(BorderEditText.BorderClickListener l) {
		if(titleView != null)
			titleView.setOnBorderEditTextClickListener(l);
		if(lyricDownView != null)
			lyricDownView.setOnBorderEditTextClickListener(l);
		if(lyricUpView != null)
			lyricUpView.setOnBorderEditTextClickListener(l);
		if(namedViews != null){
			for(BorderEditText editText : namedViews.values()){
				editText.setOnBorderEditTextClickListener(l);
			}
		}


	}
}
