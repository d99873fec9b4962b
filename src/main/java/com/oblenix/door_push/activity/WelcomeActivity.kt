/*
 * Startup screen that holds back app initialisation until the privacy policy is accepted, then
 * routes the user to login or the main screen. After consent, init starts APP initialisation, and
 * its onCreated callback runs checkLogin through MainProcess. Users without a stored ID number go
 * to LoginActivity. Otherwise checkRelogin asks the server to verify the stored phone and ID
 * number, opening MainActivity on success or LoginActivity on any failure, and this screen then
 * finishes.
 */
package com.oblenix.door_push.activity

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import com.oblenix.door_push.APP
import com.oblenix.door_push.R
import com.oblenix.door_push.activity.base.BaseActivity
import com.oblenix.door_push.annotation.NoNeedLogin
import com.oblenix.door_push.service.MainProcess
import com.blankj.utilcode.util.SPUtils
import com.hl.http.BaseHttpObserver
import com.hl.http.HttpManager
import com.hl.http.entity.BaseResponse
import com.tbruyelle.rxpermissions3.Permission
import com.tbruyelle.rxpermissions3.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * 启动页面
 */
@NoNeedLogin
class WelcomeActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        // 未同意隐私政策时先弹出隐私政策，同意后再初始化
        try {
            // Consent defaults to false, so a first launch always shows the dialog. Accepting
            // stores the flag before calling init, so later launches go straight to init, and
            // declining closes the screen.
            if (!SPUtils.getInstance().getBoolean("is_allow_privacy", false)) {
                PrivacyPolicyHelper.showPrivacyPolicy(this, {
                    SPUtils.getInstance().put("is_allow_privacy", true)
                    init()
                }, {
                    finish()
                })
            } else init()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun checkLogin() {
        if (TextUtils.isEmpty(SPUtils.getInstance().getString("IDNUMBER"))) {
            startActivity(LoginActivity::class.java)
            finish()
        } else {
            checkRelogin()
        }
    }

    // 重新登录
    private fun checkRelogin() {
        val phone = SPUtils.getInstance().getString("TEL")
        val cardNo = SPUtils.getInstance().getString("IDNUMBER")
        // The check runs on the io scheduler and its result arrives on the main thread, where the
        // callbacks start activities and finish this one.
        HttpManager.getInstance().getCommonApiService().verifyLogin(APP.getApp().getUniqueId(), phone, cardNo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseHttpObserver<BaseResponse>(
                getContext(),
                false
            ) {
                override fun handleResponseData(data: BaseResponse) {
                    startApp()
                    finish()
                }

                // A failed call and a rejected response both lead to the same place: the user logs
                // in again rather than entering the app.
                override fun handleError(e: Throwable): Boolean {
                    startActivity(LoginActivity::class.java)
                    finish()
                    return false
                }

                override fun handleResponseFail(msg: String) {
                    startActivity(LoginActivity::class.java)
                    finish()
                }
            })
    }

    private fun startApp() {
        startActivity(MainActivity::class.java)
    }

    private fun init() {
        APP.getApp().init()
        // The callback is registered right after APP.init() is called, and checkLogin is reached
        // only when onCreated fires.
        APP.getApp().initCallback(object : APP.InitCallback {
            override fun onCreated() {
                MainProcess.invoke(object : MainProcess.Invoker {
                    override fun Invoke() {
                        checkLogin()
                    }
                })
            }
        })
    }

    /**
     * Asks for READ_PHONE_STATE through RxPermissions with logging on; requestEachCombined emits a
     * single combined Permission result.
     */
    private fun requestPermissions() {
        val rxPermissions = RxPermissions(this)
        rxPermissions.setLogging(true)
        rxPermissions.requestEachCombined(
            Manifest.permission.READ_PHONE_STATE
        ).subscribe(Consumer<Permission> { permission ->
            if (!permission.granted) {
                val shouldShowRequestPermissionRationale = permission.shouldShowRequestPermissionRationale
            }
        })
    }


}
