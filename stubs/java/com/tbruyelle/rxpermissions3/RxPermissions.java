/*
 * Stand-in of com.tbruyelle.rxpermissions3 (RxPermissions 3), which no registry here serves:
 * written from the app's calls only.
 */
package com.tbruyelle.rxpermissions3;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks permissions through the activity and asks the user for those not yet granted. The answer
 * is the state at the time of the call: a permission granted in the system dialog counts from the
 * next request.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;
    private final Activity mActivity;
    private boolean mLogging;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public void setLogging(boolean logging) {
        mLogging = logging;
    }

    /**
     * One Permission for all the names: granted when each is, with a rationale when any needs one.
     */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return Observable.fromCallable(() -> {
            List<String> missing = new ArrayList<>();
            boolean rationale = false;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                    rationale |= ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
                }
            }
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), REQUEST_CODE);
            }
            if (mLogging) {
                Log.d(TAG, "not granted: " + missing);
            }
            return new Permission(TextUtils.join(", ", permissions), missing.isEmpty(), rationale);
        });
    }
}
