/*
 * Lists community notices that are fetched asynchronously through the P2P handler. The reply
 * arrives in handleMessage, which stores the Notice array and rebuilds the adapter's map list.
 * Tapping a row opens NoticeViewActivity with that notice's title and content. Until a reply
 * arrives, and after a -2 reply, the empty view is shown in place of the list.
 */
package com.oblenix.door_push.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.oblenix.door_push.R;
import com.oblenix.door_push.activity.base.BaseActivity;
import com.oblenix.door_push.entity.Notice;
import com.oblenix.p2p.P2PHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView lstNotice;
    private View txtListEmptView;

    /**
     * Stays null until the first successful reply; row positions index straight into it.
     */
    private Notice[] mNotices;

    /**
     * The adapter holds this list itself, so loadList clears and refills it in place and then
     * notifies the adapter.
     */
    ArrayList<HashMap<String, Object>> lstItm = new ArrayList<>();
    private SimpleAdapter mAdapter;
    private P2PHandler mP2PHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        lstNotice = find(R.id.lstNotice);
        txtListEmptView = find(R.id.txtListEmptView);

        mAdapter = new SimpleAdapter(this, lstItm, R.layout.itm_notice,
                new String[]{"txtName", "txtTime"},
                new int[]{R.id.txtName, R.id.txtTime});
        lstNotice.setAdapter(mAdapter);

        lstNotice.setOnItemClickListener(this);

        mP2PHandler = P2PHandler.getInstance();
        // The request is asynchronous, so the loadList right after it shows the empty view until
        // the reply comes in.
        mP2PHandler.getNotices(mHandler);

        loadList();

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // What 1 carries a Notice[] in obj; -2 clears the notices so the empty view is shown
        // again.
        switch (msg.what) {
            case 1:
                mNotices = (Notice[]) msg.obj;
                loadList();
                break;

            case -2:
                mNotices = null;
                txtListEmptView.setVisibility(View.VISIBLE);
                lstNotice.setVisibility(View.GONE);
                loadList();
                break;
            default:
                break;
        }
    }

    private void loadList() {
        // Clearing first means an empty or null result leaves no old rows behind.
        lstItm.clear();
        if (mNotices != null && mNotices.length > 0) {
            // 载入数据
            int length = mNotices.length;
            for (int i = 0; i < length; i++) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("txtName", mNotices[i].getTitle());
                map.put("txtTime", mNotices[i].getTime());
                lstItm.add(map);
            }
            txtListEmptView.setVisibility(View.GONE);
            lstNotice.setVisibility(View.VISIBLE);
        } else {
            txtListEmptView.setVisibility(View.VISIBLE);
            lstNotice.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is checked against the current array, so a tap after the data was cleared does
        // nothing.
        if (mNotices == null || position < 0 || position >= mNotices.length)
            return;
        Intent intent = new Intent(this, NoticeViewActivity.class);
        intent.putExtra("title", mNotices[position].getTitle());
        intent.putExtra("content", mNotices[position].getContent());
        startActivity(intent);
    }
}
