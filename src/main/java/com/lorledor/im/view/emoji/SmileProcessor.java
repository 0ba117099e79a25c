/*
 * Scans text one code point at a time and treats two fixed code point ranges as emoji.
 * containsEmoji reports whether any is present. processEmojiCompatMutable attaches a size span to
 * each one on the given Spannable and changes it in place. One shared instance comes from emoji().
 */
package com.lorledor.im.view.emoji;

import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;

/**
 * Finds the emoji in a text and marks each with a size span; the system font draws them.
 */
public class SmileProcessor {

    private static final SmileProcessor INSTANCE = new SmileProcessor();

    public static SmileProcessor emoji() {
        return INSTANCE;
    }

    /**
     * Both ranges are inclusive: U+1F000 to U+1FAFF and U+2600 to U+27BF. Any code point outside
     * them is not matched.
     */
    static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF) || (codePoint >= 0x2600 && codePoint <= 0x27BF);
    }

    public static boolean containsEmoji(CharSequence text) {
        // Stepping by charCount keeps i on code point boundaries, so a surrogate pair is read as
        // one code point, not as two halves.
        for (int i = 0; i < text.length(); i += Character.charCount(Character.codePointAt(text, i))) {
            if (isEmoji(Character.codePointAt(text, i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks each emoji at scale times the text's size.
     */
    public Spannable processEmojiCompatMutable(Spannable text, int scale) {
        return processEmojiCompatMutable(text, scale, 0);
    }

    /**
     * Marks each emoji at sizePx pixels, or, when sizePx is 0, at scale times the text's size.
     */
    public Spannable processEmojiCompatMutable(Spannable text, int scale, int sizePx) {
        for (int i = 0; i < text.length(); ) {
            int codePoint = Character.codePointAt(text, i);
            // end is one past the code point's last char, so a two-char code point at i=3 gives
            // end=5 and its span covers both halves.
            int end = i + Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                // A positive sizePx wins over scale; 0 or less falls back to the relative span.
                // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text typed right before or
                // after the emoji.
                text.setSpan(sizePx > 0 ? new AbsoluteSizeSpan(sizePx) : new RelativeSizeSpan(scale), i, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = end;
        }
        // The same Spannable that was passed in is returned, now carrying the spans.
        return text;
    }
}
