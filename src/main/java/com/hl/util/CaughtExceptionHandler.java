/*
 * Turns a caught Throwable into a short toast for the user. DNS and connection failures, and
 * socket timeouts, get fixed network messages. Retrofit HTTP errors show their status code and
 * message, except 401, which stays silent. A MessageException shows its own message and is also
 * reported to Bugly as a caught exception. Any other throwable, null included, matches no branch
 * and is ignored.
 */
package com.hl.util;

import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.hl.exception.MessageException;
import com.hl.http.entity.ResponseCode;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public class CaughtExceptionHandler {
    public static void handle(Context context, Throwable th) {
        if (th instanceof UnknownHostException || th instanceof ConnectException) {
            ToastUtils.showShort("请检查网络连接");
        } else if (th instanceof SocketTimeoutException) {
            ToastUtils.showShort("网络连接超时");
        } else if (th instanceof HttpException) {
            HttpException httpException = (HttpException) th;
            // 401 replies produce no toast here.
            if (httpException.code() != ResponseCode.UNAUTHORIZED) {
                ToastUtils.showShort("错误" + httpException.code() + ":" + th.getMessage(), 0);
            }
        } else if (th instanceof MessageException) {
            ToastUtils.showShort(th.getMessage());
            CrashReport.postCatchedException(th);
            ToastUtils.showShort(th.getMessage());
        }
    }
}
