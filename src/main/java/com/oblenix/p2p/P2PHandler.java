/*
 * Connects the app to the native P2P library for door intercom calls, media and request/reply
 * commands. getInstance creates one handler, which loads a saved DoorConfig and fetches the door
 * list over HTTP. init starts the library and a DataReceiver thread; only after that can data
 * arrive. DataReceiver polls GetP2PData every 20 ms, routes call and media packets to the single
 * static TalkSession, and hands reply packets to config, getCallRecords or getNotices. Those
 * methods block on this object's monitor until the reply lands in recData or WAIT_TIMEOUT passes.
 * destory stops the polling loop and releases the library.
 */
package com.oblenix.p2p;

import android.os.Handler;

import com.oblenix.door_push.APP;
import com.oblenix.door_push.R;
import com.oblenix.door_push.activity.MainActivity;
import com.oblenix.door_push.activity.VideoTalkActivity;
import com.oblenix.door_push.activity.base.BaseActivity;
import com.oblenix.door_push.entity.CallRecord;
import com.oblenix.door_push.entity.DoorConfig;
import com.oblenix.door_push.entity.Notice;
import com.oblenix.door_push.http.DeviceBean;
import com.oblenix.door_push.http.DoorResult;
import com.oblenix.door_push.service.MainProcess;
import com.oblenix.door_push.service.TalkSession;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.hl.http.BaseHttpObserver;
import com.hl.http.HttpManager;
import com.hl.http.entity.BaseResponse;
import com.hl.log.Log;
import com.hl.util.FileHelper;
import com.hl.util.PromptTool;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class P2PHandler {
    /**
     * Shared instance: set by getInstance and again by init, and cleared by destory.
     */
    private static P2PHandler mP2PHandler;
    public static final String TAG = "P2PHandler";
    /**
     * Computed when the class loads, so APP.getApp() must already be available at that point.
     */
    private static String CONFIG_SAVE_PATH = APP.getApp().getFilesDir().getAbsolutePath() + "/config.bin";
    /**
     * Milliseconds passed to wait() while a request waits for its reply.
     */
    public static final int WAIT_TIMEOUT = 6000;
    /**
     * Filled asynchronously by the constructor's HTTP reply and stays null until then; callIn and
     * call match remote IDs against getDevCode here.
     */
    public  List<DeviceBean>  mDoorList;

    /**
     * Static and replaced on every new call, so at most one session is current for the whole
     * process.
     */
    private static TalkSession mCurTalkSession;
    /**
     * Volatile so the receiver thread sees the false written by destory and leaves its loop.
     */
    private volatile boolean isRunning = false;
    private DataReceiver mDataReceiver;
    private DoorConfig mConfig;

    static {
        System.loadLibrary("native-lib");
    }

    {
        // Instance initializer runs before the constructor body; mConfig may stay null, which
        // callCenter, getCallRecords and getNotices check.
        mConfig = (DoorConfig) FileHelper.getObjFromFile(CONFIG_SAVE_PATH);
    }

    /**
     * The door list request runs on the io scheduler and its result is delivered on the main
     * thread; only a DoorResult response replaces mDoorList.
     */
    private P2PHandler() {
        HttpManager.getInstance()
                .getCommonApiService()
                .doorList(APP.getApp().getUniqueId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseHttpObserver<BaseResponse>(Utils.getApp()) {
                    @Override
                    public void handleResponseData(BaseResponse data) {
                        if (data instanceof DoorResult){
                            mDoorList = ((DoorResult) data).getDoors();
                        }
                    }
                });
    }

    /**
     * Handles an incoming call, and only when no session exists or the current one is idle. With
     * an empty door list the call is ignored and no session is made. There is no break, so the
     * last door whose code matches wins. A parse failure keeps the IDs set so far: devID "12" with
     * cardID "x" gives devID 12 and callID 0, and the session is still created.
     */
    public synchronized void callIn(String remoteID, int Width, int Height) {
        if (mCurTalkSession == null || mCurTalkSession.getCurCallState() == TalkSession.CALL_STATE_IDE) {
            int devID = 0, callID = 0;
            try {
                if (ObjectUtils.isEmpty(mDoorList)) return;
                for (DeviceBean doorBean : mDoorList) {
                    if(StringUtils.equals(remoteID, doorBean.getDevCode())){
                        devID = Integer.parseInt(doorBean.getDevID());
                        callID = Integer.parseInt(doorBean.getCardID());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mCurTalkSession = new TalkSession(this);
            mCurTalkSession.callIn(remoteID, devID, callID, Width, Height);
        }
    }

    /**
     * Result codes: -3 when a session is busy, 0 when the door list matched, -4 when an ID failed
     * to parse, and -1 when nothing matched. In every non-busy case a new session is started,
     * using the caller's devID and callID unless a match replaced them.
     */
    public synchronized int call(final String remoteID, int devID, int callID) {
        Log.d("VideoTalkDebug", "Call:" + remoteID + " devID:" + devID + " callID:" + callID);
        int ret = -1;
        if (mCurTalkSession != null && mCurTalkSession.getCurCallState() != TalkSession.CALL_STATE_IDE) {
            ret = - 3;
        } else {
            try {
                if (!ObjectUtils.isEmpty(mDoorList)) {
                    for (DeviceBean doorBean : mDoorList) {
                        if(StringUtils.equals(remoteID, doorBean.getDevCode())){
                            devID = Integer.parseInt(doorBean.getDevID());
                            callID = Integer.parseInt(doorBean.getCardID());
                            ret = 0;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = -4;
            }
            mCurTalkSession = new TalkSession(this);
            mCurTalkSession.call(remoteID, devID, callID);
        }
        return ret;
    }

    public void init(String userName, String ServerAddr, int ServerPort, String pushServerAddr, int pushServerPort) {

        // Native setup runs before isRunning is set, so the receiver starts only after the library
        // is initialised.
        InitP2PLib(userName, ServerAddr, ServerPort, pushServerAddr, pushServerPort);
        isRunning = true;
        // Registers this object as the shared instance, even if it was not created through
        // getInstance.
        mP2PHandler = this;
        if (mDataReceiver == null) {
            mDataReceiver = new DataReceiver();
        }
        mDataReceiver.start();
    }


    public DoorConfig getConfig() {
        return mConfig;
    }

    public void talkOver(final boolean needCallOver) {
        if (mCurTalkSession != null) {
            mCurTalkSession.talkOver(needCallOver);
        }
    }

    public void unlock() {
        if (mCurTalkSession != null) {
            mCurTalkSession.unlock();
        }
    }

    /**
     * Needs an existing session and a loaded config; it reuses the current session to dial the
     * center ID with zero device and call IDs.
     */
    public void callCenter() {
        if (mCurTalkSession != null && mConfig != null) {
            mCurTalkSession.call(mConfig.getCenterID(), 0, 0);
        }
    }

    /**
     * Sends BindDoor to the door Id and waits up to WAIT_TIMEOUT ms for RespBindDoor. On a reply
     * the config is parsed and saved to CONFIG_SAVE_PATH. The handler receives
     * MainActivity.MSG_CONFIG_RESULT on both success and failure.
     */
    public void config(final String Id, final Handler h) {

        // Inside the lambda, `this` is still the P2PHandler, so the wait below uses the same
        // monitor that DataReceiver notifies.
        MainProcess.invoke(()->{

                    BaseActivity.showProgressDialog(R.string.shu_ju_jia_zai_zhong);
                    try {
                        // recData is cleared and the request sent while the lock is held, so a
                        // fast reply cannot be stored before wait releases the monitor; otherwise
                        // the notify would be lost and the wait would run to the full timeout.
                        synchronized (this) {
                            recData = null;
                            String config = "{\"cmd\":\"BindDoor\",\"DevID\":\"" + Id + "\", \"SrcDevID\":\"" + APP.getApp().getUniqueId() + "\"}";
                            UDPAddTaskBySrvEx(Id, config.getBytes("UTF-8"), true);
                            wait(WAIT_TIMEOUT);
                        }
                        // Null here means no reply arrived within WAIT_TIMEOUT.
                        if (recData == null) {
                            BaseActivity.hideProgressDialog();
                            PromptTool.showToast(R.string.pei_zhi_shi_bai);
                            h.sendEmptyMessage(MainActivity.MSG_CONFIG_RESULT);
                            return;
                        }

                        // A parse or save failure goes to the catch, and the handler is still
                        // notified below, so the caller always gets MSG_CONFIG_RESULT.
                        mConfig = DoorConfig.newFromJSONObj(recData);

                        FileHelper.saveObjToFile(mConfig, CONFIG_SAVE_PATH);
                        BaseActivity.hideProgressDialog();
                        PromptTool.showToast(R.string.pei_zhi_cheng_gong);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    BaseActivity.hideProgressDialog();
                    h.sendEmptyMessage(MainActivity.MSG_CONFIG_RESULT);

        });
    }

    /**
     * 读取呼叫记录
     */
    public void getCallRecords(final Handler h) {
        // Without a saved config this returns without a dialog or any message to the handler.
        MainProcess.invoke(()->{
                    if (mConfig == null) {
                        return;
                    }
                    BaseActivity.showProgressDialog(R.string.shu_ju_jia_zai_zhong);
                    try {
                        synchronized (this) {
                            recData = null;
                            String config = "{\"cmd\":\"ReqCallRec\"}";
                            // The call-record request goes to the bound door's device ID.
                            UDPAddTaskBySrvEx(mConfig.getDevID(), config.getBytes("UTF-8"), true);
                            wait(WAIT_TIMEOUT);
                        }
                        if (recData == null) {
                            BaseActivity.hideProgressDialog();
                            // Message -2 signals a timeout.
                            h.obtainMessage(-2).sendToTarget();
                            return;
                        }

                        JSONArray notificationLogs = recData.getJSONArray("Records");
                        // Message 1 carries the parsed array; an empty or missing "Records" array
                        // sends no message at all. getJSONArray throws when the key is missing,
                        // and the catch then only hides the dialog.
                        if (notificationLogs != null && notificationLogs.length() > 0) {
                            CallRecord records[] = new CallRecord[notificationLogs.length()];

                            for (int i = 0; i < notificationLogs.length(); i++)
                                records[i] = CallRecord.newFromJSONObj(notificationLogs.getJSONObject(i));

                            h.obtainMessage(1, records).sendToTarget();
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    BaseActivity.hideProgressDialog();

        });
    }

    /**
     * 获取通知列表
     */
    public void getNotices(final Handler h) {
        // An anonymous class is used here, so the monitor is named explicitly as P2PHandler.this.
        MainProcess.invoke(new MainProcess.Invoker() {
            @Override
            public void Invoke() {
                if (mConfig == null) {
                    return;
                }


                BaseActivity.showProgressDialog(R.string.shu_ju_jia_zai_zhong);
                try {


                    synchronized (P2PHandler.this) {
                        // The notice request carries the address fields from the saved config and
                        // goes to the center ID, not to the door.
                        String config = "{\"cmd\":\"ReqNotice\",\"QH\":\"" + mConfig.getQh() + "\",\"DH\":\"" + mConfig.getDh() + "\",\"DYH\":\"" + mConfig.getDyh() + "\",\"CH\":\"" + mConfig.getCh() + "\",\"FH\":\"" + mConfig.getFh() + "\"}";
                        recData = null;
                        UDPAddTaskBySrvEx(mConfig.getCenterID(), config.getBytes("UTF-8"), true);
                        P2PHandler.this.wait(WAIT_TIMEOUT);
                    }
                    if (recData == null) {
                        BaseActivity.hideProgressDialog();
                        h.obtainMessage(-2).sendToTarget();
                        return;
                    }

                    JSONArray notificationLogs = recData.getJSONArray("Records");
                    if (notificationLogs != null && notificationLogs.length() > 0) {
                        Notice records[] = new Notice[notificationLogs.length()];

                        for (int i = 0; i < notificationLogs.length(); i++)
                            records[i] = Notice.newFromJSONObj(notificationLogs.getJSONObject(i));

                        // Same result messages as getCallRecords: -2 on timeout, 1 with the Notice
                        // array, and nothing when the list is empty.
                        h.obtainMessage(1, records).sendToTarget();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                BaseActivity.hideProgressDialog();
            }
        });

    }

    /**
     * The receiver leaves its loop after its current iteration. Clearing the shared instance makes
     * the next getInstance build a fresh handler, which re-reads the config and the door list. The
     * static session is not cleared.
     */
    public void destory() {
        isRunning = false;
        DestoryP2PLib();
        mP2PHandler = null;
    }


    /**
     * Created lazily, with the class lock taken only while the instance is still null.
     */
    public static P2PHandler getInstance() {
        if (mP2PHandler == null) {
            synchronized (P2PHandler.class) {
                if (mP2PHandler == null) {
                    mP2PHandler = new P2PHandler();
                }
            }
        }
        return mP2PHandler;
    }

    /**
     * 初始化P2P库
     */
    private native int InitP2PLib(String userName, String ServerAddr, int ServerPort, String pushServerAddr, int pushServerPort);

    //获取版本号
    public native String P2PLibVersion();

    /**
     * 发起呼叫
     */
    public native void SendCallCmd(String type, String remoteID, int devID, int callID);

    /**
     * @param DevCode Device ID
     * @param CMD     需要回复的命令
     */
    public native void UDPResponseBySrvEx(String DevCode, int seq, int result, byte[] CMD, boolean resp);


    //循环读取数据
    public native UDPObject GetP2PData();

    /**
     * 控制
     */
    public native int UDPAddTaskBySrvEx(String devID, byte[] data, boolean direct);

    /**
     * 发送音视频数据
     */
    public native void UDPSendRTPData(byte[] rtpData);

    /**
     * 是否初始化成功
     */
    public native int InitSuccess();

    //释放P2P资源
    private native void DestoryP2PLib();

    /**
     * Single reply slot shared by all three request types. Replies are not matched to requests, so
     * any RespBindDoor, RespCallRec or RespNotice fills it for whichever request is waiting.
     */
    private JSONObject recData;

    public static TalkSession getTalkSession() {
        return mCurTalkSession;
    }

    private class DataReceiver extends Thread {

        DataReceiver() {
            setName("DataReceiver");
        }

        public void run() {
            while (isRunning) {
                try {
                    // Polls every 20 ms; an interrupt is only logged and the loop continues.
                    sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    UDPObject data = GetP2PData();
                    // Counts every poll, whether or not data arrived.
                    ++APP.getApp().runTick;
                    if (data != null) {
                        onCallback(data);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        public void onCallback(final UDPObject data) {
            // Gate: the listed call and media commands are dropped until the app is initialised,
            // while notifycall, replies and other commands pass through.
            switch (data.getCmd()) {
                case "call":
                    if (!APP.getApp().isInitialized()) {
                        return;
                    }
                    break;

                case "answer":
                    if (!APP.getApp().isInitialized()) {
                        return;
                    }
                    break;

                case "talk":
                    if (!APP.getApp().isInitialized()) {
                        return;
                    }
                    break;

                case "refuse":
                    if (!APP.getApp().isInitialized()) {
                        return;
                    }
                    break;

                case "over":
                    if (!APP.getApp().isInitialized()) {
                        return;
                    }
                    break;

                case "unlock":
                    if (!APP.getApp().isInitialized()) {
                        return;
                    }
                    break;
                case "SendRtpHeadOk":
                    if (!APP.getApp().isInitialized()) {
                        return;
                    }
                    break;
                case "rtpdata":
                    if (!APP.getApp().isInitialized()) {
                        return;
                    }
                    break;
                case "rtphead":
                    if (!APP.getApp().isInitialized()) {
                        return;
                    }
                    break;
                case "notifycall":
                    break;
                case "calltimeout":
                    if (!APP.getApp().isInitialized()) {
                        return;
                    }
                    break;
                default:
                    break;
            }


            String CMDType = data.getCmd();

            // Dispatch, reached only when the gate above let the packet through.
            switch (CMDType) {
                case "RespBindDoor":
                case "RespCallRec":
                case "RespNotice":
                    // Stores the reply and wakes one thread waiting in config, getCallRecords or
                    // getNotices.
                    synchronized (P2PHandler.this) {
                        recData = data.getEntity();
                        P2PHandler.this.notify();
                    }
                    break;
                case "call":
                    callIn(data.getId(), data.getWidth(), data.getHeight());

                    break;
                case "notifycall":
                    Log.d("VideoTalkDebug", "NotifyCall:" + data.getDevCode());
                    break;
                case "rtphead":
                    // UDPObject always sets VIDEO_HEAD for rtphead, so this check passes for every
                    // rtphead packet.
                    if (data.getCmdType() == UDPObject.CMD_TYPE_VIDEO_HEAD) {
                        if (mCurTalkSession != null)
                            mCurTalkSession.onVideoHead(data.getRtpData());
                    }
                    break;

                case "rtpdata":

                    // An rtpdata packet with neither a positive vlen nor a positive alen has
                    // cmdType -1 and is dropped.
                    if (data.getCmdType() == UDPObject.CMD_TYPE_VIDEO) {
                        if (mCurTalkSession != null)
                            mCurTalkSession.onVideoData(data.getRtpData(), data.getSeq());
                    } else if (data.getCmdType() == UDPObject.CMD_TYPE_AUDID) {
                        if (mCurTalkSession != null)
                            mCurTalkSession.onAudioData(data.getRtpData(), data.getSeq(), data.getStepIdx(), data.getLastVal());
                    }
                    break;

                case "answer": {
                    if (mCurTalkSession != null)
                        mCurTalkSession.answer(data.getWidth(), data.getHeight());
                }
                break;
                // unlock and refuse cause no action here.
                case "unlock":
                    break;
                case "talk":
                    VideoTalkActivity.talk(false);
                    break;
                case "refuse":
                    break;
                case "over":
                    // Ends the current session with needCallOver set to false.
                    talkOver(false);
                    break;

                case "calltimeout":
                    // Closes the call screen and progress dialog, then reports the failed call.
                    VideoTalkActivity.finishActivity();
                    BaseActivity.hideProgressDialog();
                    PromptTool.showToast(R.string.hu_jiao_shi_bai);
                    break;
            }
        }

    }


}
