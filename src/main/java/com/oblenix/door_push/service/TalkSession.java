/*
 * Runs one intercom call at a time with a remote device through the P2P handler. call() or
 * callIn() record the remote id and the device and card ids, and move the state out of idle:
 * call() through a background CallThread, callIn() directly. Once a call is set up, initCall
 * starts three helper threads that share mCurCallState and leave their loops once it is idle
 * again: a periodic UDP packet sender, a liveness watcher fed by keep() from incoming media, and a
 * countdown that hangs up at zero. talk() starts microphone capture and audio playback; decoded
 * video needs onVideoHead before onVideoData, and talkOver() tears everything down under the
 * session lock and returns to idle.
 */
package com.oblenix.door_push.service;

import android.content.Intent;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.Surface;

import com.oblenix.door_push.APP;
import com.oblenix.door_push.R;
import com.oblenix.door_push.activity.DoorListActivity;
import com.oblenix.door_push.activity.VideoTalkActivity;
import com.oblenix.door_push.activity.base.BaseActivity;
import com.oblenix.p2p.P2PHandler;
import com.blankj.utilcode.util.ActivityUtils;
import com.hl.codec.AudioDecode;
import com.hl.codec.AudioDecodeObj;
import com.hl.codec.AudioSend;
import com.hl.codec.VideoDecoder;
import com.hl.log.Log;
import com.hl.util.PromptTool;
import com.hl.util.Tools;
import com.hl.util.protocol.ClassToArray;

import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;
import java.util.Vector;

public class TalkSession implements AudioSend.AudioCallback{
    public static final int WAIT_TIMEOUT = 6000;
    public static final int TALK_TIMEOUT = 5000;
    public static final String TAG = TalkSession.class.getSimpleName();

    /**
     * Call states are distinct single-bit values (1, 2, 4, 8, 16, 32, 64), but this class compares
     * them only with ==, so a session is in exactly one state at a time.
     */
    public static int CALL_STATE_IDE = 1;
    public static int CALL_STATE_CALL_IN = CALL_STATE_IDE << 1;
    public static int CALL_STATE_CALL_IN_TALK = CALL_STATE_CALL_IN << 1;
    public static int CALL_STATE_CAL_OUT_WAITING = CALL_STATE_CALL_IN_TALK << 1;
    public static int CALL_STATE_CAL_OUT = CALL_STATE_CAL_OUT_WAITING << 1;
    public static int CALL_STATE_CAL_OUT_TALK = CALL_STATE_CAL_OUT << 1;
    public static int CALL_STATE_FAILED = CALL_STATE_CAL_OUT_TALK << 1;
    // callState

    public static int VIDEO_CODER_STATE_IDE = -1;
    /**
     * Shifting -1 left gives -2 and then -4, so the coder states are -1, -2 and -4; this class
     * only ever assigns the idle value.
     */
    public static int VIDEO_CODER_STATE_READY = VIDEO_CODER_STATE_IDE << 1;
    public static int VIDEO_CODER_STATE_INITED = VIDEO_CODER_STATE_READY << 1;

    /**
     * The device and card ids are sent with every call, talk, unlock and over command for the
     * current remote id.
     */
    private int mCallDevID;
    private int mCallCardID;
    private P2PHandler mP2PHandler;

    /**
     * Video size handed to VideoDecoder when it is created; set by callIn() for incoming calls and
     * by answer() for outgoing ones.
     */
    private int mHeight;
    private int mWidth;

    private int videoWidth, videoHeight;
    private int timestamp;

    private VideoDecoder mVideoDecoder;
    /**
     * Read by the helper threads without taking the session lock; setting it to idle is what ends
     * their loops.
     */
    private int mCurCallState ;
    private int videoCoderState;

    /**
     * Filled by onAudioData on the receiving side and drained by the AudioDecode built in talk()
     * over this same Vector, whose synchronized methods let the two threads share it.
     */
    private Vector<AudioDecodeObj> audioDataVector;

    /**
     * Set by onVideoHead and fed to each new decoder before its first frame; talkOver clears it,
     * so a new call must receive a fresh header before any video is decoded.
     */
    private byte[] videoHead;

    private TalkKeep mTalkKeep;
    private CallThread mCallThread;
    private String curRemoteId;
    private TalkDataSender mTalkDataSender;
    private TalkTimer mTalkTimer;

    /**
     * Alias of this used as the lock object by inner threads and by the teardown lambda, matching
     * the monitor used by the synchronized methods.
     */
    private final TalkSession mTalkSession;
    boolean audioDecoed = false;
    private AudioTrack mAudioTrack;
    private int bufferSize = 0;
    private AudioDecode mAudioDecode;
    private AudioSend mAudioSend;

    private byte[] audioData;
    private byte[] audioBytesData;
    private int audioBytesDataLength;
    private byte[] temp;


    public TalkSession(P2PHandler p2PHandler){
        audioDecoed = false;
        mCurCallState = CALL_STATE_IDE;
        videoCoderState = VIDEO_CODER_STATE_IDE;
        mAudioTrack = null;
        bufferSize = 0;
        audioDataVector = new Vector<>();


        audioData = null;
        audioBytesData = new byte[10800];
        audioBytesDataLength = -1;
        temp = new byte[4096];


        mTalkSession = this;
        // Throws NullPointerException with this message, so a session can never exist without a
        // handler.
        Objects.requireNonNull(p2PHandler, "p2pHandler is null!");
        this.mP2PHandler = p2PHandler;
    }

    public void setCurCallState(int status) {
        mCurCallState = status;
    }

    public int getCurCallState() {
        return mCurCallState;
    }

    /**
     * 对讲
     */
    public synchronized void talk(boolean sendTalkCmd) {
        // Once talking, repeat calls do nothing. From other states audio still starts, but only
        // CALL_IN and CAL_OUT advance to a talk state.
        if ((mCurCallState == CALL_STATE_CAL_OUT_TALK) || (mCurCallState == CALL_STATE_CALL_IN_TALK)) {
            return;
        }
        // A failed send is only printed; local audio and the timer still start.
        if (sendTalkCmd) {
            try {
                mP2PHandler.SendCallCmd(curRemoteId, "talk", mCallDevID, mCallCardID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Resets the countdown from the 30 s ringing window to three minutes of talk time.
        if (mTalkTimer != null) {
            mTalkTimer.startTalk();
        }
        // AudioSend must exist before AudioDecode, which takes its session id; both are created
        // once per call and reused until talkOver nulls them.
        if (mAudioSend == null) {
            mAudioSend = new AudioSend(this);
            mAudioSend.startRecord();
        }
        if (mAudioDecode == null) {
            mAudioDecode = new AudioDecode(audioDataVector,mAudioSend.getSessionId());
            mAudioDecode.start();
        }
        if (mCurCallState == CALL_STATE_CALL_IN) {
            mCurCallState = CALL_STATE_CALL_IN_TALK;
        } else if (mCurCallState == CALL_STATE_CAL_OUT) {
            mCurCallState = CALL_STATE_CAL_OUT_TALK;
        }
        Log.i(TAG, "start talk...");

    }

    /**
     * 呼叫
     */
    public boolean call(final String remoteID, int DevID, int CallID) {
        // A null or empty id returns false and starts no thread.
        if (TextUtils.isEmpty(remoteID)) {
            return false;
        }
        curRemoteId = remoteID;
        mCallDevID = DevID;
        mCallCardID = CallID;

        // Returns true as soon as the thread starts; the thread itself gives up if a call is
        // already in progress.
        mCallThread = new CallThread();
        mCallThread.start();
        return true;
    }

    /**
     * 呼入
     */
    public void callIn(String remoteId, int DevID, int CallID, int Width, int Height) {
        this.curRemoteId = remoteId;
        this.mCallDevID = DevID;
        this.mCallCardID = CallID;
        // Sets the incoming state without checking the current one, before initCall, because the
        // helper threads stop at once if they see idle.
        this.mCurCallState = CALL_STATE_CALL_IN;
        this.mWidth = Width;
        this.mHeight = Height;
        initCall();
        Intent intent = new Intent(APP.getApp(), VideoTalkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        APP.getApp().startActivity(intent);
    }

        /**
         * 启动通话相关线程
         */
    private void initCall() {
        // Each helper thread checks mCurCallState in its loop, so the state must already be
        // non-idle when this runs.
        mTalkDataSender = new TalkDataSender();
        mTalkDataSender.start();
        mTalkKeep = new TalkKeep();
        mTalkKeep.start();
        mTalkTimer = new TalkTimer();
        mTalkTimer.start();
    }

    @Override
    public void onAudioEncoder(byte[] data){
        // Each encoded microphone buffer goes straight out over UDP, with no queueing.
        mP2PHandler.UDPSendRTPData(data);
    }

    /**
     * 挂断
     */
    public void talkOver(final boolean sendCallOver) {
        Tools.printStackTrace();
        // Teardown runs on a new thread, so talkOver returns at once; the lambda takes the same
        // lock as the synchronized methods.
        Schedulers.newThread().scheduleDirect(() -> {
            synchronized (mTalkSession) {
                // A second hangup while already idle does nothing, so the timer's own talkOver
                // after a manual hangup sends no extra over command.
                if (mCurCallState != CALL_STATE_IDE) {
                    if (mVideoDecoder != null) {
                        mVideoDecoder.release();
                        mVideoDecoder = null;
                    }
                    if (mTalkKeep != null) {
                        mTalkKeep.end();
                        mTalkKeep = null;
                    }
                    if (mTalkTimer != null) {
                        mTalkTimer.end();
                        mTalkTimer = null;
                    }
                    if (mAudioDecode != null){
                        mAudioDecode.stopAudioPlayer();
                        mAudioDecode = null;
                    }
                    if (mAudioSend != null){
                        mAudioSend.free();
                        mAudioSend = null;
                    }


                    VideoTalkActivity.finishActivity();
                    // Going idle makes the data sender, keep-alive and timer threads fall out of
                    // their loops on their next check.
                    mCurCallState = CALL_STATE_IDE;
                    videoCoderState = VIDEO_CODER_STATE_IDE;
                    videoHead = null;
                    // The over command is sent only when requested and a remote id is still
                    // recorded.
                    if (sendCallOver) {
                        if(!TextUtils.isEmpty(curRemoteId)){
                            mP2PHandler.SendCallCmd(curRemoteId, "over", mCallDevID, mCallCardID);
                        }
                    }
                    Log.d(TAG, "Talk over...");
                    curRemoteId = null;
                }
            }
        });
    }

    /**
     * 接听
     */
    public synchronized void answer(int Width, int Height) {
        this.mWidth = Width;
        this.mHeight = Height;
        // mCallThread is cleared when its run() ends, so an answer that arrives after the call
        // thread has finished only stores the size.
        if (mCallThread != null) {
            mCallThread.callAsw();
        }
    }

    /**
     * 开锁
     */
    public void unlock() {
        try {
            mP2PHandler.SendCallCmd(curRemoteId, "unlock", mCallDevID, mCallCardID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "unlock...");
    }

    /**
     * Each short becomes two bytes, low byte first: 0x0102 becomes 02 01, and the result is twice
     * the input length.
     */
    private byte[] toByteArray(short[] ShortData){
        ByteBuffer buf = ByteBuffer.allocate(ShortData.length*2);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        for (short s : ShortData) {
            buf.putShort(s);
        }
        return buf.array();
    }

    public void onVideoHead(byte[] data) {
        videoHead = data;
        // Every incoming header, video or audio packet refreshes the keep-alive time.
        keep();
    }

    public void onVideoData(byte[] data, int len) {
        decodeVideo(data, len, true);
        keep();
    }

    public void onAudioData(byte[] buff, int len,short StepIdx,short LastVal) {
        // Audio that arrives before talk() has created the decoder is dropped rather than queued.
        if (mAudioDecode != null) {
            AudioDecodeObj audioDecodeObj = new AudioDecodeObj(StepIdx, LastVal, buff);
            audioDataVector.add(audioDecodeObj);
        }
        keep();
    }

    public void keep() {
        if (mTalkKeep != null) {
            mTalkKeep.keep();
        }
    }

    public synchronized void initDecoder() {
        if (mCurCallState != CALL_STATE_CAL_OUT && mCurCallState != CALL_STATE_CALL_IN) {
            return;
        }

        if (videoCoderState != VIDEO_CODER_STATE_IDE) {
            return;
        }
    }

    public synchronized void decodeVideo(byte[] data, int len, boolean isFirst) {
        // Frames are dropped while idle, while the activity has no surface, or before a header has
        // arrived.
        if(mCurCallState == TalkSession.CALL_STATE_IDE){
            return;
        }
        Surface surface = VideoTalkActivity.getSurface();
        if(surface == null){
            return;
        }
        if(videoHead == null){
            return;
        }

        try {
            // The first usable frame creates the decoder at mWidth by mHeight and feeds it the
            // stored header first; any decode error is printed and that frame is skipped.
            if(mVideoDecoder == null){
                mVideoDecoder = new VideoDecoder(surface, mWidth, mHeight);
                mVideoDecoder.decode(videoHead);
            }
            mVideoDecoder.decode(data);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 呼叫线程
     */
    public class CallThread extends Thread {
        @Override
        public void run() {
            // The idle check and the switch to waiting happen under the session lock, so two
            // concurrent call() requests cannot both proceed.
            synchronized (mTalkSession) {
                if (mCurCallState != CALL_STATE_IDE) { // 呼叫中
                    return;
                }
                mCurCallState = CALL_STATE_CAL_OUT_WAITING;
            }
            BaseActivity.showProgressDialog(R.string.zheng_zai_hu_jiao);

            try {
                // The command is sent while holding this thread's monitor, and callAsw is
                // synchronized on the same thread, so an answer cannot notify before wait starts;
                // wait then gives up after 6000 ms.
                synchronized (this) {
                    mP2PHandler.SendCallCmd(curRemoteId, "call", mCallDevID, mCallCardID);
                    wait(WAIT_TIMEOUT);
                }
                // If no answer moved the state to CAL_OUT within the wait, the call is reported
                // failed and the session goes back to idle.
                if (mCurCallState != CALL_STATE_CAL_OUT) {
                    BaseActivity.hideProgressDialog();
                    PromptTool.showToast(R.string.hu_jiao_shi_bai);
                    mCurCallState = CALL_STATE_IDE;
                    return;
                }

                initCall(); // 初始化一些资源
                ActivityUtils.startActivity(VideoTalkActivity.class);
            } catch (Exception e) {
                e.printStackTrace();
                mCurCallState = CALL_STATE_IDE;
            }
            DoorListActivity.hideProgressDialog();
            mCallThread = null;
        }

        /**
         * Runs on the caller of answer(); only a waiting outgoing call advances to CAL_OUT, and
         * the final notify wakes run() from its wait.
         */
        synchronized void callAsw() {
            if (mCurCallState == CALL_STATE_CAL_OUT_WAITING) {
                mCurCallState = CALL_STATE_CAL_OUT;
                mTalkSession.notify();
            }
            notify();
        }
    }

    /**
     * 保持链接，超时后结束检测
     */
    private class TalkKeep extends Thread {
        /**
         * Written by the receiving threads through keep() and read by run() to measure silence.
         */
        private long keepTime;
        private boolean running = true;

        public void keep() {
            keepTime = System.currentTimeMillis();
        }

        public synchronized void end() {
            notify();
            running = false;
        }

        @Override
        public void run() {
            keepTime = System.currentTimeMillis();
            // Wakes at least every TALK_TIMEOUT ms. It stops when no keep() arrives for that long,
            // when end() is called, or when the call goes idle. It never hangs up by itself.
            do {
                try {
                    synchronized (this) {
                        wait(TALK_TIMEOUT);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (running && System.currentTimeMillis() - keepTime < TALK_TIMEOUT
                    && mCurCallState != CALL_STATE_IDE);
            // Clears the session's reference, so keep() stops forwarding once the watcher has
            // ended.
            mTalkKeep = null;
            Log.i(TAG, "Talk keep end...");
        }
    }

    /**
     * 定时器，通话计时，超时自动挂断
     */
    private class TalkTimer extends Thread {
        private int timer;
        private boolean running = true;

        synchronized void end() {
            timer = 0;
            running = false;
            notify();
        }

        synchronized void startTalk() {
            // 3 × 60 × 1000 = 180000 ms of talk time once talking starts.
            timer = 3 * 60 * 1000;
            notify();
        }

        @Override
        public void run() {
            // A 30000 ms ringing window; at 500 ms per step that is 60 UI updates before hangup.
            timer = 30 * 1000;
            try {
                while (running && timer > 0 && mCurCallState != CALL_STATE_IDE) {
                    // Shows the remaining milliseconds, for example 29500 after the first step.
                    VideoTalkActivity.updateTalkTime(timer);
                    synchronized (this) {
                        wait(500);
                    }
                    timer -= 500;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "mCurCallState= " + mCurCallState + " timer= " + timer + " running=" + running);
            // However the loop ends (countdown at zero, end(), or the call already idle), it hangs
            // up with an over command; talkOver does nothing if the session is already idle.
            talkOver(true);
            Log.d(TAG, "talk timeout over...");
        }
    }

    /**
     * 发送对讲数据
     */
    private class TalkDataSender extends Thread {
        @Override
        public void run() {
            // Every 500 ms while the call is active, sends a fixed packet of six shorts and one
            // int over UDP.
            while (mCurCallState != CALL_STATE_IDE) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                ClassToArray classToArray = new ClassToArray();
                classToArray.appendShort((short) 0x2001);
                classToArray.appendShort((short) 0);
                classToArray.appendShort((short) 0x31);
                classToArray.appendShort((short) 0);
                classToArray.appendShort((short) 0);
                classToArray.appendShort((short) 0);
                classToArray.appendInt(0);
                if (classToArray.length() > 0) {
                    mP2PHandler.UDPSendRTPData(classToArray.toArray());
                }
            }
            Log.d(TAG, "send talk data end... talk state=" + mCurCallState);
        }
    }
}
