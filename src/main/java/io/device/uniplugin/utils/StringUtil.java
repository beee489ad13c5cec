package io.device.uniplugin.utils;

import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern HEX = Pattern.compile("[0-9A-Fa-f]*");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True when the string holds no character other than 0-9, A-F and a-f. Null and "" hold none and
     * pass, so callers that need data check isEmpty as well (setFilter accepts empty data with cnt 0).
     */
    public static boolean isHexString(String str) {
        return str == null || HEX.matcher(str).matches();
    }
}
