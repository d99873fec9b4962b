package com.hl.log;

/**
 * One log sink; Log forwards every level to the implementation it holds.
 */
public interface LogApi {
    void v(String TAG, String msg);

    void d(String TAG, String msg);

    void e(String TAG, String msg);

    void e(String TAG, String msg, Throwable e);

    void w(String TAG, String msg);

    void i(String TAG, String msg);
}
