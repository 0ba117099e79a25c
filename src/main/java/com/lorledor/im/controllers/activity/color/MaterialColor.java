/*
 * A palette entry holding two colour ints; the getters return the stored ints.
 */
package com.lorledor.im.controllers.activity.color;

import android.content.Context;

/**
 * A palette entry: the action bar's colour and the darker status bar's.
 */
public class MaterialColor {

    private final int actionBarColor;
    private final int statusBarColor;

    public MaterialColor(int actionBarColor, int statusBarColor) {
        this.actionBarColor = actionBarColor;
        this.statusBarColor = statusBarColor;
    }

    public int toActionBarColor(Context context) {
        return actionBarColor;
    }

    public int toStatusBarColor(Context context) {
        return statusBarColor;
    }
}
