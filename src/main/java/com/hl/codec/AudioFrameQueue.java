/*
 * Bounded frame buffer. add packs a frame's bytes, length, type and two ints into a SparseArray
 * keyed 0 to 4 and offers it without blocking. take blocks for the next entry, unpacks it in the
 * same key order and returns whatever the subclass's onTake reports.
 */
package com.hl.codec;

import android.util.SparseArray;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * 音频帧缓冲队列
 */
@SuppressWarnings("WeakerAccess")
abstract class AudioFrameQueue {

    private ArrayBlockingQueue<SparseArray<Object>> mQueue;

    public AudioFrameQueue(int capacity) {
        mQueue = new ArrayBlockingQueue<>(capacity);
    }


    public int size() {
        return mQueue.size();
    }

    public void clear() {
        mQueue.clear();
    }

    /***========================================  队列控制 ============================================= */
    public boolean take() throws InterruptedException {
        // Blocks until an entry exists; an interrupt while waiting surfaces as
        // InterruptedException.
        SparseArray<Object> sparseArray = mQueue.take();
        return onTake((byte[]) sparseArray.get(0), (int) sparseArray.get(1), (int) sparseArray.get(2),
                (int) sparseArray.get(3), (int) sparseArray.get(4));
    }

    public boolean add(byte[] bytes, int length, int type, int t, int s) {
        SparseArray<Object> sparseArray = new SparseArray<>();
        sparseArray.put(0, bytes);
        sparseArray.put(1, length);
        sparseArray.put(2, type);
        sparseArray.put(3, t);
        sparseArray.put(4, s);
        // offer returns false and drops the frame when the queue is already at capacity.
        return mQueue.offer(sparseArray);
    }


    /***========================================  回调 ============================================= */

    protected abstract boolean onTake(byte[] bytes, int length, int type, int t, int s);

}
