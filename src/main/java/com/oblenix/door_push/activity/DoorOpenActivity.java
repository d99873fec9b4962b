package com.oblenix.door_push.activity;

import com.oblenix.door_push.R;
import com.hl.util.PromptTool;
import com.oblenix.p2p.P2PHandler;

/**
 * The same doors as DoorListActivity; a tap unlocks that door.
 */
public class DoorOpenActivity extends DoorListActivity {

    @Override
    protected void onDoor(String devCode, int devID, int cardID) {
        P2PHandler.getInstance().SendCallCmd(devCode, "unlock", devID, cardID);
        PromptTool.showToast(R.string.kai_suo_cheng_gong);
    }
}
