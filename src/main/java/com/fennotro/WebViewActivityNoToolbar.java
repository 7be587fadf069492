/*
 * Loads the Url intent extra into a WebView with no toolbar and keeps the view hidden while each
 * page loads. When a page finishes, injected JavaScript removes the page's first header element
 * and its third div element, and only then is the WebView shown, so the removed parts are not
 * seen.
 */
package com.fennotro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import in.srplus.R;

public class WebViewActivityNoToolbar extends AppCompatActivity {

    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view_no_toolbar);

        webView = findViewById(R.id.webview);
        webView.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        // onPageStarted hides the view again for every navigation, so each new page goes through
        // the same strip-then-show step.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // If the page has no header element the script stops at that point and the div
                // stays; the view is shown either way.
                webView.loadUrl("javascript:(function() { " +
                        "var head = document.getElementsByTagName('header')[0];" +
                        "head.parentNode.removeChild(head);" +
                        "var first_div = document.getElementsByTagName('div')[2];" +
                        "first_div.parentNode.removeChild(first_div);" +
                        "})()");
                webView.setVisibility(View.VISIBLE);
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("Url")) {
            String url = intent.getStringExtra("Url");
            webView.loadUrl(url);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
