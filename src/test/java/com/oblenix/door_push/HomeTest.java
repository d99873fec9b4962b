package com.oblenix.door_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.oblenix.door_push.activity.CallRecordActivity;
import com.oblenix.door_push.activity.DoorListActivity;
import com.oblenix.door_push.activity.DoorOpenActivity;
import com.oblenix.door_push.activity.LoginActivity;
import com.oblenix.door_push.activity.MainActivity;
import com.oblenix.door_push.activity.NoticeActivity;
import com.oblenix.door_push.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home grid and the settings. */
public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsAddressAndGridOpensEachScreen() {
        signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("幸福小区 1栋 2单元 301", main.<TextView>findViewById(R.id.txtInfo).getText().toString());
        assertEquals("https://www.akmj.cn/app/index.aspx", shadowOf(main.<WebView>findViewById(R.id.wv)).getLastLoadedUrl());
        GridView grid = main.findViewById(R.id.gridview);
        // There are five items. The first four start their screens directly; the fifth starts
        // SettingActivity for a result, so it is read with getNextStartedActivityForResult rather
        // than nextStarted.
        assertEquals(5, grid.getAdapter().getCount());
        Class<?>[] screens = {DoorListActivity.class, DoorOpenActivity.class, CallRecordActivity.class, NoticeActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Item i must start the i-th class in screens; nextStarted fails the test after 10 s
            // if it does not.
            grid.performItemClick(null, i, i);
            nextStarted(screens[i]);
        }
        grid.performItemClick(null, 4, 4);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void settingsShowStoredValuesAndLogoutLeavesLogin() {
        signedIn();
        // MainActivity is built first, so the logout can be seen to finish it too.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("1.0", settings.<TextView>findViewById(R.id.txtAppVersion).getText().toString());
        assertEquals(app.getUniqueId(), settings.<TextView>findViewById(R.id.txtAppID).getText().toString());
        assertEquals("幸福小区 1栋 2单元 301", settings.<TextView>findViewById(R.id.title).getText().toString());
        assertEquals(TEL, settings.<TextView>findViewById(R.id.telphone).getText().toString());
        assertEquals("张三", settings.<TextView>findViewById(R.id.personnel).getText().toString());
        // Clearing the cache is checked only by its toast.
        click(settings.findViewById(R.id.itmClearCache));
        waitForToast("清除成功");

        click(settings.findViewById(R.id.loginOut));
        // Confirms the logout through the dialog's positive button.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        SPUtils sp = SPUtils.getInstance();
        // Logout must remove TITLE, TEL and IDNUMBER from SPUtils, finish both screens and start
        // LoginActivity.
        assertFalse(sp.contains("TITLE") || sp.contains("TEL") || sp.contains("IDNUMBER"));
        assertTrue(main.isFinishing() && settings.isFinishing());
        nextStarted(LoginActivity.class);
    }
}
