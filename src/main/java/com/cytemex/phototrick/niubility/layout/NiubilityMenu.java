/*
 * A four-item channel menu. After inflation, it wires each item view to itself as click listener.
 * A tap maps the view id to a channel, its selected icon and its title. It then hides that item's
 * red dot, clears the matching "new" flag in AppFlags, and passes the three values to the
 * ItemClickListener. With no listener set, a tap does nothing, and dots and flags stay as they
 * were.
 */
package com.cytemex.phototrick.niubility.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cytemex.phototrick.AppFlags;
import com.cytemex.phototrick.R;
import com.cytemex.phototrick.util.StorageDir;
import com.cytemex.phototrick.niubility.layout.Channels.Channel;

public class NiubilityMenu extends RelativeLayout implements View.OnClickListener {
	private ItemClickListener listener;
	/**
	 * Parallel arrays: index i holds an item id and its red-dot id, in the order film, KTV, TV,
	 * mood; setRedPointVisible uses the same indices.
	 */
	private int[] itemIds = new int[4];
	private int[] redPointIds = new int[4];
	public NiubilityMenu(Context context) {
		this(context, null, 0);
	}
	
	public NiubilityMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public NiubilityMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Binding waits until inflation has finished, because the child views exist only then and
		// findViewById would otherwise find none.
		bindViews(getContext());
	}

	private void bindViews(Context context) {
		itemIds[0] = R.id.rlyt_menu_film;
		redPointIds[0] = R.id.rlyt_menu_film_redpoint;
		itemIds[1] = R.id.rlyt_menu_ktv;
		redPointIds[1] = R.id.rlyt_menu_ktv_redpoint;
		itemIds[2] = R.id.rlyt_menu_tv;
		redPointIds[2] = R.id.rlyt_menu_tv_redpoint;
		itemIds[3] = R.id.rlyt_menu_mood;
		redPointIds[3] = R.id.rlyt_menu_mood_redpoint;
		for (int i = 0; i < itemIds.length; i++) {
			findViewById(itemIds[i]).setOnClickListener(this);
		}
	}

	public void setRedPointVisible(int index, int visibility) {
		// Indices outside 0..3 are ignored.
		if (index >= 0 && index < redPointIds.length) {
			View view = findViewById(redPointIds[index]);

			view.setVisibility(visibility);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (listener != null) {
			Channel channel = null;
			int iconResId = 0;
			int titleResId = 0;
			switch (v.getId()) {	
			case R.id.rlyt_menu_film:
				channel = Channels.Channel.FILM;
				iconResId = R.drawable.ic_film_selected;
				titleResId = R.string.niubility_options_film;
				setRedPointVisible(0, RelativeLayout.INVISIBLE);
				AppFlags.clearNewFlag(StorageDir.NB_MV);
				break;
			case R.id.rlyt_menu_ktv:
				channel = Channels.Channel.KTV;
				iconResId = R.drawable.ic_ktv_selected;
				titleResId = R.string.niubility_options_ktv;
				setRedPointVisible(1, RelativeLayout.INVISIBLE);
				AppFlags.clearNewFlag(StorageDir.NB_KTV);
				break;
			case R.id.rlyt_menu_tv:
				channel = Channels.Channel.TV;
				iconResId = R.drawable.ic_tv_selected;
				titleResId = R.string.niubility_options_tv;
				setRedPointVisible(2, RelativeLayout.INVISIBLE);
				AppFlags.clearNewFlag(StorageDir.NB_NEWS);
				break;
			case R.id.rlyt_menu_mood:
				channel = Channels.Channel.MOOD;
				iconResId = R.drawable.ic_mood_selected;
				titleResId = R.string.niubility_options_mood;
				setRedPointVisible(3, RelativeLayout.INVISIBLE);
				// The mood item sets a viewed flag instead of clearing a storage directory's new
				// flag.
				AppFlags.setMoodViewed(true);
				break;

			default:
				break;
			}

			// An unrecognised view id leaves channel null, so the listener is not called.
			if (channel != null) {
				listener.onItemClick(channel, iconResId, titleResId);
			}
			}
	}
	public interface ItemClickListener {
		public void onItemClick(Channel channel, int iconResId, int titleResId);
	}
	
	/**
	 * Replaces any earlier listener; passing null stops taps from doing anything.
	 */
	public void setOnNiubilityMenuItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}
}
