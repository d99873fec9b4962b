package com.oblenix.door_push.push;

import com.oblenix.door_push.APP;
import com.oblenix.door_push.service.TaskServer;
import com.oblenix.door_push.utils.SystemHelper;

public class PushHelper {
    /**
     * Each task of a push brings the app to the front.
     */
    public static void initPushHandler() {
        TaskServer.regTask(appTask -> SystemHelper.setTopApp(APP.getApp()));
    }
}
