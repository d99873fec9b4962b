package com.oblenix.door_push;

import android.app.Application;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.hl.util.DeviceUtils;
import com.oblenix.p2p.P2PHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The manifest's Application. Nothing is set up before the user accepts the privacy policy:
 * WelcomeActivity calls init() after that.
 */
public class APP extends Application {

    public interface InitCallback {
        void onCreated();
    }

    private static APP app;
    public boolean isStopService;
    public int runTick;
    private volatile boolean initialized;
    private String uniqueId;
    private final List<InitCallback> initCallbacks = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static APP getApp() {
        return app;
    }

    /**
     * Kept in the "uniqueId" preference, which DeviceUtils reads first, so it stays the same
     * across starts.
     */
    public synchronized String getUniqueId() {
        if (uniqueId == null) {
            uniqueId = DeviceUtils.getUniqueId(this);
            SPUtils.getInstance().put("uniqueId", uniqueId);
        }
        return uniqueId;
    }

    /**
     * Runs once: utilcodex and the P2P library, at the server that the settings name.
     */
    public synchronized void init() {
        if (initialized) {
            return;
        }
        Utils.init(this);
        startP2P();
        initialized = true;
        for (InitCallback callback : initCallbacks) {
            callback.onCreated();
        }
        initCallbacks.clear();
    }

    /**
     * A new P2PHandler asks for the door list of the account that the app id is bound to now.
     */
    private void startP2P() {
        P2PHandler.getInstance().init(getUniqueId(), getString(R.string.p2p_server), getResources().getInteger(R.integer.p2p_port),
                getString(R.string.push_server), getResources().getInteger(R.integer.push_port));
    }

    /**
     * After a sign-in binds the app id to an account: ends the running P2PHandler and starts a
     * new one, so that the account's doors show without a restart.
     */
    public synchronized void restartP2P() {
        if (initialized) {
            P2PHandler.getInstance().destory();
            startP2P();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public synchronized void initCallback(InitCallback callback) {
        if (initialized) {
            callback.onCreated();
        } else {
            initCallbacks.add(callback);
        }
    }
}
