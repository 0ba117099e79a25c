/*
 * Tests a string by parsing it as a long: "1700" gives true, while null, "", "12.5" or a number
 * beyond the long range give false.
 */
package com.lorledor.core.modules.file;

public class UploadTask {

    /**
     * True for a whole number, such as the epoch milliseconds a pending upload is stamped with.
     */
    public static boolean isInteger(String text) {
        try {
            Long.parseLong(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
