/*
 * Brings this app's task to the front unless one of its processes already reports foreground
 * importance. setTopApp first asks isRunningForeground, then scans up to 100 running tasks through
 * ActivityManager for one whose top activity belongs to this package and moves that task to the
 * front.
 */
package com.oblenix.door_push.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemHelper {


    /**
     * 将当前应用程序切换到前台
     */
    public static void setTopApp(Context context) {
        // Skipping here avoids a task switch when the app is already visible.
        if (isRunningForeground(context)) {
            return;
        }
        //获取ActivityManager
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //获得当前运行的task
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(100);
        // If no task's top activity matches the package, the method ends without moving anything.
        for (ActivityManager.RunningTaskInfo rti : taskList) {
            //找到当前应用的task，并启动task的栈顶activity，达到程序切换到前台
            if (rti.topActivity.getPackageName().equals(context.getPackageName())) {
                // Flags 0 moves the task without extra options; the return means only the first
                // matching task is raised.
                activityManager.moveTaskToFront(rti.id, 0);
                return;
            }
        }
    }

    /**
     * 判断当前应用程序处于前台还是后台
     * true : 前台   false: 后台
     */
    public static boolean isRunningForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //获取到activity管理器
        List<ActivityManager.RunningAppProcessInfo> tasks = activityManager.getRunningAppProcesses();
        // A process counts only if its name equals the application's main process name, so
        // foreground processes with other names are ignored.
        for (ActivityManager.RunningAppProcessInfo info : tasks) {
            //获取到进程列表，判断当前应用程序的进程是否是前台进程。
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.processName.equals(context.getApplicationInfo().processName)) {
                return true;
            }
        }
        // Also reached when the process list is empty.
        return false;
    }
}
