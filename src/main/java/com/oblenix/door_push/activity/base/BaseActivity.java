package com.oblenix.door_push.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.oblenix.door_push.R;
import com.oblenix.door_push.service.MainProcess;

import java.util.List;
import java.util.Map;

/**
 * Base of the app's screens. mHandler runs on the main looper and hands each message to
 * handleMessage; the progress dialog is shared and may be shown or hidden from any thread.
 */
public class BaseActivity extends AppCompatActivity {

    private static ProgressDialog sProgressDialog;

    protected Context mContext;
    protected final MainProcess mService = MainProcess.getInstance();
    protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    protected void handleMessage(Message msg) {
    }

    public <T extends View> T find(int id) {
        return findViewById(id);
    }

    public Context getContext() {
        return this;
    }

    /**
     * Target of android:onClick="onClick" in the layouts; screens override it.
     */
    public void onClick(View view) {
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * The content of the list screens: rows of "txtName" and "txtTime", the empty view while
     * there are none.
     */
    protected SimpleAdapter setListContent(List<? extends Map<String, ?>> rows) {
        setContentView(R.layout.activity_notice_list);
        ListView list = find(R.id.lstNotice);
        list.setEmptyView(find(R.id.txtListEmptView));
        SimpleAdapter adapter = new SimpleAdapter(this, rows, R.layout.itm_notice,
                new String[]{"txtName", "txtTime"},
                new int[]{R.id.txtName, R.id.txtTime});
        list.setAdapter(adapter);
        return adapter;
    }

    public void showLoading() {
        showProgressDialog(R.string.shu_ju_jia_zai_zhong);
    }

    public void dismissLoading() {
        hideProgressDialog();
    }

    /**
     * Shows the message over the top screen, replacing a dialog that is still up.
     */
    public static void showProgressDialog(int resId) {
        ThreadUtils.runOnUiThread(() -> {
            hide();
            Activity top = ActivityUtils.getTopActivity();
            if (top != null && !top.isFinishing()) {
                sProgressDialog = ProgressDialog.show(top, null, top.getString(resId));
            }
        });
    }

    public static void hideProgressDialog() {
        ThreadUtils.runOnUiThread(BaseActivity::hide);
    }

    private static void hide() {
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            sProgressDialog.dismiss();
        }
        sProgressDialog = null;
    }
}
