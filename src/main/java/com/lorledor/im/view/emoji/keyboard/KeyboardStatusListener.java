/*
 * Receives one call when a keyboard panel is shown and another when it is dismissed.
 */
package com.lorledor.im.view.emoji.keyboard;

public interface KeyboardStatusListener {

    void onShow();

    void onDismiss();
}
