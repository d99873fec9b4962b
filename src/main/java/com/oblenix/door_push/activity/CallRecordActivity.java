package com.oblenix.door_push.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.SimpleAdapter;

import com.oblenix.door_push.activity.base.BaseActivity;
import com.oblenix.door_push.entity.CallRecord;
import com.oblenix.p2p.P2PHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The calls of the bound door. The empty view shows until records arrive, and stays when the
 * door does not answer.
 */
public class CallRecordActivity extends BaseActivity {

    private final ArrayList<HashMap<String, Object>> lstItm = new ArrayList<>();
    private SimpleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = setListContent(lstItm);
        P2PHandler.getInstance().getCallRecords(mHandler);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // what 1 carries a CallRecord[]; -2 (no reply) leaves the list empty.
        if (msg.what == 1) {
            for (CallRecord record : (CallRecord[]) msg.obj) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("txtName", record.getName());
                map.put("txtTime", record.getTime());
                lstItm.add(map);
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
