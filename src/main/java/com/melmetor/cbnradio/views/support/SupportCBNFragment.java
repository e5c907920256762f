/*
 * Loads the giving page from a string resource into a WebView and keeps a loader up until a page
 * finishes loading. Back handling is shared between the WebView's history and the host.
 * webviewBack and the menu icon go back a page while one exists, and otherwise fall through to
 * activity back or the drawer. The host must implement IPlayerView; it is looked up on attach and
 * cleared on detach.
 */
package com.melmetor.cbnradio.views.support;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.interfaces.IPlayerView;
import com.melmetor.cbnradio.views.BaseFragment;

/**
 * The giving page in a WebView, opened from the drawer. Links stay inside the WebView, so
 * HomeActivity.onBackPressed can walk back through the page history with webviewBack.
 */
public class SupportCBNFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onCreateView, and read by webviewBack and getWebView, so those calls need the view to
     * exist first.
     */
    private WebView wvSupport;
    /**
     * The host activity seen as IPlayerView; null while the fragment is detached.
     */
    private IPlayerView mCallback;

    public SupportCBNFragment() {
    }

    public static SupportCBNFragment newInstance() {
        SupportCBNFragment fragment = new SupportCBNFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Attaching to a host that lacks IPlayerView fails at once, with a message naming the
            // host.
            mCallback = (IPlayerView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IPlayerView");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    public WebView getWebView() {
        return wvSupport;
    }

    /**
     * Goes back within the page history, and falls through to activity back when there is none.
     */
    public void webviewBack() {
        if (wvSupport.canGoBack()) {
            wvSupport.goBack();
        } else {
            getActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support_cbn, container, false);
        ImageView ivMenu = view.findViewById(R.id.iv_menu);
        wvSupport = view.findViewById(R.id.wv_support);
        ivMenu.setOnClickListener(this);

        // Shown before loading starts; onPageFinished below hides it each time a page finishes,
        // including pages reached by following links.
        showLoader();

        wvSupport.getSettings().setLoadsImagesAutomatically(true);
        wvSupport.getSettings().setJavaScriptEnabled(true);
        wvSupport.getSettings().setAllowContentAccess(true);
        // Pages loaded from file URLs may not read other files or other origins.
        wvSupport.getSettings().setAllowFileAccessFromFileURLs(false);
        wvSupport.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wvSupport.getSettings().setDomStorageEnabled(true);

        wvSupport.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoader();
            }
        });

        // The URL comes from resources, so it can differ by locale or configuration.
        wvSupport.loadUrl(getString(R.string.screens_support_url));
        return view;
    }

    /**
     * The menu icon acts as back while the page has history, and opens the drawer otherwise.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_menu) {
            if (wvSupport.canGoBack()) {
                wvSupport.goBack();
            } else {
                // With no page history left, opening the drawer is left to the host.
                mCallback.openDrawer();
            }
        }
    }

    @Override
    public void onAlertDialogClickListener(boolean action) {

    }
}
