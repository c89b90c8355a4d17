/*
 * Turns a template JSON file into a TemplateConfig and resolves localized strings for display.
 * parseTemplate reads the whole file through readFileText, fills the config's top-level fields,
 * then builds one TextWidget per element of the textwidgets array. An unreadable file, empty text
 * or a JSONException gives null instead of a config, so callers must check for it. localize later
 * picks one entry from the name or text maps that parseTemplate built, based on the device
 * language. scale is a separate helper that multiplies a length by the display scale factor.
 */
package com.cytemex.phototrick.niubility.parser;

import android.content.Context;
import android.text.TextUtils;

import com.cytemex.phototrick.DeviceUtils;
import com.cytemex.phototrick.DisplayUtils;
import com.cytemex.phototrick.niubility.config.TemplateConfig;
import com.cytemex.phototrick.niubility.config.TemplateConfig.TextWidget;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

    private static String TAG = "PaserConfigUtils";

    /**
     * Multiplies by DisplayUtils.getScale() and truncates toward zero; with a factor of 1.5, an
     * input of 101 gives 151.5 and returns 151.
     */
    public static int scale(int value_640) {
        return (int) (DisplayUtils.getScale() * value_640);
    }

    /**
     * Keys are read only if present, so absent keys leave the TemplateConfig and TextWidget
     * initializers in place; a present key whose value cannot be converted, such as text for an
     * int field, throws JSONException and the whole result becomes null.
     */
    public static TemplateConfig parseTemplate(String configPath) {

        TemplateConfig config = new TemplateConfig();
        // Null when the file cannot be opened or read; TextUtils.isEmpty treats that the same as
        // an empty file.
        String configjson = readFileText(configPath);

        if (!TextUtils.isEmpty(configjson)) {
            JSONObject object;
            try {
                object = new JSONObject(configjson);

                if (object.has("type")) {
                    config.setType(object.getString("type"));
                }

                if (object.has("id")) {
                    config.setId(object.getString("id"));
                }

                if (object.has("name")) {
                    final JSONObject jsMap = object.getJSONObject("name");
                    HashMap<String, String> mp = new HashMap<>();
                    Iterator<String> iter = jsMap.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // Each value must be a JSON string; any other type fails this cast with
                        // ClassCastException, which the JSONException handler does not catch, so
                        // it leaves the method.
                        String value = (String) jsMap.get(key);
                        mp.put(key, value);
                    }
                    config.setName(mp);
                }
                
                // The default class name is used when the key is missing, so filter is always set.
                config.setFilter(object.optString("filter", "com.cytemex.phototrick.filters.onekey.Original"));

                if (object.has("textwidgets")) {
                    // getJSONObject throws for an element that is not an object, and that one
                    // element makes the whole template null.
                    final JSONArray array = object.getJSONArray("textwidgets");
                    ArrayList<TextWidget> textWidgetList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        final JSONObject obj = array.getJSONObject(i);
                        TextWidget textWidget = new TextWidget();
                        // The key is matched with this exact spelling.
                        if (obj.has("lable")) {
                            textWidget.setLabel(obj.getString("lable"));
                        }
                        if (obj.has("text")) {
                            final JSONObject jsMap = obj.getJSONObject("text");
                            HashMap<String, String> mp = new HashMap<>();

                            Iterator<String> iter = jsMap.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                String value = (String) jsMap.get(key);
                                mp.put(key, value);
                            }
                            textWidget.setText(mp);
                        }
                        // Coordinates and sizes are stored unscaled; getInt converts numbers and
                        // numeric strings and drops the fraction, so 12.7 becomes 12.
                        if (obj.has("start_x")) {
                            textWidget.setStartX(obj.getInt("start_x"));
                        }
                        if (obj.has("start_y")) {
                            textWidget.setStartY(obj.getInt("start_y"));
                        }
                        if (obj.has("width")) {
                            textWidget.setWidth(obj.getInt("width"));
                        }
                        if (obj.has("height")) {
                            textWidget.setHeight(obj.getInt("height"));
                        }
                        if (obj.has("align")) {
                            textWidget.setAlign(obj.getString("align"));
                        }
                        if (obj.has("font")) {
                            textWidget.setFont(obj.getString("font"));
                        }
                        if (obj.has("color")) {
                            textWidget.setColor(obj.getString("color"));
                        }
                        if (obj.has("style")) {
                            textWidget.setStyle(obj.getString("style"));
                        }
                        if (obj.has("max_count")) {
                            textWidget.setMaxCount(obj.getInt("max_count"));
                        }
                        if (obj.has("max_line")) {
                            textWidget.setMaxLine(obj.getInt("max_line"));
                        }
                        if (obj.has("max_font_size")) {
                            textWidget.setMaxFontSize(obj.getInt("max_font_size"));
                        }
                        if (obj.has("text_size")) {
                            textWidget.setTextSize(obj.getInt("text_size"));
                        }
                        if (obj.has("min_font_size")) {
                            textWidget.setMinFontSize(obj.getInt("min_font_size"));
                        }
                        if (obj.has("editable")) {
                            textWidget.setEditable(obj.getBoolean("editable"));
                        }
                        if (obj.has("is_shadow")) {
                            textWidget.setShadow(obj.getBoolean("is_shadow"));
                        }
                        // Must follow the is_shadow read just above: the shadow keys are consulted
                        // only when that flag ended up true, so a widget without is_shadow ignores
                        // them.
                        if (textWidget.isShadow()) {
                            if (obj.has("shadow_offset_x")) {
                                textWidget.setShadowOffsetX(obj.getDouble("shadow_offset_x"));
                            }
                            if (obj.has("shadow_offset_y")) {
                                textWidget.setShadowOffsetY(obj.getDouble("shadow_offset_y"));
                            }
                            if (obj.has("shadow_radius")) {
                                textWidget.setShadowRadius(obj.getDouble("shadow_radius"));
                            }

                            if (obj.has("shadow_color")) {
                                textWidget.setShadowColor(obj.getString("shadow_color"));
                            }

                        }
                        if(obj.has("is_border")){
                        	textWidget.setBorder(obj.getBoolean("is_border"));
                        }
                        // Unlike the fields above these are always set: optString yields an empty
                        // string and optDouble yields NaN for a missing key, replacing the initial
                        // null and 0 values.
                        textWidget.setBorderColor(obj.optString("border_color"));
                        textWidget.setBorderWidth(obj.optDouble("border_width"));
                        textWidget.setAfterProgressColor(obj.optString("after_progress_color"));
                        textWidget.setBeforeProgressColor(obj.optString("before_progress_color"));
                        textWidget.setPercentage(obj.optDouble("default_pargress_percentage"));
                        textWidgetList.add(textWidget);
                    }
                    config.setTextWidgets(textWidgetList);
                }
                
                if (object.has("bgimg")) {
					config.setBgImg(object.getString("bgimg"));
				}
                
                if (object.has("icon")) {
					config.setIcon(object.getString("icon"));
				}
                
            } catch (JSONException e) {
                e.printStackTrace();
                // Fields already filled before the failure are discarded along with the config.
                config = null;
            }
        } else {
            config = null;
        }

        return config;
    }

    /**
     * Starts from the en value and switches to zh on a Chinese device or ko on a Korean one, only
     * if that key exists. For example, a map with en and ko entries on a Chinese device gives the
     * en text. A null or empty map gives null, and so does a map without en when no language entry
     * matches.
     */
    public static String localize(Context context,
                                   HashMap<String, String> mp) {
        if (mp != null && mp.size() != 0) {
            String r = mp.get("en");
            if (DeviceUtils.isChinese(context)) {
                if (mp.containsKey("zh")) {
                    r = mp.get("zh");
                }
            } else if (DeviceUtils.isKorean(context)) {
                if (mp.containsKey("ko")) {
                    r = mp.get("ko");
                }
            }
            return r;
        } else {
            return null;
        }
    }

    /**
     * Returns the file's text with its lines joined directly, or null if opening or reading
     * throws.
     */
    private static String readFileText(String path) {
        String ret = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    new FileInputStream(path));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";

            // readLine strips line terminators, so the lines {"id": and "a"} join as {"id":"a"};
            // this suits JSON, where newlines between tokens are only whitespace.
            while ((line = bufReader.readLine()) != null) {
                ret += line;
            }
            bufReader.close();

        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }
}
