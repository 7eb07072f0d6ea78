/*
 * Returns the text after a path's last slash, or an empty string for null or empty input.
 */
package com.garretor.conveniencecardriver.views.multiple_images_selector.utilities;

public class StringUtils {
    public static String getLastPathSegment(String path) {
        String lastPathSegment = "";

        if (path != null && path.length() != 0) {
            String[] pieces = path.split("/");

            // Trailing empty pieces are dropped, so "a/b/" yields "b" and "///" yields no pieces.
            if (pieces.length > 0) {
                lastPathSegment = pieces[pieces.length-1];
            }
        }//if

        return lastPathSegment;
    }
}
