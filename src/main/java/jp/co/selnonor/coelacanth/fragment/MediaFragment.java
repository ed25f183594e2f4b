/*
 * Builds a WebView when the view is created and loads the URL passed under "select_url"; no layout
 * is inflated.
 */
package jp.co.selnonor.coelacanth.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the "select_url" argument in a WebView. Links inside the page open in the same
 * view.
 */
public class MediaFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient());
        // The pages are a script-driven app (e.g. "/app/#/medias").
        webView.getSettings().setJavaScriptEnabled(true);
        // The arguments must carry that key before the view is created, because this is the view's
        // only content source.
        webView.loadUrl(getArguments().getString("select_url"));
        return webView;
    }
}
