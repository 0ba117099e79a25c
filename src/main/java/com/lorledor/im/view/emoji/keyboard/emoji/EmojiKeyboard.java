/*
 * The constructor builds a six-column grid of fixed emoji strings inside a popup window that is
 * full width and 160 dp high. Tapping a cell replaces the EditText's current selection with that
 * string. toggle() shows the popup at the bottom of the activity's decor view, or dismisses it if
 * it is showing. The listener, if set, gets onShow right after showing and onDismiss from the
 * popup's own dismiss callback, so every way the popup closes reaches it.
 */
package com.lorledor.im.view.emoji.keyboard.emoji;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lorledor.im.util.Screen;
import com.lorledor.im.view.emoji.keyboard.KeyboardStatusListener;

/**
 * A popup of emoji at the bottom of the window; tapping one types it into the EditText.
 */
public class EmojiKeyboard {

    /**
     * The click handler uses the cell position as an index into this array, so its order is the
     * grid's order; twelve entries fill two rows of six.
     */
    static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDE22", "\uD83D\uDE21",
            "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83C\uDF89", "\u2764", "\uD83D\uDD25"};

    private final Activity activity;
    private final PopupWindow popup;
    private KeyboardStatusListener keyboardStatusListener;

    /**
     * overKeyboard lets the popup stand over the soft keyboard instead of above it.
     */
    public EmojiKeyboard(Activity activity, final EditText editText, boolean overKeyboard) {
        this.activity = activity;
        GridView grid = new GridView(activity);
        grid.setNumColumns(6);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, EMOJI));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection offsets are -1 when the field has no selection, so they are clamped to
                // 0. Min and max put them in order because a selection can run backwards; a
                // selection from 5 back to 2 replaces the text from 2 to 5.
                int start = Math.max(editText.getSelectionStart(), 0);
                int end = Math.max(editText.getSelectionEnd(), 0);
                editText.getText().replace(Math.min(start, end), Math.max(start, end), EMOJI[position]);
            }
        });
        popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(160));
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // INPUT_METHOD_NOT_NEEDED lets the popup cover the soft keyboard, while
        // INPUT_METHOD_NEEDED keeps the soft keyboard usable while the popup shows.
        popup.setInputMethodMode(overKeyboard ? PopupWindow.INPUT_METHOD_NOT_NEEDED : PopupWindow.INPUT_METHOD_NEEDED);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (keyboardStatusListener != null) {
                    keyboardStatusListener.onDismiss();
                }
            }
        });
    }

    /**
     * The listener may be set or cleared with null at any time, because both callbacks check for
     * null.
     */
    public void setKeyboardStatusListener(KeyboardStatusListener keyboardStatusListener) {
        this.keyboardStatusListener = keyboardStatusListener;
    }

    /**
     * Shows the popup, or dismisses it when it shows.
     */
    public void toggle() {
        if (popup.isShowing()) {
            // Dismissing fires the dismiss listener set in the constructor, so onDismiss is not
            // called again here.
            popup.dismiss();
            return;
        }
        // The popup is anchored to the decor view, so the activity's window must be attached
        // before toggle shows it.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        if (keyboardStatusListener != null) {
            keyboardStatusListener.onShow();
        }
    }
}
