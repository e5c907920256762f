/*
 * About screen with two tabs, each backed by a WebView: one loads the about page and the other the
 * apps page, and both start loading in onCreateView. A pair of radio buttons switches which frame
 * is visible and sets aboutShowing, which decides the WebView that the menu button, webviewBack
 * and getWebView act on. The two WebViews share one loader and one pair of error panels: a page
 * start in either hides both panels, a load error in either shows both, and a page finish in
 * either hides the loader. dataFetched can replace the about content with HTML taken from a feed.
 */
package com.melmetor.cbnradio.views.about;

import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.models.AboutCBN;
import com.melmetor.cbnradio.views.BaseFragment;

import java.util.List;

public class AboutFragment extends BaseFragment implements IAboutFragment, View.OnClickListener, CompoundButton.OnCheckedChangeListener, AppsAdapter.ItemListener {

    public WebView wvAbout;
    public WebView wvApps;
    /**
     * Set in onAttach from the host activity; used to open the navigation drawer.
     */
    private IPlayerView mCallback;
    private FrameLayout flCBNApps;
    private FrameLayout flWebContent;
    private LinearLayout rlErrorAbout;
    private LinearLayout rlErrorApps;

    ImageView ivMenu;


    /**
     * Starts true, so until the apps tab is checked, the about WebView is treated as the active
     * one.
     */
    boolean aboutShowing = true;
    public AboutFragment() {
    }

    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement IPlayerView; if it does not, attaching fails with a
            // ClassCastException.
            mCallback = (IPlayerView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns whichever WebView aboutShowing marks as active, so callers outside the fragment can
     * act on the visible tab.
     */
    public WebView getWebView(){
        if(aboutShowing)
            return wvAbout;
        else
            return wvApps;

    }

    /**
     * The active WebView's history is tried first; only at its start does the back press go to the
     * activity.
     */
    public void webviewBack(){
        if(aboutShowing){
            if(wvAbout.canGoBack())
                wvAbout.goBack();
            else {
                getActivity().onBackPressed();
            }
        }else{
            if(wvApps.canGoBack())
                wvApps.goBack();
            else {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ivMenu = view.findViewById(R.id.iv_menu);
        flWebContent = view.findViewById(R.id.fl_web_content);
        rlErrorAbout = view.findViewById(R.id.rl_about_error);
        rlErrorApps = view.findViewById(R.id.rl_apps_error);
        Button btnRetryAbout = view.findViewById(R.id.btn_retry_about);
        Button btnRetryApps = view.findViewById(R.id.btn_retry_apps);
        RadioButton rbAbout = view.findViewById(R.id.rb_about);
        RadioButton rbApps = view.findViewById(R.id.rb_apps);
        wvAbout = view.findViewById(R.id.wv_about);
        wvApps = view.findViewById(R.id.wv_cbn_apps);
        flCBNApps = view.findViewById(R.id.fl_cbn_apps);
        ivMenu.setOnClickListener(this);
        wvAbout.setVerticalScrollBarEnabled(false);
        rbAbout.setOnCheckedChangeListener(this);
        rbApps.setOnCheckedChangeListener(this);
        // The loader is hidden by the first onPageFinished from either WebView, which can come
        // before the other page is done.
        showLoader();

        // The apps frame starts hidden, so the about content is what shows first.
        flCBNApps.setVisibility(View.GONE);
        // Each WebView reports this fixed mobile user-agent string instead of the device default.
        wvAbout.getSettings()
                .setUserAgentString("Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36");
        wvAbout.getSettings().setLoadsImagesAutomatically(true);
        // Pages get JavaScript and DOM storage, while file URLs are denied access to other files
        // and origins.
        wvAbout.getSettings().setJavaScriptEnabled(true);

        wvAbout.getSettings().setAllowContentAccess(true);
        wvAbout.getSettings().setAllowFileAccessFromFileURLs(false);
        wvAbout.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wvAbout.getSettings().setAllowContentAccess(true);
        wvAbout.getSettings().setDomStorageEnabled(true);

        // Every link the page follows is handed to an ACTION_VIEW intent, and the method returns
        // true, so the WebView itself never navigates away from its loaded page.
        wvAbout.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles the link (e.g. mailto: without a mail app).
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Both panels are hidden no matter which WebView started loading, because they
                // share one retry flow.
                rlErrorAbout.setVisibility(View.GONE);
                rlErrorApps.setVisibility(View.GONE);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This callback overload also fires for failed subresources, so one broken image
                // on either page shows both error panels.
                rlErrorAbout.setVisibility(View.VISIBLE);
                rlErrorApps.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoader();

                // Both clients check the apps WebView's history to choose between the back arrow
                // and the menu icon.
                if (wvApps.canGoBack()) {
                    ivMenu.setImageResource(R.drawable.back_withutpadding);
                }else{
                    if(ivMenu != null) {
                        ivMenu.setImageResource(R.drawable.bg_menu_button);
                    }
                }
            }
        });
        // A WebChromeClient whose onJsAlert defers to the default lets page alert() calls show the
        // standard dialog.
        wvAbout.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // The apps WebView gets the same settings and the same client behavior as the about
        // WebView.
        wvApps.getSettings()
                .setUserAgentString("Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36");
        wvApps.getSettings().setLoadsImagesAutomatically(true);
        wvApps.getSettings().setJavaScriptEnabled(true);

        wvApps.getSettings().setAllowContentAccess(true);
        wvApps.getSettings().setAllowFileAccessFromFileURLs(false);
        wvApps.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wvApps.getSettings().setAllowContentAccess(true);
        wvApps.getSettings().setDomStorageEnabled(true);

        wvApps.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles the link (e.g. mailto: without a mail app).
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                rlErrorAbout.setVisibility(View.GONE);
                rlErrorApps.setVisibility(View.GONE);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                rlErrorAbout.setVisibility(View.VISIBLE);
                rlErrorApps.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoader();

                if (wvApps.canGoBack()) {
                    ivMenu.setImageResource(R.drawable.back_withutpadding);
                }else{
                    if(ivMenu != null) {
                        ivMenu.setImageResource(R.drawable.bg_menu_button);
                    }
                }
            }
        });
        wvApps.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Both loads start together; whichever page finishes first hides the shared loader.
        wvAbout.loadUrl("https://www.broadcaster.example/radio/app/2018Radio/about.aspx");
        wvApps.loadUrl("https://www.broadcaster.example/apps/about/");


        // The error panels cannot tell which page failed, so each retry button reloads both
        // WebViews.
        btnRetryAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoader();
                wvAbout.reload();
                wvApps.reload();
            }
        });

        btnRetryApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoader();
                wvAbout.reload();
                wvApps.reload();
            }
        });
        // Logs the screen view with fixed menu section labels each time the view is created.
        updateScreenNameToAnalytics(getString(R.string.screen_About),"Menu > About","Menu","Menu > About","Menu > About");
        return view;
    }

    @Override
    public void dataFetched(AboutCBN aboutCBN) {
        // The body of the third entry (index 2) is used, so a feed with fewer than three entries
        // throws IndexOutOfBoundsException.
        List<AboutCBN.DataBean> dataBeanList =  aboutCBN.getData();
        String html = dataBeanList.get(2).getBody();
        // The asset base URL makes relative links in the HTML resolve against the app's bundled
        // assets.
        wvAbout.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }


    @Override
    public void onClick(View _objView) {
        // Only the menu button is handled; it steps back in the active WebView, or opens the
        // drawer when there is no history left.
        switch (_objView.getId()) {
            case R.id.iv_menu:
                if (aboutShowing) {
                    if(wvAbout.canGoBack())
                        wvAbout.goBack();
                    else {
                        mCallback.openDrawer();
                    }
                } else {
                    if(wvApps.canGoBack())
                        wvApps.goBack();
                    else {
                        mCallback.openDrawer();
                    }
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton _objButton, boolean _isChecked) {
        // Unchecked events are ignored, so each tab switch is handled once, for the button that
        // just became checked, and the icon is reset to the menu.
        if (_isChecked) {
            ivMenu.setImageResource(R.drawable.bg_menu_button);
            switch (_objButton.getId()) {
                case R.id.rb_about:
                    flWebContent.setVisibility(View.VISIBLE);
                    flCBNApps.setVisibility(View.GONE);
                    aboutShowing = true;
                    break;
                case R.id.rb_apps:
                    flWebContent.setVisibility(View.GONE);
                    flCBNApps.setVisibility(View.VISIBLE);
                    aboutShowing = false;

                    break;
            }
        }
    }

    @Override
    public void onItemClick() {

    }

    @Override
    public void onAlertDialogClickListener(boolean _isOkayClicked) {

    }
}
