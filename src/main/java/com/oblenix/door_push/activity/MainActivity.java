/*
 * Shows the home screen: a web page, the logged-in address and a five-entry grid whose positions
 * open the camera-door list, unlock, unlock records, notices and settings screens. On creation it
 * may prompt the user to allow notifications, then starts the update check and push setup.
 * Settings is started for a result, and a RESULT_OK return starts configuring the first door in
 * the P2P door list with this activity's handler.
 */
package com.oblenix.door_push.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.oblenix.door_push.APP;
import com.oblenix.door_push.R;
import com.oblenix.door_push.activity.base.BaseActivity;
import com.oblenix.door_push.push.NotificationCollectorService;
import com.oblenix.door_push.push.PushHelper;
import com.oblenix.door_push.service.LoginInfo;
import com.oblenix.door_push.service.NotificationsUtils;
import com.oblenix.door_push.widget.GridViewForScrollView;
import com.oblenix.door_push.widget.webview.Html5WebView;
import com.oblenix.door_push.http.DeviceBean;
import com.oblenix.p2p.P2PHandler;
import com.blankj.utilcode.util.SPUtils;
import com.hl.log.Log;
import com.hl.update.UpdateServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final int MSG_CONFIG_RESULT = 1001;
    public static final int REQUEST_CODE_SETTING = 8001;

    /**
     * Icons and labels are parallel arrays. Index i becomes grid position i, which onItemClick
     * maps to a screen, so all three must stay in the same order.
     */
    private final int[] imageRes = new int[]{
            R.drawable.ic_item_camera,
            R.drawable.ic_item_keycase,
            R.drawable.ic_item_call_record,
            R.drawable.ic_item_message,
            R.drawable.ic_item_config,
    };
    private final String[] name = new String[]{"监视门口","开锁","开锁记录","小区公告","设置"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Html5WebView webView = findViewById(R.id.wv);
        webView.loadUrl("https://www.akmj.cn/app/index.aspx");
        // With no stored login info the address header keeps its layout text.
        LoginInfo info = mService.getLoginInfo();
        if (info != null) {
            ((TextView) find(R.id.txtInfo)).setText(info.getAddress());
        }
        // 新建List
        int length = imageRes.length;
        // The loop runs over imageRes.length, so name needs at least as many entries as imageRes.
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("ItemImage", imageRes[i]);
            item.put("ItemText", name[i]);
            items.add(item);
        }
        // 新建适配器
        String[] from = { "ItemImage", "ItemText" };
        // The keys in from fill these views in itm_main in the same order: the image key goes to
        // the icon and the text key to the label.
        int[] to = { R.id.img_shoukuan, R.id.txt_shoukuan };
        SimpleAdapter sa = new SimpleAdapter(this, items, R.layout.itm_main,
                from, to);
        GridViewForScrollView gridView = findViewById(R.id.gridview);
        gridView.setAdapter(sa);
        gridView.setOnItemClickListener(this);

        // The prompt appears while the saved flag is true and notifications are off. "下次再说" saves
        // false, so the prompt is never shown again. "知道了" only opens the settings page and leaves
        // the flag set, so the prompt comes back on the next creation if notifications are still
        // off.
        if (SPUtils.getInstance().getBoolean("is_allow_notify",true)) {
            if (!NotificationsUtils.isNotificationEnabled(this)) {
                new AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setIcon(R.drawable.ic_launcher)
                        .setMessage("感谢您使用我公司产品，由于厂家没有提供自动打开通知功能，需要您手动点击允许通知，否则无法收到我们产品的推送功能，谢谢您的配合")
                        .setNegativeButton("下次再说", (dialog, which) -> {
                            dialog.dismiss();
                            SPUtils.getInstance().put("is_allow_notify", false);
                        })
                        .setPositiveButton("知道了", (dialog, which) -> {
                            dialog.dismiss();
                            NotificationsUtils.toNotificationSetting(this);
                        }).show();
            }
        }
        UpdateServiceManager.Companion.getUpdateServer().downloadNewVersion(true);
        PushHelper.initPushHandler();

    }
    private void jumpNotificationAccessSetting() {
        try {
            // If the secure setting is null, contains throws, and the catch swallows it so no
            // settings page opens.
            String enabledNotificationListeners = Settings.Secure.getString(getContentResolver(),
                    "enabled_notification_listeners");
            String cnName = NotificationCollectorService.class.getName();
            boolean enabled = enabledNotificationListeners.contains(cnName);
            if (!enabled) {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // runTick is increased on every restart, so the log shows how many restarts have happened.
        Log.e("service_log",APP.getApp().isStopService+"   Service_state RunTick:"+APP.getApp().runTick++);
    }

    /**
     * The settings item itmConfig answers RESULT_OK: bind the account's first door.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<DeviceBean> doors = P2PHandler.getInstance().mDoorList;
        // Only a settings return with RESULT_OK and at least one known door leads to the config
        // call on element 0. The result comes back on mHandler.
        if (requestCode == REQUEST_CODE_SETTING && resultCode == RESULT_OK && doors != null && !doors.isEmpty()) {
            P2PHandler.getInstance().config(doors.get(0).getDevCode(), mHandler);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                
                startActivity(new Intent(this,DoorListActivity.class));
                break;
            case 1:
                startActivity(new Intent(this,DoorOpenActivity.class));
                break;
                
            case 2:
                
                startActivity(new Intent(this,CallRecordActivity.class));
                break;
            case 3:
                
                startActivity(new Intent(this,NoticeActivity.class));
                break;
            case 4:
                // 设置
                startActivityForResult(new Intent(this, SettingActivity.class), REQUEST_CODE_SETTING);
                break;
            default:
                break;
        }
    }

}
