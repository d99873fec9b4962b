/*
 * Base observer for HTTP responses: errorcode 0 marks the response successful and hands it to
 * handleResponseData, while any other code goes to handleResponseFail and is also shown as a short
 * toast.
 */
package com.hl.http;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.hl.http.entity.BaseResponse;

public abstract class BaseHttpObserver<T extends BaseResponse> extends LoadingObserver<T> {

    /**
     * The last response passed to onNext, kept even when it reports an error.
     */
    protected BaseResponse mResponse;

    public BaseHttpObserver(Context context) {
        super(context);
    }

    public BaseHttpObserver(Context context, boolean showLoading) {
        super(context, showLoading);
    }


    @Override
    public void onNext(BaseResponse t) {
        Context context = getContext();
        // Responses that arrive after the hosting Activity has started finishing are ignored, so
        // no handler runs for a closing screen.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        mResponse = t;
        if (t.getErrorcode() == 0) {
            t.setSuccess(true);
            handleResponseData(t);
        } else {
            handleResponseFail(t.getErrormsg());
            ToastUtils.showShort(t.getErrormsg());
        }

    }

    /**
     * 处理 HTTP
     *
     * @param t Json Response DATA
     */
    public abstract void handleResponseData(BaseResponse t);

    public void handleResponseFail(String message) {
    }
}
