/*
 * Shows one item view per adapter entry in a horizontal row and keeps the row in step with a
 * photo's transform. setAdapter, or a data change seen by the registered observer, calls
 * refreshItems. That method rebuilds the children, asks the adapter to mark the selected view, and
 * scrolls the enclosing HorizontalScrollView toward it. onMatrixChanged copies the photo's matrix
 * to each item's preview, adding an offset that depends on the scale. When the optional leading
 * "more" view is present, child indices shift by one; setSelectedItemPosition and scrollToItem
 * account for this.
 */
package com.cytemex.phototrick.niubility.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cytemex.phototrick.AppFlags;
import com.cytemex.phototrick.ClickGuard;
import com.cytemex.phototrick.R;
import com.cytemex.phototrick.util.SdkInitializer;
import com.cytemex.phototrick.util.StorageDir;
import com.cytemex.phototrick.niubility.layout.Channels.Channel;
import com.cytemex.phototrick.photoview.PhotoViewHelper;

import java.util.LinkedList;

public class NiubilityFilterlListLayout extends LinearLayout implements PhotoViewHelper.OnMatrixChangeListener {

    /**
     * A static scratch buffer shared by every instance, refilled on each onMatrixChanged call
     * before it is read.
     */
    private static float[] matrixValues = new float[9];

    /**
     * The scale used for the preview offset on every channel except TV; set through setScale.
     */
    private float defaultScale = 1.0f;

    private float tvScale = 1.0f;
    private View moreView;
    private LayoutParams moreParams;
    public NiubilityFilterlListLayout(Context context) {
        this(context, null);
    }

    public NiubilityFilterlListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NiubilityFilterlListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        dataObserver = new DataChangeObserver();
        items = new LinkedList<View>();
        recycledViews = new LinkedList<View>();
        itemWidth = Math.round(getResources().getDimension(R.dimen.niubility_filter_width));
        // Half the dimension goes on each side of an item, so two neighbouring items end up one
        // full dimension apart.
        itemMargin = Math.round(getResources().getDimension(R.dimen.niubility_filter_margin)) / 2;
        moreParams = new LayoutParams(Math.round(getResources().getDimension(R.dimen.niubility_filter_more_width)), LayoutParams.WRAP_CONTENT);
        moreParams.rightMargin = itemMargin;
        // Inflated once and reused; setChannel and refreshItems put it back at index 0 when it is
        // to be shown.
        moreView = LayoutInflater.from(getContext()).inflate(R.layout.item_niubility_filter_more, null);
        updateMoreIcon(moreView);
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.isFastClick()) {
                    StorageDir dir = StorageDir.NB_NEWS;
                    if (channel == Channel.TV) {
                        dir = StorageDir.NB_NEWS;
                    } else if (channel == Channel.KTV) {
                        dir = StorageDir.NB_KTV;
                    }

                }
            }
        });
    }

    private void updateMoreIcon(View item) {
        if (item != null) {
            // Chooses whose unviewed count is read; any channel other than TV or KTV, including a
            // null channel, keeps NB_NEWS.
            StorageDir dir = StorageDir.NB_NEWS;
            if (channel == Channel.TV) {
                dir = StorageDir.NB_NEWS;
            } else if (channel == Channel.KTV) {
                dir = StorageDir.NB_KTV;
            }

            ImageView imageView = (ImageView) item.findViewById(R.id.riv_filter_icon_cover);

            int unviewedCount = AppFlags.getNewCount(dir.getCode());
            if (unviewedCount > 0) {
                imageView.setImageResource(R.drawable.dapian_more_icon); 
            } else {
                imageView.setImageResource(R.drawable.dapian_more_icon); 
            }

        }
    }

    private boolean shouldShowMore(Channel channel) {
        return false;
    }

    private void refreshItems() {
        // The row is rebuilt from nothing; the adapter is passed a null convertView, so it creates
        // every view anew.
        removeAllViews();
        items.clear();

        updateMoreIcon(moreView);

        if (shouldShowMore(channel)) {
            addView(moreView, 0, moreParams);
        }

        // A single LayoutParams instance is shared by every item added in this pass.
        LayoutParams params = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
        params.leftMargin = itemMargin;
        params.rightMargin = itemMargin;

        View view = null;
        for(int i = 0, count = adapter.getCount(); i < count; i++) {
            view = adapter.getView(i, null, null);

            // Views that already have a parent are neither added nor kept in items, so
            // onMatrixChanged will not update them.
            if (view.getParent() == null) {
                addView(view, params);

                items.addLast(view);
            }
        }

        // selectedPosition is a child index. With an empty adapter getChildAt returns null, and
        // that null is what selectView receives.
        view = getChildAt(selectedPosition);
        adapter.selectView(view);
        scrollToItem(selectedPosition);
    }

    private LinkedList<View> recycledViews;
    private LinkedList<View> items;

    private int itemWidth = 0;
    private int itemMargin = 0;

    private View getRecycledView() {
        View view = null;
        if (recycledViews != null) {
            view = recycledViews.pollFirst();
        }

        return view;
    }


    private FilterAdapter adapter;
    private int selectedPosition = 0;

    public void scrollToItem(int position) {
        int count = getChildCount();
        // Positions outside 0..childCount-1, negatives included, leave both the selection and the
        // scroll unchanged.
        if (position >= 0 && position < count) {
            setSelectedItemPosition(position);

            ViewParent parent = getParent();
            if (parent instanceof HorizontalScrollView) {
                HorizontalScrollView parentView = (HorizontalScrollView) parent;

                View itemView = getChildAt(position);
                // Before the first layout pass the measured width is 0, so the configured item
                // width is used instead.
                int itemWidth = itemView.getMeasuredWidth();
                if (itemWidth <= 0) {
                    itemWidth = Math.round(getResources().getDimension(R.dimen.niubility_filter_width));
                }

                // The slot width includes the margins on both sides, matching the spacing set in
                // refreshItems.
                itemWidth += (itemMargin * 2);

                // Offset that centres the item on the screen
                int destinationX = (position * itemWidth);
                destinationX += itemWidth / 2;
                // smoothScrollBy is relative, so the current scroll is subtracted. For example,
                // width 100 and margin 5 give a slot of 110. Position 3 then gives 330+55 = 385;
                // with a 1080px screen and scrollX 0, the result is 385-540 = -155.
                destinationX -= (SdkInitializer.screenWidth / 2 + parentView.getScrollX());

                // When the more view leads the row, every item sits further right by that view's
                // width plus two margins.
                if (shouldShowMore(channel) && moreView != null) {
                    destinationX = (int) (destinationX + itemMargin * 2 + getResources().getDimension(R.dimen.niubility_filter_more_width));
                }

                parentView.smoothScrollBy(destinationX, 0);
            }
        }
    }
    /**
     * Offset equals translation*(scale-1). For example, a translateX of 200 at scale 0.5 gives
     * -100. A scale of 1 gives 0, so the previews take the photo's matrix as it is. TV uses
     * tvScale and other channels use defaultScale.
     */
    @Override
    public void onMatrixChanged(Matrix matrix, RectF displayRect) {
        // Nothing is updated until refreshItems has filled items, so any call before setAdapter
        // returns here.
        if (matrix == null || adapter == null || adapter.getCount() == 0 || items == null || items.size() == 0) {
            return;
        }
            matrix.getValues(matrixValues);
            float scale = defaultScale;
            if (channel == Channel.TV) {
                scale = tvScale;
            }

            float baseX = matrixValues[Matrix.MTRANS_X] * scale;
            float baseY = matrixValues[Matrix.MTRANS_Y] * scale;

            // This is the shift added on top of the matrix's own translation; for example, scale
            // 1.5 with MTRANS_X 40 gives baseX 60, so translateX is 20. Y works the same way.
            float translateX = baseX - matrixValues[Matrix.MTRANS_X];
            float translateY = baseY - matrixValues[Matrix.MTRANS_Y];

            NiubilityFilterImageView imageView = null;
            for (View view : items) {
                // The adapter finds each item's preview view; items without one are skipped.
                imageView = adapter.getImageView(view);
                if (imageView != null) {
                    imageView.setImageMatrixWithOffset(matrix, translateX, translateY);
                }
            }
    }

    /**
     * Returns null while no adapter is set; otherwise it returns whatever the adapter reports.
     */
    public FilterAdapter.FilterItem getSelectedItem() {
        FilterAdapter.FilterItem item = null;
        if (adapter != null) {
            item = adapter.getSelectedItem();
        }

        return item;
    }

    private class DataChangeObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            // Every data change rebuilds the whole row, which also re-selects the item and scrolls
            // to it.
            refreshItems();
        }
    }

    private DataChangeObserver dataObserver;
    @Override
    protected void onAttachedToWindow() {
        // The observer is registered only while the view is attached, so a detached layout holds
        // no observer on the adapter; setAdapter covers an adapter set while the view is attached.
        super.onAttachedToWindow();
        if (adapter != null && dataObserver != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null && dataObserver != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
    }
    /**
     * adapter must not be null. The observer is registered only while attached, on the current
     * adapter alone, and before the first refresh so later changes are not missed.
     */
    public void setAdapter(FilterAdapter adapter) {
        // The previous adapter is released only if it was registered, which happens only while the
        // view is attached.
        if (this.adapter != null && isAttachedToWindow()) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (isAttachedToWindow()) {
            this.adapter.registerDataSetObserver(dataObserver);
        }
        // The refresh runs even when the view is detached, so the children exist before the first
        // layout.
        refreshItems();
    }

    private Channel channel;

    /**
     * Only moves the more view to the front or removes it; items are not rebuilt. The new channel
     * affects later icon, scroll and scale choices.
     */
    public void setChannel(Channel channel) {
        this.channel = channel;

        removeView(moreView);
        if (shouldShowMore(this.channel)) {
            addView(moreView, 0, moreParams);
        }
    }

    /**
     * A null position becomes 0. When the more view leads the row, the stored index is one higher
     * so that it addresses children; for example, position 2 is stored as 3.
     */
    public void setSelectedItemPosition(Integer position) {
        if (position != null) {
            this.selectedPosition = position;
        } else {
            this.selectedPosition = 0;
        }

        if (shouldShowMore(this.channel)) {
            this.selectedPosition++;
        }
    }

    /**
     * Applies from the next onMatrixChanged call; existing previews are not updated here.
     */
    public void setScale(float defaultScale, float tvScale) {
        this.defaultScale = defaultScale;
        this.tvScale = tvScale;
    }
}
