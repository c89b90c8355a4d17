/*
 * Shows a photo under a channel-specific text template and reapplies image filters in the
 * background. setBoardChannel picks a channel, resizes the board, sets the photo margins and swaps
 * in that channel's cached template; setTemplateFor then picks a template and a filter for a list
 * item. Filter loads run as ImageLoadTask on the thread pool: each new load cancels the unfinished
 * one, decodeFilter builds the bitmap off the UI thread, and showResult hands it to the photo
 * view. The source image, the last filter name and its cached bitmap are shared between tasks
 * under a lock on the board.
 */
package com.cytemex.phototrick.niubility.layout;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cytemex.phototrick.R;
import com.cytemex.phototrick.TwoWaysRangeSeekBar;
import com.cytemex.phototrick.imaging.BitmapFilter;
import com.cytemex.phototrick.imaging.FilterFactory;
import com.cytemex.phototrick.niubility.layout.Channels.Channel;
import com.cytemex.phototrick.niubility.layout.template.BaseTemplateView;
import com.cytemex.phototrick.niubility.layout.template.FilmTemplateView;
import com.cytemex.phototrick.niubility.layout.template.KtvTemplateView;
import com.cytemex.phototrick.niubility.layout.template.MoodTemplateView;
import com.cytemex.phototrick.niubility.layout.template.NiubilityTemplateView;
import com.cytemex.phototrick.niubility.text.BorderEditText;
import com.cytemex.phototrick.niubility.widget.Widget;
import com.cytemex.phototrick.photoview.PhotoView;
import com.cytemex.phototrick.photoview.PhotoViewHelper;

import java.util.HashMap;
import java.util.Map;

public class NiubilityBoard extends RelativeLayout {
	
	/**
	 * Set through setImage and only copied by filter tasks; recycled when the board is detached.
	 */
	private Bitmap sourceImage;
	private PhotoView photoView;
	private LinearLayout previousContainer;
	private LinearLayout nextContainer;
	/**
	 * True while the current template sits in previousContainer; once both containers exist,
	 * placeTemplate flips it on each move.
	 */
	private boolean templateInPrevious;
	/**
	 * Templates keyed by channel id, so each channel's template is built once and reused until
	 * detach.
	 */
	private SparseArray<BaseTemplateView> templateCache = new SparseArray<BaseTemplateView>(3);
	/**
	 * Words last set for each channel, read back by getWords for the current channel.
	 */
	private Map<Channels.Channel, Widget> wordsCache = new HashMap<Channels.Channel, Widget>();
	private int wordColor = 0;
	/**
	 * Name of the last filter class run on the source; together with cachedFilteredBitmap it lets
	 * a repeat load of the same class skip the filter. Read and written under a lock on the board.
	 */
	private String filterClassName = "com.cytemex.phototrick.filters.onekey.Original";
	private Bitmap cachedFilteredBitmap = null;
	private ImageLoadTask loadTask;
	private BaseTemplateView template;
	private Channel channel;
	/**
	 * Mood blur intensity, updated when the mood range bar settles; 30 becomes a blur of 15 in
	 * blurBitmap.
	 */
	private int seekValue = 30;
	FilterFactory filterFactory = new FilterFactory();
	
	/**
	 * Only setTemplateFor attaches this listener, and only to mood templates, so the casts to
	 * MoodTemplateView hold while it fires.
	 */
	private TwoWaysRangeSeekBar.RangeSeekBarChangeListener rangeListener = new TwoWaysRangeSeekBar.RangeSeekBarChangeListener() {

		@Override
		public void onRangeChanging(TwoWaysRangeSeekBar rangeSeekBar,
				int value) {
			((MoodTemplateView) template).scheduleHide();
		}

		@Override
		public void onRangeChanging(TwoWaysRangeSeekBar rangeSeekBar,
				int value, boolean fromUser) {
			((MoodTemplateView) template).scheduleHide();			
		}

		@Override
		public void onRangeChanged(TwoWaysRangeSeekBar rangeSeekBar, int value) {
			// Reloads the last applied filter class with the new intensity; when its cached bitmap
			// exists, only the blur is redone.
			seekValue = value;
			loadImage(filterClassName, false);
		}
		
	};

	public NiubilityBoard(Context context) {
		this(context, null);
	}
	
	public NiubilityBoard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public NiubilityBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflates the board's children into this view so the photo view can be looked up next.
		inflate(context, R.layout.niubility_board, this);
		photoView = (PhotoView) findViewById(R.id.photoview_image);
		// The photo can zoom in but never below its fitted scale of 1.
		photoView.setZoomable(true);
		photoView.setZoomOutable(false);
		photoView.setMinScale(1.0f);
	}
	
	/**
	 * Requires a template to be set; the words are also remembered for the current channel so
	 * getWords returns them later.
	 */
	public void setWords(Widget words, int wordColor) {
		this.template.setWords(words, wordColor);
		this.wordColor = wordColor;
		this.wordsCache.put(channel, words);
	}
	
	/**
	 * Recycles src whenever a new bitmap is produced, so the caller must not use src afterwards.
	 * For example, value 30 passes 15 to FilterFactory.blur. Value 0 returns src untouched.
	 */
	private Bitmap blurBitmap(Bitmap src, int value) {
		Bitmap result = src;
		if (value != 0) {
			result = FilterFactory.blur(src, (int) (0.5f * value));		
			src.recycle();
		}
		return result;
	}
	
	/**
	 * Same as loadImage but with an explicit blur intensity instead of seekValue, used for items
	 * that must not blur.
	 */
	private void startLoad(String filterClass, boolean animate, int value) {
		// An unfinished load is cancelled so its result is never shown; its onCancelled still
		// closes its dialog.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		loadTask = new ImageLoadTask(animate, value);
		// Runs on the shared pool, so a cancelled task may still be inside decodeFilter while the
		// new one starts; the lock in decodeFilter keeps their cache updates apart.
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{filterClass});
	}
	
	/**
	 * Moves the template between two stub-inflated containers: the first call inflates the
	 * previous container, the second hides and empties it and inflates the next one, and later
	 * calls alternate between the two.
	 */
	private void placeTemplate() {
		// A view can have only one parent, so the template is detached from wherever it was before
		// it is added again.
		ViewGroup parent = (ViewGroup) template.getParent();
		if (parent != null) {
			parent.removeView(template);
		}
		if (previousContainer == null) {
			// A ViewStub can be inflated only once, which is why each container is inflated only
			// while its field is still null.
			previousContainer = (LinearLayout) ((ViewStub) findViewById(R.id.stub_template_container_previous)).inflate();
			previousContainer.addView(template, template.getAttachedLayoutParams());
			templateInPrevious = true;
		} else if (nextContainer == null) {
			previousContainer.setVisibility(View.GONE);
			previousContainer.removeAllViews();
			nextContainer = (LinearLayout) ((ViewStub) findViewById(R.id.stub_template_container_next)).inflate();
			nextContainer.addView(template, template.getAttachedLayoutParams());
			templateInPrevious = false;
		} else {
			// Both containers are inflated: move the template into the other one.
			if (templateInPrevious) {
				previousContainer.setVisibility(View.GONE);
				previousContainer.removeAllViews();
				nextContainer.addView(template, template.getAttachedLayoutParams());
				nextContainer.setVisibility(View.VISIBLE);
			} else {
				nextContainer.setVisibility(View.GONE);
				nextContainer.removeAllViews();
				previousContainer.addView(template, template.getAttachedLayoutParams());
				previousContainer.setVisibility(View.VISIBLE);
			}
			templateInPrevious = !templateInPrevious;
		}
	}
	
	/**
	 * Does nothing until a channel is set.
	 */
	public void updateLayout() {
		if (channel == null) {
			return;
		}
		// Uses the screen width, except on TV, which uses a fixed dimension. For example, a width
		// of 1080 with a primary ratio of 0.75 gives a height of 810.
		int width = getContext().getResources().getDisplayMetrics().widthPixels;
		if (channel == Channel.TV) {
			width = (int) getContext().getResources().getDimension(R.dimen.tv_width);
		}
		int height = Math.round(width * channel.getPrimaryRatio());
		android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) this.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(width, height);
		} else {
			lp.width = width;
			lp.height = height;
		}
		// Keeps the resized board centred in its RelativeLayout parent.
		lp.addRule(CENTER_IN_PARENT);
		this.setLayoutParams(lp);
		((View) getParent()).postInvalidate();
	}
	
	/**
	 * Raw AsyncTask: the params arrive as the String array passed to executeOnExecutor, and the
	 * result is a Bitmap or null.
	 */
	private class ImageLoadTask extends AsyncTask {

		private ProgressDialog dialog;
		private boolean showWithAnimation;
		private int filterIntensity;

		public ImageLoadTask(boolean showWithAnimation, int value) {
			this.showWithAnimation = showWithAnimation;
			this.filterIntensity = value;
		}
		
		private void showDialog() {
			// The user can't dismiss this dialog; only dismissDialog closes it, from onCancelled
			// or showResult.
			dialog = ProgressDialog.show(getContext(), null, getContext().getString(R.string.pd1));
			dialog.setCancelable(false);
		}
		
		private void dismissDialog() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The varargs array is the String[] built in loadImage or startLoad, so the cast
			// succeeds.
			return decodeFilter((String[]) params);
		}
		
		/**
		 * Runs on the UI thread, and only for tasks that were not cancelled.
		 */
		protected void onPostExecute(Object result) {
			showResult((Bitmap) result);
		}

		// A task replaced by a newer load shows nothing, but its dialog still closes.
		protected void onCancelled(Object result) {
			dismissDialog();
		}
		
		protected void onPreExecute() {
			showDialog();
		}

		/**
		 * Returns null when there is no source image or when an exception or OutOfMemoryError
		 * occurs, and showResult then leaves the photo unchanged. When the class matches the last
		 * applied filter, a copy of the cached bitmap is used, so later blurring and recycling
		 * never touch the cache.
		 */
		protected Bitmap decodeFilter(String... filterClasses) {
			Bitmap decodedBitmap = null;
            try {
                String filterClassName = String.valueOf(filterClasses[0]);
                // Reflection needs an accessible no-argument constructor; a missing class or
                // constructor lands in the catch below and yields null.
                BitmapFilter f = (BitmapFilter)Class.forName(filterClassName).newInstance();

                // Tasks may overlap on the pool, so the name and its cached bitmap change together.
                synchronized (NiubilityBoard.this) {
                    if (filterClassName != null && filterClassName.equals(NiubilityBoard.this.filterClassName) && NiubilityBoard.this.cachedFilteredBitmap != null) {
                    	decodedBitmap= NiubilityBoard.this.cachedFilteredBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    } else {
                    	if (f != null && sourceImage != null) {
                    		// The filter receives a copy, so sourceImage itself is never handed to
                    		// it and stays available for later filters.
                    		Bitmap tmpSrc = sourceImage.copy(Bitmap.Config.ARGB_8888, true);
                    		decodedBitmap = f.apply(getContext(), tmpSrc);
                    		// The name and the cache are updated only after a filter has actually
                    		// run on the source.
                    		NiubilityBoard.this.filterClassName = filterClassName;
                    		// Cached as a separate copy, so blurring or recycling decodedBitmap
                    		// later cannot touch it.
                    		NiubilityBoard.this.cachedFilteredBitmap = tmpSrc.copy(Bitmap.Config.ARGB_8888, true);
                    	}
                    }
                }

                // Only the mood channel blurs, and intensity 0 skips it.
                if (channel == Channels.Channel.MOOD && filterIntensity != 0) {
                    decodedBitmap = blurBitmap(decodedBitmap, filterIntensity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Recycles whatever was built before the failure, so the task returns null rather
                // than a half-finished bitmap.
                if (decodedBitmap != null) {
                	decodedBitmap.recycle();
                	decodedBitmap = null;
                }
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
                if(decodedBitmap!=null){
                	decodedBitmap.recycle();
                	decodedBitmap = null;
                }
            }
			return decodedBitmap;
		}
		
		/**
		 * Runs on the UI thread; a null result keeps the current photo, and the dialog is closed
		 * in every case, even when showing fails.
		 */
		protected void showResult(Bitmap result) {
			try {
				if (result != null) {
					photoView.showBitmap(result, showWithAnimation);	
				}
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
            } finally {
				dismissDialog();
            }
		}
	}
	
	/**
	 * The film channel only reloads the image and keeps its template. A "COLOR" subtitle loads no
	 * image, and the secret mood item loads with intensity 0, so it is never blurred. The words are
	 * taken from the current template, so a template must already be set.
	 */
	public void setTemplateFor(FilterAdapter.FilterItem item, boolean showWithAnimation) {
		if (channel == Channel.FILM) {
			loadImage(item.subtitle, showWithAnimation);
			return;
		}
		BaseTemplateView newer = null;
		if (channel == Channel.MOOD) {
			newer = MoodTemplateView.getOrCreate(getContext(), item.previewRes);
			if (!item.subtitle.equals("COLOR")) {
				if (item.title.equals(getResources().getString(R.string.niubility_mood_secret))) {
					startLoad(item.subtitle, showWithAnimation, 0);
				} else {
					loadImage(item.subtitle, showWithAnimation);
				}
			}
			((MoodTemplateView) newer).setOnRangeSeekBarChangeListener(rangeListener);
			TwoWaysRangeSeekBar seekBar = (TwoWaysRangeSeekBar) newer.findViewById(R.id.mood_vartical_seeker_bar);
			if (seekBar != null) {
				seekBar.setSelectedValue(seekValue);
			}
		} else if (channel == Channel.TV) {
			newer = NiubilityTemplateView.getOrCreate(getContext(), item);
		} else {
			// Any other channel, KTV among them, reloads the image and uses a KTV template.
			loadImage(item.subtitle, showWithAnimation);
			newer = KtvTemplateView.getOrCreate(getContext(), item);
		}
		// Uses the colour from the last setWords call, and restores the new template's texts
		// before placeTemplate shows it.
		newer.setWords(template.getWords(), wordColor);
		newer.restoreTexts();
		setTemplate(newer);
	}
	
	public void loadImage(String filterClass, boolean showWithAnimation) {
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		// Uses the current seekValue as the blur intensity; decodeFilter blurs only on the mood
		// channel.
		loadTask = new ImageLoadTask(showWithAnimation, seekValue);
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{filterClass});
	}

	/**
	 * Requires a channel to be set.
	 */
	public void updatePhotoMargin() {
		if (photoView != null) {
			// Centres the photo vertically by splitting the gap between the primary and secondary
			// heights between top and bottom. With a 1080 wide screen, primary 1.0 and secondary
			// 0.5, each margin is (1080 - 540) / 2 = 270.
			int vertical = Math.round((Math.round(this.getContext().getResources().getDisplayMetrics().widthPixels * channel.getPrimaryRatio()) 
						- Math.round(this.getContext().getResources().getDisplayMetrics().widthPixels * channel.getSecondaryRatio()))/2F);
			android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) photoView.getLayoutParams();
			if (lp == null) {
				lp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			lp.topMargin = vertical;
			lp.bottomMargin = vertical;
			photoView.setLayoutParams(lp);
		}
	}
	
	/**
	 * Requires a channel; each channel id gets its template built once, and the cached one is
	 * reused after that.
	 */
	public void showTemplateForChannel() {
		BaseTemplateView one = templateCache.get(channel.getId());
		if (one == null) {
			switch (channel) {
			case KTV:
				one = new KtvTemplateView(getContext());
				break;
			case TV:
				one = NiubilityTemplateView.create(getContext());
				break;
			case FILM:
				one = new FilmTemplateView(getContext());
				break;
			case MOOD:
				one = MoodTemplateView.getOrCreate(getContext());
				break;
			// Channels without a case fall back to a film template.
			default:
				one = new FilmTemplateView(getContext());
				break;
			}
			templateCache.put(channel.getId(), one);
		}
		setTemplate(one);
	}
	
	/**
	 * Returns null when the photo has no bitmap drawable; otherwise the template renders the photo
	 * with its current display matrix for the channel.
	 */
	public Uri exportImage() {
		Uri result = null;
		Drawable d = photoView.getDrawable();
		if (d instanceof BitmapDrawable) {
			result = template.captureScreenshot(d, photoView.getDisplayMatrix(), channel);
		}
		return result;
	}
	
	public void applyTemplateEffect() {
		if (template != null) {
			template.dismissInput();
		}
	}
	
	public void refreshTemplate() {
		if (template != null) {
			template.saveTexts();
		}
	}
	
	public void resetTemplate() {
		if (template != null) {
			template.restoreTexts();
		}
	}
	
	public Widget getWords() {
		return this.wordsCache.get(channel);
	}
	
	public void clearTemplate() {
		if (template != null) {
			template.clearSavedTexts();
		}
	}
	
	public void releaseTemplate() {
		if (template != null) {
			template.onReady();
		}
	}

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the caches of templates under keys 0 to 3 before dropping them all, then recycles
        // the source image, so a board attached again needs setImage first.
        if (templateCache.get(0) != null) {
            templateCache.get(0).clearCache();
        }
        if (templateCache.get(1) != null) {
            templateCache.get(1).clearCache();
        }
        if (templateCache.get(2) != null) {
            templateCache.get(2).clearCache();
        }
        if (templateCache.get(3) != null) {
            templateCache.get(3).clearCache();
        }
        templateCache.clear();
        if (sourceImage != null && !sourceImage.isRecycled()) {
            sourceImage.recycle();
            sourceImage = null;
        }

    }

	public void setBoardChannel(Channel newChannel) {
		// Whenever the current channel is TV, the unfiltered source is shown again, even if the
		// channel does not change.
		if (channel == Channel.TV) {
			photoView.showBitmap(sourceImage, false);
		}
		if (newChannel != this.channel) {
			this.channel = newChannel;
			// Margins and board size are set before the new template is placed.
			updatePhotoMargin();
			updateLayout();
			showTemplateForChannel();
		}
	}
	
	/**
	 * Only stores the bitmap; nothing is shown until a load runs. The board recycles it on detach,
	 * so the caller must not use it afterwards.
	 */
	public void setImage(Bitmap src) {
		this.sourceImage = src;
	}
	
	public void setOnBorderEditTextClickListener(final BorderEditText.BorderClickListener listener) {
		if (template != null) {
			// Applied 100 ms later to whichever template is current then; if there is no template
			// at call time, the listener is dropped.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					template.setOnBorderEditTextClickListener(listener);
				}
				
			}, 100);
			
		}
	}
	
	public void setOnPhotoMatrixChangeListener(PhotoViewHelper.OnMatrixChangeListener listener) {
		photoView.setOnMatrixChangeListener(listener);
	}

	public void setScreenBg(int bgDrawableId) {
		// Only mood templates take a screen background or colour; for other templates these calls
		// do nothing.
		if (template != null && template instanceof MoodTemplateView) {
			template.setScreenBg(bgDrawableId);
		}
	}

	public void setScreenColor(int color) {
		if (template != null && template instanceof MoodTemplateView) {
			template.setScreenColor(color);
		}		
	}

	/**
	 * Setting the same template again does nothing, so placeTemplate runs only on an actual
	 * change.
	 */
	public void setTemplate(BaseTemplateView newer) {
		if (template != newer) {
			template = newer;
			placeTemplate();
		}
	}
}
