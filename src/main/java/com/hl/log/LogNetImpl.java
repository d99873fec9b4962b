/*
 * LogApi backend that sends each message to TCPRemoteLog.d, formatted as the tag, an arrow and the
 * message. Every level, including e and w, uses that same d call, so the remote side cannot tell
 * levels apart. Only v also writes to Android's logcat.
 */
package com.hl.log;

import com.hl.debug.TCPRemoteLog;

public class LogNetImpl implements LogApi {
    @Override
    public void v(String TAG, String msg) {
        // The only level that also writes locally, and it does so at debug priority, not verbose.
        TCPRemoteLog.d(TAG + " → " + msg);
        android.util.Log.d(TAG, msg);
    }

    @Override
    public void d(String TAG, String msg) {
        TCPRemoteLog.d(TAG + " → " + msg);
    }

    @Override
    public void e(String TAG, String msg) {
        TCPRemoteLog.d(TAG + " → " + msg);
    }

    @Override
    public void e(String TAG, String msg, Throwable e) {
        // The throwable's message is appended to the line; a throwable whose message is null
        // appends the text "null".
        TCPRemoteLog.d(TAG + " → " + msg + " error:" + e.getMessage());
        // The frames printed are the Throwable's. Each frame goes through com.hl.log.Log.d. e must
        // be non-null.
        StackTraceElement[] stes = e.getStackTrace();
        for (StackTraceElement st : stes) {
            // The frames go to Log's own backend, one call per frame, not to TCPRemoteLog by this
            // class directly.
            Log.d(TAG, st.toString());
        }
    }

    @Override
    public void w(String TAG, String msg) {
        TCPRemoteLog.d(TAG + " → " + msg);
    }

    @Override
    public void i(String TAG, String msg) {
        TCPRemoteLog.d(TAG + " → " + msg);
    }
}
