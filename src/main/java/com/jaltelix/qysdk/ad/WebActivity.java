/*
 * Shows one WebView that loads the URL from the "url" intent extra, or an empty string when the
 * extra is absent.
 */
package com.jaltelix.qysdk.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.jaltelix.moto.mi.R;

public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_layout);
        Intent intent = getIntent();

        WebView wv_webview = findViewById(R.id.wv_webview);
        wv_webview.loadUrl(intent.getStringExtra("url")==null?"":intent.getStringExtra("url"));

    }
}
