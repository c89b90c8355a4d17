/*
 * Supplies the rows of a filter or template picker whose entries depend on the current channel.
 * buildItems reads them from a resource array of per-item arrays; for TV and KTV it first adds
 * entries scanned from config folders in storage, sorted newest first and placed ahead of the
 * resource entries. For channels other than TV, each row shows the source bitmap run through the
 * filter class named by the item's subtitle, and the result is cached per subtitle; TV rows all
 * show the shared icon bitmap. A row click goes through selectView, which notifies the listener
 * and moves the highlight. selectedView and selectedPosition hold the selection state that
 * getView, setFilterType and the getters read and update.
 */
package com.cytemex.phototrick.niubility.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytemex.phototrick.ClickGuard;
import com.cytemex.phototrick.R;
import com.cytemex.phototrick.imaging.BitmapFilter;
import com.cytemex.phototrick.util.BitmapUtils;
import com.cytemex.phototrick.util.StorageDir;
import com.cytemex.phototrick.util.StorageLocator;
import com.cytemex.phototrick.niubility.config.TemplateConfig;
import com.cytemex.phototrick.niubility.parser.ConfigParser;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FilterAdapter extends BaseAdapter {
    /**
     * Called from selectView with the clicked row's adapter position and its item.
     */
    public interface OnFilterSelectListener {
        void onFilterSelected(int position, FilterItem filterItem);
    }

    /**
     * Attached to each inflated row as its tag; position is rewritten on every bind, so it always
     * names the item the row shows now.
     */
    private class FilterViewHolder {
        int position;
        NiubilityFilterImageView icon;
        ImageView interlayer;
        ImageView cover;
        TextView nameText;
    }

    /**
     * Either built from a resource array entry (title, subtitle, previewRes, iconRes) or from a
     * scanned folder (config, iconPath, bgImgPath, configId, lastModified); fields of the other
     * kind stay at their defaults.
     */
    public class FilterItem {
        public String title;
        public String subtitle;
        public int previewRes;
        public int iconRes;
        public String configId;
        public TemplateConfig config;
        public String iconPath;
        public String bgImgPath;
        public long lastModified;
    }

    private Context context;
    private LayoutInflater inflater;

    /**
     * Filtered previews keyed by the item's subtitle, so items that share a filter class name
     * reuse one bitmap.
     */
    private Map<String, Bitmap> bitmapCache;
    private Bitmap sourceBitmap;
    private Bitmap iconBitmap;

    private LinkedList<FilterItem> items;
    private OnFilterSelectListener listener;
    /**
     * Drives both which items are built and how getView fills the interlayer behind the icon.
     */
    private Channels.Channel filterType;
    /**
     * The row currently drawn as selected, or null when nothing is selected or after a channel
     * switch or release.
     */
    private View selectedView;
    /**
     * The position that selectedView was selected at; a recycled row may show another one since.
     */
    private int selectedPosition;
    private Drawable transparentDrawable;

    public FilterAdapter(Context context, OnFilterSelectListener listener, Bitmap bitmap, Bitmap icon, Channels.Channel channel) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.sourceBitmap = bitmap;
        this.iconBitmap = icon;
        this.bitmapCache = new HashMap<>();
        this.filterType = channel;
        transparentDrawable = this.context.getResources().getDrawable(R.color.transparent);
        this.items = buildItems(context, channel);
    }

    /**
     * Any channel without its own case, such as FILM, falls back to the film filter array.
     */
    private int getFilterArrayRes(Channels.Channel channel) {
        int res = R.array.filter_film;
        switch (channel) {
            case KTV:
                res = R.array.filter_ktv;
                break;
            case TV:
                res = R.array.template_tv;
                break;
            case MOOD:
                res = R.array.filter_mood;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Only subdirectories holding a file named config become items; a missing or empty folder
     * gives an empty list without sorting.
     */
    private LinkedList<FilterItem> scanFilterFolder(String folderPath) {
        File file = new File(folderPath);
        File[] list = file.listFiles();
        LinkedList<FilterItem> scannedItems = new LinkedList<>();
        if (list != null && list.length > 0) {
            for (int i = 0; i < list.length; i++) {
                File dir = list[i];
                String path = dir.getAbsolutePath();
                String configPath = path + "/config";
                // An entry whose config fails to parse (null result) is skipped silently.
                if (new File(configPath).exists()) {
                    FilterItem item = new FilterItem();
                    TemplateConfig config = ConfigParser.parseTemplate(configPath);
                    if (config != null) {
                        // The config stores icon and background names relative to the folder, so
                        // they are made absolute before being copied to the item.
                        config.setIcon(path + "/" + config.getIcon());
                        // getView decodes the icon as the interlayer background for TV and KTV.
                        item.iconPath = config.getIcon();
                        config.setBgImg(path + "/" + config.getBgImg());
                        item.bgImgPath = config.getBgImg();
                        item.configId = config.getId();
                        item.title = ConfigParser.localize(context, config.getName());
                        item.subtitle = config.getFilter();
                        item.config = config;
                        // Feeds sortItems, which puts the most recently modified folders first.
                        item.lastModified = list[i].lastModified();
                        item.previewRes = 0;
                        scannedItems.add(item);
                    }
                }
            }
            sortItems(scannedItems);
        }
        return scannedItems;
    }

    /**
     * Each element of the channel's array points to a nested typed array read as title, subtitle
     * (the filter class name), then optional preview and icon resources.
     */
    private LinkedList<FilterItem> buildItems(Context context, Channels.Channel channel) {
        Resources resource = context.getResources();
        TypedArray filterList = resource.obtainTypedArray(getFilterArrayRes(channel));
        LinkedList<FilterItem> allItems = new LinkedList<>();
        // Folder items are added before the loop, so for TV and KTV they always come before the
        // resource entries.
        if (channel == Channels.Channel.TV || channel == Channels.Channel.KTV) {
            String folderPath = null;
            if (channel == Channels.Channel.TV) {
                folderPath = StorageLocator.getDirPath(StorageDir.NB_NEWS, true);
            } else if (channel == Channels.Channel.KTV) {
                folderPath = StorageLocator.getDirPath(StorageDir.NB_KTV, true);
            }
            allItems.addAll(scanFilterFolder(folderPath));
        }
        TypedArray info = null;
        FilterItem item;
        for (int i = 0; i < filterList.length(); i++) {
            // Each nested array is recycled right after its fields are copied, and the outer one
            // after the loop.
            info = resource.obtainTypedArray(filterList.getResourceId(i, 0));
            item = new FilterItem();
            item.title = info.getString(0);
            item.subtitle = info.getString(1);
            // For example, an entry with three elements gets a preview resource while iconRes
            // stays 0, which getView treats as "no icon" for MOOD.
            item.previewRes = info.length() >= 3 ? info.getResourceId(2, 0) : 0;
            item.iconRes = info.length() >= 4 ? info.getResourceId(3, 0) : 0;
            allItems.addLast(item);
            info.recycle();
        }
        filterList.recycle();
        return allItems;
    }

    /**
     * Returns null only when there is no usable source bitmap; otherwise it returns a mutable
     * copy, filtered when the class loads.
     */
    public Bitmap applyFilter(Context context, String filterClass) {
        Bitmap filterBitmap = null;
        Object filterObj = null;
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return null;
        }
        // Works on a copy so the shared source stays unfiltered for the next item.
        filterBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        try {
            if (!TextUtils.isEmpty(filterClass)) {
                // The class needs a public no-argument constructor and must implement
                // BitmapFilter.
                filterObj = Class.forName(filterClass).newInstance();
                if (filterObj != null) {
                    filterBitmap = ((BitmapFilter) filterObj).apply(context, filterBitmap);
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // If the class cannot be found or instantiated, the exception is printed and the
        // unfiltered copy is returned.
        return filterBitmap;
    }

    public FilterItem itemAt(int position) {
        return items.get(position);
    }

    /**
     * Empties the items so getCount drops to zero, recycles both bitmaps passed to the constructor
     * and redraws the list empty.
     */
    public void release() {
        inflater = null;
        selectedView = null;
        items.clear();
        bitmapCache.clear();
        BitmapUtils.recycle(sourceBitmap);
        BitmapUtils.recycle(iconBitmap);
        notifyDataSetChanged();
    }

    /**
     * Calling with the current channel does nothing; otherwise items are rebuilt and any highlight
     * is cleared before the list refreshes.
     */
    public void setFilterType(Context context, Channels.Channel channel) {
        if (filterType != channel) {
            filterType = channel;
            if (items != null) {
                items.clear();
            }
            items = buildItems(context, channel);
            if (selectedView != null) {
                FilterViewHolder holder = (FilterViewHolder) selectedView.getTag();
                holder.cover.setSelected(false);
                selectedView.setSelected(false);
                selectedView = null;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Ignores views without a holder tag; otherwise fires the listener and moves the highlight to
     * this view.
     */
    public void selectView(View view) {
        if (view != null) {
            FilterViewHolder holder = (FilterViewHolder) view.getTag();
            if (holder != null) {
                String subtitle = itemAt(holder.position).subtitle;
                // A tap on the row already selected at the same position is ignored, unless the
                // subtitle is empty or "COLOR" ends with it; in those cases the listener fires
                // again.
                if (view != selectedView || holder.position != selectedPosition || TextUtils.isEmpty(subtitle) || "COLOR".endsWith(subtitle)) {
                    if (listener != null) {
                        listener.onFilterSelected(holder.position, itemAt(holder.position));
                    }
                    if (selectedView != null) {
                        ((FilterViewHolder) selectedView.getTag()).cover.setSelected(false);
                    }
                    holder.cover.setSelected(true);
                    selectedView = view;
                    selectedPosition = holder.position;
                }
            }
        }
    }

    /**
     * Sorts in place, newest lastModified first; for example, times 200 and 100 compare as 200
     * before 100.
     */
    public void sortItems(List<FilterItem> list) {
        Collections.sort(list, new Comparator<FilterItem>() {
            @Override
            public int compare(FilterItem object, FilterItem another) {
                return compareItems(object, another);
            }

            // An item whose lastModified is 0 is ordered ahead of the other item.
            private int compareItems(FilterItem lhs, FilterItem rhs) {
                if (lhs.lastModified == 0) {
                    return -1;
                }
                if (rhs.lastModified == 0) {
                    return 1;
                }
                if (lhs.lastModified == rhs.lastModified) {
                    return 0;
                }
                if (lhs.lastModified < rhs.lastModified) {
                    return 1;
                }
                return -1;
            }
        });
    }

    public NiubilityFilterImageView getImageView(View view) {
        FilterViewHolder holder = (FilterViewHolder) view.getTag();
        if (holder != null) {
            return holder.icon;
        }
        return null;
    }

    /**
     * Reads the item through selectedPosition rather than the row's holder, because the row may
     * since have been rebound to another position.
     */
    public FilterItem getSelectedItem() {
        if (selectedView == null) {
            return null;
        }
        FilterViewHolder holder = (FilterViewHolder) selectedView.getTag();
        if (holder != null) {
            return itemAt(selectedPosition);
        }
        return null;
    }

    /**
     * Returns 0 both when nothing is selected and when item 0 is selected.
     */
    public int getSelectedPosition() {
        if (selectedView == null) {
            return 0;
        }
        FilterViewHolder holder = (FilterViewHolder) selectedView.getTag();
        if (holder != null) {
            return selectedPosition;
        }
        return 0;
    }

    public LinkedList<FilterItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FilterViewHolder holder = null;
        // Inflation, the click listener and the holder lookups happen once per row; recycled rows
        // only rebind.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_niubility_filter, null);
            // ClickGuard.isFastClick drops rapid repeat taps before they reach selectView.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickGuard.isFastClick()) {
                        selectView(v);
                    }

                }
            });
            holder = new FilterViewHolder();
            holder.icon = (NiubilityFilterImageView) convertView.findViewById(R.id.riv_filter_icon);
            holder.interlayer = (ImageView) convertView.findViewById(R.id.riv_filter_icon_interlayer);
            holder.cover = (ImageView) convertView.findViewById(R.id.riv_filter_icon_cover);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_filter_name);
            convertView.setTag(holder);
        } else {
            holder = (FilterViewHolder) convertView.getTag();
        }

        FilterItem item = itemAt(position);
        holder.position = position;
        // TV rows show the shared icon bitmap, with the item's icon file, or else its iconRes, as
        // the interlayer background.
        if (filterType == Channels.Channel.TV) {
            holder.icon.setImageBitmap(iconBitmap);
            if (!TextUtils.isEmpty(item.iconPath)) {
                holder.interlayer.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.decodeFile(item.iconPath)));
            } else {
                holder.interlayer.setBackgroundResource(item.iconRes);
            }
        } else {
            // filter
            Bitmap iconBitmap = null;
            // A cache hit skips applyFilter, so each filter runs at most once per subtitle until
            // release.
            if (bitmapCache.containsKey(item.subtitle)) {
                iconBitmap = bitmapCache.get(item.subtitle);
                holder.icon.setImageBitmap(iconBitmap);

            } else {
                // A null result (no usable source bitmap) is cached too, so later binds show no
                // image without retrying.
                iconBitmap = applyFilter(context, item.subtitle);
                bitmapCache.put(item.subtitle, iconBitmap);
                holder.icon.setImageBitmap(iconBitmap);
            }

            // KTV prefers the scanned icon file and falls back to iconRes; MOOD uses iconRes or a
            // transparent background; any other channel is always transparent.
            if (filterType == Channels.Channel.KTV) {
                if (!TextUtils.isEmpty(item.iconPath)) {
                    holder.interlayer.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.decodeFile(item.iconPath)));
                } else {
                    holder.interlayer.setBackgroundResource(item.iconRes);
                }

            } else if (filterType == Channels.Channel.MOOD) {
                if (item.iconRes != 0) {
                    holder.interlayer.setBackgroundResource(item.iconRes);
                } else {
                    holder.interlayer.setBackgroundDrawable(transparentDrawable);
                }
            } else {
                holder.interlayer.setBackgroundDrawable(transparentDrawable);
            }
        }

        // The icon scale comes from the channel, so all rows of one channel share it.
        holder.icon.setIconScale(filterType.getSecondaryRatio());
        // Only the selected item's row is highlighted, so a recycled row loses a highlight left on
        // it, and the row that shows the selected item again becomes the selected view.
        holder.cover.setSelected(selectedView != null && position == selectedPosition);
        if (holder.cover.isSelected()) {
            selectedView = convertView;
        }
        holder.nameText.setText(item.title);
        return convertView;
    }
}
