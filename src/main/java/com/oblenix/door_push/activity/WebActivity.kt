/*
 * Shows a heading and loads a web page, both read from the "title" and "url" intent extras that
 * the consent dialog and the settings screen set.
 */
package com.oblenix.door_push.activity

import android.os.Bundle
import android.widget.TextView
import com.oblenix.door_push.R
import com.oblenix.door_push.activity.base.BaseActivity
import com.oblenix.door_push.widget.webview.Html5WebView

class WebActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // getStringExtra returns null when the extra is missing.
        var title = intent.getStringExtra("title")
        var url = intent.getStringExtra("url")
        val txtTitle = find<TextView>(R.id.txtTitle)
        var webView=find<Html5WebView>(R.id.webView)
        txtTitle.text=title
        webView.loadUrl(url)
        
    }
}
