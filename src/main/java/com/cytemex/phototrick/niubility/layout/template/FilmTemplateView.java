/*
 * Shows a film-style caption in two bordered text fields: a main line, and a second line that
 * appears only when the bound widget carries a separate title. The constructor inflates the film
 * layout through the base class, shows the edit border once as a hint when the preference asks for
 * it, and runs the first field's background animation for 2.2 seconds. bindWords fills the fields
 * from a MovieTitleWidget. saveTexts, restoreTexts and clearSavedTexts keep both texts in static
 * fields, so a save in one instance can be restored in another.
 */
package com.cytemex.phototrick.niubility.layout.template;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.cytemex.phototrick.AppPrefs;
import com.cytemex.phototrick.R;
import com.cytemex.phototrick.niubility.text.BorderEditText;
import com.cytemex.phototrick.niubility.widget.MovieTitleWidget;
import com.cytemex.phototrick.niubility.widget.Widget;

public class FilmTemplateView extends BaseTemplateView{

	/**
	 * Static, so the saved text is shared by every instance and outlives any single view; null
	 * means nothing is saved and restoreTexts leaves the field alone.
	 */
	private static  String savedText;
	private static  String savedSubText;
	private BorderEditText editFilmWords;
	private BorderEditText editFilmWords2;

	public FilmTemplateView(Context context) {
		this(context, null, 0);
	}

	
	public FilmTemplateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, R.layout.niubility_template_film);
		editFilmWords = (BorderEditText)findViewById(R.id.edit_film_words);
		editFilmWords2 = (BorderEditText)findViewById(R.id.edit_film_words2);

		// The field's background must be an AnimationDrawable or this cast throws; the animation
		// runs whether or not the hint border is shown.
		final AnimationDrawable animation = (AnimationDrawable)editFilmWords.getBackground();
		if(AppPrefs.shouldShowEditHint()){
			editFilmWords.showBorder();
			AppPrefs.markEditHintShown();
		}
		animation.start();
		// Stops the animation after 2200 ms, so it plays only as a brief flash after construction.
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				animation.stop();
				
			}
		}, 2200);
	}

	@Override
	protected void bindWords(Widget widget, int wordColor) {
		// Any other widget type, or null, leaves both fields unchanged.
		if(widget!=null && widget instanceof MovieTitleWidget){
			String text = widget.getValue();
			String showTitle = ((MovieTitleWidget) widget).getExtra();
			// With a non-empty extra, the extra goes in the first field at 10sp and the value in
			// the second. Otherwise the value alone fills the first field at 12sp and the second
			// is removed from layout.
			if(!TextUtils.isEmpty(showTitle)){
				editFilmWords.setText(showTitle);
				editFilmWords2.setText(text);
				editFilmWords2.setVisibility(VISIBLE);
				editFilmWords.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			}else{
				editFilmWords.setText(text);
				editFilmWords.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				editFilmWords2.setVisibility(GONE);
			}
		}
		
		

	}

	@Override
	protected boolean hasActiveEdit() {
		// Only the first field's border counts as an active edit.
		return editFilmWords != null && editFilmWords.isBorderVisible();
	}

	@Override
	protected void clearAllFocus() {
		editFilmWords.clearFocus();
		editFilmWords2.clearFocus();
	}

	@Override
	public void saveTexts() {
		savedText = null;
		if(editFilmWords!=null){
			savedText = editFilmWords.getText().toString();
		}
		savedSubText = null;
		if(editFilmWords2!=null){
			savedSubText = editFilmWords2.getText().toString();
		}
	}
	@Override
	public void clearSavedTexts() {
		savedText = null;
		savedSubText = null;
	}

	@Override
	public void restoreTexts() {
		if(editFilmWords!=null && savedText!=null){
			editFilmWords.setText(savedText);
		}
		if(editFilmWords2!=null && savedSubText!=null){
			editFilmWords2.setText(savedSubText);
		}

	}

	@Override
	protected TextView getEditText() {
		return editFilmWords;
	}

	@Override
	public void setOnBorderEditTextClickListener(BorderEditText.BorderClickListener l) {
		editFilmWords.setOnBorderEditTextClickListener(l);
		editFilmWords2.setOnBorderEditTextClickListener(l);

	}
}
