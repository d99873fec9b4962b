/*
 * Static methods with empty bodies; every call returns at once without checking the current
 * thread.
 */
package com.hl.util;

public class DebugUtil {

    public static void checkThreadNotMain() {
    }

    public static void checkThreadMain() {
    }

    public static void checkDBThread() {

    }
}
