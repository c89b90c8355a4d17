/*
 * Hosts the photo-compositing screen: it picks a channel (FILM, KTV, TV or MOOD), loads one photo
 * through ImageLoader, and lays a chosen template, a filter strip and a words widget over it on a
 * NiubilityBoard. Start-up runs initChannel, then initViews, then loadImage. The loader reports
 * back through the Handler into onBitmapLoaded, which calls applyBitmap to build the FilterAdapter
 * and set up the board. The top-bar menu switches channel in place through onItemClick. Results
 * from other screens come back through onActivityResult: request 11 carries a channel and id, 9
 * edited text, 292 a picked image. The save button exports the board on a background AsyncTask and
 * then offers a share chooser.
 */
package com.cytemex.phototrick;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import app.common.util.log.debug.tools.DebugLog;

import com.cytemex.phototrick.util.BitmapUtils;
import com.cytemex.phototrick.util.SdkInitializer;
import com.cytemex.phototrick.util.StorageDir;
import com.cytemex.phototrick.util.StorageLocator;
import com.cytemex.phototrick.niubility.layout.Channels;
import com.cytemex.phototrick.niubility.layout.Channels.Channel;
import com.cytemex.phototrick.niubility.layout.FilterAdapter;
import com.cytemex.phototrick.niubility.layout.FilterAdapter.FilterItem;
import com.cytemex.phototrick.niubility.layout.NiubilityBoard;
import com.cytemex.phototrick.niubility.layout.NiubilityColorButton;
import com.cytemex.phototrick.niubility.layout.NiubilityFilterlListLayout;
import com.cytemex.phototrick.niubility.layout.NiubilityMenu;
import com.cytemex.phototrick.niubility.layout.NiubilityTopBarTitle;
import com.cytemex.phototrick.niubility.layout.WordAdapter;
import com.cytemex.phototrick.niubility.menu.topbar.NiubilityTopBar;
import com.cytemex.phototrick.niubility.menu.topbar.TopBarImageTheme;
import com.cytemex.phototrick.niubility.menu.topbar.TopBarTheme;
import com.cytemex.phototrick.niubility.menu.topbar.TopBarViewTheme;
import com.cytemex.phototrick.niubility.text.AutoIndentBorderEditText;
import com.cytemex.phototrick.niubility.text.BorderEditText;
import com.cytemex.phototrick.niubility.text.LyricEditText;
import com.cytemex.phototrick.niubility.widget.Widget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the loader's result listener, the channel menu's item listener and the click listener
 * for editable text borders on the board, so the loader, the menu and the board all call back into
 * this one instance.
 */
public class NiubilityAssembleActivity extends Activity implements ImageLoader.LoadListener, NiubilityMenu.ItemClickListener, BorderEditText.BorderClickListener {
	private ImageLoader imageLoader;
    private NiubilityBoard board;
    private NiubilityTopBar topBar;
    private NiubilityTopBarTitle topBarTitle;
    private NiubilityFilterlListLayout filterList;
    private FilterAdapter filterAdapter;
    private WordAdapter wordsAdapter;
    private ListView wordsList;
    private View wordsListView;
    private View menuView;
    NiubilityMenu menu;
    private View colorPickerView;
    private View guideView;
    private View moodGuideView;
    private RelativeLayout filmRootLayout;
    private LinearLayout showWordsLayout;
    private TextView showWordsText;
    /**
     * Last selected strip position per channel, written when leaving a channel or pausing and read
     * back by onItemClick when a channel is shown again.
     */
    private Map<Channel, Integer> filterPositions = new HashMap<Channels.Channel, Integer>();
    /**
     * Title of the selected strip item per channel, recorded in onPause; applyBitmap matches it
     * again for TV and KTV when it rebuilds the strip.
     */
    private Map<Channel, String> channelFilterNames = new HashMap<Channels.Channel, String>();
    /**
     * Set to false when a word is picked from the list; applyWords tests it but does nothing with
     * it.
     */
    private boolean wordsPending = false;
    private Channel channel = Channel.FILM;//默认
    /**
     * Uri from the launching intent, handed to loadImage once in onCreate.
     */
    private Uri dataUri;
    /**
     * Full-size decoded photo, kept so applyBitmap can rebuild the strip and board after a channel
     * change from onActivityResult without decoding again.
     */
    private Bitmap sourceBitmap;
    /**
     * Receives loader messages on the main thread; only what == 1 is handled, with the bitmap in
     * obj and arg1 passed through unchanged to imageLoader.dispatchResult. A null bitmap is
     * dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null) {
                        imageLoader.dispatchResult(msg.arg1, bitmap);
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Requested channel number, 0 to 3, from the start intent or a request 11 result; -1 means
     * none, and initChannel then keeps the persisted channel.
     */
    private int startChannel = -1;
    /**
     * Requested template id for TV or KTV; applyBitmap sets it to 0 after one lookup so the id
     * preselects only once.
     */
    private int startId = -1;

    /**
     * A colour sampled from the loaded bitmap in applyBitmap, passed to the board with the words
     * widget.
     */
    private int wordColor = 0;
    /**
     * Text border whose text is being edited in TextInputActivity, set in onBorderClick and
     * written back when request 9 returns.
     */
    private BorderEditText editingText = null;
    /**
     * Exports the board to an image off the main thread. onPreExecute shows a blocking progress
     * dialog and releases the board's template, then doInBackground exports, and onPostExecute
     * dismisses the dialog and either offers sharing or shows an error toast.
     */
    public class SaveBoardTask extends AsyncTask<Void, Void, Uri> {
        private NiubilityBoard board;
        private ProgressDialog progressDialog;

        /**
         * Holds its own reference to the board, so a task started from the save button keeps
         * working on the board it was given.
         */
        public SaveBoardTask(NiubilityBoard board) {
            this.board = board;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown with no title; showSaveResult dismisses it, so every run that reaches
            // onPostExecute closes it.
            progressDialog = ProgressDialog.show(NiubilityAssembleActivity.this, null, getString(R.string.pd1));
            // Releasing the template here runs on the main thread before exportImage starts on the
            // worker thread.
            if (board != null) {
                board.releaseTemplate();
            }
        }

        @Override
        protected Uri doInBackground(Void... params) {
           return saveBoardImage(params);
        }

        /**
         * Returns the Uri from board.exportImage, or null when the task was built with a null
         * board.
         */
        protected Uri saveBoardImage(Void... params) {
            if (board != null) {
                return board.exportImage();
            }
            return null;
        }

        /**
         * Back on the main thread, so showing dialogs and toasts from here is allowed.
         */
        @Override
        protected void onPostExecute(Uri result) {
            showSaveResult(result);
        }

        /**
         * Null results and failures share one path: the generic open-error toast.
         */
        protected void showSaveResult(Uri result) {
            progressDialog.dismiss();
            if (result != null) {
                showShareDialog(result);
            } else {
                ToastUtils.showToast(R.string.open_error);
            }
        }
    }

    /**
     * Returns the factor that shrinks the photo to the filter-icon width when the photo is scaled
     * to a width of dstWH. Source dimensions only guard against zero, which gives 1.0. Example: an
     * icon width of 90 px and dstWH of 1080 give 90 / 1080 ≈ 0.083.
     */
    private float computeScale(int srcWidth, int srcHeight, int dstWH) {
        if (srcWidth == 0 || srcHeight == 0) {
            return 1.0f;
        } else {
            return getResources().getDimension(R.dimen.niubility_filter_icon_width) / dstWH;
        }
    }

    /**
     * Only TV and KTV with a positive id are looked up. The id names a folder whose "config" JSON
     * holds an "id" that is matched against each item's config id. Any read or parse failure, or
     * no match, yields position 0.
     */
    private int findChannelIndexById(Channel channel, int id, List<FilterItem> list) {
        // A non-positive id or any other channel skips the file read entirely and falls through to
        // 0.
        if (id > 0 && (channel == Channel.TV || channel == Channel.KTV)) {
            // KTV reads from the NB_KTV folder; TV reads from the NB_NEWS folder.
            StorageDir dir = channel == Channel.KTV ? StorageDir.NB_KTV : StorageDir.NB_NEWS;
            String jsonStr = null;
            try {
                // Path is the channel folder followed by the id and "/config"; read errors are
                // caught by the outer catch and give 0.
                String path = StorageLocator.getDirPath(dir, true) + id + "/config";
                jsonStr = StorageLocator.readFile(path);
                JSONObject jsonObject = null;
                String assetId = null;
                try {
                    // A JSON parse error leaves assetId null, so the match loop is skipped and the
                    // result is 0.
                    jsonObject = new JSONObject(jsonStr);
                    assetId = jsonObject.optString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(assetId) && list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        FilterItem item = list.get(i);
                        // First match wins; if several items share a config id, the lowest index
                        // is used.
                        if (assetId.equals(item.configId)) {
                            return i;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Finds the strip item whose title equals name, only for TV and KTV. Any other channel, an
     * empty name, a null list or no match returns 0, the first item. Duplicate titles resolve to
     * the lowest index.
     */
    private int findChannelIndexByName(Channel channel, String name, List<FilterItem> list) {
        if (channel == Channel.TV || channel == Channel.KTV) {
            if (!TextUtils.isEmpty(name) && list != null) {
                for (int i = 0; i < list.size(); i++) {
                    FilterItem item = list.get(i);
                    if (name.equals(item.title)) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Rounds each side separately: a 1000 x 750 source at scale 0.083 gives 83 x 62. An
     * OutOfMemoryError is swallowed and returns null, which the caller passes on as is.
     */
    private Bitmap scaleBitmap(Bitmap source, float scale) {
        int dstWidth = Math.round(source.getWidth() * scale);
        int dstHeight = Math.round(source.getHeight() * scale);
        Bitmap result = null;
        try {
            result = Bitmap.createScaledBitmap(source, dstWidth, dstHeight, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps the channel number to a Channel and selects its storage module. Only FILM, KTV and TV
     * select a module; MOOD selects none.
     */
    private void initChannel() {
        int savedChannel = AppFlags.getStartChannel();
        // A requested channel in range overrides the persisted one and is saved, so the next start
        // opens on it; out-of-range values leave the saved value in use.
        if (startChannel >= 0 && startChannel <= 3) {
            savedChannel = startChannel;
            AppFlags.setStartChannel(startChannel);
        }
        switch (savedChannel) {
            case 0:
                channel = Channel.FILM;
                AppFlags.selectModule(StorageDir.NB_MV);
                break;
            case 1:
                channel = Channel.KTV;
                AppFlags.selectModule(StorageDir.NB_KTV);
                break;
            case 2:
                channel = Channel.TV;
                AppFlags.selectModule(StorageDir.NB_NEWS);
                break;
            case 3:
                channel = Channel.MOOD;
                break;
            // Unknown saved values fall back to FILM, the same as case 0.
            default:
                channel = Channel.FILM;
                AppFlags.selectModule(StorageDir.NB_MV);
                break;
        }
    }

    /**
     * Refresh mode also resets the words widget and clears the template; see applyBitmap.
     */
    private void showBitmap(Bitmap bitmap) {
        applyBitmap(bitmap, true);

    }

    /**
     * Builds the filter strip and sets up the board for the current channel from a full-size
     * photo. refresh is true after a fresh load or channel rebuild, which also re-applies words
     * and clears the template; false keeps those as they are. A null bitmap only shows the
     * open-error toast.
     */
    private void applyBitmap(Bitmap bitmap, boolean refresh) {
        if (bitmap == null) {
            ToastUtils.showToast(R.string.open_error);
        } else {
            // Two thumbnails are made: one sized as if the photo filled the screen width, one as
            // if it filled the TV frame width.
            float scaleFilter = computeScale(bitmap.getWidth(), bitmap.getHeight(), getResources().getDisplayMetrics().widthPixels);
            float scaleTv = computeScale(bitmap.getWidth(), bitmap.getHeight(), getResources().getDimensionPixelSize(R.dimen.tv_width));

            // Sampled before scaling, from the full-size photo.
            wordColor = BitmapUtils.sampleColor(bitmap, 0.3f);

            Bitmap filterBitmap = scaleBitmap(bitmap, scaleFilter);
            Bitmap tvBitmap = scaleBitmap(bitmap, scaleTv);

            // Each FilterAdapter is built new here, and onDestroy releases only the latest one.
            filterAdapter = new FilterAdapter(this, new FilterAdapter.OnFilterSelectListener() {
                @Override
                public void onFilterSelected(final int position, FilterItem item) {
                    board.setBoardChannel(channel);
                    RelativeLayout seekBarRl = (RelativeLayout) findViewById(R.id.seeker_bar_layout);
                    // In MOOD the last strip item opens the colour picker instead of a plain
                    // template and hides the seek bar; any other MOOD item resets the screen
                    // colour to 0 and shows the seek bar again.
                    if (channel == Channel.MOOD && position == filterAdapter.getCount() - 1) {
                        showColorPicker(true);
                        if (seekBarRl != null) {
                            findViewById(R.id.seeker_bar_layout).setVisibility(View.GONE);
                        }
                    } else if (channel == Channel.MOOD) {
                        board.setScreenColor(0);
                        if (seekBarRl != null) {
                            findViewById(R.id.seeker_bar_layout).setVisibility(View.VISIBLE);
                        }
                    }
                    board.setTemplateFor(item, false);
                    board.setOnBorderEditTextClickListener(NiubilityAssembleActivity.this);
                    // Scrolling is posted 100 ms later rather than done at once, so the strip
                    // scrolls to the tapped item after this selection handling has returned.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            filterList.scrollToItem(position);
                        }
                    }, 100);
                }
            }, filterBitmap, tvBitmap, channel);
            // An explicit id only counts for a requested KTV (1) or TV (2) start; otherwise the
            // title saved in onPause for this channel is looked up, and with neither, the strip
            // keeps whatever position it had.
            if ((startChannel == 2 || startChannel == 1) && startId > 0) {
                int index = findChannelIndexById(channel, startId, filterAdapter.getItems());
                // Consumed here, so later rebuilds fall back to the saved name instead of the
                // start id.
                startId = 0;
                filterList.setSelectedItemPosition(index);
            } else if (channelFilterNames.containsKey(channel)) {
                int index = findChannelIndexByName(channel, channelFilterNames.get(channel), filterAdapter.getItems());
                filterList.setSelectedItemPosition(index);
            }
            // Selection is set before the adapter, and getSelectedItem below reads the item at
            // that position.
            filterList.setAdapter(filterAdapter);
            filterList.setChannel(channel);
            filterList.setScale(scaleFilter, scaleTv);

            // Board setup order: image, channel, border listener, optional subtitle image from the
            // selected item, then the template effect.
            board.setImage(bitmap);
            board.setBoardChannel(channel);
            board.setOnBorderEditTextClickListener(NiubilityAssembleActivity.this);
            FilterItem item = filterList.getSelectedItem();
            // Only items with a non-empty subtitle load an extra image onto the board.
            if (item != null && !TextUtils.isEmpty(item.subtitle)) {
                board.loadImage(item.subtitle, true);
            }
            board.applyTemplateEffect();
            // Words are re-applied before clearTemplate, so the board gets the words widget with
            // wordColor before its template is cleared.
            if (refresh) {
                applyWords();
                board.clearTemplate();
            }
        }
    }

    private void showShareDialog(final Uri uri) {
        new CustomDialog(this).builder().setCancelable(false)
                .prepare().setTitle("提示")
                .setMsg("恭喜您，图片已存储至" + uri.getPath() + "\n需要分享该图片么？")
                .setPositiveButton("分享图片", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Installs a StrictMode VM policy before the share intent carrying the
                        // file Uri is started.
                        allowFileUriExposure();
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("image/*");
                        startActivity(Intent.createChooser(shareIntent, "分享图片"));
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    /**
     * Request code 9 routes the edited text back through onActivityResult into editingText.
     */
    private void openTextInput(String text) {
        Intent intent = new Intent(this, TextInputActivity.class);
        intent.putExtra(TextInputActivity.EXTRA_TEXT, text);
        startActivityForResult(intent, 9);
    }

    /**
     * Shows or hides the channel menu, inflating it from its ViewStub on the first show only. The
     * red-dot index on the menu follows initChannel's numbering: 0 FILM, 1 KTV, 2 TV, 3 MOOD. A
     * dot is hidden once its module exists, and MOOD's once it is no longer the first launch.
     */
    private void showMenu(boolean show) {
        if (show) {
            // After inflation the stub is gone from the layout, so this null check keeps the
            // inflate to one call.
            if (menuView == null) {
                menuView = ((ViewStub) findViewById(R.id.stub_niubility_menu)).inflate();

                // A touch on the menu backdrop that no child consumes closes the menu and
                // deselects the title, the same as tapping the title again.
                menuView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        topBarTitle.setSelected(false);
                        showMenu(false);
                        return true;
                    }
                });
                menu = ((NiubilityMenu) menuView.findViewById(R.id.niubility_menu));
                menu.setOnNiubilityMenuItemClickListener(this);
                //判定是否显示小红点
                if (!AppFlags.isFirstLaunch()) {
                    menu.setRedPointVisible(3, View.INVISIBLE);
                }
                if (AppFlags.hasModule(StorageDir.NB_NEWS)) {
                    menu.setRedPointVisible(2, View.INVISIBLE);
                }
                if (AppFlags.hasModule(StorageDir.NB_KTV)) {
                    menu.setRedPointVisible(1, View.INVISIBLE);
                }
                if (AppFlags.hasModule(StorageDir.NB_MV)) {
                    menu.setRedPointVisible(0, View.INVISIBLE);
                }
            }
            if (menuView.getVisibility() != View.VISIBLE) {
                menuView.setVisibility(View.VISIBLE);

            }
        } else {
            // On hide, the title's red dot clears under the same conditions createTitleTheme uses:
            // not the first launch, or any of the three modules present.
            if (!AppFlags.isFirstLaunch() && topBarTitle != null) {
                topBarTitle.setRedPointVisibility(View.INVISIBLE);

            }
            if ((AppFlags.hasModule(StorageDir.NB_NEWS) || AppFlags.hasModule(StorageDir.NB_KTV) || AppFlags.hasModule(StorageDir.NB_MV)) && topBarTitle != null)
                topBarTitle.setRedPointVisibility(View.INVISIBLE);
            if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
                menuView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 去除换行与回车符等控制字符
     */
    private String stripLineBreaks(String input) {
        String tabRex = "\t";//水平制表
        String returnRex = "\r";//回车
        String newLineRex = "\n";//换行
        // Each tab, carriage return or line feed becomes one space, so "a\r\nb" turns into "a  b"
        // with two spaces; a null input returns "".
        String ctrlRex = tabRex + "|" + returnRex + "|" + newLineRex;
        Pattern pattern = Pattern.compile(ctrlRex);
        return input != null ? pattern.matcher(input).replaceAll(" ") : "";
    }
    
    /**
     * Binds views and sizes the layout for the current channel, so it depends on initChannel
     * having run first. It runs again from onActivityResult on a channel change. Each run installs
     * new top-bar themes, creates a new WordAdapter, and re-reads the guide, words text, title
     * icon and board height.
     */
    private void initViews() {
        topBar = (NiubilityTopBar) findViewById(R.id.nodin_topbar);
        topBar.setLeftTheme(createBackTheme());
        topBar.setRightTheme(createSaveTheme());
        topBar.setTitleTheme(createTitleTheme());

        board = (NiubilityBoard) findViewById(R.id.niubility_board);

        filterList = (NiubilityFilterlListLayout) findViewById(R.id.llyt_filter_list);
        // The strip listens to the board's photo matrix changes.
        board.setOnPhotoMatrixChangeListener(filterList);

        showWordsLayout = (LinearLayout) findViewById(R.id.tv_show_words_layout);
        showWordsText = (TextView) findViewById(R.id.tv_show_words);

        wordsAdapter = new WordAdapter(this, channel);

        filmRootLayout = (RelativeLayout) findViewById(R.id.rlyt_film_root);
        // The film root area is set to three quarters of the screen height: a 1920 px screen gives
        // 1440 px.
        RelativeLayout.LayoutParams rootParams = (LayoutParams) filmRootLayout.getLayoutParams();
        int screenHeight = DisplayUtils.getScreenHeight(this);
        rootParams.height = (int) (0.75 * screenHeight);
        filmRootLayout.setLayoutParams(rootParams);

        guideView = findViewById(R.id.include_guide_layout);
        moodGuideView = findViewById(R.id.include_mood_guide_layout);
        // The guide overlay appears only while its flag says so; tapping it hides it and records
        // the dismissal so it does not come back.
        if (AppFlags.shouldShowGuide()) {
            guideView.setVisibility(View.VISIBLE);
            // Clearing any touch listener lets taps reach the click listener set below.
            guideView.setOnTouchListener(null);
            guideView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    guideView.setVisibility(View.GONE);
                    AppFlags.dismissGuide();
                }
            });
        } else {
            guideView.setVisibility(View.GONE);
        }

        updateWordsText();

        updateTitleIcon();

        updateBoardHeight();

        if (AppFlags.shouldShowMoodGuide() && channel == Channel.MOOD) {
            showMoodGuide();
        }
    }

    /**
     * Starts decoding only if no loader exists yet; once one is created, later calls, including a
     * request 292 pick, do nothing. Results come back on handler and then into onBitmapLoaded.
     */
    private void loadImage(Uri data) {
        if (imageLoader == null) {
            // The two stored board-size values are passed straight to the ImageLoader constructor.
            int[] boardSize = AppFlags.getBoardSize();
            imageLoader = new ImageLoader(boardSize[0], boardSize[1]);
            imageLoader.setContext(this);
            imageLoader.setListener(this);
            imageLoader.start(handler, data);
        }
    }

    /**
     * Shows or hides the MOOD colour picker. The first show inflates it and sizes both the picker
     * and the touch area above it. Later calls only toggle visibility. Hiding before it has ever
     * been shown does nothing.
     */
    private void showColorPicker(boolean show) {
        if (show && colorPickerView == null) {
            ViewStub colorPickerStub = (ViewStub) findViewById(R.id.stub_niubility_color_picker);
            colorPickerView = colorPickerStub.inflate();

            // Picker height is half the gap between the filters layout and the filter strip, plus
            // the words bar. Example: 200 and 120 px with a 60 px words bar give 40 + 60 = 100.
            int h = (findViewById(R.id.hsclv_filters_layout).getHeight()
                    - findViewById(R.id.hsclv_filters).getHeight()) / 2
                    + showWordsLayout.getHeight();
            RelativeLayout.LayoutParams params = (LayoutParams) colorPickerStub.getLayoutParams();// 文字区域高度
            params.height = h;
            colorPickerStub.setLayoutParams(params);

            // The area above the picker takes the rest of the usable height minus the top bar:
            // 1800 − 100 − 150 = 1550 px. Lifting a finger there closes the picker.
            final int colorPlusHeight = DisplayUtils.getUsableHeight(this) - h - (int) getResources().getDimension(R.dimen.top_layout_height);
            View colorPlus = findViewById(R.id.stub_niubility_color_picker_plus);
            LayoutParams colorPlusParams = (LayoutParams) colorPlus.getLayoutParams();
            colorPlusParams.height = colorPlusHeight;
            colorPlus.setLayoutParams(colorPlusParams);
            // Returns true for every event so touches there never reach the board beneath.
            colorPlus.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showColorPicker(false);
                    }
                    return true;
                }

            });

            NiubilityColorButton nbColorButton = (NiubilityColorButton) colorPickerView.findViewById(R.id.rlyt_color);
            nbColorButton.setOnNiubilityColorButtonListener(new NiubilityColorButton.ColorSelectListener() {
                @Override
                public void onColorPicked(int color) {
                    board.setScreenColor(color);
                }

                @Override
                public void onPresetPicked(int presetId) {
                    board.setScreenBg(presetId);
                }
            });
            ((NiubilityColorButton) colorPickerView).restoreSelection();
        } else if (colorPickerView != null) {
            // Shows or hides the picker together with its touch area above.
            colorPickerView.setVisibility(show ? View.VISIBLE : View.GONE);
            findViewById(R.id.stub_niubility_color_picker_plus).setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                ((NiubilityColorButton) colorPickerView).restoreSelection();
            }
        }
    }

    /**
     * TV uses fixed dimension resources for both width and height. Other channels set only the
     * height, as screen width times the channel's ratio (the board's height / width).
     */
    private void updateBoardHeight() {
        RelativeLayout.LayoutParams boardParams = (LayoutParams) board.getLayoutParams();
        if (channel != Channel.TV) {
            int screenWidth = DisplayUtils.getScreenWidth();
            // Example: a 1080 px screen with a channel ratio of 0.75 gives a board height of 810
            // px.
            boardParams.height = Math.round(screenWidth * channel.getPrimaryRatio());
            board.setLayoutParams(boardParams);
        } else {
            boardParams.height = (int) getResources().getDimension(R.dimen.tv_height);
            boardParams.width = (int) getResources().getDimension(R.dimen.tv_width);
            board.setLayoutParams(boardParams);
        }

    }

    /**
     * Shows or hides the words list, inflating it on first show. Its overlay closes the list on
     * touch down, and picking a word sets it on the board and refreshes the template.
     */
    private void showWordsList(boolean show) {
        if (show && wordsListView == null) {
            wordsListView = ((ViewStub) findViewById(R.id.stub_niubility_words_list)).inflate();

            // Consumes every touch on the overlay; only the down event closes the list.
            wordsListView.findViewById(R.id.view_overlay).setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showWordsList(false);
                    }
                    return true;
                }
            });
            wordsList = (ListView) wordsListView.findViewById(R.id.lst_words);
            wordsList.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A picked word is set with colour 0, which keeps the current one, unlike
                    // applyWords, which passes wordColor.
                    board.setWords(wordsAdapter.wordAt(position), 0);
                    board.refreshTemplate();
                    showWordsList(false);
                    wordsPending = false;
                }

            });
            wordsList.setAdapter(wordsAdapter);
        } else if (wordsListView != null) {
            wordsListView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Tapping the words bar opens the words list; it is called again after each rebuild in
     * onActivityResult.
     */
    private void setupWordsClick() {
        showWordsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showWordsList(true);
            }
        });
    }

    /**
     * The back button simply finishes the activity.
     */
    private TopBarTheme createBackTheme() {
        TopBarImageTheme theme = new TopBarImageTheme();
        theme.inflate(this);
        theme.setPadding(0, 0, 0, 0);
        theme.setIconResource(R.drawable.btn_left_back).setName(R.string.back);
        theme.setState(5);
        theme.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return theme;
    }

    /**
     * Save button. The board's template effect is applied first, then the export task runs on the
     * shared thread-pool executor rather than the default serial one.
     */
    private TopBarTheme createSaveTheme() {
        TopBarImageTheme theme = new TopBarImageTheme();
        theme.inflate(this);
        theme.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.topbar_padding), 0);
        theme.setName(R.string.saveas);
        theme.setState(4);
        theme.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                board.applyTemplateEffect();
                new SaveBoardTask(board).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        return theme;
    }

    private void allowFileUriExposure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // setVmPolicy replaces any VM policy set earlier with the one built here.
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * Builds the title view and keeps it in topBarTitle for later title and red-dot updates. A tap
     * toggles its selected state, clears its red dot, closes the colour picker and opens or closes
     * the menu to match.
     */
    private TopBarTheme createTitleTheme() {
        TopBarViewTheme theme = new TopBarViewTheme();
        theme.inflateLayout(this, R.layout.niubility_topbar_title);

        topBarTitle = (NiubilityTopBarTitle) theme.getView();
        theme.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state tracks whether the menu is open; the menu backdrop and
                // onItemClick both reset it to false.
                boolean selected = !topBarTitle.isSelected();
                topBarTitle.setSelected(selected);
                topBarTitle.setRedPointVisibility(View.INVISIBLE);
                showColorPicker(false);
                showMenu(selected);
            }
        });
        if (!AppFlags.isFirstLaunch()) {
            topBarTitle.setRedPointVisibility(View.INVISIBLE);
        }
        if (AppFlags.hasModule(StorageDir.NB_NEWS) || AppFlags.hasModule(StorageDir.NB_KTV) || AppFlags.hasModule(StorageDir.NB_MV)) {
            topBarTitle.setRedPointVisibility(View.INVISIBLE);
        }
        return theme;
    }

    /**
     * Shows the MOOD guide overlay, placing the blur seek-bar hint over the real seek bar. Tapping
     * the overlay hides it and records the dismissal.
     */
    private void showMoodGuide() {
        moodGuideView.setVisibility(View.VISIBLE);
        moodGuideView.setOnTouchListener(null);
        ImageView blurSeekBar = (ImageView) moodGuideView.findViewById(R.id.dapian_mood_blur_guide);

        RelativeLayout.LayoutParams blurSeekBarParams = (LayoutParams) blurSeekBar.getLayoutParams();
        blurSeekBarParams.topMargin = (int) ((DisplayUtils.getScreenHeight(this) * 0.75 + getResources().getDimension(R.dimen.top_layout_height)) - getResources().getDimension(R.dimen.vartical_seeker_bar_layout_width) / 2);  //此为适配原始高度坐标，3:4 高度+title高度 -滚动条宽度
        // Left margin is half the screen width plus 30% of the mood seek-bar width, minus the
        // guide padding: 540 + 0.3 × 200 − 20 = 580 px.
        blurSeekBarParams.leftMargin = (int) (DisplayUtils.getScreenWidth() / 2 + getResources().getDimension(R.dimen.mood_seek_bar_width) * 0.3 - getResources().getDimension(R.dimen.mood_guide_padding_left));
        blurSeekBar.setLayoutParams(blurSeekBarParams);
        moodGuideView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                moodGuideView.setVisibility(View.GONE);
                AppFlags.dismissMoodGuide();
            }
        });
    }

    /**
     * Sets the words-bar hint text for the current channel; anything unlisted uses the film text.
     */
    private void updateWordsText() {
        switch (channel) {
            case KTV:
                showWordsText.setText(R.string.niubility_wordslist_ktv);
                break;
            case TV:
                showWordsText.setText(R.string.niubility_wordslist_tv);
                break;
            case FILM:
                showWordsText.setText(R.string.niubility_wordslist_film);
                break;
            case MOOD:
                showWordsText.setText(R.string.niubility_wordslist_mood);
                break;
            default:
                showWordsText.setText(R.string.niubility_wordslist_film);
                break;
        }
    }

    /**
     * Sets the title icon and label for the current channel; anything unlisted uses the film pair.
     */
    private void updateTitleIcon() {
        switch (channel) {
            case KTV:
                topBarTitle.setTitle(R.drawable.ic_ktv_selected, R.string.niubility_options_ktv);
                break;
            case TV:
                topBarTitle.setTitle(R.drawable.ic_tv_selected, R.string.niubility_options_tv);
                break;
            case FILM:
                topBarTitle.setTitle(R.drawable.ic_film_selected, R.string.niubility_options_film);
                break;
            case MOOD:
                topBarTitle.setTitle(R.drawable.ic_mood_selected, R.string.niubility_options_mood);
                break;

            default:
                topBarTitle.setTitle(R.drawable.ic_film_selected, R.string.niubility_options_film);
                break;
        }
    }

    /**
     * Keeps the board's current words widget, or takes the adapter's first word when there is
     * none, and re-sets it with wordColor.
     */
    private void applyWords() {
        if (wordsPending) {
        }
        // Reading the board first keeps a word picked earlier across refreshes and channel
        // switches.
        Widget widget = board.getWords();
        if (widget == null) {
            widget = wordsAdapter.wordAt(0);
        }
        board.setWords(widget, wordColor);
    }


    /**
     * Negative codes are failures: out of memory gets its own toast after a GC request, anything
     * else the open-error toast, and both close the screen. Code 0 stores and shows the bitmap;
     * positive codes are ignored.
     */
    @Override
    public void onBitmapLoaded(int errcode, Bitmap bitmap) {
        if (errcode < 0) {
            try {
                // The toast is wrapped in try/catch so a toast failure cannot stop the finish()
                // call below.
                if (errcode == ImageLoader.ERROR_OUT_OF_MEMORY) {
                    System.gc();
                    ToastUtils.showToast(R.string.oom);
                } else {
                    ToastUtils.showToast(R.string.open_error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();

        } else if (errcode == 0) {
            // Kept so a later channel change can rebuild from the same photo.
            sourceBitmap = bitmap;
            showBitmap(bitmap);
        }
    }

    /**
     * Handles three request codes: 11 returns a channel and template id, 9 edited text, and 292 a
     * picked image.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Channel numbers here use the same 0 to 3 scheme as initChannel.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                int startChannel = data.getIntExtra("start_channel", -1);
                // Written even without a channel change; applyBitmap uses it only for a requested
                // KTV or TV.
                startId = data.getIntExtra("id", -1);
                // Compared with the channel shown now, which the menu may have changed since the
                // start.
                if (startChannel != -1 && startChannel != channel.getId()) {
                    this.startChannel = startChannel;
                    initChannel();
                    // The old title view is hidden before initViews installs a new title theme.
                    if (topBar.getTitleThemeView() != null) {
                        topBar.getTitleThemeView().setVisibility(View.GONE);
                    }
                    // Rebuild order matters: initChannel sets the channel and module, initViews
                    // sizes and labels for it, and the words click and list listener are bound
                    // again before the board is refreshed.
                    initViews();
                    setupWordsClick();
                    // Only needed if the words list was inflated before; otherwise showWordsList
                    // sets up the listener on its first show.
                    if (wordsList != null) {
                        wordsList.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                board.setWords(wordsAdapter.wordAt(position), 0);
                                board.refreshTemplate();
                                showWordsList(false);
                                wordsPending = false;
                            }
                        });
                        wordsList.setAdapter(wordsAdapter);
                    }
                    // Full refresh for the new channel: new strip and re-applied words, with the
                    // template cleared.
                    applyBitmap(sourceBitmap, true);
                } else {
                    // applyBitmap preselects the id only in the channel it reads from here.
                    if (startChannel != -1) {
                        this.startChannel = startChannel;
                    }
                    // Same channel: the strip is rebuilt with the requested id, while the words
                    // and template on the board are left as they are.
                    applyBitmap(sourceBitmap, false);
                }
            }
        } else if (requestCode == 9) {
            // Text from TextInputActivity goes into the border remembered in onBorderClick; with
            // no border remembered, nothing changes.
            if (resultCode == Activity.RESULT_OK) {
                String postStr = data.getStringExtra(TextInputActivity.EXTRA_TEXT);
                DebugLog.debug("test", "onActivityResult " + postStr);
                if (postStr != null) {
                    if (editingText != null) {
                        // Every channel except MOOD flattens line breaks and tabs to spaces, so
                        // text there stays on one line.
                        if (channel != null && channel != Channel.MOOD) {
                            postStr = stripLineBreaks(postStr);
                            DebugLog.debug("test", "postStr " + postStr);
                        }
                        // Subclasses are checked before the plain setText fallback, so each text
                        // type uses its own layout setter.
                        if (editingText instanceof AutoIndentBorderEditText) {
                            AutoIndentBorderEditText edit = (AutoIndentBorderEditText) editingText;
                            edit.setTextWithAutoIndent(postStr);
                        } else if (editingText instanceof LyricEditText) {
                            LyricEditText lyricEditText = (LyricEditText) editingText;
                           lyricEditText.setTextWithDefaultPercentage(postStr);
                         } else {
                            editingText.setText(postStr);
                        }
                        // Refreshes the board's template after the text has changed.
                        board.refreshTemplate();
                    }
                }
            }
        } else {
            // Only an OK result with a non-null data Uri is loaded; see loadImage for when this
            // has no effect.
            if (resultCode == RESULT_OK && requestCode == 292 && data != null && data.getData() != null) {
                loadImage(data.getData());
            }
        }
    }

    /**
     * Start-up order: layout, intent extras, SDK init, channel, views, words click, then image
     * load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the layout fails to inflate, finish() is called but the rest of onCreate still
            // runs.
            setContentView(R.layout.activity_niubility_assemble);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        // The start extras feed initChannel and applyBitmap's one-time template preselection.
        startChannel = getIntent().getIntExtra("start_channel", -1);
        startId = getIntent().getIntExtra("id", -1);

        SdkInitializer.init(this);

        // Must run before initViews, which reads channel for the adapter, labels and board size.
        initChannel();
        initViews();

        setupWordsClick();

        // The launching intent's data Uri is the photo to load.
        dataUri = getIntent().getData();
        loadImage(dataUri);
    }

    /**
     * Clears the words adapter and releases the latest filter adapter, if the photo was ever
     * loaded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        wordsAdapter.clear();
        if (filterAdapter != null) {
            filterAdapter.release();
        }
    }

    /**
     * Back first closes the words list, then the colour picker; only with neither visible does the
     * default handling run and leave the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wordsListView != null && wordsListView.getVisibility() == View.VISIBLE) {
                showWordsList(false);
                return true;
            } else if (colorPickerView != null && colorPickerView.getVisibility() == View.VISIBLE) {
                showColorPicker(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Records the current channel's strip position and item title.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //板式可能在列表中被重新选择，保存记录选择，后续板式切换等状态重置时作为初始位置
        if (filterAdapter != null) {
            int position = filterAdapter.getSelectedPosition();
            filterPositions.put(channel, position);
            // The title is what applyBitmap matches later by name, since positions can shift when
            // the list is rebuilt.
            String filterName = filterAdapter.itemAt(position).title;
            channelFilterNames.put(channel, filterName);
        }
    }

    /**
     * Re-applies the template effect on every return, including the first start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (board != null) {
            board.applyTemplateEffect();
        }
     }

    /**
     * Switches channel from the menu in place, without rebuilding views. The old channel's strip
     * position is saved under the old channel before the switch. The board, title, strip, filter
     * and words adapters are then moved to the new channel, the board's template is set from the
     * selected item, and words are re-applied.
     */
    @Override
    public void onItemClick(Channel channel, int iconId, int titleId) {
        // Before the photo is loaded there is no strip yet; applyBitmap builds it for the channel.
        if (filterAdapter != null) {
            int position = filterAdapter.getSelectedPosition();
            filterPositions.put(this.channel, position);
        }
        // Persists the new channel so the next start opens on it.
        AppFlags.setStartChannel(channel.getId());
        this.channel = channel;
        board.setBoardChannel(channel);
        board.setOnBorderEditTextClickListener(NiubilityAssembleActivity.this);
        showMenu(false);
        topBarTitle.setTitle(iconId, titleId);
        topBarTitle.setSelected(false);
        filterList.setChannel(this.channel);
        // Restores the position last saved for this channel.
        filterList.setSelectedItemPosition(filterPositions.get(channel));
        if (filterAdapter != null) {
            filterAdapter.setFilterType(this, this.channel);
        }
        wordsAdapter.setType(this, this.channel);
        // Setting the template from the restored item comes before applyWords and resetTemplate so
        // the board starts from that template.
        FilterItem selectedFilterItem = filterList.getSelectedItem();
        if (selectedFilterItem != null) {
            board.setTemplateFor(selectedFilterItem, false);
            DebugLog.debug("test", "selectedFilterItem = " + selectedFilterItem.title);
        }
        applyWords();
        board.resetTemplate();

        updateWordsText();
        // When the words list exists but is hidden, it is scrolled back to the top for the new
        // channel's words.
        if (wordsListView != null && wordsListView.getVisibility() != View.VISIBLE) {
            wordsList.setSelection(0);
        }
        // The MOOD guide shows on entering MOOD only while its flag is still set.
        if (AppFlags.shouldShowMoodGuide() && channel == Channel.MOOD) {
            showMoodGuide();
        }

        // Board height changes with the channel ratio; the colour picker, which only MOOD uses, is
        // hidden on every switch.
        updateBoardHeight();
        showColorPicker(false);

    }


    /**
     * Opens the text editor with the tapped border's current text and remembers the border so
     * request 9 can write the result back to it.
     */
    @Override
    public void onBorderClick(BorderEditText v) {
        String s = v.getText().toString();
        DebugLog.debug("test", "getClickedView " + s);
        openTextInput(s);
        editingText = v;
    }
}
