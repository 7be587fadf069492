/*
 * Shows a web page in a WebView, with the action-bar title and page taken from the Title and Url
 * intent extras. Links whose host matches the website_url string stay inside the WebView, and any
 * other link goes to another app through an ACTION_VIEW intent. The back key steps back through
 * the page history before it leaves the screen.
 */
package com.fennotro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import in.srplus.R;

public class WebViewActivity extends AppCompatActivity {

    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new UrlOverrideClient());

        Intent intent = getIntent();
        // Both extras are needed; with either one missing nothing loads and the WebView stays
        // blank.
        if (intent.hasExtra("Title") && intent.hasExtra("Url")) {
            String title = intent.getStringExtra("Title");
            String url = intent.getStringExtra("Url");

            getSupportActionBar().setTitle(title);
            webView.loadUrl(url);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key with history available is consumed; otherwise the default handling
        // closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Calls onBackPressed directly, which does not pass through onKeyDown, so the up arrow
        // leaves the screen rather than going back a page.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class UrlOverrideClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // Only the host is compared, so any path or scheme on that host stays in the WebView.
            if (getResources().getString(R.string.website_url).equals(uri.getHost())) {
                // This is my website, so do not override; let my WebView load the page
                return false;
            }
            // Otherwise, the link is not for a page on my site, so launch another Activity that handles URLs
            try {
                // If no app handles the link, the exception is printed and true is still returned,
                // so the WebView does not load it either.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }
}
