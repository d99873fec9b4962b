package com.hl.util;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;

/**
 * Shows a string resource as a short toast from any thread.
 */
public class PromptTool {
    public static void showToast(int resId) {
        ThreadUtils.runOnUiThread(() -> ToastUtil.show(Utils.getApp(), Utils.getApp().getString(resId)));
    }
}
