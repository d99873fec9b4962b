package com.oblenix.door_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hl.exception.MessageException;
import com.hl.http.BaseHttpObserver;
import com.hl.http.cache.CacheKey;
import com.hl.http.cache.CacheType;
import com.hl.http.entity.BaseResponse;
import com.hl.util.BitmapUtils;
import com.hl.util.CaughtExceptionHandler;
import com.hl.util.Timer;
import com.hl.util.Tools;
import com.hl.util.Util;
import com.oblenix.door_push.activity.SimpleWebViewAc;
import com.oblenix.door_push.entity.AppTask;
import com.oblenix.door_push.service.TalkSession;
import com.oblenix.door_push.service.TaskServer;
import com.oblenix.p2p.P2PHandler;
import com.oblenix.p2p.UDPObject;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/** The rules of the Android-bound helpers that the app rests on. */
public class RulesTest extends AppTestBase {

    private static UDPObject packet(String json) throws Exception {
        // Builds a packet from its JSON header bytes alone, with null data.
        return new UDPObject(json.getBytes(StandardCharsets.UTF_8), null);
    }

    @Test
    public void udpObjectsTakeTheirTypeFromCmdAndLengths() throws Exception {
        // A header with vlen is VIDEO even when it also carries alen.
        UDPObject both = packet("{\"cmd\":\"rtpdata\",\"vlen\":1200,\"alen\":256,\"seq\":9}");
        assertEquals(UDPObject.CMD_TYPE_VIDEO, both.getCmdType());
        assertEquals(9, both.getSeq());
        // Without vlen, alen makes it AUDID. codeidx 70000 is kept as a short, which wraps to
        // 70000 - 65536 = 4464.
        UDPObject audio = packet("{\"cmd\":\"rtpdata\",\"alen\":256,\"codeidx\":70000,\"codelastval\":-5}");
        assertEquals(UDPObject.CMD_TYPE_AUDID, audio.getCmdType());
        assertEquals((short) 70000, audio.getStepIdx());
        assertEquals(-5, audio.getLastVal());
        // rtpdata without lengths is OTHER, rtphead is VIDEO_HEAD, and call is CMD.
        assertEquals(UDPObject.CMD_TYPE_OTHER, packet("{\"cmd\":\"rtpdata\"}").getCmdType());
        assertEquals(UDPObject.CMD_TYPE_VIDEO_HEAD, packet("{\"cmd\":\"rtphead\",\"len\":16}").getCmdType());
        UDPObject call = packet("{\"cmd\":\"call\",\"id\":\"D1\",\"videowidth\":352,\"videoheight\":288}");
        assertEquals(UDPObject.CMD_TYPE_CMD, call.getCmdType());
        assertEquals("D1", call.getId());
        assertEquals(288, call.getHeight());
        try {
            // A header cut off mid-object makes the constructor throw JSONException.
            packet("{\"cmd\":\"call\",\"id\":");
            fail("a cut-off header is refused");
        } catch (JSONException expected) {
        }
        // toString ends with the data part, which is null here because the packet was built
        // without data.
        assertTrue(call.toString().endsWith("RTPData=null}"));
        // By these four cases, getlen takes len, falls back to vlen when len is 0, takes alen when
        // it is the only length, and gives 0 for a negative len.
        assertEquals(16, packet("{\"len\":16,\"vlen\":1200,\"alen\":256}").getlen());
        assertEquals(1200, packet("{\"len\":0,\"vlen\":1200,\"alen\":256}").getlen());
        assertEquals(256, packet("{\"alen\":256}").getlen());
        assertEquals(0, packet("{\"len\":-1}").getlen());
    }

    @Test
    public void talkMovesOnlyFromTheConnectedStates() throws Exception {
        // init sets up P2PHandler, which each new TalkSession is given.
        app.init();
        // From CALL_IN or CAL_OUT, talk(false) moves to the matching talk state; from the other
        // listed states it stays where it is.
        int[][] moves = {
                {TalkSession.CALL_STATE_CALL_IN, TalkSession.CALL_STATE_CALL_IN_TALK},
                {TalkSession.CALL_STATE_CAL_OUT, TalkSession.CALL_STATE_CAL_OUT_TALK},
                {TalkSession.CALL_STATE_CALL_IN_TALK, TalkSession.CALL_STATE_CALL_IN_TALK},
                {TalkSession.CALL_STATE_CAL_OUT_WAITING, TalkSession.CALL_STATE_CAL_OUT_WAITING},
                {TalkSession.CALL_STATE_IDE, TalkSession.CALL_STATE_IDE}};
        for (int[] move : moves) {
            TalkSession session = new TalkSession(P2PHandler.getInstance());
            session.setCurCallState(move[0]);
            session.talk(false);
            assertEquals(move[1], session.getCurCallState());
            // Each round ends the call from CALL_IN and waits for IDE before the next session is
            // made.
            session.setCurCallState(TalkSession.CALL_STATE_CALL_IN);
            session.talkOver(false);
            waitFor("idle", () -> session.getCurCallState() == TalkSession.CALL_STATE_IDE);
        }
    }

    @Test
    public void talkOverEndsTheCallOnce() throws Exception {
        app.init();
        TalkSession session = new TalkSession(P2PHandler.getInstance());
        // callIn puts the session into a call with DOOR, so talkOver has a call to end.
        session.callIn(DOOR, 0, 0, 352, 288);
        int over = standIns.doors.heard("over");
        session.talkOver(true);
        // The second talkOver, right after the first, must not send another over.
        session.talkOver(true);
        waitFor("over at the door", () -> standIns.doors.heard("over") == over + 1);
        // The extra 300 ms gives a late second over time to arrive before the count is checked
        // again.
        Thread.sleep(300);
        assertEquals(over + 1, standIns.doors.heard("over"));
        assertEquals(TalkSession.CALL_STATE_IDE, session.getCurCallState());
    }

    @Test
    public void taskAddedBeforeAListenerWaitsForIt() throws Exception {
        TaskServer server = new TaskServer();
        AppTask task = new AppTask();
        // The task is added before any listener exists, and it must reach the listener once one
        // registers; poll waits up to 5 s.
        server._addTask(task);
        BlockingQueue<AppTask> got = new ArrayBlockingQueue<>(1);
        server.registerListener(got::add);
        assertSame(task, got.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void timerFiresOnceUnlessCancelled() throws Exception {
        AtomicInteger fired = new AtomicInteger(), cancelled = new AtomicInteger();
        // Both timers are set to 200 ms. The second is cancelled before it fires, so cancel
        // returns true there, while cancel on the first after it has fired returns false.
        Timer timer = Timer.createTimer(200, fired::incrementAndGet);
        Timer stopped = Timer.createTimer(200, cancelled::incrementAndGet);
        assertTrue(stopped.cancel());
        // join waits up to 3 s for each timer to end before the firings are counted.
        timer.join(3000);
        stopped.join(3000);
        assertEquals(1, fired.get());
        assertEquals(0, cancelled.get());
        assertFalse(timer.cancel());
    }

    @Test
    public void exceptionsShowTheirToast() {
        CaughtExceptionHandler.handle(app, new UnknownHostException());
        waitForToast("请检查网络连接");
        CaughtExceptionHandler.handle(app, new ConnectException());
        waitForToast("请检查网络连接");
        CaughtExceptionHandler.handle(app, new SocketTimeoutException());
        waitForToast("网络连接超时");
        CaughtExceptionHandler.handle(app, new HttpException(Response.error(500, ResponseBody.create(null, ""))));
        // A 500 is shown as its code followed by the exception's message.
        waitForToast("错误500:HTTP 500 Response.error()");
        CaughtExceptionHandler.handle(app, new MessageException("出错了"));
        waitForToast("出错了");
        // The toast count so far; the 401 and the IllegalStateException below must leave it
        // unchanged once the main looper has run.
        int shown = ShadowToast.shownToastCount();
        CaughtExceptionHandler.handle(app, new HttpException(Response.error(401, ResponseBody.create(null, ""))));
        CaughtExceptionHandler.handle(app, new IllegalStateException());
        // A condition that holds at once makes waitFor idle the main looper exactly one time.
        waitFor("the main looper", () -> true);
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    private static void observe(BaseHttpObserver<BaseResponse> observer, String json) {
        observer.onNext(new Gson().fromJson(json, BaseResponse.class));
    }

    @Test
    public void httpAnswersGoToDataOrFailure() {
        List<String> calls = new ArrayList<>();
        BaseHttpObserver<BaseResponse> observer = new BaseHttpObserver<BaseResponse>(app, false) {
            @Override
            public void handleResponseData(BaseResponse t) {
                calls.add("data " + t.getTitle());
            }

            @Override
            public void handleResponseFail(String message) {
                calls.add("fail " + message);
            }
        };
        // errorcode 0 goes to handleResponseData, while errorcode 3 goes to handleResponseFail
        // with errormsg, which is also toasted.
        observe(observer, "{\"errorcode\":0,\"title\":\"t\"}");
        observe(observer, "{\"errorcode\":3,\"errormsg\":\"未绑定\"}");
        waitForToast("未绑定");
        // An observer tied to a finishing activity drops even a successful answer, so closed is
        // never added.
        SimpleWebViewAc closing = Robolectric.buildActivity(SimpleWebViewAc.class).setup().get();
        closing.finish();
        observe(new BaseHttpObserver<BaseResponse>(closing) {
            @Override
            public void handleResponseData(BaseResponse t) {
                calls.add("closed");
            }
        }, "{\"errorcode\":0}");
        assertEquals(List.of("data t", "fail 未绑定"), calls);
    }

    @Test
    public void cacheKeysNeedKeyAndTypeAndJoinTheApp() {
        TypeToken<String> type = new TypeToken<String>() {
        };
        // The full key string is pinned as built from CACHE_KEY_USERINFO and the suffix x.
        assertEquals("userinfo$1$0$1x", new CacheType(CacheKey.CACHE_KEY_USERINFO, "x", type).getKey());
        // An empty key, a null key and a null type must each make the CacheKey constructor throw
        // NullPointerException.
        for (Object[] bad : new Object[][]{{"", type}, {null, type}, {"k", null}}) {
            try {
                new CacheKey((String) bad[0], (TypeToken) bad[1]);
                fail("accepted " + bad[0] + ", " + bad[1]);
            } catch (NullPointerException expected) {
                // the key or the type is missing
            }
        }
    }

    @Test
    public void sampleSizesArePowersOfTwoThenMultiplesOfEight() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // A 4000 by 3000 image limited to 1,000,000 pixels gives 4, and limited to 1,500,000
        // pixels still gives 4, the same power of two.
        assertEquals(4, BitmapUtils.computeSampleSize(options, -1, 1_000_000));
        assertEquals(4, BitmapUtils.computeSampleSize(options, -1, 1_500_000));
        // A 300 side gives 16, a multiple of eight above 8, and with neither limit set the size is
        // 1.
        assertEquals(16, BitmapUtils.computeSampleSize(options, 300, -1));
        assertEquals(1, BitmapUtils.computeSampleSize(options, -1, -1));
        // Both limits together give 8.
        assertEquals(8, BitmapUtils.computeSampleSize(options, 500, 1_000_000));
    }

    @Test
    public void freeSpaceAboveTwoGigabytesKeepsItsSize() {
        // 2,000,000 blocks in all with 1,000,000 free and available; the expected size is the
        // available blocks times ShadowStatFs.BLOCK_SIZE, multiplied as a long so it can pass the
        // int range.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 1_000_000, 1_000_000);
        assertEquals(1_000_000L * ShadowStatFs.BLOCK_SIZE, Tools.getAvailableInternalMemorySize());
    }

    @Test
    public void matrixFitsTheFrameAndAppInfoReadsTheManifest() throws Exception {
        Matrix matrix = new Matrix();
        // Two frame sizes pin what computeMatrix writes: 1080 by 1920 gives scale 3.75 and x
        // offset 300 with no y offset, and 1000 by 704 gives scale 2 and y offset 212.
        Util.computeMatrix(matrix, 1080, 1920);
        float[] v = new float[9];
        matrix.getValues(v);
        assertEquals(3.75f, v[Matrix.MSCALE_X], 0.001f);
        assertEquals(300f, v[Matrix.MTRANS_X], 0.001f);
        assertEquals(0f, v[Matrix.MTRANS_Y], 0.001f);
        // The same matrix is reused, so its values are read again after the second call.
        Util.computeMatrix(matrix, 1000, 704);
        matrix.getValues(v);
        assertEquals(2f, v[Matrix.MSCALE_X], 0.001f);
        assertEquals(212f, v[Matrix.MTRANS_Y], 0.001f);
        assertEquals("1.0", Util.getAppInfo(app).getVersionName());
        // getAppInfo returns null for a package name the package manager does not know.
        assertNull(Util.getAppInfo(new android.content.ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.not.installed";
            }
        }));
    }
}
