/*
 * Displays one web page inside the app. onCreate reads the title and URL extras, wires the back
 * arrow to finish(), and installs a WebViewClient. That client's start, finish and main-frame
 * error callbacks drive the progress bar through the ICbnWebView methods below. The bar is shown
 * when a page starts and hidden when it finishes or fails, and a failure also shows a short toast.
 */
package com.melmetor.cbnradio.components;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.interfaces.ICbnWebView;

/**
 * Shows the page of the "CBNWEBURL" extra in a WebView under the "Heading" extra title.
 */
public class CbnWebView extends AppCompatActivity implements ICbnWebView {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cbn_web_view);

        TextView tvHeading = findViewById(R.id.tv_heading);
        progressBar = findViewById(R.id.pb_web_view);
        webView = findViewById(R.id.web_view);

        tvHeading.setText(getIntent().getStringExtra("Heading"));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // JavaScript is switched on so script-driven pages render. The client set next keeps link
        // navigation inside this WebView instead of handing it to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                urlChnaged();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoaded();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors for images, scripts or other subresources are ignored, so one broken
                // asset neither hides the bar nor shows the toast; only a failing page itself
                // does.
                if (request.isForMainFrame()) {
                    pageError();
                }
            }
        });

        String url = getIntent().getStringExtra("CBNWEBURL");
        // Without the extra nothing is loaded, and the view stays blank under the heading.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages opened inside the view before leaving the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void pageLoaded() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void urlChnaged() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void pageError() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, "Unable to load the page", Toast.LENGTH_SHORT).show();
    }
}
