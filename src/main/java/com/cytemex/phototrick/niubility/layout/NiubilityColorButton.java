/*
 * Colour picker panel for the mood screen that reports every choice to one ColorSelectListener.
 * Its children come from XML, so all wiring happens in onFinishInflate: five fixed swatch buttons,
 * a hue bar and a brightness bar that edit one shared HSV array, and a horizontal list of preset
 * colours and backgrounds. Swatch clicks check for a listener, but the list and bar callbacks call
 * it directly, so it must be set before the user can touch them.
 */
package com.cytemex.phototrick.niubility.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.cytemex.phototrick.HorizontalListView;
import com.cytemex.phototrick.R;

public class NiubilityColorButton extends RelativeLayout implements View.OnClickListener {
	
    /**
     * Shared by both bars, so moving one keeps the other's setting; saturation is pinned to 1.
     */
    private float[] hsvValues = new float[3];
    private int selectedColor = Color.RED;
    private SeekBar hueSeekBar, valueSeekBar;
	private HorizontalListView colorList;
	private ColorSelectListener listener;
	private MoodColorAdapter colorAdapter;
	/**
	 * Last chosen list position, restored by restoreSelection.
	 */
	private int selectedIndex = 0;
    
	public NiubilityColorButton(Context context) {
		this(context, null);
	}
	
	public NiubilityColorButton(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}
	
	public NiubilityColorButton(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}
	
	private void initViews(Context context) {
		// build color board
		findViewById(R.id.btn_color_0).setOnClickListener(this);
		findViewById(R.id.btn_color_1).setOnClickListener(this);
		findViewById(R.id.btn_color_2).setOnClickListener(this);
		findViewById(R.id.btn_color_3).setOnClickListener(this);
		findViewById(R.id.btn_color_4).setOnClickListener(this);		
        hueSeekBar = (SeekBar) findViewById(R.id.seekBar_hh);
        valueSeekBar = (SeekBar) findViewById(R.id.seekBar_ss);		
		colorList = (HorizontalListView) findViewById(R.id.mood_color_bg_list);
		colorAdapter = new MoodColorAdapter(context, 
				new MoodColorAdapter.OnMoodSelectedListener() {
					
					@Override
					public void onMoodSelected(int position, MoodColorAdapter.MoodColor item) {
						selectedIndex = position;
						// A colour resource takes priority over a background, and an item with
						// neither reports nothing; onItemClick below applies the same rule.
						if (item.colorResId != 0) {
							listener.onColorPicked(getResources().getColor(item.colorResId));
						} else if (item.bgResId != 0) {
							listener.onPresetPicked(item.bgResId);
						}
					}
				});
		colorList.setAdapter(colorAdapter);
		colorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex = position;
				MoodColorAdapter.MoodColor item = (MoodColorAdapter.MoodColor) parent.getAdapter().getItem(position);				
				if (item.colorResId != 0) {
					listener.onColorPicked(getResources().getColor(item.colorResId));
				} else if (item.bgResId != 0) {
					listener.onPresetPicked(item.bgResId);
				}
			}
		});
		
        // Starts from red, which is hue 0 and value 1.
        Color.colorToHSV(selectedColor, hsvValues);
        Drawable hueSeekBarDrawable = getResources().getDrawable(R.drawable.seekbar_bg);
        Drawable valueSeekBarDrawable = getResources().getDrawable(R.drawable.seekbar_bg_ss);
        hueSeekBar.setProgressDrawable(hueSeekBarDrawable);
        valueSeekBar.setProgressDrawable(valueSeekBarDrawable);
        // Progress values are set before the change listeners are attached, so this start-up sync
        // sends nothing to the listener.
        hsvValues[1] = 1.0f;
        hueSeekBar.setProgress((int)hsvValues[0]);
        // Maps brightness 0.2 to 1 onto progress, so a value of 1.0 lands near progress 200.
        valueSeekBar.setProgress((int)((hsvValues[2] - 0.2) / 0.004));
        hueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is the hue in degrees and is used as it is.
                hsvValues[0] = progress;
             // update the base color
                listener.onColorPicked(Color.HSVToColor(hsvValues));

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the start-up mapping: progress 0 gives 0.2 and progress 200 gives 0.2
                // + 0.8 = 1.0, so brightness never drops below 0.2.
                hsvValues[2] = (float)(0.004 * progress) + 0.2f;
             // update the base color
                listener.onColorPicked(Color.HSVToColor(hsvValues));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        colorList.setSelection(selectedIndex);
	}
	
	// Restores the list selection on the next pass of the UI loop.
	public void restoreSelection() {
		// Posted so it runs after the list has laid out its items; it also passes the index to the
		// adapter's dispatchSelection.
		post(new Runnable() {

			@Override
			public void run() {
		        colorList.setSelection(selectedIndex);
		        colorAdapter.dispatchSelection(selectedIndex);				
			}
			
		});
	}

	@Override
	public void onClick(View clicked) {
		if (listener != null) {
			switch (clicked.getId()) {
			case R.id.btn_color_0:
				listener.onColorPicked(getResources().getColor(R.color.mood_black));
				break;
			case R.id.btn_color_1:
				listener.onColorPicked(getResources().getColor(R.color.mood_white));
				break;
			case R.id.btn_color_2:
				listener.onColorPicked(getResources().getColor(R.color.mood_red));
				break;
			case R.id.btn_color_3:
				listener.onColorPicked(getResources().getColor(R.color.mood_blue));
				break;
			case R.id.btn_color_4:
				listener.onColorPicked(getResources().getColor(R.color.mood_yellow));
				break;
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only after inflation, so findViewById in initViews works here and not in
		// the constructor.
		initViews(getContext());
	}
	
	public void setOnNiubilityColorButtonListener(ColorSelectListener l) {
		this.listener = l;
	}
	
	/**
	 * Moves the list only; unlike restoreSelection, it does not call the adapter.
	 */
	public void setSelected(int index) {
		selectedIndex = index;
		colorList.setSelection(index);
	}
	
	public interface ColorSelectListener {
		
		public void onColorPicked(int color);
		
		public void onPresetPicked(int res);
		
	}

}
