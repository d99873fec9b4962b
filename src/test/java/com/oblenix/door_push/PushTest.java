/*
 * Checks the push path and two screens. tasks mocks ActivityManager with one app process of a
 * chosen importance and one task 7 topped by MainActivity, and post delivers a status-bar
 * notification to NotificationCollectorService after PushHelper's handler is set up. The tests
 * expect the task to be moved to the front for the app's own package when its process is not in
 * the foreground, and not otherwise. The remaining tests cover the negative answer to the
 * notification prompt and SimpleWebViewAc's page.
 */
package com.oblenix.door_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.blankj.utilcode.util.SPUtils;
import com.oblenix.door_push.activity.MainActivity;
import com.oblenix.door_push.activity.SimpleWebViewAc;
import com.oblenix.door_push.push.NotificationCollectorService;
import com.oblenix.door_push.push.PushHelper;
import com.oblenix.door_push.widget.webview.Html5WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/** Push to a task, the notification prompt and the simple web page. */
public class PushTest extends AppTestBase {

    /** The system's task list, with the app's process in the foreground or not. */
    private ActivityManager tasks(int importance) {
        ActivityManager am = mock(ActivityManager.class);
        // The process carries the app's own process name, and its importance is the only thing
        // that varies between tests.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getApplicationInfo().processName, 1, null);
        process.importance = importance;
        when(am.getRunningAppProcesses()).thenReturn(Collections.singletonList(process));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Task id 7 is the value moveTaskToFront must be called with.
        task.id = 7;
        task.topActivity = new ComponentName(app, MainActivity.class);
        when(am.getRunningTasks(anyInt())).thenReturn(Collections.singletonList(task));
        // Set on the application's shadow, so code that reads ACTIVITY_SERVICE from the app
        // context gets this mock.
        shadowOf(app).setSystemService(Context.ACTIVITY_SERVICE, am);
        return am;
    }

    private void post(String packageName) {
        // The push handler is set up before the listener gets its notification, on every post.
        PushHelper.initPushHandler();
        NotificationCollectorService listener = Robolectric.setupService(NotificationCollectorService.class);
        // The package name is the first argument; the Notification itself is empty.
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                new Notification(), Process.myUserHandle(), null, 0));
    }

    @Test
    public void notificationOfTheAppBringsItsTaskToTheFront() {
        ActivityManager am = tasks(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        post("com.other.app");
        post(app.getPackageName());
        // The other package was posted first, so times(1) checks that it caused no move. timeout
        // waits up to 5 s for the one move.
        verify(am, timeout(5000).times(1)).moveTaskToFront(7, 0);
    }

    @Test
    public void appInTheForegroundStaysAsItIs() {
        ActivityManager am = tasks(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        post(app.getPackageName());
        // Waiting for getRunningAppProcesses shows the foreground check has run, so the never()
        // below sees a real absence and not a move still to come.
        verify(am, timeout(5000)).getRunningAppProcesses();
        verify(am, never()).moveTaskToFront(anyInt(), anyInt());
    }

    @Test
    public void promptWithNotificationsOffAndLaterStoresFalse() {
        signedIn();
        // With notifications off, MainActivity shows a prompt, and its negative button must store
        // is_allow_notify as false. The value is read with a default of true, so a missing key
        // fails the test.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(SPUtils.getInstance().getBoolean("is_allow_notify", true));
    }

    @Test
    public void simpleWebViewShowsItsPage() {
        Html5WebView web = Robolectric.buildActivity(SimpleWebViewAc.class).setup().get().findViewById(R.id.wv);
        // The last loaded URL is read through the WebView shadow, together with the JavaScript
        // setting.
        assertEquals("https://www.baidu.com/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
