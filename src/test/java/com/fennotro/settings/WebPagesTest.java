/*
 * Robolectric tests for WebViewActivity, which is driven by the Title and Url extras. When both
 * extras are set, the action bar shows the title and the WebView is asked to load the URL; without
 * a Title, nothing is loaded. The first test also fetches the page itself over the network from
 * the server that ProfileTestSupport.server() brings up.
 */
package com.fennotro.settings;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.fennotro.AppConfig;
import com.fennotro.ProfileTestSupport;
import com.fennotro.WebViewActivity;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srplus.R;

/** The web pages of the settings tab (WebViewActivity): the page a row names is loaded under its title. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebPagesTest {

    @Test
    public void privacyPolicyIsLoadedUnderItsTitle() throws Exception {
        // The server has to be answering before privacyPolicyUrl is opened directly at the end of
        // this test.
        ProfileTestSupport.server();
        Context context = ApplicationProvider.getApplicationContext();
        // The intent the settings tab's privacy policy row builds.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("Title", context.getString(R.string.privacy_policy));
        intent.putExtra("Url", AppConfig.privacyPolicyUrl);

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals(context.getString(R.string.privacy_policy), activity.getSupportActionBar().getTitle().toString());
        // The shadow WebView only records the last URL passed to loadUrl and fetches nothing, so
        // the page content is read separately below.
        assertEquals(AppConfig.privacyPolicyUrl, shadowOf(activity.webView).getLastLoadedUrl());
        // The page the WebView gets from that URL.
        try (InputStream page = new URL(AppConfig.privacyPolicyUrl).openStream()) {
            assertTrue(new String(page.readAllBytes(), UTF_8).contains("<h1>Privacy Policy</h1>"));
        }
    }

    @Test
    public void withoutATitleNothingIsLoaded() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), WebViewActivity.class);
        intent.putExtra("Url", AppConfig.termsUrl);

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        // Null means loadUrl was never called, so a missing Title stops the load even though a
        // valid Url is present.
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
    }
}
