package com.hl.util;

public class HexDump {
    /**
     * Tools.getHexStr of the bytes, or "null" when there are none.
     */
    public static String toHexString(byte[] data) {
        return data == null ? "null" : Tools.getHexStr(data);
    }
}
