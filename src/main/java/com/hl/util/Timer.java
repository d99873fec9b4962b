/*
 * Runs a one-shot countdown on its own thread and calls a callback once the time runs out. A
 * factory method builds and starts the thread, which sleeps for an optional delay and then counts
 * the remaining milliseconds down in fixed ticks. The reset methods, setTimeoutCallback and cancel
 * share the remaining time, the timeout and the callback with the running thread under one lock,
 * so other threads can restart or stop the countdown while it runs.
 */
package com.hl.util;

import com.hl.log.Log;

public class Timer extends Thread {
    private String TAG = Timer.class.getSimpleName();
    private static final int TIME_PERIOD = 200;//检测计时间隔200ms
    /**
     * Guards costTime, timeout and mCallback, which both the timer thread and outside callers
     * change.
     */
    private final Object LOCK = new Object();
    /**
     * Milliseconds left before expiry; the timer thread lowers it each tick and the reset methods
     * refill it.
     */
    private int costTime;
    private int timeout;
    private int delay;
    private TimeoutCallback mCallback;

    private Timer(int delay, int timeout, TimeoutCallback callback) {
        this.delay = delay;
        this.timeout = timeout;
        this.costTime = timeout;
        this.mCallback = callback;
    }

    /**
     * Refills the remaining time to the full timeout, so calling it before expiry pushes the
     * deadline back by the time already spent.
     */
    public void resetTimer() {
        synchronized (LOCK) {
            this.costTime = this.timeout;
        }
    }

    public void resetTimer(int timeout) {
        synchronized (LOCK) {
            this.timeout = timeout;
            this.costTime = timeout;
        }
    }

    public void resetTimer(int timeout, TimeoutCallback callback) {
        synchronized (LOCK) {
            this.timeout = timeout;
            this.costTime = timeout;
            this.mCallback = callback;
        }
    }

    @Override
    public void run() {
        try {
            if (this.delay > 0) {
                Thread.sleep(this.delay);
            }
            // 超时检测
            while (!Thread.interrupted()) {
                Thread.sleep(TIME_PERIOD);
                synchronized (LOCK) {
                    // Trace for timeout 1000: 800, 600, 400, 200 and then 0 after five ticks, and
                    // the sixth tick sees 0 and breaks, so the callback fires about 1200 ms after
                    // the delay.
                    if (this.costTime > 0) {
                        this.costTime -= TIME_PERIOD;
                    } else {
                        break;
                    }
                }
            }
            // An interrupt during a sleep jumps to the catch and skips this block, and cancel
            // clears the callback before interrupting, so a cancelled timer does not call the old
            // callback.
            synchronized (LOCK) {
                if (this.mCallback != null) {
                    this.mCallback.onTimeout();
                    this.mCallback = null;
                }
            }
        } catch (InterruptedException e) {
            Log.d(TAG, "timer Interrupted");
        }
        Log.d(TAG, "timer exit");
    }

    public void setTimeoutCallback(TimeoutCallback callback) {
        synchronized (LOCK) {
            this.mCallback = callback;
        }
    }

    /**
     * Returns false once the callback has fired or been cleared, since both leave mCallback null.
     */
    public boolean cancel() {
        synchronized (LOCK) {
            if (this.mCallback != null) {
                this.mCallback = null;
                this.interrupt();
                return true;
            } else {
                return false;
            }
        }
    }

    public static Timer createTimer(int timeout, TimeoutCallback callback) {
        return createTimer(0, timeout, callback);
    }

    public static Timer createTimer(int delay, int timeout, TimeoutCallback callback) {
        Timer timer = new Timer(delay, timeout, callback);
        timer.start();
        return timer;
    }

    public interface TimeoutCallback {

        void onTimeout();
    }
}
