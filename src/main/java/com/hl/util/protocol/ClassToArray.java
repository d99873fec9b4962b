/*
 * Appends fields to one growing buffer in call order and returns the whole packet; length counts
 * the bytes written so far.
 */
package com.hl.util.protocol;

import com.hl.util.ByteConvert;

import java.io.ByteArrayOutputStream;

/**
 * Builds a packet field by field, little-endian like ByteConvert.
 */
public class ClassToArray {
    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

    public void appendShort(short value) {
        appendBytes(ByteConvert.shortToByte(value), 2);
    }

    public void appendInt(int value) {
        appendBytes(ByteConvert.intTobyte(value), 4);
    }

    /**
     * Only the first len bytes are copied, so data must hold at least len bytes.
     */
    public void appendBytes(byte[] data, int len) {
        mOut.write(data, 0, len);
    }

    public int length() {
        return mOut.size();
    }

    public byte[] toArray() {
        return mOut.toByteArray();
    }
}
