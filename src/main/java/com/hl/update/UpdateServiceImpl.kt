/*
 * Checks the server for a newer app build, downloads the APK to a fixed file in app storage,
 * checks its MD5 and hands it to the system installer. The private appVersion stream fetches and
 * filters version info, and downloadNewVersion either downloads at once or shows a dialog whose
 * confirm button calls install. When the file is missing or fails the check, install deletes it
 * and calls download, and download then shows the dialog again or calls install. These calls share
 * the downloading flag, installRetryCount and backgroundDownload.
 */
package com.hl.update

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.oblenix.door_push.R
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.hl.http.DownloadFileOperator
import com.hl.http.HttpManager
import com.hl.http.LoadingObserver
import com.hl.http.entity.BaseResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 检测app升级信息
 *
 */
class UpdateServiceImpl : UpdateService {
    var context: Context = Utils.getApp()
    /**
     * A fixed path means download reuses a file left by an earlier run instead of fetching it, and
     * install always checks this same file.
     */
    var newVersionApk: File = File(context.filesDir, "newVersionApp.apk")

    /**
     * Stops a second concurrent download; it is set under the lock in download and cleared on
     * completion or error.
     */
    var downloading: Boolean = false
    var appNewVersion: AppVersion? = null
    /**
     * Increased after each completed download; download refuses once it exceeds 3, so after four
     * completions the next call gives up.
     */
    var installRetryCount: Int = 0
    /**
     * When true a finished download shows the dialog, and when false it installs directly and
     * install shows a toast before downloading again.
     */
    var backgroundDownload: Boolean = true

    /**
     * Gives the version cached by downloadNewVersion if there is one, otherwise a fresh server
     * query that may complete without emitting.
     */
    override fun getNewVersion(): Observable<AppVersion> {
            val appNewVersion = this.appNewVersion
            return if (appNewVersion == null) {
                appVersion
            } else Observable.just(appNewVersion)
        }

    override fun downloadNewVersion(onlyDownload: Boolean) {
        backgroundDownload = onlyDownload
        // The version is cached before branching because install reads appNewVersion and does
        // nothing while it is null.
        appVersion.doOnNext { appVersion -> this.appNewVersion = appVersion }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { appVersion1 ->
                    if (onlyDownload) {
                        download(appVersion1)
                    } else {
                        //显示更新对话框，用户点击更新时，开始下载
                        showUpdateDialog(appVersion1)
                    }
                }.subscribe(LoadingObserver<AppVersion>(null, false))

    }

    private fun showUpdateDialog(appVersion: AppVersion) {
        val topActivity = ActivityUtils.getTopActivity()
        // With no activity on top, no dialog is shown.
        if (topActivity != null) {
            val builder = AlertDialog.Builder(topActivity)
                    .setCancelable(!appVersion.force)
                    .setTitle(Utils.getApp().getString(R.string.fa_xian_xin_ban_ben) + ": " + appVersion.versionName)
                    .setMessage(appVersion.versionDes)
                .setPositiveButton(R.string.yes) { dialog: DialogInterface, which: Int ->
                    dialog.dismiss()
                    // This calls install rather than download, because install starts the download
                    // itself when the file is absent or fails its check.
                    install()
                }
            if (!appVersion.force) {
                builder.setNegativeButton(R.string.no) { dialog, which -> }
            }
            builder.create().show()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun download(appVersion: AppVersion) {
        //重试次数大于3，不再下载
        if (installRetryCount > 3) {
            // Clearing the singleton makes the next getInstance call build a new object with the
            // retry count back at zero.
            instance = null
            return
        }
        //防并发
        synchronized(this) {
            // The check and the set happen together under the lock so only one caller gets
            // through.
            if (downloading) {
                return
            } else {
                downloading = true
            }
        }
        // An existing file is emitted without a network call; otherwise DownloadFileOperator
        // writes the response into newVersionApk on the io scheduler.
        Observable.just(appVersion).observeOn(Schedulers.computation()).flatMap { appVersion1 ->
            if (newVersionApk.exists()) {
                Log.d("Update", newVersionApk.toString() + "")
                Observable.just(newVersionApk)
            } else {
                Log.d("Update", "appVersion.appUrl:" + appVersion1.appUrl)
                HttpManager.getInstance().getCommonApiService().downloadApp(appVersion1.appUrl)
                        .subscribeOn(Schedulers.io()).map(DownloadFileOperator(newVersionApk))
            }
        }
                .observeOn(AndroidSchedulers.mainThread()).doOnNext { file ->
                    downloading = false
                    installRetryCount++

                    if (backgroundDownload) {
                        //下载完成，显示更新对话框
                        showUpdateDialog(appVersion)
                    } else {
                        //非后台下载，直接安装
                        install()
                    }
                }.map { file -> BaseResponse() }
                .subscribe(object : LoadingObserver<BaseResponse>(null, false) {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        downloading = false
                    }
                })
    }

    private fun install() {
        val appVersion = appNewVersion
        if (appVersion != null && Utils.getApp() != null) {
            //下载完成的文件路径
            Observable.just(newVersionApk).observeOn(Schedulers.io()).doOnNext { file ->
                var sucessFile = false
                //下载的APP存在
                if (file.exists()) {
                    // An empty or null expected hash skips the check, so any existing file is
                    // installed.
                    if (verifyMd5(file, appVersion.md5)) {
                        //md5文件验证成功，去安装app
                        AppUtils.installApp(file)
                        sucessFile = true
                    }
                }
                //文件验证失败
                if (!sucessFile) {
                    // The bad file is deleted so that download fetches it again instead of reusing
                    // it.
                    file.delete()
                    //如果不是静默安装，提示
                    if (!backgroundDownload) {
                        ToastUtils.showShort(R.string.zheng_zai_xia_zai_app)
                    }
                    // Each pass through download raises the retry count, which bounds this install
                    // and download loop.
                    download(appVersion)
                }
            }.map { file -> BaseResponse() }.subscribe(LoadingObserver<BaseResponse>(null, false))
        }
    }

    /**
     * Returns true when no hash was given; otherwise compares it, ignoring case, with the file's
     * MD5 hex string.
     */
    private fun verifyMd5(file: File, md5: String?): Boolean {
        //未返回md5值，不提供文件校验
        return if (TextUtils.isEmpty(md5)) {
            true
        } else StringUtils.equalsIgnoreCase(md5, EncryptUtils.encryptMD5File2String(file.absolutePath))
    }

    /**
     * Each read sends a new request; an item passes only with errorcode 0, a higher versionCode
     * and a non-empty appUrl.
     */
    private val appVersion: Observable<AppVersion>
        get() =
            HttpManager.getInstance().getCommonApiService().newAppVersion
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .filter { appVersion -> appVersion.errorcode == 0 }
                    .filter { appVersion -> checkNew(appVersion) }
                    .filter { appVersion -> !TextUtils.isEmpty(appVersion.appUrl) }


    /**
     * For example, installed versionCode 12 against server 13 gives true, while equal codes or
     * missing app info give false.
     */
    private fun checkNew(appVersion: AppVersion): Boolean {
        var isNew = false
        val appInfo = AppUtils.getAppInfo()
        if (appInfo != null) {
            Log.d("Update", "appInfo:" + appInfo.versionCode + " appVersion:" + appVersion.versionCode + " url:" + appVersion.appUrl)
            if (appInfo.versionCode < appVersion.versionCode) {
                isNew = true
            }
        }
        return isNew
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        private var instance: UpdateServiceImpl? = null

        /**
         * Lets callers replace or clear the shared instance.
         */
        fun setInstance(impl: UpdateServiceImpl?) {
            instance = impl
        }

        /**
         * takeUntil passes each tick on before testing it, so every five-minute tick reaches
         * doOnNext and clears the field, and a later call builds a new object.
         */
        fun getInstance(): UpdateServiceImpl? {
            if (instance == null) {
                instance = UpdateServiceImpl()
                //每5分钟清空实例
                Observable.interval(5, TimeUnit.MINUTES).takeUntil { aLong -> instance != null && !instance!!.downloading }
                        .doOnNext { aLong -> if (instance != null) instance = null }
                        .subscribe()
            }
            return instance
        }
    }
}
