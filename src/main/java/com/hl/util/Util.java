/*
 * Gathers separate Android helpers: a file copy, date and size formatting, a scale-and-center
 * matrix for a 352×288 frame, a private IPv4 range check, launcher app details packed into an
 * AppInfo, an external storage check and an API level check. All methods are static, keep no state
 * and do not call one another, except the two getAppInfo overloads.
 */
package com.hl.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;

import com.hl.enity.AppInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
    public static final String TAG = "Util";

    /**
     * Copies through a 5 KB buffer until read returns -1, then flushes the buffered output before
     * closing all four streams. FileOutputStream truncates an existing target file.
     */
    public static void copyFile(File sourceFile, File targetFile) throws IOException {

        FileInputStream fileInputStream = new FileInputStream(sourceFile);
        BufferedInputStream inBuff = new BufferedInputStream(fileInputStream);

        FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
        BufferedOutputStream outBuff = new BufferedOutputStream(fileOutputStream);

        byte[] b = new byte[1024 * 5];
        int len;
        while ((len = inBuff.read(b)) != -1) {
            outBuff.write(b, 0, len);
        }
        outBuff.flush();
        inBuff.close();
        outBuff.close();
        fileOutputStream.close();
        fileInputStream.close();
    }

    /**
     * time is in milliseconds since the epoch, and SimpleDateFormat uses the default locale and
     * time zone; each call creates a new formatter.
     */
    public static String formatTime(long time, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(time));
    }

    /**
     * Sizes under 1024 return raw bytes and ignore pattern; otherwise whole KB counts pick the
     * unit. With pattern "0.0", 1536 gives "1.5K", and 5000000 gives kb 4882 and 4882 / 1024 = 4,
     * so the result is "4.8M".
     */
    public static String formatSize(long size, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern);
        if (size < 1024) {
            return size + "B";
        }
        long kb = size / 1024;
        if (kb < 1024) {
            return df.format(size / 1024.0f) + "K";
        }
        if (kb / 1024 < 1024) {
            return df.format(size / 1024.0f / 1024.0f) + "M";
        }
        return df.format(size / 1024.0f / 1024.0f / 1024.0f) + "G";
    }

    /**
     * Scales a 352×288 frame to fit the screen with its aspect ratio kept, then centers it; height
     * comes before width. For 1920×1080, 1920 / 1080 ≈ 1.78 exceeds 352 / 288 ≈ 1.222, so scale =
     * 1080 / 288 = 3.75. The frame is then 1320 wide, translateX = (1920 − 1320) / 2 = 300 and
     * translateY = 0.
     */
    public static void computeMatrix(Matrix mMatrix, int screenHeight, int screenWidth) {
        boolean screenNot169 = screenWidth / (float) screenHeight > 1.2222222f;
        float scale;
        if (screenNot169) {
            // 比352:288更宽，按高度缩放
            scale = screenHeight / 288.0f;
        } else {
            // 按宽度缩放
            scale = screenWidth / 352.0f;
        }
        // Scaling about the origin before postTranslate makes the offsets apply in screen pixels
        // after scaling.
        mMatrix.setScale(scale, scale, 0, 0);
        int translateX = (int) (Math.abs(screenWidth - scale * 352) / 2.0f);
        int translateY = (int) (Math.abs(screenHeight - scale * 288) / 2.0f);
        mMatrix.postTranslate(translateX, translateY);
    }

    public static boolean isLanip(String ip) {
        String[] compontents = ip.split("\\.");
        if (compontents.length == 4) {
            if (compontents[0].equals("10"))
                return true;
            if (compontents[0].equals("192") && compontents[1].equals("168"))
                return true;
            if (compontents[0].equals("172")) {
                int component = Integer.parseInt(compontents[1]);
                if (component >= 16 && component <= 31)
                    return true;
            }
        }
        return false;
    }

    /**
     * Looks up the calling app's own package and returns null instead of throwing when the lookup
     * fails.
     */
    public static AppInfo getAppInfo(Context context) {
        try {
            return getAppInfo(context, context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Throws NameNotFoundException when packageName is not installed.
     */
    public static AppInfo getAppInfo(Context context, String packageName) throws PackageManager.NameNotFoundException, OutOfMemoryError {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        // A package with no launcher entry point gives null rather than an AppInfo.
        if (intent == null) {
            return null;
        }
        AppInfo appInfo = new AppInfo();
        appInfo.setAppLabel((String) info.loadLabel(pm));
        appInfo.setPkgName(info.packageName);
        appInfo.setVersionCode(packageInfo.versionCode);
        appInfo.setVersionName(packageInfo.versionName);
        appInfo.setIntent(intent);
        return appInfo;
    }

    public static boolean EnvironmentStoreMounted() {
        // Only a read-write mount counts; states such as read-only mounted or removed return
        // false.
        if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * 判断系统版本是否为Android 4.1及以上
     *
     * @return 是否为Android 4.1及以上
     */
    public static boolean chkNewDev() {
        // JELLY_BEAN is API level 16.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

}
