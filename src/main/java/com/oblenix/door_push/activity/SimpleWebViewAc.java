/*
 * Hosts an Html5WebView that loads one fixed page.
 */
package com.oblenix.door_push.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.oblenix.door_push.R;
import com.oblenix.door_push.widget.webview.Html5WebView;

public class SimpleWebViewAc extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_simple_wv);
        Html5WebView webView = findViewById(R.id.wv);
        webView.loadUrl("https://www.baidu.com/");
    }
}
