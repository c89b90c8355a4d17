/*
 * Shows a single mood text field over a color or image background, with a vertical range seek bar.
 * The blur button toggles the seek bar, and once shown it hides itself after five seconds unless a
 * preference keeps it visible. setScreenColor and setScreenBg both end in setWordColor, which
 * picks black or white text by brightness and stores the color that getScreenColor returns. Views
 * are cached by layout resource id through getOrCreate, and the saved text is static, so it is
 * shared across instances.
 */
package com.cytemex.phototrick.niubility.layout.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytemex.phototrick.AppPrefs;
import com.cytemex.phototrick.R;
import com.cytemex.phototrick.TwoWaysRangeSeekBar;
import com.cytemex.phototrick.niubility.layout.Channels;
import com.cytemex.phototrick.niubility.text.BorderEditText;
import com.cytemex.phototrick.niubility.widget.Widget;
import com.cytemex.phototrick.util.BitmapUtils;

public class MoodTemplateView extends BaseTemplateView {

	private BorderEditText moodEdit;
	private TwoWaysRangeSeekBar moodSeekBar;
	private ImageView colorImage;
	private int wordColor = 0;
	private ImageView blurButton;
	private static String savedText;
	private RelativeLayout seekBarLayout;

	public MoodTemplateView(Context context, AttributeSet attrs, int defStyle, int layout) {
		super(context,attrs,defStyle, layout);
		moodEdit = (BorderEditText)findViewById(R.id.edit_mood_words);
		moodSeekBar = (TwoWaysRangeSeekBar)findViewById(R.id.mood_vartical_seeker_bar);
		colorImage = (ImageView)findViewById(R.id.color_image);
		blurButton = (ImageView)findViewById(R.id.blur_btn);
		if(blurButton!=null){
			blurButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleSeekBar();
				}
			});
		}
		
		// With the preference on, the bar stays shown. Otherwise the toggle acts on the bar's
		// visibility from the layout: a visible bar is hidden, and a hidden one is shown for five
		// seconds.
		if(AppPrefs.isSeekBarAlwaysVisible()){
			showSeekBar();
		}else{
			toggleSeekBar();
		}
		seekBarLayout = (RelativeLayout)findViewById(R.id.seeker_bar_layout);
		// As in the other templates, the field's background must be an AnimationDrawable; it plays
		// for 2200 ms after construction.
		final AnimationDrawable animation = (AnimationDrawable)moodEdit.getBackground();
		if(AppPrefs.shouldShowEditHint()){
			moodEdit.showBorder();
			AppPrefs.markEditHintShown();
		}
		animation.start();
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				animation.stop();
				
			}
		}, 2200);
	}


	public static MoodTemplateView getOrCreate(Context context) {
		return getOrCreate(context, R.layout.niubility_template_mood);
	}

	public static MoodTemplateView getOrCreate(Context context, int resId) {
		// The cache key is the resource id as a decimal string, so each layout gets one shared
		// instance.
		MoodTemplateView templateView = getCachedView(resId + "");
		if (templateView == null) {
			templateView = new MoodTemplateView(context, null, 0, resId);
			cacheView(resId + "", templateView);
		}
		return templateView;
	}
	/**
	 * A visible bar hides at once; a hidden one is shown through scheduleHide, which also arms the
	 * five-second hide.
	 */
	private void toggleSeekBar(){
		if(moodSeekBar!=null){
			if(moodSeekBar.getVisibility()==VISIBLE){
				moodSeekBar.setVisibility(INVISIBLE);
			}else{
				scheduleHide();
			}
		}
		
	}
	private void showSeekBar(){
		if(moodSeekBar!=null){
			moodSeekBar.setVisibility(VISIBLE);
			// Cancels any pending hide so the bar stays up.
			removeCallbacks(hideSeekBarTask);
		}
		
	}
	private Runnable hideSeekBarTask = new Runnable() {
		
		@Override
		public void run() {
			// The preference is checked again when the task runs, so turning it on after
			// scheduling still keeps the bar visible.
			if(AppPrefs.isSeekBarAlwaysVisible()){
				return;
			}
			moodSeekBar.setVisibility(INVISIBLE);
		}
	};
	
	/**
	 * Acts only if the layout was found in the constructor, then looks it up again by id.
	 */
	private void setBlurLayoutVisible(boolean visible){
		if(seekBarLayout!=null){
			if(visible){
				findViewById(R.id.seeker_bar_layout).setVisibility(VISIBLE);
			}else{
				findViewById(R.id.seeker_bar_layout).setVisibility(GONE);
			}
		}
		
	}

	
	private void setWordColor(int color){
		// A color of 0 is ignored, leaving both the stored color and the text color as they were.
		if(colorImage!=null && color!=0){
			wordColor = color;
			// dark text on very light backgrounds, light text otherwise
			if(Color.red(color) + Color.green(color) + Color.blue(color) > 720){
				// Channel sums range from 0 to 765. For example, (250,245,240) sums to 735 and
				// gets black text, while mid grey (128,128,128) sums to 384 and gets white.
				moodEdit.setTextColor(getResources().getColor(R.color.black));
			}else{
				moodEdit.setTextColor(getResources().getColor(R.color.white));
			}
		}
	}
	
	@Override
	public Uri captureScreenshot(Bitmap orig, Matrix matrix, Channels.Channel channel) {
		return super.captureScreenshot(orig, matrix, channel);
	}

	@Override
	protected void bindWords(Widget widget, int wordColor) {
		if(widget!=null){
			moodEdit.setText(widget.getValue());
			// 0 leaves the current color.
			setWordColor(wordColor);
		}
	}

	@Override
	protected boolean hasActiveEdit() {
		return moodEdit != null && moodEdit.isBorderVisible();
	}

	@Override
	protected void clearAllFocus() {
		moodEdit.clearFocus();
		// Clearing focus shows the seek bar layout again; onReady hides it.
		setBlurLayoutVisible(true);

	}

	@Override
	public void saveTexts() {
		savedText = null;
		if(moodEdit!=null){
			savedText = moodEdit.getText().toString();
		}
	}
	@Override
	public void clearSavedTexts() {
		savedText = null;
	}
	@Override
	public void restoreTexts() {
		if(moodEdit != null && savedText!=null){
			moodEdit.setText(savedText);
		}

	}

	
	public void scheduleHide(){
		if(moodSeekBar!=null){
			moodSeekBar.setVisibility(VISIBLE);
			removeCallbacks(hideSeekBarTask);
			// Each call restarts the five-second timer, so repeated showings extend it instead of
			// stacking hides.
			postDelayed(hideSeekBarTask, 5000);
		}
	}
	
	@Override
	public void onReady(){
		super.onReady();
		// Hides the seek bar layout once the base class reports ready; clearAllFocus brings it
		// back.
		setBlurLayoutVisible(false);
	}
	
	public BorderEditText getClickedBorderEditText(){
		return moodEdit;
	}
	
	@Override
	protected TextView getEditText() {
		return moodEdit;
	}
	
	@Override
	public int getScreenColor() {
		return wordColor;
	}

	@Override
	public void setOnBorderEditTextClickListener(BorderEditText.BorderClickListener l) {
		moodEdit.setOnBorderEditTextClickListener(l);
	}
	public void setOnRangeSeekBarChangeListener(final TwoWaysRangeSeekBar.RangeSeekBarChangeListener l){
		
		if(moodSeekBar==null){
			moodSeekBar = (TwoWaysRangeSeekBar)findViewById(R.id.mood_vartical_seeker_bar);
		}
		// The listener is attached after 100 ms on the view's message queue, and only if the seek
		// bar exists by then.
		final Runnable r = new Runnable() {
			
			@Override
			public void run() {
				if(moodSeekBar!=null){
					moodSeekBar.setOnRangeSeekBarChangeListener(l);
				}
			}
		};
		postDelayed(r, 100);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setScreenBg(int resid) {
		try {
			Drawable d = getResources().getDrawable(resid);
			// The drawable must be a BitmapDrawable. Anything else throws into the catch before
			// the background changes, so the background and text color stay as they were.
			Bitmap bg = ((BitmapDrawable)d).getBitmap();
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
				colorImage.setBackground(d);
			}else{
				colorImage.setBackgroundDrawable(d);
			}
			// The text color follows a color sampled from the background bitmap, passed through
			// the same black-or-white rule.
			int color =  BitmapUtils.sampleColor(bg,0.1f);
			setWordColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void setScreenColor(int color) {
		super.setScreenColor(color);
		if(colorImage!=null){
			// Unlike setWordColor, this stores the color even when it is 0; setWordColor then
			// leaves the text color alone for 0.
			wordColor = color;
			colorImage.setBackgroundColor(color);
			setWordColor(color);
		}
		
	}

	
}
