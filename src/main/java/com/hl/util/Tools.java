/*
 * Collects byte and string helpers for logging and checks: hex dumps in a flat and a grouped
 * layout, an MD5 hex digest, a dash-free random UUID, an additive checksum, the free space on the
 * data partition and a logged stack trace. All methods are static and share no state beyond the
 * constant hex digit table and the group sizes.
 */
package com.hl.util;

import android.os.Environment;
import android.os.StatFs;

import com.hl.log.Log;

import java.io.File;
import java.security.MessageDigest;
import java.util.UUID;

public class Tools {
    private static final String TAG = "Tools";
    /**
     * A grouped dump line holds FORMAT_GROUP_CNT groups of FORMAT_GROUP_COLS bytes, which is 8 × 4
     * = 32 bytes.
     */
    private static final int FORMAT_GROUP_CNT = 8;
    private static final int FORMAT_GROUP_COLS = FORMAT_GROUP_CNT / 2;
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * 对字节数组进行16进制输出
     *
     * @param buff 字节数组
     * @return 字符串
     */
    public static String getHexStr(byte[] buff) {
        // Reads buff.length first, so a null array throws NullPointerException.
        return getHexStr(buff, 0, buff.length);
    }

    /**
     * 对字节数组进行16进制输出
     *
     * @param buff   字节数组
     * @param offset 偏移地址
     * @param length 长度
     * @return 字符串
     */
    public static String getHexStr(byte[] buff, int offset, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        // There is no bounds check, so an offset + length past the array end throws
        // ArrayIndexOutOfBoundsException.
        for (int i = offset; i < offset + length; i++) {
            // Masking with 0xf0 first removes the sign extension of negative bytes. Byte 0xA5
            // gives indexes 10 and 5 and appends "A5 ". Every byte, the last included, is followed
            // by a space.
            sb.append(HEX_DIGITS[(buff[i] & 0xf0) >> 4]);
            sb.append(HEX_DIGITS[buff[i] & 0x0f]);
            sb.append(" ");
        }
        return sb.toString();
    }

    public static String getFormatHexStr(byte[] buff) {
        StringBuilder sb = new StringBuilder(buff.length * 2);
        // i counts from 1 so the modulo tests fall after each byte. After the 4th, 8th and later
        // multiples of 4 two spaces are added, after each 32nd byte a newline replaces the space,
        // and one space follows every other byte.
        for (int i = 1; i <= buff.length; i++) {
            sb.append(HEX_DIGITS[(buff[i - 1] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[buff[i - 1] & 0x0F]);
            if (i % (FORMAT_GROUP_CNT * FORMAT_GROUP_COLS) == 0) {
                sb.append("\n");
            } else if (i % FORMAT_GROUP_COLS == 0) {
                sb.append("  ");
            } else {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * 获取一个随机的UUID字符串
     *
     * @return 字符串
     */
    public static String randomUUID() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * 获取字符的MD5摘要
     *
     * @param src 原字符串
     * @return md5摘要
     */
    public static String getMd5(String src) {
        // Stays empty if the digest fails, so callers get an empty string instead of an exception.
        StringBuffer result = new StringBuffer("");
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            md.update(src.getBytes());
            byte b[] = md.digest();
            int i;
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Maps the signed byte to 0..255 and pads values below 16, so -1 becomes "ff" and
                // 10 becomes "0a", giving 32 lowercase hex digits in total.
                if (i < 0)
                    i += 256;
                if (i < 16)
                    result.append("0");
                result.append(Integer.toHexString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public static String getHexString(byte[] buf) {
        String strArr = "";
        try {
            for (int a = 0; a < buf.length; a++) {
                // forDigit returns lowercase digits, which are upper-cased afterwards. Any
                // Throwable, such as one from a null array, returns a message string in place of
                // the dump.
                strArr += Character.forDigit((buf[a] >> 4) & 0xf, 16);
                strArr += Character.forDigit(buf[a] & 0xf, 16);
                strArr += " ";
            }
            strArr = strArr.toUpperCase();
        } catch (Throwable t) {
            strArr = "Throwable caught when dumping = " + t;
        }
        return strArr;
    }

    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Free bytes open to apps on the data partition, computed as available blocks times block
        // size.
        return availableBlocks * blockSize;
    }

    /**
     * 对字节数组的区间进行和校验
     *
     * @param buff   源数据
     * @param offset 偏移地址
     * @param len    长度
     * @return 和数据
     */
    public static int getCheckSum(byte[] buff, int offset, int len) {
        int sum = 0;
        for (int cp = offset; cp < offset + len; cp++) {
            // Bytes are added as signed values, so 0xFF counts as -1; the bytes 0x01 and 0xFF sum
            // to 0.
            sum += buff[cp];
        }
        return sum;
    }

    /**
     * 打印调用堆栈
     */
    public static void printStackTrace() {
        StringBuilder sb = new StringBuilder("stack trace\n");
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : elements) {
            sb.append(element.toString());
            sb.append("\n");
        }
        // Logged at debug level under the tag TraceInfo, one frame per line.
        Log.d("TraceInfo", sb.toString());
    }
}
