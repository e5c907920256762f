/*
 * Opens the About page from HomeActivity's drawer and checks the URLs its two WebViews load. It
 * then reports a failed load through the page's WebViewClient, checks that the error layout
 * appears and that retry reloads both pages. Links from the apps page must leave the WebView as an
 * ACTION_VIEW intent. A second test turns on Robolectric's activity checking, so that a link with
 * no app to open it cannot go unnoticed.
 */
package com.melmetor.cbnradio.views.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melmetor.cbnradio.Opened;
import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.views.Screens;
import com.melmetor.cbnradio.views.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/** J24: the About and Apps pages, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Rule
    public final Opened opened = new Opened();

    /** What the WebView reports when the page could not be fetched. */
    private static void failLoading(WebView page, String url) {
        // A minimal request for the failed URL, marked as the main frame so the error belongs to
        // the page itself and not to a subresource.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        WebResourceError error = new WebResourceError() {
            // A host lookup failure, with the description a WebView gives for a name that does not
            // resolve.
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // The client is called directly because Robolectric's WebView fetches nothing and so never
        // reports errors by itself.
        shadowOf(page).getWebViewClient().onReceivedError(page, request, error);
    }

    @Test
    public void loadsBothPagesRetriesAfterAnErrorAndOpensLinksOutside() {
        HomeActivity home = Opened.activity(HomeActivity.class).setup().get();
        View about = Screens.openFromDrawer(home, R.id.rb_about, AboutFragment.class).getView();
        WebView aboutPage = about.findViewById(R.id.wv_about);
        WebView appsPage = about.findViewById(R.id.wv_cbn_apps);
        String aboutUrl = "https://www.broadcaster.example/radio/app/2018Radio/about.aspx";
        // Both pages are loaded as soon as the fragment is shown, before any interaction.
        assertEquals(aboutUrl, shadowOf(aboutPage).getLastLoadedUrl());
        assertEquals("https://www.broadcaster.example/apps/about/", shadowOf(appsPage).getLastLoadedUrl());

        failLoading(aboutPage, aboutUrl);
        assertEquals(View.VISIBLE, about.findViewById(R.id.rl_about_error).getVisibility());
        // One retry tap reloads both pages, not only the one that failed: each shows exactly one
        // reload.
        about.findViewById(R.id.btn_retry_about).performClick();
        ShadowWebView shadow = shadowOf(aboutPage);
        assertEquals(1, shadow.getReloadInvocations());
        assertEquals(1, shadowOf(appsPage).getReloadInvocations());
        // The error layout is checked once the client hears that the page has started loading
        // again.
        shadow.getWebViewClient().onPageStarted(aboutPage, aboutUrl, null);
        assertEquals(View.GONE, about.findViewById(R.id.rl_about_error).getVisibility());

        // Clears HomeActivity's launch prompts, so the next started activity is the one opened for
        // the link.
        Screens.forgetStarted(home);
        String link = "https://www.broadcaster.example/articles/listener-stories";
        // True means the WebView does not navigate itself; the link goes to an outside app
        // instead.
        assertTrue(shadowOf(appsPage).getWebViewClient().shouldOverrideUrlLoading(appsPage, link));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
    }

    @Test
    public void aLinkNoInstalledAppOpensLeavesThePageAsItIs() {
        HomeActivity home = Opened.activity(HomeActivity.class).setup().get();
        WebView appsPage = Screens.openFromDrawer(home, R.id.rb_about, AboutFragment.class).getView().findViewById(R.id.wv_cbn_apps);
        // With checking on, starting an activity that nothing resolves throws. So the mailto link
        // only passes if the client handles that case and still returns true.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(appsPage).getWebViewClient().shouldOverrideUrlLoading(appsPage, "mailto:radio@broadcaster.example"));
    }
}
