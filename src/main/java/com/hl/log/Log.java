/*
 * Static logging facade. Every method hands its tag and message to one LogAndroidImpl created when
 * the class loads, and callers never touch the LogApi themselves.
 */
package com.hl.log;

public class Log {
    /**
     * Chosen once at class load, so replacing this initializer switches the backend for every
     * caller.
     */
    private static final LogApi impl = new LogAndroidImpl();

    public static void v(String TAG, String msg) {
        impl.v(TAG, msg);
    }

    public static void d(String TAG, String msg) {
        impl.d(TAG, msg);
    }

    public static void e(String TAG, String msg) {
        impl.e(TAG, msg);
    }

    public static void w(String TAG, String msg) {
        impl.w(TAG, msg);
    }

    public static void i(String TAG, String msg) {
        impl.i(TAG, msg);
    }

    public static void e(String TAG, String msg, Throwable t) {
        impl.e(TAG, msg, t);
    }
}
