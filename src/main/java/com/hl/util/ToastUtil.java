/*
 * Shows Android toasts through one shared static Toast. Each method cancels the previous toast
 * before it builds a new one, then passes the new toast through defaultToastSetting. The makeText
 * variants return the toast without showing it, so the caller must call show. The other methods
 * show it at once, with a short duration unless one is given.
 */
package com.hl.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static final String TAG = "ToastUtil";
    /**
     * The last toast built here, kept so the next call can cancel it before replacing it.
     */
    private static Toast sToast;

    /**
     * toastDuration goes straight to Toast.makeText, so it takes Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static Toast makeText(Context context, String text, int toastDuration) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, text, toastDuration);
        defaultToastSetting(context, text);
        return sToast;
    }

    public static Toast makeText(Context context, String message) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        defaultToastSetting(context, message);
        return sToast;
    }

    public static void show(Context context, String text, int toastDuration) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, text, toastDuration);
        defaultToastSetting(context, text);
        sToast.show();
    }

    public static void show(Context context, String message) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        defaultToastSetting(context, message);
        sToast.show();
    }

    /**
     * Same steps as show(context, message): cancel the previous toast, then build and show a short
     * one.
     */
    public static void i(Context context, String message) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        defaultToastSetting(context, message);
        sToast.show();
    }

    /**
     * Builds and shows the toast with the same steps as show(context, message), with a short
     * duration and no extra settings.
     */
    public static void showOnTop(Context context, String message) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        defaultToastSetting(context, message);
        sToast.show();
    }

    /**
     * Its body is empty, so every toast keeps the platform's default look and position.
     */
    private static void defaultToastSetting(Context context, String message) {

    }


    public static void showNetworkErrorTips(Context context, int errorCode, String errorMessage) {
        if (sToast != null) {
            sToast.cancel();
        }
        // For example, code 401 and message "Unauthorized" give the text "401:Unauthorized".
        String errStr = errorCode + ":" + errorMessage;
        sToast = Toast.makeText(context, errStr, Toast.LENGTH_SHORT);
        defaultToastSetting(context, errStr);
        sToast.show();
    }

    /**
     * Shows a fixed short message saying the login has expired.
     */
    public static void showUnauthorized(Context context) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, "登录已过期", Toast.LENGTH_SHORT);
        defaultToastSetting(context, "登录已过期");
        sToast.show();
    }
}
