package com.oblenix.door_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hl.codec.ADPCMCodec;
import com.hl.codec.ADPCMObject;
import com.oblenix.door_push.activity.CallRecordActivity;
import com.oblenix.door_push.activity.MainActivity;
import com.oblenix.door_push.activity.NoticeActivity;
import com.oblenix.door_push.activity.NoticeViewActivity;
import com.oblenix.door_push.activity.SettingActivity;
import com.oblenix.door_push.entity.DoorConfig;
import com.oblenix.p2p.P2PHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Call records, notices and binding the door over the P2P stand-ins, and the ADPCM codec of
 * native-lib.
 */
public class P2PTest extends AppTestBase {

    /** The settings item binds the account's first door through MainActivity. */
    private void bindFirstDoor() {
        signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.<GridView>findViewById(R.id.gridview).performItemClick(null, 4, 4);
        // Grid item 4 starts SettingActivity for a result; its intent is needed both to build the
        // screen and to deliver the result back.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        // itmConfig finishes the settings screen with a result code. That code is passed to main
        // by hand, since separately built activities get no routed result, and main's bind then
        // shows the success toast.
        click(settings.findViewById(R.id.itmConfig));
        assertTrue(settings.isFinishing());
        shadowOf(main).receiveResult(open, shadowOf(settings).getResultCode(), null);
        waitForToast("配置成功");
    }

    @Test
    public void bindSavesConfigThatANewHandlerReads() throws InterruptedException {
        // Timed from before signedIn, so the 5.5 s bound covers sign-in and bind together and
        // stays under the 6 s wait that a missing reply would take.
        long start = System.currentTimeMillis();
        int binds = standIns.doors.heard("BindDoor");
        bindFirstDoor();
        // the reply ends the wait before its 6 s timeout, and the door is asked once
        assertTrue("the reply ends the wait", System.currentTimeMillis() - start < 5500);
        // The extra half second gives a repeated BindDoor time to reach the door before the count
        // is checked.
        Thread.sleep(500);
        assertEquals(binds + 1, standIns.doors.heard("BindDoor"));
        // The config is read after destory, so it has to come from what the bind stored, not from
        // the old handler's state.
        P2PHandler.getInstance().destory();
        DoorConfig config = P2PHandler.getInstance().getConfig();
        assertEquals(DOOR, config.getDevID());
        assertEquals("C01", config.getCenterID());
        assertEquals("02", config.getDyh());
    }

    private ListView list(Activity activity) {
        return activity.findViewById(R.id.lstNotice);
    }

    @Test
    public void noticesOfTheAddressListedAndOpened() {
        bindFirstDoor();
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // Notices load asynchronously, so the list is polled until both notices of the address are
        // there.
        waitFor("notices", () -> list(notices).getAdapter().getCount() == 2);
        // Position 1, the second notice, is opened, and its title and content are checked.
        list(notices).performItemClick(null, 1, 1);
        Intent open = nextStarted(NoticeViewActivity.class);
        NoticeViewActivity view = Robolectric.buildActivity(NoticeViewActivity.class, open).setup().get();
        assertEquals("电梯保养", view.<TextView>findViewById(R.id.txtTitle).getText().toString());
        assertEquals("1栋2单元电梯12月18日保养，暂停使用。", view.<TextView>findViewById(R.id.txtContent).getText().toString());
    }

    @Test
    public void callRecordsOfTheBoundDoorListed() {
        bindFirstDoor();
        CallRecordActivity records = Robolectric.buildActivity(CallRecordActivity.class).setup().get();
        waitFor("records", () -> list(records).getAdapter().getCount() == 2);
        // When there are records, the empty-list view stays hidden.
        assertEquals(View.GONE, records.findViewById(R.id.txtListEmptView).getVisibility());
    }

    @Test
    public void noReplyWithinTheWaitFailsOrShowsEmptyView() {
        bindFirstDoor();
        // Offline from here on, so config gets no answer and the notices screen later waits out
        // its timeout.
        standIns.doors.offline = true;
        // the bind's earlier reply is not taken for this one
        P2PHandler.getInstance().config(DOOR, new Handler(Looper.getMainLooper()));
        waitForToast("配置失败");
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // The progress dialog must first appear and then close when the wait ends with no reply,
        // leaving an empty list with the empty view visible.
        waitFor("the progress dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        waitFor("the end of the wait", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list(notices).getAdapter().getCount());
        assertEquals(View.VISIBLE, notices.findViewById(R.id.txtListEmptView).getVisibility());
    }

    @Test
    public void adpcmKeepsAToneWithinASmallError() {
        // Loaded before ADPCMCodec's native methods are called.
        System.loadLibrary("native-lib");
        ADPCMCodec codec = new ADPCMCodec();
        codec.codecInit();
        // 512 samples are 1024 bytes of PCM. Encoding them to 256 code bytes is 4 bits a sample,
        // and decoding gives 1024 bytes back.
        short[] pcm = new short[512], decoded = new short[512];
        byte[] code = new byte[256];
        int worst = 0;
        for (int block = 0; block < 4; block++) {
            for (int i = 0; i < pcm.length; i++) {
                // A 440 Hz tone at 8000 samples a second with amplitude 10000. It runs on without
                // a break across the four blocks, because the sample index continues from block *
                // 512.
                pcm[i] = (short) (10000 * Math.sin(2 * Math.PI * 440 * (block * 512 + i) / 8000.0));
            }
            // The decoder is given the step index and last value from this block's encode.
            ADPCMObject state = codec.audioencode(pcm, pcm.length * 2, code);
            assertEquals(256, state.GetCodeSize());
            assertEquals(1024, codec.audiodecode(code, 256, decoded, state.GetStepIdx(), state.GetLastVal()));
            // The first 64 samples of block 0 are left out, where ADPCM's step size is still
            // adapting from its initial value; later blocks are counted from sample 0.
            for (int i = block == 0 ? 64 : 0; i < pcm.length; i++) {
                worst = Math.max(worst, Math.abs(pcm[i] - decoded[i]));
            }
        }
        // The worst absolute error must stay under 1000, a tenth of the amplitude.
        assertTrue("worst error " + worst, worst < 1000);
    }
}
