/*
 * Drives the video intercom call screen for the current TalkSession. It wakes the screen and shows
 * above the lock screen, rings and vibrates for an incoming call, and lets the user unlock, answer
 * or hang up. A static instance, set in onCreate and cleared in finish, lets other code send talk,
 * timer and close requests to this screen's handler and fetch the video Surface. Ending the
 * activity stops the ring, re-enables the keyguard and closes the session if back has not closed
 * it already.
 */
package com.oblenix.door_push.activity;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.door_push.R;
import com.oblenix.door_push.activity.base.BaseActivity;
import com.oblenix.door_push.service.TalkSession;
import com.oblenix.p2p.P2PHandler;
import com.blankj.utilcode.util.ToastUtils;
import com.hl.util.PromptTool;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VideoTalkActivity extends BaseActivity {

    public static final int MSG_START_TALK = 1002;
    public static final int MSG_UPDATE_TIME = 1003;
    /**
     * With UTC set in onCreate, millisecond values format as elapsed minutes and seconds.
     */
    private final SimpleDateFormat mTalkTimerDF = new SimpleDateFormat("mm:ss");

    /**
     * The one live call screen, if any. Every static helper does nothing when it is null.
     */
    private static VideoTalkActivity instance;
    private TextView txtTalkTime;
    private TalkSession mTalkSession;
    private LinearLayout layoutTalk;
    private SurfaceHolder mSurfaceHolder;

    private KeyguardManager mKeyguardManager;
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private MediaPlayer mPlayer;
    private Vibrator vibrator;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btnUnlock:
                // Unlock is ignored once the session is gone, for example after back.
                if (mTalkSession != null){
                    mTalkSession.unlock();
                    PromptTool.showToast(R.string.kai_suo_cheng_gong);
                }
                break;
            case R.id.btnTalk:
                startTalk(true);
                break;
            case R.id.btnHuangUp:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags let the call screen turn the display on and appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |              //保持常亮的屏幕
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |                  //Activity显示后关闭键盘锁
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |                  //锁屏时显示
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON                     //打开屏幕
        );
        super.onCreate(savedInstanceState);
        instance = this;
        mTalkTimerDF.setTimeZone(TimeZone.getTimeZone("UTC"));
        setContentView(R.layout.activity_video_talk);
        mTalkSession = P2PHandler.getTalkSession();
        // Without a session the screen closes before the keyguard, audio or surface are touched,
        // and onDestroy skips each of them through its own null checks.
        if (mTalkSession == null) {
            finish();
            return;
        }
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        //设置为扬声器模式
        am.setSpeakerphoneOn(true);
        am.setMode(AudioManager.MODE_NORMAL);
        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE); //获取系统震动服务

        //解锁
        mKeyguardLock = mKeyguardManager.newKeyguardLock("unLock");
        mKeyguardLock.disableKeyguard();

        layoutTalk = find(R.id.layoutTalk);
        txtTalkTime = find(R.id.txtTalkTime);
        SurfaceView surfaceView = find(R.id.surfaceView);
        // The holder is kept only while the surface exists, so _getSurface returns null before
        // creation and after destruction.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                mSurfaceHolder = holder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
            }
        });

        // The ring only plays when the session is an incoming call.
        if(mTalkSession.getCurCallState() == TalkSession.CALL_STATE_CALL_IN){
            playSound();
        }
    }



    /**
     * Calling stopSound first releases any earlier player, so a second call does not leave two
     * rings going.
     */
    private synchronized void playSound() {
        stopSound();
        mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.ring);
        if (mPlayer != null) {
            mPlayer.setLooping(true);
            mPlayer.start();
        }
        if (vibrator != null) {
            //0：从 pattern 的下标0开始循环重复，-1：不重复
           vibrator.vibrate(new long[]{300, 200, 200, 500},0);


        }
    }

    /**
     * Sets the player to null after release so a later stopSound or playSound does not release it
     * twice.
     */
    private synchronized void stopSound() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_START_TALK:
                startTalk(msg.arg1 > 0);
                break;
            case MSG_UPDATE_TIME:
                // arg1 is formatted as a millisecond instant with mm:ss in UTC, so 75000 shows
                // 01:15 in every zone.
                txtTalkTime.setText(mTalkTimerDF.format((long) msg.arg1));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (mTalkSession != null ) {
            mTalkSession.talkOver(true);
            mTalkSession = null;
        }
    }

    /**
     * Talk starts only when all three permissions are granted; it also stops the ring and hides
     * layoutTalk. A denial without "don't ask again" shows nothing; with it, a toast reports the
     * missing recording permission.
     */
    private synchronized void startTalk(boolean sendTalkCmd) {
        RxPermissions  rxPermissions = new RxPermissions(this);
        rxPermissions.requestEachCombined(Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO
               )
                .subscribe(permission -> {
                    if (permission.granted) {
                        if (mTalkSession != null) {
                            mTalkSession.talk(sendTalkCmd);
                            stopSound();
                            layoutTalk.setVisibility(View.GONE);
                        }
                    } else if(!permission.shouldShowRequestPermissionRationale){
                        ToastUtils.showShort("无录音权限");
                    }
                });

    }

    public static void finishActivity() {
        if (instance != null) {
            instance.finish();
        }
    }

    /**
     * Posting to mHandler runs startTalk on the UI thread; arg1 carries the flag as 1 or 0.
     */
    public static void talk(boolean sendCmd) {
        if (instance != null) {
            Message msg = new Message();
            msg.what = MSG_START_TALK;
            msg.arg1 = sendCmd ? 1 : 0;
            instance.mHandler.sendMessage(msg);
        }
    }

    /**
     * Sends the elapsed time as arg1 to the handler, which formats it as mm:ss.
     */
    public static void updateTalkTime(int time) {
        if (instance != null) {
            instance.mHandler.obtainMessage(MSG_UPDATE_TIME, time, 0).sendToTarget();
        }
    }

    @Override
    public void finish() {
        // Clearing instance before finishing turns later static calls into no-ops while the
        // activity is being torn down.
        instance = null;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopSound();
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
        // Back sets the session to null after ending it, so talkOver runs here only if back was
        // never pressed.
        if (mTalkSession != null) {
            mTalkSession.talkOver(true);// 离开界面后关闭会话
            mTalkSession = null;
        }
    }

    /**
     * Returns null when no call screen is open or its surface is not ready.
     */
    public static Surface getSurface() {
        VideoTalkActivity activity = VideoTalkActivity.getInstance();
        if (activity != null) {
            return activity._getSurface();
        }
        return null;
    }

    public Surface _getSurface() {
        if (mSurfaceHolder != null) {
            return mSurfaceHolder.getSurface();
        }
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        boolean locked = mKeyguardManager != null && mKeyguardManager.isKeyguardLocked();
        if (locked) {
        }
    }

    public static VideoTalkActivity getInstance() {
        return instance;
    }
}
