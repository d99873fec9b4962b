/*
 * Checks that an AudioFrameQueue built with 1 refuses a second add while the first frame waits,
 * and that take returns what onTake says of the queued frame.
 */
package com.hl.codec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The audio frame queue of the codecs. */
@RunWith(RobolectricTestRunner.class)
public class CodecTest {

    @Test
    public void fullFrameQueueRefusesTheNextFrame() throws InterruptedException {
        AudioFrameQueue queue = new AudioFrameQueue(1) {
            @Override
            protected boolean onTake(byte[] bytes, int length, int type, int t, int s) {
                // This is true only for the 2-byte first frame, so a true from take shows that
                // this frame, and not the refused one, was queued.
                return length == 2;
            }
        };
        assertTrue(queue.add(new byte[2], 2, 0, 0, 0));
        assertFalse(queue.add(new byte[3], 3, 0, 0, 0));
        assertTrue(queue.take());
    }
}
