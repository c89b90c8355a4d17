/*
 * Holds one template's settings as ConfigParser.parseTemplate reads them from a JSON file: id,
 * type, a name map, a filter name, background image and icon paths, and an ordered list of
 * TextWidget entries. Each TextWidget describes one text area: position and size, font, color,
 * style, character and line limits, and optional shadow, border and progress-bar colors. The
 * accessors only store and return values and check nothing, so any range rule must be kept by the
 * JSON or the caller. The name and text maps are meant for ConfigParser.localize, which picks the
 * en, zh or ko entry.
 */
package com.cytemex.phototrick.niubility.config;

import java.util.ArrayList;
import java.util.HashMap;

public class TemplateConfig {
    
    /**
     * One text area, built from one element of the textwidgets array; any field the JSON leaves
     * out keeps the initializer given here, so defaults change by editing these declarations.
     */
    public static class TextWidget{
    	
        /**
         * Filled from the JSON key spelled lable, so a key named label is ignored.
         */
        private String  label="";
        private String align="";
        /**
         * Starts null, but after parsing it is an empty string when border_color is absent.
         */
        private String borderColor;
        private String font="";
        private String color = "#ffffff";
        private String style="";
        /**
         * Language key to text, for ConfigParser.localize; stays null when the element has no text
         * object.
         */
        private HashMap<String,String> text;
        /**
         * The defaults of 80 characters and 1 line hold when max_count or max_line is absent.
         */
        private int   maxCount=80;
        private int   maxLine=1;
        /**
         * Both font-size limits stay 0 unless max_font_size or min_font_size is given.
         */
        private int   maxFontSize;
        private int   minFontSize;
        private int   textSize=18;
        private boolean editable=false;
        private boolean shadow=false;
        /**
         * The shadow color, offsets and radius are read only when is_shadow is true, so otherwise
         * they stay null and 0.0 even if the JSON has them.
         */
        private String shadowColor;
        private double  shadowOffsetX;
        private double  shadowOffsetY;
        private double  shadowRadius;
        private boolean border=false;
        /**
         * Read with optDouble from default_pargress_percentage, so it becomes NaN rather than 0
         * when that key is absent; borderWidth gets NaN the same way from border_width.
         */
        private double  percentage;
        private String  beforeProgressColor;
        private String  afterProgressColor;
        private double  borderWidth;
        /**
         * Start coordinates, width and height are copied from the JSON as given, unscaled; width
         * and height stay -1 when their keys are absent.
         */
        private int     startX=0;
        private int     startY=0;
        private int     width=-1;
        private int     height=-1;
        
        public int getMaxLine() {
			return maxLine;
		}

        public void setMaxLine(int maxLine) {
			this.maxLine = maxLine;
		}
        public void setPercentage(double percentage) {
			this.percentage = percentage;
		}
        
        public void setTextSize(int textSize) {
			this.textSize = textSize;
		}
		public int getTextSize(){
        	return textSize;
        }
        
        public void setBorderColor(String borderColor) {
			this.borderColor = borderColor;
		}
        
        public void setText(HashMap<String, String> text) {
        	this.text = text;
        }
        
        public void setBorder(boolean border) {
			this.border = border;
		}
        
        public String getBorderColor() {
			return borderColor;
		}
        
        public void setBorderWidth(double borderWidth) {
			this.borderWidth = borderWidth;
		}
        
        public void setStartX(int startX) {
			this.startX = startX;
		}
        
        public void setAfterProgressColor(String afterProgressColor) {
			this.afterProgressColor = afterProgressColor;
		}
        
        public void setEditable(boolean editable) {
			this.editable = editable;
		}
        
        public double getBorderWidth() {
			return borderWidth;
		}
        
        public void setShadowRadius(double shadowRadius) {
			this.shadowRadius = shadowRadius;
		}

        public void setStartY(int startY) {
			this.startY = startY;
		}
        
        public void setBeforeProgressColor(String beforeProgressColor) {
			this.beforeProgressColor = beforeProgressColor;
		}
        
        public void setShadow(boolean shadow) {
			this.shadow = shadow;
		}
        
        public String getAfterProgressColor() {
			return afterProgressColor;
		}
        
        public void setShadowOffsetX(double shadowOffsetX) {
			this.shadowOffsetX = shadowOffsetX;
		}
        
        public void setWidth(int width) {
			this.width = width;
		}

        public void setLabel(String label) {
			this.label = label;
		}
        
        public String getBeforeProgressColor() {
			return beforeProgressColor;
		}
        
        public void setShadowOffsetY(double shadowOffsetY) {
			this.shadowOffsetY = shadowOffsetY;
		}
        
        public void setHeight(int height) {
			this.height = height;
		}

        public void setAlign(String align) {
			this.align = align;
		}
        
        public double getPercentage() {
			return percentage;
		}

        public void setMaxCount(int maxCount) {
			this.maxCount = maxCount;
		}
        
        public void setFont(String font) {
			this.font = font;
		}

        public void setMaxFontSize(int maxFontSize) {
			this.maxFontSize = maxFontSize;
		}
        
        public void setColor(String color) {
			this.color = color;
		}
        
        public double getShadowRadius() {
			return shadowRadius;
		}
        
        public void setMinFontSize(int minFontSize) {
			this.minFontSize = minFontSize;
		}
        
        public void setStyle(String style) {
			this.style = style;
		}
        
        public String getLabel() {
			return label;
		}
        
        public void setShadowColor(String shadowColor) {
			this.shadowColor = shadowColor;
		}

        /**
         * Returns the stored map itself, so edits by the caller change this widget.
         */
        public HashMap<String, String> getText() {
			return text;
		}
        
        public int getStartX() {
			return startX;
		}
        
        public int getStartY() {
			return startY;
		}
        
        public int getWidth() {
			return width;
		}
        
        public int getHeight() {
			return height;
		}

        public String getAlign() {
            return align;
        }

        public String getFont() {
            return font;
        }

        public String getColor() {
            return color;
        }

        public String getStyle() {
            return style;
        }

        public boolean isEditable() {
            return editable;
        }

        public boolean isShadow() {
            return shadow ;
        }

        public String getShadowColor() {
            return shadowColor;
        }

        public double getShadowOffsetX() {
            return shadowOffsetX;
        }

        public double getShadowOffsetY() {
            return shadowOffsetY;
        }
    }

    private String             id;
    private String             type;
    /**
     * Language key to template name; null when the JSON has no name object.
     */
    private HashMap<String,String> name;
    /**
     * Never null after parsing, since the parser supplies a default filter class name when the key
     * is missing.
     */
    private String             filter;
    /**
     * Null when the JSON has no textwidgets key, but an empty list when the array is present and
     * empty; callers need to handle both.
     */
    private ArrayList<TextWidget> textWidgets;
	/**
	 * bgImg and icon hold the raw strings from the bgimg and icon keys, null when absent.
	 */
	private String 			   bgImg;
	private String 			   icon;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setTextWidgets(ArrayList<TextWidget> textWidgets) {
		this.textWidgets = textWidgets;
	}

	public void setName(HashMap<String, String> name) {
		this.name = name;
	}

	public String getId() {
        return id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilter() {
        return filter;
    }

    public void setId(String id) {
        this.id = id;
    }

    public HashMap<String, String> getName() {
        return name;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public ArrayList<TextWidget> getTextWidgets() {
        return textWidgets;
    }
	
	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}
	
	public String getBgImg() {
		return bgImg;
	}
}
