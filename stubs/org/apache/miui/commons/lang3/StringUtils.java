// Stand-in for the vendor ROM framework's repackaged Apache Commons Lang 3 StringUtils
// (org.apache.miui.commons.lang3, never published), with commons-lang3's semantics.
package org.apache.miui.commons.lang3;

public class StringUtils {
    /** Strips any of stripChars (whitespace when null) from the end of str. */
    public static String stripEnd(String str, String stripChars) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        int end = str.length();
        if (stripChars == null) {
            while (end != 0 && Character.isWhitespace(str.charAt(end - 1))) {
                end--;
            }
        } else if (stripChars.isEmpty()) {
            return str;
        } else {
            while (end != 0 && stripChars.indexOf(str.charAt(end - 1)) != -1) {
                end--;
            }
        }
        return str.substring(0, end);
    }
}
