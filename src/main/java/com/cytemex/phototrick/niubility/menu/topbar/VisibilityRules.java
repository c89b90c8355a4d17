package com.cytemex.phototrick.niubility.menu.topbar;

/**
 * A theme's state as bits: 1 shows the left icon, 2 the right icon, 4 the name.
 */
public class VisibilityRules {
    public static boolean isLeftIconVisible(int state) {
        return (state & 1) != 0;
    }

    public static boolean isRightIconVisible(int state) {
        return (state & 2) != 0;
    }

    public static boolean isNameVisible(int state) {
        return (state & 4) != 0;
    }
}
