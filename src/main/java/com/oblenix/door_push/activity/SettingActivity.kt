/*
 * Shows the settings screen: app version, device id, saved profile fields, push token and ROM
 * details. It also checks for an update when the screen opens and whenever the version row is
 * tapped. Clicks are sent by view id to actions for returning to the caller, opening the policy
 * pages in WebActivity, or logging out. Logging out asks for confirmation first, then removes
 * saved profile keys, closes every activity and opens LoginActivity.
 */
package com.oblenix.door_push.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.oblenix.door_push.APP
import com.oblenix.door_push.R
import com.oblenix.door_push.activity.base.BaseActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.RomUtils
import com.blankj.utilcode.util.SPUtils
import com.hl.http.LoadingObserver
import com.hl.update.AppVersion
import com.hl.update.UpdateServiceManager
import com.hl.util.PromptTool
import com.hl.util.Util
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        var appInfo = Util.getAppInfo(mContext)
        val txtAppVersion = find<TextView>(R.id.txtAppVersion)
        val txtAppID = find<TextView>(R.id.txtAppID)
        txtAppVersion.text = appInfo.versionName
        txtAppID.text = APP.getApp().uniqueId
        val title=find<TextView>(R.id.title)
        // Reads the values saved under "TITLE", "TEL" and "NAME"; any key that is missing shows as
        // an empty string.
        title.text=SPUtils.getInstance().getString("TITLE","")
        val telphone=find<TextView>(R.id.telphone)
        telphone.text=SPUtils.getInstance().getString("TEL","")
        val personnel=find<TextView>(R.id.personnel)
        personnel.text=SPUtils.getInstance().getString("NAME","")
        val txtRegID = find<TextView>(R.id.txtRegID)

        // Joins the ROM name and the saved push token, so a missing token shows as the ROM name
        // followed by a dash.
        txtRegID.text = "${RomUtils.getRomInfo().name}-${SPUtils.getInstance().getString("push_token","")}"

        val info = RomUtils.getRomInfo()
        find<TextView>(R.id.txtSystemInfo).text =
            "${info.name}-${info.version}"

        find<View>(R.id.itemVersion).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                checkVersion()
            }

        })
        // Starts an update check on every creation, without waiting for a tap.
        checkVersion()
    }

    private fun checkVersion() {
        // For each AppVersion the update server emits, the result comes back on the main thread
        // and downloadNewVersion(false) is called; LoadingObserver subscribes so the chain runs at
        // all.
        UpdateServiceManager.getUpdateServer().getNewVersion()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(object : Consumer<AppVersion> {
                @Throws(Exception::class)
                override fun accept(appVersion: AppVersion) {
                    UpdateServiceManager.getUpdateServer().downloadNewVersion(false)
                }
            })
            .subscribe(LoadingObserver(null, false))
    }

    /**
     * Calls the base handler first, then acts only on the ids below; any other id does nothing
     * here.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.itmConfig -> {
                // Gives RESULT_OK to an activity that started this screen for a result, then
                // closes the screen.
                setResult(Activity.RESULT_OK)
                finish()
            }
            R.id.itmClearCache -> {
                PromptTool.showToast(R.string.qing_chu_cheng_gong)
            }
            R.id.itmPrivacyPolicy -> {
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("title", "隐私政策")
                intent.putExtra("url", "https://www.vendor.example/app/PrivacyPolicy.html")
                startActivity(intent)
            }
            R.id.itmUserProtocol -> {
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("title", "用户协议")
                intent.putExtra("url", "https://www.vendor.example/app/UserProtocol.html")
                startActivity(intent)
            }
            R.id.loginOut -> {
                showDialog()
            }
        }
    }
    private fun showDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("温馨提示")
        builder.setMessage("确定要退出登录吗?")
        builder.setNegativeButton("取消",
                DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        // The keys are removed before any screen closes, so the next login screen does not find
        // the old "TITLE", "TEL" or "IDNUMBER" values.
        builder.setPositiveButton("确定",
                DialogInterface.OnClickListener { di, i ->
                    SPUtils.getInstance().remove("TITLE")
                    SPUtils.getInstance().remove("TEL")
                    SPUtils.getInstance().remove("IDNUMBER")
                    // Closes the whole back stack, then starts LoginActivity from this finishing
                    // activity so that login becomes the only screen.
                    ActivityUtils.finishAllActivities()
                    startActivity(Intent(this, LoginActivity::class.java))
                })

        builder.create()
        builder.show()
    }
}
