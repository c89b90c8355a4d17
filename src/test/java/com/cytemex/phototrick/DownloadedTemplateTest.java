/*
 * Builds template folders on disk and checks how the assemble activity lists and shows them, and
 * also tests the config parser's rules on its own. template writes a folder with a config, a
 * background and an icon, and sets the folder's modification time, which decides the strip's
 * order. shown finds the template on the board and checks its background colour. The first test
 * runs under a Chinese locale, so names come out as 名<id>, and it moves between TV and KTV through
 * activity results built the way another screen would send them. configRules and
 * localizePicksDeviceLanguage call ConfigParser directly, without an activity.
 */
package com.cytemex.phototrick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytemex.phototrick.niubility.config.TemplateConfig;
import com.cytemex.phototrick.niubility.layout.template.KtvTemplateView;
import com.cytemex.phototrick.niubility.layout.template.NiubilityTemplateView;
import com.cytemex.phototrick.niubility.parser.ConfigParser;
import com.cytemex.phototrick.niubility.text.LyricEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DownloadedTemplateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    @Config(qualifiers = "zh-rCN")
    public void downloadedTemplatesComeFirstAndOpen() throws Exception {
        // Configs here use single-quoted JSON, which the parser accepts, as configRules also
        // shows.
        String tv = "{'lable':'content','start_x':20,'width':600,'color':'#ff00ff'}";
        template("news/102", 2000, tv, Color.CYAN);
        // News 102 has the later modification time, so it lists before 101 whatever order the
        // folders are written in.
        template("news/101", 1000, tv, Color.MAGENTA);
        String ktv = "{'lable':'lyric_text_up','style':'LyricEditText'},{'lable':'title'}";
        template("ktv/7", 2000, ktv, Color.GRAY);
        template("ktv/8", 1000, ktv, Color.DKGRAY);
        // ktv/9 is the newest, but its config is cut off, so it is left out of the strip and KTV
        // lists 7, then 8, ahead of its built-in items.
        template("ktv/9", 3000, "broken", Color.RED);

        ActivityController<NiubilityAssembleActivity> controller = Photos.open(Photos.quarters(folder.getRoot(), 400, 300), 2);
        NiubilityAssembleActivity activity = controller.get();
        ViewGroup strip = activity.findViewById(R.id.llyt_filter_list);
        // Two downloaded news templates come ahead of TV's three built-in items.
        Photos.waitFor(() -> strip.getChildCount() == 2 + 3);
        assertEquals("名102", title(strip, 0));
        assertEquals("名101", title(strip, 1));
        ImageView icon = strip.getChildAt(0).findViewById(R.id.riv_filter_icon_interlayer);
        // The strip icon is icon.png, which template fills with yellow.
        assertEquals(Color.YELLOW, ((BitmapDrawable) icon.getBackground()).getBitmap().getPixel(1, 1));

        ViewGroup news = shown(activity, Color.CYAN); // the first item is chosen on opening
        assertTrue(news instanceof NiubilityTemplateView);
        TextView content = (TextView) news.getChildAt(1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
        assertEquals(10, params.leftMargin); // a 640 px design on a 320 px screen
        // Width scales the same way as the margin: 600 × 320 / 640 = 300.
        assertEquals(300, params.width);
        assertEquals(Color.MAGENTA, content.getCurrentTextColor());
        String words = "Local photographer takes the best picture of the year";
        // The config gives no text, so the content widget shows these default words.
        assertEquals(words, content.getText().toString());
        Photos.passClickGuard();
        strip.getChildAt(1).performClick();
        // The second news template gets the same default words.
        assertEquals(words, text(shown(activity, Color.MAGENTA), 1));

        // Another screen hands back a KTV template by its folder id; an unknown id takes the first.
        shadowOf(activity).callOnActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("start_channel", 1).putExtra("id", 8));
        // Request code 11 with start_channel 1 and id 8 switches to KTV and selects folder ktv/8,
        // which sits at index 1 after the newer ktv/7. The strip then holds 2 downloaded and 2
        // built-in items.
        Photos.waitFor(() -> strip.getChildCount() == 2 + 2);
        assertEquals("名8", title(strip, 1));
        assertTrue(strip.getChildAt(1).findViewById(R.id.riv_filter_icon_cover).isSelected());
        ViewGroup song = shown(activity, Color.DKGRAY);
        // The lyric_text_up widget, styled LyricEditText, becomes a LyricEditText at child 1 of a
        // KtvTemplateView; child 0 is the background image.
        assertTrue(song instanceof KtvTemplateView && song.getChildAt(1) instanceof LyricEditText);
        assertEquals("Walking down the moonlight road", text(song, 1));
        // Neither text comes from the config; both are the KTV defaults.
        assertEquals(activity.getString(R.string.ktv_playing, "Moonlight Road"), text(song, 2));
        shadowOf(activity).callOnActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("start_channel", 1).putExtra("id", 55));
        // Id 55 has no folder, so the first downloaded KTV template, the newer ktv/7 in gray, is
        // shown.
        shown(activity, Color.GRAY);
        // After the menu has left KTV, a KTV result switches back to it.
        ((ViewGroup) activity.findViewById(R.id.rlyt_topbar_title)).getChildAt(0).performClick();
        activity.findViewById(R.id.rlyt_menu_tv).performClick();
        // The same KTV result, arriving while TV is on, switches back to KTV and rebuilds its
        // strip.
        shadowOf(activity).callOnActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("start_channel", 1).putExtra("id", 8));
        Photos.waitFor(() -> strip.getChildCount() == 2 + 2);
        shown(activity, Color.DKGRAY);
        controller.pause().stop().destroy();
    }

    @Test
    public void configRules() throws Exception {
        // A cut-off object, an empty file and a missing path all give null instead of throwing.
        assertNull(parse("{'id':'a',"));
        assertNull(parse(""));
        assertNull(ConfigParser.parseTemplate(new File(folder.getRoot(), "missing").getPath()));
        TemplateConfig config = parse("{'textwidgets':[{'max_line':3,'shadow_radius':2,'shadow_color':'#000000'},"
                + "{'is_shadow':true,'shadow_radius':2.5,'shadow_color':'#112233'}]}");
        // With no filter key, the config falls back to the Original filter class.
        assertEquals("com.cytemex.phototrick.filters.onekey.Original", config.getFilter());
        TemplateConfig.TextWidget plain = config.getTextWidgets().get(0);
        TemplateConfig.TextWidget shadowed = config.getTextWidgets().get(1);
        assertEquals(3, plain.getMaxLine());
        // Shadow keys count only with is_shadow.
        assertEquals(0, plain.getShadowRadius(), 0);
        assertNull(plain.getShadowColor());
        assertTrue(shadowed.isShadow());
        assertEquals(2.5, shadowed.getShadowRadius(), 0);
        assertEquals("#112233", shadowed.getShadowColor());
    }

    @Test
    public void localizePicksDeviceLanguage() {
        HashMap<String, String> names = new HashMap<>(Map.of("en", "News", "zh", "新闻", "ko", "뉴스"));
        assertEquals("新闻", ConfigParser.localize(in("zh"), names));
        assertEquals("뉴스", ConfigParser.localize(in("ko"), names));
        // A language missing from the map, here French, falls back to the English name, and so
        // does Chinese once its entry is removed.
        assertEquals("News", ConfigParser.localize(in("fr"), names));
        names.remove("zh");
        assertEquals("News", ConfigParser.localize(in("zh"), names));
    }

    private TemplateConfig parse(String json) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        return ConfigParser.parseTemplate(file.getPath());
    }

    private static Context in(String language) {
        Context context = RuntimeEnvironment.getApplication();
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // Builds a context whose configuration carries the requested locale, leaving the
        // application's own configuration unchanged.
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }

    /** A template folder under the app's templates folder: config (named 名<id> in Chinese), bg and icon. */
    private static void template(String path, long modified, String widgets, int background) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "templates/" + path);
        dir.mkdirs();
        // The folder's last segment is its id, so ktv/8 yields id t8 and the names T8 and 名8.
        // "broken" writes only the opening of the object, which the parser rejects.
        String id = dir.getName();
        String json = widgets.equals("broken") ? "{'id':'" + id : "{'id':'t" + id + "','name':{'en':'T" + id + "','zh':'名" + id
                + "'},'bgimg':'bg.png','icon':'icon.png','textwidgets':[" + widgets + "]}";
        Files.write(new File(dir, "config").toPath(), json.getBytes("UTF-8"));
        // bg.png gets the given colour and icon.png gets yellow, both 16 × 12; shown and the icon
        // check read pixel (1, 1).
        for (int color : new int[] {background, Color.YELLOW}) {
            Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(new File(dir, color == background ? "bg.png" : "icon.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Scales the given rank to milliseconds (1000 → 1,000,000,000, 2000 → 2,000,000,000, 3000
        // → 3,000,000,000), so only the relative order matters.
        dir.setLastModified(modified * 1000000L);
    }

    private static String title(ViewGroup strip, int index) {
        // The name label is child 3 of a strip item.
        return text((ViewGroup) strip.getChildAt(index), 3);
    }

    private static String text(ViewGroup parent, int index) {
        return ((TextView) parent.getChildAt(index)).getText().toString();
    }

    /** The template on the board, after checking that it shows this background colour. */
    private static ViewGroup shown(Activity activity, int background) throws Exception {
        Photos.waitFor(() -> true);
        ViewGroup board = activity.findViewById(R.id.niubility_board);
        ViewGroup template = null;
        for (int i = 0; i < board.getChildCount(); i++) {
            View child = board.getChildAt(i);
            // Template containers on the board are LinearLayouts; the last visible one with a
            // child wins, and its first child is the template.
            if (child instanceof LinearLayout && child.getVisibility() == View.VISIBLE && ((ViewGroup) child).getChildCount() > 0) {
                template = (ViewGroup) ((ViewGroup) child).getChildAt(0);
            }
        }
        // Child 0 of the template is the ImageView that holds bg.png.
        Bitmap bg = ((BitmapDrawable) ((ImageView) template.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(background, bg.getPixel(1, 1));
        return template;
    }
}
