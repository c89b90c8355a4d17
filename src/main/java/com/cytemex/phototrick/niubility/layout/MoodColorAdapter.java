/*
 * Builds a list of mood swatches once from resource arrays and shows each one as a cover image in
 * a reused item view. The constructor loads the moods. getView binds a position's cover and clears
 * its selected state. A single click listener reports the tapped position to the
 * OnMoodSelectedListener, then moves the selected highlight from the last tapped view to the new
 * one. dispatchSelection reports a selection from code without touching any highlight.
 */
package com.cytemex.phototrick.niubility.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cytemex.phototrick.ClickGuard;
import com.cytemex.phototrick.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MoodColorAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Drawable transparentDrawable;
	private Context context;
	private Map<String, Bitmap> bitmapCache;
	private LinkedList<MoodColor> moods;
	private OnMoodSelectedListener listener;
	
	public MoodColorAdapter(Context context, OnMoodSelectedListener listener) {
		this.context = context;

		inflater = LayoutInflater.from(context);
		this.listener = listener;
		bitmapCache = new HashMap<String, Bitmap>();

		transparentDrawable = this.context.getResources().getDrawable(R.color.transparent);

		// The list is loaded only here, so the adapter never sees later resource changes.
		moods = loadMoods(context);
	}
	
	/**
	 * Each entry of R.array.mood_color names another array: index 0 is the cover, 1 the colour,
	 * and an optional 2 the background. Missing ids read as 0.
	 */
	private LinkedList<MoodColor> loadMoods(Context context) {
		Resources resources = context.getResources();

		TypedArray moodRoot = resources.obtainTypedArray(R.array.mood_color);
		LinkedList<MoodColor> moods = new LinkedList<MoodColor>();
		MoodColor mood;
		TypedArray moodColor = null;
		for (int i = 0; i < moodRoot.length(); i++) {
			moodColor = resources.obtainTypedArray(moodRoot.getResourceId(i, 0));

			mood = new MoodColor();
			mood.coverResId = moodColor.getResourceId(0, 0);
			mood.colorResId = moodColor.getResourceId(1, 0);
			mood.bgResId = moodColor.length() >= 3 ? moodColor.getResourceId(2, 0) : 0;
			moods.addLast(mood);
			// Each nested TypedArray is recycled inside the loop before the next one is obtained,
			// so at most one of them is open at a time alongside the root array.
			moodColor.recycle();
		}

		moodRoot.recycle();

		return moods;
	}
	
	/**
	 * The index must be in 0..getCount()-1, or LinkedList.get throws IndexOutOfBoundsException;
	 * the lookup walks the list from one end.
	 */
	public MoodColor getMood(int index) {
		return moods.get(index);
	}
	
	/**
	 * Notifies the listener only; unlike a tap, it leaves every cover's selected state as it was.
	 */
	public void dispatchSelection(int index) {
		if (listener != null) {
			listener.onMoodSelected(index, getMood(index));
		}
	}
	@Override
	public int getCount() {
		return moods == null ? 0 : moods.size();
	}

	@Override
	public Object getItem(int position) {
		return getMood(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The item view tapped last; the click listener reads its ViewHolder to clear its highlight
	 * before highlighting the new tap.
	 */
	private View selectedView;
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_color_mood, null);

			holder = new ViewHolder();
			holder.interlayerIcon = (ImageView) convertView.findViewById(R.id.mood_icon_interlayer);
			holder.coverIcon = (ImageView) convertView.findViewById(R.id.mood_icon_cover);

			convertView.setTag(holder);
			// The one shared listener is attached only when a view is first inflated; reused views
			// keep it and read the current position from their ViewHolder.
			convertView.setOnClickListener(itemClickListener);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MoodColor mood = getMood(position);

		// A reused view may have shown another mood, so the position is rebound here for the click
		// listener to read.
		holder.position = position;

		holder.coverIcon.setImageResource(mood.coverResId);
		// Selection is cleared on every bind so that a reused view does not carry an old
		// highlight; only a tap sets it again.
		holder.coverIcon.setSelected(false);

		return convertView;
	}

	private final View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			// Taps that ClickGuard reports as fast are dropped completely: no callback and no
			// highlight change.
			if (!ClickGuard.isFastClick()) {
				if (listener != null) {
					listener.onMoodSelected(holder.position, getMood(holder.position));
				}

				if (selectedView != null) {
					((ViewHolder) selectedView.getTag()).coverIcon.setSelected(false);
				}

				holder.coverIcon.setSelected(true);

				selectedView = v;
			}
		}
	};

	private class ViewHolder {
		ImageView interlayerIcon;
		ImageView coverIcon;
		/**
		 * The adapter position last bound to this view, refreshed in getView.
		 */
		int position;
	}

	public class MoodColor {
		public int coverResId;
		public int colorResId;
		public int bgResId;
	}

	public interface OnMoodSelectedListener {
		public void onMoodSelected(int position, MoodColor mood);
	}
}
