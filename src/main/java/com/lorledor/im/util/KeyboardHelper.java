/*
 * Wraps the input method manager, fetched from an activity at construction, to show or hide the
 * soft keyboard for a given view.
 */
package com.lorledor.im.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {

    private final InputMethodManager inputMethodManager;

    public KeyboardHelper(Activity activity) {
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Shows the soft keyboard for the view, or hides it.
     */
    public void setImeVisibility(View view, boolean visible) {
        if (visible) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding goes through the view's window token, so the view must be attached to a
            // window for the call to take effect.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
