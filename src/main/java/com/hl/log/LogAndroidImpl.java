/*
 * Implements LogApi by handing each call straight to android.util.Log at the matching level, so
 * tags and messages reach logcat unchanged. The three-argument e also passes on the Throwable, and
 * logcat prints its stack trace.
 */
package com.hl.log;

/**
 * Writes each level to logcat at the same level.
 */
public class LogAndroidImpl implements LogApi {
    @Override
    public void v(String TAG, String msg) {
        android.util.Log.v(TAG, msg);
    }

    @Override
    public void d(String TAG, String msg) {
        android.util.Log.d(TAG, msg);
    }

    @Override
    public void e(String TAG, String msg) {
        android.util.Log.e(TAG, msg);
    }

    @Override
    public void e(String TAG, String msg, Throwable e) {
        android.util.Log.e(TAG, msg, e);
    }

    @Override
    public void w(String TAG, String msg) {
        android.util.Log.w(TAG, msg);
    }

    @Override
    public void i(String TAG, String msg) {
        android.util.Log.i(TAG, msg);
    }
}
