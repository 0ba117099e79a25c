/*
 * Holds the fixed list of conversation themes that the "app_theme" preference indexes.
 */
package com.lorledor.im.controllers.activity.color;

import java.util.Arrays;
import java.util.List;

public class MaterialColors {

    /**
     * The app themes; the "wall" preference "app_theme" is an index into it.
     */
    public static final List<MaterialColor> CONVERSATION_PALETTE = Arrays.asList(
            new MaterialColor(0xFF075E54, 0xFF054D44),
            new MaterialColor(0xFF1565C0, 0xFF0D47A1),
            new MaterialColor(0xFF6A1B9A, 0xFF4A148C),
            new MaterialColor(0xFFC62828, 0xFFB71C1C));
}
