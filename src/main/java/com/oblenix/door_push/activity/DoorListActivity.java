/*
 * Lists the doors that P2PHandler holds when the screen opens, with each door's name in the name
 * field and its P2P code in the time field. A tap passes that door's code, device id and card id
 * to onDoor, which subclasses override to act differently.
 */
package com.oblenix.door_push.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblenix.door_push.R;
import com.oblenix.door_push.activity.base.BaseActivity;
import com.oblenix.door_push.http.DeviceBean;
import com.oblenix.p2p.P2PHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The account's doors; a tap calls that door and shows its video when it answers.
 */
public class DoorListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private List<DeviceBean> mDoors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<HashMap<String, Object>> lstItm = new ArrayList<>();
        // Read only once, so doors that arrive later show up only when the screen is created
        // again; null leaves the empty view.
        mDoors = P2PHandler.getInstance().mDoorList;
        if (mDoors != null) {
            // Rows are built in list order, so a row's position is also the door's index in
            // mDoors.
            for (DeviceBean door : mDoors) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("txtName", door.getDevName());
                map.put("txtTime", door.getDevCode());
                lstItm.add(map);
            }
        }
        setListContent(lstItm);
        this.<ListView>find(R.id.lstNotice).setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceBean door = mDoors.get(position);
        // DevID and CardID arrive as strings and are parsed here; a non-numeric value throws
        // NumberFormatException.
        onDoor(door.getDevCode(), Integer.parseInt(door.getDevID()), Integer.parseInt(door.getCardID()));
    }

    protected void onDoor(String devCode, int devID, int cardID) {
        P2PHandler.getInstance().call(devCode, devID, cardID);
    }
}
