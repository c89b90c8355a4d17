package com.cytemex.phototrick;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The mood blur bar, a SeekBar that its layout turns upright. Its listener hears the value when
 * a drag starts, while it goes on and when it is released.
 */
public class TwoWaysRangeSeekBar extends SeekBar {

    public interface RangeSeekBarChangeListener {
        void onRangeChanging(TwoWaysRangeSeekBar rangeSeekBar, int value);

        void onRangeChanging(TwoWaysRangeSeekBar rangeSeekBar, int value, boolean fromUser);

        void onRangeChanged(TwoWaysRangeSeekBar rangeSeekBar, int value);
    }

    public TwoWaysRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedValue(int value) {
        setProgress(value);
    }

    public void setOnRangeSeekBarChangeListener(final RangeSeekBarChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onRangeChanging(TwoWaysRangeSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onRangeChanging(TwoWaysRangeSeekBar.this, getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onRangeChanged(TwoWaysRangeSeekBar.this, getProgress());
            }
        });
    }
}
