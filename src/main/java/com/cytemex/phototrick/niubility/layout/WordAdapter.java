/*
 * Lists preset words for the current channel in a ListView. Each string from the channel's
 * resource array is wrapped in a Widget subtype chosen by the channel, and bindWordItem fills one
 * to three text views according to that subtype. Rows alternate between two background colors by
 * position. setType reloads the list when the channel changes, and clear empties it.
 */
package com.cytemex.phototrick.niubility.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytemex.phototrick.R;
import com.cytemex.phototrick.niubility.widget.KtvWidget;
import com.cytemex.phototrick.niubility.widget.MovieTitleWidget;
import com.cytemex.phototrick.niubility.widget.PairWidget;
import com.cytemex.phototrick.niubility.widget.PlainWidget;
import com.cytemex.phototrick.niubility.widget.Widget;

import java.util.ArrayList;
import java.util.List;

public class WordAdapter extends BaseAdapter {
    private class WordViewHolder {
        private TextView text1;
        private TextView text2;
        private TextView text3;
    }

    /**
     * Defaults are replaced in the constructor by the two word-list colors from resources.
     */
    private int grayColor = Color.GRAY;
    private int blackColor = Color.BLACK;

    private Context context;
    private LayoutInflater inflater;
    private List<Widget> words;
    private Channels.Channel type;

    public WordAdapter(Context context, Channels.Channel type) {
        this.context = context;
        this.type = type;
        this.inflater = LayoutInflater.from(context);
        this.words = loadWords(context, type);
        grayColor = context.getResources().getColor(R.color.niubility_wordlist_item_color_1);
        blackColor = context.getResources().getColor(R.color.niubility_wordlist_item_color_0);
    }

    /**
     * FILM and any channel without its own case both get a MovieTitleWidget.
     */
    private Widget createWordItem(Channels.Channel type) {
        Widget item = null;
        switch (type) {
            case FILM:
                item = new MovieTitleWidget();
                break;
            case KTV:
                item = new KtvWidget();
                break;
            case MOOD:
                item = new PlainWidget();
                break;
            case TV:
                item = new PairWidget();
                break;
            default:
                item = new MovieTitleWidget();
                break;
        }
        return item;
    }

    /**
     * Rows are recycled across subtypes, so each branch sets the visibility of every text view it
     * uses; a text3 hidden for a PairWidget must be shown again for a KtvWidget.
     */
    private void bindWordItem(int position, WordViewHolder holder) {
        Widget word = wordAt(position);
        if (word instanceof MovieTitleWidget) {
            holder.text1.setText(word.getValue());
            // The second line appears only when the title has non-empty extra text.
            if (!TextUtils.isEmpty(((MovieTitleWidget) word).getExtra())) {
                holder.text2.setText(((MovieTitleWidget) word).getExtra());
                holder.text2.setVisibility(View.VISIBLE);
            } else {
                holder.text2.setVisibility(View.GONE);
            }
            holder.text3.setText(word.getDisplayText(context));
            if (holder.text3.getVisibility() != View.VISIBLE) {
                holder.text3.setVisibility(View.VISIBLE);
            }

        } else if (word instanceof KtvWidget) {
            KtvWidget ktvWidget = (KtvWidget) word;
            holder.text1.setText(ktvWidget.getCode());
            holder.text2.setText(ktvWidget.getPrice());// 价格
            if (holder.text2.getVisibility() != View.VISIBLE) {
                holder.text2.setVisibility(View.VISIBLE);
            }

            holder.text3.setText(word.getDisplayText(context));
            if (holder.text3.getVisibility() != View.VISIBLE) {
                holder.text3.setVisibility(View.VISIBLE);
            }

        } else if (word instanceof PairWidget) {
            PairWidget pairWidget = (PairWidget) word;
            holder.text1.setText(pairWidget.getFirst());

            holder.text2.setText(pairWidget.getSecond());
            if (holder.text2.getVisibility() != View.VISIBLE) {
                holder.text2.setVisibility(View.VISIBLE);
            }

            // Pair entries use just two lines; the third is hidden.
            holder.text3.setVisibility(View.GONE);

        } else if (word instanceof PlainWidget) {
            holder.text1.setText(word.getValue());
            holder.text2.setVisibility(View.GONE);
            holder.text3.setVisibility(View.GONE);
        }
    }

    private int getWordArrayRes(Channels.Channel channel) {
        int res = R.array.words_film;
        switch (channel) {
            case KTV:
                res = R.array.words_ktv;
                break;
            case MOOD:
                res = R.array.mood_word_list;
                break;
            case TV:
                res = R.array.words_tv;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * One widget per string in array order, each given the raw string through setValue; an empty
     * array gives an empty list.
     */
    private List<Widget> loadWords(Context context, Channels.Channel channel) {
        List<Widget> items = new ArrayList<>();

        String[] entries = context.getResources().getStringArray(getWordArrayRes(channel));
        Widget item = null;
        for (int i = 0; i < entries.length; i++) {
            item = createWordItem(channel);
            item.setValue(entries[i]);
            items.add(item);
        }
        return items;
    }

    public Widget wordAt(int position) {
        return words.get(position);
    }

    /**
     * Leaves the list empty until setType is called with a different channel, since the same
     * channel does nothing there.
     */
    public void clear() {
        words.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears the old list and loads the new channel's words; a repeat of the current channel does
     * nothing.
     */
    public void setType(Context context, Channels.Channel type) {
        if (type != this.type) {
            this.type = type;
            if (words != null) {
                words.clear();
            }
            words = loadWords(context, type);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return wordAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WordViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_niubility_word, null, false);
            holder = new WordViewHolder();
            holder.text1 = (TextView) convertView.findViewById(R.id.tv_word_1);
            holder.text2 = (TextView) convertView.findViewById(R.id.tv_word_2);
            holder.text3 = (TextView) convertView.findViewById(R.id.tv_word_3);
            convertView.setTag(holder);
        } else {
            holder = (WordViewHolder) convertView.getTag();
        }

        // 背景色
        if (position % 2 == 0) {
            convertView.setBackgroundColor(blackColor);
        } else {
            convertView.setBackgroundColor(grayColor);
        }

        // Binding runs on every call, since a recycled row still holds the texts of its previous
        // position.
        bindWordItem(position, holder);
        return convertView;
    }
}
