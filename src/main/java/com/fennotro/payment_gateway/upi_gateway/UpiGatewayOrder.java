/*
 * Shows a UPI payment page in a WebView and lets that page close this screen through JavaScript.
 * The page address comes from the "url" intent extra, which UpiPayment sets after a successful
 * order request. The page calls the bridge registered as "Interface", and both bridge methods end
 * the activity.
 */
package com.fennotro.payment_gateway.upi_gateway;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.AppUtils;

import in.srplus.R;

public class UpiGatewayOrder extends AppCompatActivity {
    public WebView webView;

    public final class JavascriptBridge
    {
        @JavascriptInterface
        public void paymentResponse(String status, String txnid){
            finish();
        }

        @JavascriptInterface
        public void errorResponse(){
            // Unlike paymentResponse, the error path shows a toast before closing, so the user
            // sees why the screen went away.
            AppUtils.showToast(UpiGatewayOrder.this, "Transaction Error.");
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_gateway_order);

        webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // JavaScript is enabled two lines above because the bridge is unreachable from a page that
        // cannot run scripts.
        webView.addJavascriptInterface(new JavascriptBridge(), "Interface");

        Intent intent = getIntent();
        // Without the extra, nothing is loaded and the WebView stays blank until the bridge or the
        // back button closes the screen.
        if(intent.hasExtra("url")){
            String url = intent.getStringExtra("url");
            webView.loadUrl(url);
        }
    }
}
