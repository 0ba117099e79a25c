/*
 * Gives fixed colour ints for the background, primary text and hint text; every call returns the
 * same constant.
 */
package com.lorledor.im;

/**
 * The app's colours.
 */
public class ActorStyle {

    public int getMainBackgroundColor() {
        return 0xFFFFFFFF;
    }

    public int getTextPrimaryColor() {
        return 0xFF212121;
    }

    public int getTextHintColor() {
        return 0xFF9E9E9E;
    }
}
