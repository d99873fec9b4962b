/*
 * Observer base that shows a loading indicator on subscribe and hides it on completion or error.
 * It acts only when showLoading is set and the context is a BaseActivity. UI calls are moved onto
 * the main thread. Errors go first to handleError, then to CaughtExceptionHandler when it returns
 * false.
 */
package com.hl.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.oblenix.door_push.activity.base.BaseActivity;
import com.hl.http.entity.BaseResponse;
import com.hl.http.entity.Entity;
import com.hl.util.CaughtExceptionHandler;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class LoadingObserver<T extends BaseResponse> implements Observer<T>, Entity {

    private Context context;

    private boolean showLoading;

    public LoadingObserver(Context context) {
        // The loading indicator is shown by default.
        this(context, true);
    }

    public LoadingObserver(Context context, boolean showLoading) {
        this.context = context;
        this.showLoading = showLoading;
    }

    @Override
    public void onNext(T t) {
    }

    private void showDialog() {
        if (!showLoading) {
            return;
        }

        // Skipped for finishing activities and for contexts that are not a BaseActivity.
        if (getContext() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getContext();
            if (activity.isFinishing()) {
                return;
            }
            activity.showLoading();
        }

    }

    @Override
    public void onSubscribe(Disposable d) {
        // onSubscribe may run on a worker thread, so in that case showing is posted to the main
        // looper.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            new Handler(Looper.getMainLooper()).post(this::showDialog);
        } else {
            showDialog();
        }
    }

    @Override
    public void onError(Throwable e) {
        // The indicator is dismissed before error handling, whatever handleError decides.
        AndroidSchedulers.mainThread().scheduleDirect(this::dismissDialog);

        if (handleError(e)) {
            return;
        }

        CaughtExceptionHandler.handle(getContext(), e);
    }

    @Override
    public void onComplete() {
        AndroidSchedulers.mainThread().scheduleDirect(this::dismissDialog);
    }

    private void dismissDialog() {
        Context context = getContext();
        if (showLoading && context instanceof BaseActivity) {
            ((BaseActivity) context).dismissLoading();
        }
    }


    protected Context getContext() {
        return context;
    }

    /**
     * Override and return true to consume the error and skip the default handler.
     */
    public boolean handleError(Throwable e) {
        return false;
    }

}
