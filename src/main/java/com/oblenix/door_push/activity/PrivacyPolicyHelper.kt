/*
 * Shows a modal consent dialog on first use and reports the user's choice through one of two
 * callbacks. The notice text becomes a SpannableString, and two clickable ranges inside it open
 * the user agreement or the privacy policy in WebActivity. A TextView with link handling carries
 * that text as the dialog's body. The dialog cannot be cancelled, so it only closes through "我同意",
 * which runs okCallback, or through "不同意", which runs cancelCallback.
 */
package com.oblenix.door_push.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.util.LinkifyCompat
import com.oblenix.door_push.R
import com.blankj.utilcode.util.ConvertUtils

object PrivacyPolicyHelper {

       /**
        * The context must be an Activity with an AppCompat theme, because it both builds the
        * AlertDialog and starts WebActivity directly.
        */
       fun showPrivacyPolicy( context: Context, okCallback: Runnable, cancelCallback: Runnable) {
        val span = SpannableString("感谢您信任并使用示例云对讲软件!\n"+
                "我们十分重视您的个人信息和隐私保护。为了更好的保障您的个人权益，请您仔细阅读《用户协议》和《隐私政策》。对于您需要重点注意的内容，我们已经在协议中进行了重点标注，建议您在操作前仔细阅读。\n" +
                "我们将在上述协议中向您重点说明下述内容:\n" +
                "1.本产品收集使用您个人信息的基本情况;\n" +
                "2.本产品调用您设备权限的情况:\n" +
                "3.您使用本产品时享有的权利及应当遵守的义务;\n" +
                "4.我们将采用哪些技术保护您的个人信息;\n" +
                "5.您如何行使您的合法权益等内容。\n" +
                "在您同意App隐私政策后，我们将进行集成SDK的初始化工作，会收集您的android_id、Mac地址、WiFi-SSID、Ip地址、运营商信息，以保障App正常数据统计和安全风控。\n" +
                "我们可能会申请存储权限、相册权限用于帮助您发布图片与音视频、保存图片。\n" +
                "我们会申请麦克风权限，用于进行云视频对讲。\n" +
                "我们可能会申请通知信息权限，用于在门禁系统呼叫中提醒您。\n"+
                "特别提示您:您应当在充分理解并同意上述所有文件后开始使用我们的产品和服务。您点击“我同意”，即视为您已经阅读并接受上述所有文件。若点击“不同意”，您将无法使用我们的产品和服务，并会退出本App。完整用户协议和隐私政策请在APP设置中查看。")

        val userService: ClickableSpan = object : ClickableSpan() {
            // Sets only the color and skips the superclass, so the link is tinted but has no
            // underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, R.color.colorPrimary)
            }

            override fun onClick(widget: View) {
                // Passes the page heading and address as the "title" and "url" extras that
                // WebActivity reads back.
                val intent = Intent(context, WebActivity::class.java)
                intent.putExtra("title", "用户协议")
                intent.putExtra("url", "https://www.vendor.example/app/UserProtocol.html")
                context.startActivity(intent)
            }
        }
        // Character range of 《用户协议》 in the text above
        span.setSpan(userService, 55, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val privacyPolicy: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, R.color.colorPrimary)
            }

            override fun onClick(widget: View) {
                val intent = Intent(context, WebActivity::class.java)
                intent.putExtra("title", "隐私政策")
                intent.putExtra("url", "https://www.vendor.example/app/PrivacyPolicy.html")
                context.startActivity(intent)
            }
        }
        // Character range of 《隐私政策》 in the text above
        span.setSpan(privacyPolicy, 62, 68, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Everything that uses the dialog's text is set up before it is shown.
        val dialog = AlertDialog.Builder(context).setTitle("服务协议和隐私政策")
        val tv = TextView(context)
        tv.textSize = 16f
        tv.setTextColor(Color.GRAY)
        val padding = ConvertUtils.dp2px(15f)
        tv.setPadding(padding, 0, padding, 0)
        // Adds web links for any addresses found in the text, next to the two ClickableSpans
        // already set.
        LinkifyCompat.addLinks(span, Linkify.WEB_URLS)
        // Without LinkMovementMethod the TextView does not send taps to the spans, and neither
        // link would open.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.text = span
        dialog.setView(tv).setCancelable(false).setNegativeButton("不同意",
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        // Closes the dialog before handing control to the caller's cancel
                        // handling.
                        di.dismiss()
                        cancelCallback.run()
                    }
                })  .setPositiveButton("我同意", object : DialogInterface.OnClickListener {
            // Runs only okCallback; the dialog's own button handling closes the dialog.
            override fun onClick(di: DialogInterface, i: Int) {
                okCallback.run()
            }
        }).show()
    }
}
