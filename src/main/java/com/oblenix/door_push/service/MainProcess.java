package com.oblenix.door_push.service;

import com.blankj.utilcode.util.SPUtils;
import com.oblenix.door_push.APP;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The process' service object (BaseActivity.mService): it keeps the signed-in account and runs
 * the invoked blocks one after another on a single worker thread, where they may wait.
 */
public class MainProcess {

    public interface Invoker {
        void Invoke();
    }

    private static final MainProcess instance = new MainProcess();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private LoginInfo loginInfo;

    public static MainProcess getInstance() {
        return instance;
    }

    public static void invoke(Invoker invoker) {
        worker.execute(() -> {
            try {
                invoker.Invoke();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
        APP.getApp().restartP2P();
    }

    /**
     * After a saved sign-in the account comes from what LoginActivity stored.
     */
    public LoginInfo getLoginInfo() {
        SPUtils sp = SPUtils.getInstance();
        if (loginInfo == null && !sp.getString("IDNUMBER").isEmpty()) {
            loginInfo = new LoginInfo(sp.getString("TITLE"), sp.getString("NAME"), sp.getString("TEL"), sp.getString("IDNUMBER"));
        }
        return loginInfo;
    }
}
