package com.hl.util;

public class MD5Util {
    /**
     * The middle 16 of the 32 hex digits of the string's MD5.
     */
    public static String stringMD516(String src) {
        return Tools.getMd5(src).substring(8, 24);
    }
}
