/*
 * Converts between primitives and little-endian byte arrays, where index 0 holds the least
 * significant byte. Floats and doubles pass through their raw IEEE 754 bits, so each
 * ToArray/arryTo pair round-trips exactly, NaN payloads included. Among the readers, getInt and
 * getLong return 0 when too few bytes follow the offset. arryToDouble, arryToFloat and getShort
 * index directly and throw ArrayIndexOutOfBoundsException instead.
 */
package com.hl.util;

public class ByteConvert {
    public static double arryToDouble(byte[] Array, int Pos) {
        long LLongValue;
        // Each byte is masked with 0xFF before shifting because Java bytes are signed. Without the
        // mask, (byte) 0x80 would widen to 0xFFFFFFFFFFFFFF80 and set every higher bit.
        LLongValue = Array[Pos + 0] & 0x00000000000000FFL | (Array[Pos + 1] & 0x00000000000000FFL) << 8
                | (Array[Pos + 2] & 0x00000000000000FFL) << 16 | (Array[Pos + 3] & 0x00000000000000FFL) << 24
                | (Array[Pos + 4] & 0x00000000000000FFL) << 32 | (Array[Pos + 5] & 0x00000000000000FFL) << 40
                | (Array[Pos + 6] & 0x00000000000000FFL) << 48 | (Array[Pos + 7] & 0x00000000000000FFL) << 56;
        return Double.longBitsToDouble(LLongValue);
    }

    public static byte[] doubleToArray(double Value) {
        byte[] Array = new byte[8];
        long LLongValue;
        LLongValue = Double.doubleToRawLongBits(Value);
        Array[0] = (byte) (LLongValue & 0x00000000000000FFL);
        Array[1] = (byte) ((LLongValue >> 8) & 0x00000000000000FFL);
        Array[2] = (byte) ((LLongValue >> 16) & 0x00000000000000FFL);
        Array[3] = (byte) ((LLongValue >> 24) & 0x00000000000000FFL);
        Array[4] = (byte) ((LLongValue >> 32) & 0x00000000000000FFL);
        Array[5] = (byte) ((LLongValue >> 40) & 0x00000000000000FFL);
        Array[6] = (byte) ((LLongValue >> 48) & 0x00000000000000FFL);
        Array[7] = (byte) ((LLongValue >> 56) & 0x00000000000000FFL);
        return Array;
    }

    /**
     * 将4字节byte[]转float
     */

    public static float arryToFloat(byte[] Array, int Pos) {
        long LLongValue = 0;
        int LIntValue = 0;
        // Built in a long, then cast to int; the cast keeps exactly the low 32 bits, which are the
        // four bytes.
        LLongValue = Array[Pos + 0] & 0x00000000000000FFL | (Array[Pos + 1] & 0x00000000000000FFL) << 8
                | (Array[Pos + 2] & 0x00000000000000FFL) << 16 | (Array[Pos + 3] & 0x00000000000000FFL) << 24;
        LIntValue = (int) LLongValue;
        return Float.intBitsToFloat(LIntValue);
    }

    public static byte[] floatToArray(float Value) {
        byte[] Array = new byte[4];
        int LIntValue;
        LIntValue = Float.floatToRawIntBits(Value);
        Array[0] = (byte) (LIntValue & 0x000000FF);
        Array[1] = (byte) ((LIntValue >> 8) & 0x000000FF);
        Array[2] = (byte) ((LIntValue >> 16) & 0x000000FF);
        Array[3] = (byte) ((LIntValue >> 24) & 0x000000FF);
        return Array;
    }

    public static byte[] longToByte(long number) {
        long temp = number;
        byte[] b = new byte[8];
        for (int i = 0; i < b.length; i++) {
            // The arithmetic shift fills with sign bits, but only the low 8 bits are kept each
            // time and exactly 8 bytes are taken. So negatives encode correctly; -1 becomes eight
            // 0xFF bytes.
            b[i] = Long.valueOf(temp & 0xff).byteValue(); // 将最低位保存在最低位
            temp = temp >> 8; // 向右移8位
        }
        return b;
    }

    /**
     * float to byte
     */
    public byte[] floatToByte(float H) {
        // Gives the same bytes as floatToArray, through intTobyte; as an instance method it needs
        // a ByteConvert object.
        int i = Float.floatToRawIntBits(H);
        return intTobyte(i);
    }

    /**
     * @param b 最多前4位有效
     * @return 无效则返回0
     */
    public static final int getInt(byte[] b) {
        return getInt(b, 0);
    }

    /**
     * 返回int值
     *
     * @param b      数组
     * @param offset 偏移
     * @return 无效返回0
     */
    public static final int getInt(byte[] b, int offset) {
        int i = 0;
        // A result of 0 comes both from input that is too short and from four zero bytes. Callers
        // cannot tell the two apart.
        if (b.length < offset + 4) // 表示无效
        {
            return i;
        }
        int s = 0;
        for (int ix = 0; ix < 4; ix++) {

            int m = b[ix + offset] & 0xff;
            // For bytes {0x01, 0x02, 0x03, 0x04} the result is 0x04030201. A 0xFF in the last byte
            // gives a negative int.
            s = m << 8 * ix;
            i = i | s;
        }
        return i;
    }


    /**
     * 返回 long值
     *
     * @param b      数组
     * @param offset 偏移
     * @return 无效返回0
     */
    public static final long getLong(byte[] b, int offset) {
        long i = 0;
        if (b.length < offset + 8) // 表示无效
        {
            return i;
        }

        for (int ix = 0; ix < 8; ix++) {
            // The byte is cast to long before shifting. An int shifted by 32 or more would have
            // its distance taken mod 32, so bytes 4 to 7 would land in the low bits.
            i |= ((long) (b[ix + offset] & 0xff)) << (8 * ix);
        }
        return i;
    }

    /**
     * @param bs 最多前二位有效
     */
    public static final short getShort(byte[] bs) {
        return getShort(bs, 0);
    }

    /**
     * 取short
     *
     * @param bs     数组
     * @param offset 偏移
     */
    public static final short getShort(final byte[] bs, final int offset) {
        // No length check: bs must hold at least offset + 2 bytes.
        return getShort(bs[offset], bs[offset + 1]);
    }

    /**
     * 根据bytes的值返回short
     *
     * @param a byte0
     * @param b byte1
     * @return short
     */
    public static final short getShort(final byte a, final byte b) {
        // a is the low byte and b the high one: 0x34 and 0x12 give 0x1234. Values of 0x8000 and
        // above come out negative after the cast.
        return (short) (a & 0xff | ((b & 0xff) << 8));
    }

    /**
     * The inverse of getInt: the same little-endian order, with the low byte first.
     */
    public static byte[] intTobyte(int s) {
        byte[] bs = new byte[4]; //int 为4 bytes
        bs[0] = (byte) (s & 0xff);
        bs[1] = (byte) ((s >> 8) & 0xff);
        bs[2] = (byte) ((s >> 16) & 0xff);
        bs[3] = (byte) ((s >> 24) & 0xff);
        return bs;
    }

    /**
     * The inverse of getShort(byte, byte): bs[0] holds the low byte.
     */
    public static byte[] shortToByte(short s) {
        byte[] bs = new byte[2]; //short 为2 bytes
        bs[0] = (byte) (s & 0xff);
        bs[1] = (byte) ((s >> 8) & 0xff);
        return bs;
    }
}
