package com.melmetor.cbnradio.views.about.terms;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.views.BaseFragment;

import java.util.Objects;

/**
 * A simple {@link BaseFragment} subclass.
 * Use the {@link TermsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TermsFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "CONTENT";

    private String sContent;

    public TermsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment TermsFragment.
     */
    public static TermsFragment newInstance(String param1) {
        TermsFragment fragment = new TermsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no arguments were set, sContent stays null and the WebView loads with null data.
        if (getArguments() != null) {
            sContent = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_terms, container, false);
        final WebView webView = view.findViewById(R.id.wv_terms);
        ImageView imageViewBack = view.findViewById(R.id.iv_back);
        webView.setVerticalScrollBarEnabled(false);

        // The HTML is passed as a string, and the asset base URL lets relative links and images in
        // it resolve against the app's bundled assets.
        webView.loadDataWithBaseURL("file:///android_asset/", sContent, "text/html", "UTF-8", null);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireNonNull throws if the fragment is no longer attached when the back icon
                // is tapped.
                Objects.requireNonNull(getActivity()).onBackPressed();
            }
        });

        // The loader is shown before the client is attached and is hidden only in onPageFinished,
        // so a page that never finishes leaves it visible.
        showLoader();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoader();
            }

            // Every link tapped in the page is handed to an external ACTION_VIEW activity, and
            // returning true keeps the WebView on the original content.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Load the URL in the default browser
                Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles the link (e.g. mailto: without a mail app).
                }
                return true;
            }
        });

        return view;
    }

    @Override
    public void onAlertDialogClickListener(boolean isSuccess) {

    }
}
