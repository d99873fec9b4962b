package com.oblenix.door_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Vibrator;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.oblenix.door_push.activity.DoorListActivity;
import com.oblenix.door_push.activity.DoorOpenActivity;
import com.oblenix.door_push.activity.VideoTalkActivity;
import com.oblenix.door_push.service.TalkSession;
import com.oblenix.p2p.P2PHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Calls to and from the door stand-in, talk audio, unlock. */
public class CallTest extends AppTestBase {

    /**
     * Installed before each test, so any AudioRecord the talk path opens reads from this source
     * instead of returning at once.
     */
    @Before
    public void pacedMicrophone() {
        // a real microphone gives 8000 samples a second; Robolectric's would return at once
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Sleeps size / 8 milliseconds, which matches 8000 samples a second: a
                    // 1024-sample read sleeps 128 ms.
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    // An interrupt ends the read with nothing read.
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    // Fills a sine of amplitude 4000 with a period of 6π, about 18.85 samples, so
                    // the encoder gets a signal that is not silent.
                    buffer[offset + i] = (short) (4000 * Math.sin(i / 3.0));
                }
                return size;
            }
        });
    }

    /**
     * getDeclaredField looks only at the object's own class, so the field must be declared there
     * and not in a superclass. Any reflection failure becomes an AssertionError that fails the
     * test.
     */
    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The talk screen as the system opens it, with its video surface created. */
    private ActivityController<VideoTalkActivity> talkScreen() {
        // Takes the VideoTalkActivity intent that the tap or the incoming call started, dropping
        // other started activities, and builds the activity with its extras.
        Intent open = nextStarted(VideoTalkActivity.class);
        ActivityController<VideoTalkActivity> talk = Robolectric.buildActivity(VideoTalkActivity.class, open).setup();
        // Robolectric creates no surface of its own, so each registered callback is told of one by
        // hand, through a holder whose getSurface returns this SurfaceTexture-backed Surface.
        Surface surface = new Surface(new SurfaceTexture(1));
        SurfaceView view = talk.get().findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
                @Override
                public Surface getSurface() {
                    return surface;
                }
            });
        }
        return talk;
    }

    private void tapFirstDoor(Class<? extends DoorListActivity> screen) {
        signedIn();
        // The screen is DoorListActivity or a subclass of it, and the signed-in account must list
        // two doors.
        ListView doors = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.lstNotice);
        assertEquals(2, doors.getAdapter().getCount());
        // performItemClick with a null view acts on position 0, the first door.
        doors.performItemClick(null, 0, 0);
    }

    @Test
    public void answeredCallShowsVideoAndHangUpSendsOver() {
        tapFirstDoor(DoorListActivity.class);
        ActivityController<VideoTalkActivity> talk = talkScreen();
        TalkSession session = P2PHandler.getTalkSession();
        assertEquals(TalkSession.CALL_STATE_CAL_OUT, session.getCurCallState());
        // A non-null mVideoDecoder shows that frames from the door reached decoding on the surface
        // from talkScreen.
        waitFor("video frames at the decoder", () -> field(session, "mVideoDecoder") != null);

        // The count is taken before the click, so exactly one more over is expected after it.
        int over = standIns.doors.heard("over");
        click(talk.get().findViewById(R.id.btnHuangUp));
        assertTrue(talk.get().isFinishing());
        // Pause, stop and destroy run before the keyguard check, so the state is checked after the
        // screen is gone.
        talk.pause().stop().destroy();
        KeyguardManager.KeyguardLock keyguard = app.getSystemService(KeyguardManager.class).newKeyguardLock("test");
        assertTrue("keyguard enabled again", ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard)).isEnabled());
        waitFor("over at the door", () -> standIns.doors.heard("over") == over + 1);
        // The return to CALL_STATE_IDE may lag behind the over, so it is waited for as well.
        waitFor("idle", () -> session.getCurCallState() == TalkSession.CALL_STATE_IDE);
    }

    @Test
    public void unansweredCallFails() {
        // the door list comes from the web stand-in; no door may answer the tap's "call"
        standIns.doors.offline = true;
        // Only the failure toast and an idle session are checked here; no talk screen is awaited.
        tapFirstDoor(DoorListActivity.class);
        waitForToast("呼叫失败");
        assertEquals(TalkSession.CALL_STATE_IDE, P2PHandler.getTalkSession().getCurCallState());
    }

    @Test
    public void incomingCallRingsThenTalksBothWays() {
        signedIn();
        // RECORD_AUDIO is left out on purpose, so the first talk click has to ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
        // The door calls the app, which opens the talk screen itself; talkScreen then takes that
        // started intent.
        standIns.doors.callApp(DOOR);
        ActivityController<VideoTalkActivity> talk = talkScreen();
        TalkSession session = P2PHandler.getTalkSession();
        assertEquals(TalkSession.CALL_STATE_CALL_IN, session.getCurCallState());
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
        // The ring shows as vibration, which must stop once talk starts.
        assertTrue("the ring vibrates", vibrator.isVibrating());

        // Taken before the refused click, which must not add a talk.
        int talks = standIns.doors.heard("talk"), audio = standIns.doors.heard("audio");
        // without the microphone, talk asks for it and does not start
        click(talk.get().findViewById(R.id.btnTalk));
        assertEquals(TalkSession.CALL_STATE_CALL_IN, session.getCurCallState());
        // The refused click asked for RECORD_AUDIO among the permissions it requested.
        assertTrue(Arrays.asList(shadowOf(talk.get()).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(talk.get().findViewById(R.id.btnTalk));
        // With the permission, the second click moves CALL_IN to CALL_IN_TALK, stops the
        // vibration, hides layoutTalk and sends exactly one talk.
        assertEquals(TalkSession.CALL_STATE_CALL_IN_TALK, session.getCurCallState());
        assertFalse(vibrator.isVibrating());
        assertEquals(View.GONE, talk.get().findViewById(R.id.layoutTalk).getVisibility());
        assertEquals(talks + 1, standIns.doors.heard("talk"));
        // More than three audio packets at the door show that the paced capture keeps flowing, not
        // just that one packet was sent.
        waitFor("app audio at the door", () -> standIns.doors.heard("audio") > audio + 3);
        // The other direction: an audioDecodedDataLength of 1024 on the session's player shows
        // that door audio was decoded.
        waitFor("door audio at the player", () -> {
            Object player = field(session, "mAudioDecode");
            return player != null && (int) field(player, "audioDecodedDataLength") == 1024;
        });

        // Finishing may come only after the main looper runs, so it is waited for; the session is
        // IDE by then.
        talk.get().onBackPressed();
        waitFor("the screen closed", () -> talk.get().isFinishing());
        assertEquals(TalkSession.CALL_STATE_IDE, session.getCurCallState());
    }

    @Test
    public void unlockReachesTheDoor() {
        // Read before tapFirstDoor, whose tap on DoorOpenActivity sends unlock instead of a call.
        int unlocks = standIns.doors.heard("unlock");
        tapFirstDoor(DoorOpenActivity.class);
        waitForToast("开锁成功");
        waitFor("unlock at the door", () -> standIns.doors.heard("unlock") == unlocks + 1);
    }
}
