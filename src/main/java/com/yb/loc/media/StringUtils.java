/*
 * Null-safe string tests: emptiness, an http or https address, and digits only.
 */
package com.yb.loc.media;

import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern URL = Pattern.compile("^(?i)https?://\\S+$");
    private static final Pattern NUMERIC = Pattern.compile("^\\d+$");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** An http or https address. */
    public static boolean isUrl(String s) {
        return isNotEmpty(s) && URL.matcher(s.trim()).matches();
    }

    /** Digits only. */
    public static boolean isNumeric(String s) {
        // Not trimmed, so " 12" fails, while "0012" passes.
        return isNotEmpty(s) && NUMERIC.matcher(s).matches();
    }
}
