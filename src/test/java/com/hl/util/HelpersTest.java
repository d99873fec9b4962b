/*
 * Pins the behaviour of ByteConvert, HexUtil, Tools, Util and BubbleSort with fixed inputs and
 * expected outputs, in plain JUnit without an Android runtime. Each test groups one helper's
 * cases, including edge inputs such as short arrays, odd hex strings, negative sizes and empty
 * arrays.
 */
package com.hl.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pure-Java helpers that the app rests on. */
public class HelpersTest {

    @Test
    public void byteConvertIsLittleEndian() {
        // Little-endian: 1 + 2 * 256 = 513.
        assertEquals(513, ByteConvert.getInt(new byte[]{1, 2, 0, 0}));
        // Reading from offset 1 skips the leading 9, and FE FF FF FF is -2 in two's complement.
        assertEquals(-2, ByteConvert.getInt(new byte[]{9, (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, 1));
        // Too few bytes give 0 instead of throwing.
        assertEquals(0, ByteConvert.getInt(new byte[]{1, 2, 3}));
        // Four bytes read from offset 1 leave only three, so this also gives 0.
        assertEquals(0, ByteConvert.getInt(new byte[]{1, 2, 3, 4}, 1));
        assertArrayEquals(new byte[]{1, 2, 0, 0}, ByteConvert.intTobyte(513));
        assertEquals(0x1234, ByteConvert.getShort(new byte[]{0x34, 0x12}));
        // The two-argument form takes the low byte first, so 01 then 80 builds 0x8001, which is
        // negative as a short.
        assertEquals((short) 0x8001, ByteConvert.getShort((byte) 1, (byte) 0x80));
        assertArrayEquals(new byte[]{0x02, 0x01, 0, 0, 0, 0, 0, 0}, ByteConvert.longToByte(0x0102));
        assertEquals(0x0807060504030201L, ByteConvert.getLong(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, 0));
        // Seven bytes are too few for a long, so the result is 0.
        assertEquals(0L, ByteConvert.getLong(new byte[7], 0));
        assertArrayEquals(new byte[]{(byte) 0xCD, (byte) 0xAB}, ByteConvert.shortToByte((short) 0xABCD));
        // This NaN carries payload bits. Comparing raw bits shows that the double round trip keeps
        // every bit, which comparing the doubles could not show because NaN never equals itself.
        long nan = 0x7FF8000000000123L;
        assertEquals(nan, Double.doubleToRawLongBits(ByteConvert.arryToDouble(ByteConvert.doubleToArray(Double.longBitsToDouble(nan)), 0)));
        assertEquals(-1.5f, ByteConvert.arryToFloat(ByteConvert.floatToArray(-1.5f), 0), 0f);
        // The instance method must give the same bytes as the static one.
        assertArrayEquals(ByteConvert.floatToArray(2.25f), new ByteConvert().floatToByte(2.25f));
    }

    @Test
    public void hexStringsSkipOtherCharactersAndKeepAnOddDigit() {
        assertArrayEquals(new byte[]{0x1A}, HexUtil.hexStringToBytes("1a"));
        // Characters other than hex digits are skipped, so dashes, spaces and colons between pairs
        // do not matter.
        assertArrayEquals(new byte[]{0x1A, 0x2B, 0x3C}, HexUtil.hexStringToBytes("1a-2B 3c"));
        assertArrayEquals(new byte[]{0x1A, 0x2B}, HexUtil.hexStringToBytes("1a:2b"));
        // An odd trailing digit becomes a byte of its own, so C gives 0x0C.
        assertArrayEquals(new byte[]{(byte) 0xAB, 0x0C}, HexUtil.hexStringToBytes("ABC"));
        // Empty input and null input both give null.
        assertNull(HexUtil.hexStringToBytes(""));
        assertNull(HexUtil.hexStringToBytes(null));
    }

    @Test
    public void toolsFormatHashAndSum() {
        // Digits are uppercase and every byte is followed by a space, including the last.
        assertEquals("1A FF ", Tools.getHexStr(new byte[]{0x1A, (byte) 0xFF}));
        assertEquals("FF ", Tools.getHexStr(new byte[]{0x1A, (byte) 0xFF}, 1, 1));
        // An extra space follows every fourth byte.
        assertEquals("00 01 02 03  04 ", Tools.getFormatHexStr(new byte[]{0, 1, 2, 3, 4}));
        // Longer input also breaks lines between bytes.
        assertTrue(Tools.getFormatHexStr(new byte[33]).startsWith("00 00 00 00  ") && Tools.getFormatHexStr(new byte[33]).contains("00\n00"));
        assertEquals("0A FF ", Tools.getHexString(new byte[]{0x0A, (byte) 0xFF}));
        // Unlike getHexStr, the MD5 comes back as 32 lowercase hex digits without spaces.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Tools.getMd5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Tools.getMd5(""));
        // 1 and FF give 0, and from offset 1 the two FF bytes give -2 with the leading 5 left out,
        // so the sum stays byte-sized.
        assertEquals(0, Tools.getCheckSum(new byte[]{1, (byte) 0xFF}, 0, 2));
        assertEquals(-2, Tools.getCheckSum(new byte[]{5, (byte) 0xFF, (byte) 0xFF}, 1, 2));
        // The value is random, so only its length is checked.
        assertEquals(32, Tools.randomUUID().length());
    }

    @Test
    public void sizesTakeTheirUnit() {
        // Sizes below 1024 stay in bytes without decimals; 1536 / 1024 = 1.5 gives 1.5K.
        assertEquals("1023B", Util.formatSize(1023, "0.0"));
        // Negative sizes also stay in bytes.
        assertEquals("-5B", Util.formatSize(-5, "0.0"));
        assertEquals("1.5K", Util.formatSize(1536, "0.0"));
        assertEquals("1.0M", Util.formatSize(1024 * 1024, "0.0"));
        // 5 * 512 MiB is 2.5 GiB.
        assertEquals("2.5G", Util.formatSize(5L * 512 * 1024 * 1024, "0.0"));
    }

    @Test
    public void lanAddressesAreThePrivateRanges() {
        // The private ranges are 10.x, 192.168.x and 172.16 through 172.31.
        assertTrue(Util.isLanip("10.1.2.3"));
        assertTrue(Util.isLanip("192.168.0.9"));
        assertTrue(Util.isLanip("172.16.0.1") && Util.isLanip("172.31.255.1"));
        // The neighbours just outside 172.16 to 172.31 count as public.
        assertFalse(Util.isLanip("172.32.0.1") || Util.isLanip("172.15.0.1"));
        // An address with only three parts is refused as well.
        assertFalse(Util.isLanip("192.169.0.1") || Util.isLanip("8.8.8.8") || Util.isLanip("10.0.0"));
    }

    @Test
    public void bubbleSortAscendsInPlace() {
        int[] ints = {5, -1, 3, 3, 0};
        BubbleSort.sort(ints);
        assertArrayEquals(new int[]{-1, 0, 3, 3, 5}, ints);
        // The extreme values check that ordering holds at both ends of the long range.
        long[] longs = {Long.MAX_VALUE, 2, Long.MIN_VALUE};
        BubbleSort.sort(longs);
        assertArrayEquals(new long[]{Long.MIN_VALUE, 2, Long.MAX_VALUE}, longs);
        // An empty array must not throw.
        BubbleSort.sort(new int[0]);
    }
}
