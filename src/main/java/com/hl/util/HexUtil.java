package com.hl.util;

/**
 * 16进制处理
 */
public class HexUtil {
    /**.
     * 16进制字符串转换成16进制字节数组
     *
     * @param hex 16进制字符串
     * @return 16进制字节数组
     */
    public static byte[] hexStringToBytes(String hex) {
        // Null or empty input returns null.
        byte[] bResult = null;

        if ((hex != null) && (!hex.equals(""))) {
            hex = hex.toUpperCase();
            int len = hex.length();
            byte[] result = new byte[len / 2 + 1];
            char[] achar = hex.toCharArray();
            int pos = 0;

            for (int i = 0; i < len; i++) {
                int tmp = achar[i];

                // After upper-casing, characters other than '0'..'9' and 'A'..'F', such as spaces,
                // '-' or ':', are skipped and do not advance pos.
                if (((tmp > '/') && (tmp <= '9')) || ((tmp >= 'A') && (tmp < 'G'))) {
                    byte bt = charToByte(achar[i]);

                    if ((pos % 2) == 0) {
                        result[pos / 2] = bt;
                    } else {
                        // The second digit of a pair shifts the first into the high nibble: "1A"
                        // gives 0x1A.
                        result[pos / 2] = (byte) ((result[pos / 2] << 4) | bt);
                    }

                    pos += 1;
                }
            }

            // With an odd digit count, the last byte holds a single low nibble: "ABC" gives {0xAB,
            // 0x0C}.
            int h = ((pos % 2) == 0) ? (pos / 2) : (pos / 2 + 1);
            bResult = new byte[h];
            System.arraycopy(result, 0, bResult, 0, h);
        }

        return bResult;
    }

    /**.
     * 16进制字符转换成字节数组
     *
     * @param c 16进制字符
     * @return 16进制字节
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
