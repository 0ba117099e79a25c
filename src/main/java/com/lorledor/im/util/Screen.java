/*
 * Converts dp to whole pixels with the system display density, rounding to the nearest; at density
 * 2.0, dp(10.3f) gives (int)(20.6 + 0.5) = 21.
 */
package com.lorledor.im.util;

import android.content.res.Resources;

public class Screen {

    /**
     * Density-independent pixels to pixels on this screen.
     */
    public static int dp(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
