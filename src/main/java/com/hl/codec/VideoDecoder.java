/*
 * Wraps a native video decoder bound to a Surface: the constructor obtains a handle, decode feeds
 * whole buffers to it, and release destroys it once.
 */
package com.hl.codec;

import android.view.Surface;

public final class VideoDecoder {
    private final long handleId;
    private boolean initialized = true;

    public VideoDecoder(Surface surface, int Width, int Height){
        handleId = initDecode(surface,Width, Height);
    }

    public void decode(byte[] buffer) {
        decode(handleId, buffer, buffer.length);
    }

    /**
     * The synchronized flag check means destroyDecode runs at most once, even with concurrent
     * calls.
     */
    public synchronized void release() {
        if(initialized){
            destroyDecode(handleId);
            initialized = false;
        }
    }

    private native long initDecode(Object surface, int Width, int Height);

    private native boolean decode(long handle, byte[] buffer, int size);

    private native void destroyDecode(long handle);
}
