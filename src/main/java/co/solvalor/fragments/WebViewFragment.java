/*
 * Base screen that loads one page in a WebView, with the URL and a host restriction supplied by
 * subclasses. The view is created once, and the subclass values are read each time it is created;
 * onResume applies settings and loads the URL, and onPause replaces the page with a blank one, so
 * each return to the screen reloads it. The web clients drive two progress bars, hide the page
 * while it loads and, on a main-page error, hide the frame and show a message until the next
 * resume.
 */
package co.solvalor.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import co.solvalor.R;

public abstract class WebViewFragment extends BaseFragment {
    private ProgressBar webProgress;
    private ProgressBar webLoading;
    private WebView webView;
    private View view;
    private String mainUrl;
    private boolean denyOtherHosts;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_webview, null);
        }
        // Lookups run on every creation, even with the cached view, so the fields always point at
        // the current view's widgets.
        webView = (WebView) view.findViewById(R.id.web_view);
        webProgress = (ProgressBar) view.findViewById(R.id.webProgress);
        webLoading = (ProgressBar) view.findViewById(R.id.webLoading);

        mainUrl = getMainUrl();
        denyOtherHosts = getDenyOtherHosts();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        goneMsg();
        // An earlier load error hid the frame; the page loads again now.
        view.findViewById(R.id.external_web_frame).setVisibility(View.VISIBLE);
        init(webView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Blanking stops the page and any media or scripts while the screen is off; onResume loads
        // mainUrl again.
        webView.loadUrl("about:blank");
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            onWebStart();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onWebFinish();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only the page itself failing is an error; a failed image or script is not.
            if (request.isForMainFrame()) {
                onWebError();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Platforms below API 23 call this one instead, and only for the page itself.
            onWebError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Blocks navigation to hosts other than the main URL's host
            if (denyOtherHosts) {
                String newHost = Uri.parse(url).getHost();
                String mainHost = Uri.parse(mainUrl).getHost();
                return !mainHost.equals(newHost);
            } else return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            onWebProgress(newProgress);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void init(WebView wv) {
        WebSettings webSettings = wv.getSettings();
        // The settings and clients are applied again on each resume, which is harmless since they
        // replace the earlier ones.
        webSettings.setJavaScriptEnabled(true);
        wv.setWebViewClient(webViewClient);
        wv.setWebChromeClient(webChromeClient);
        wv.loadUrl(mainUrl);
        // Clears both memory and disk cache, so the page and its resources are fetched fresh on
        // the next load.
        wv.clearCache(true);
        if (shouldZoom()) {
            wv.getSettings().setBuiltInZoomControls(true);
            // setDisplayZoomControls exists from API 11; pinch zoom stays on while the on-screen
            // buttons are hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                wv.getSettings().setDisplayZoomControls(false);
            }
            // Wide viewport plus overview mode fits the page width to the screen first, which
            // suits a zoomable page.
            wv.getSettings().setUseWideViewPort(true);
            wv.getSettings().setLoadWithOverviewMode(true);
        }
    }


    /**
     * Subclasses return true to enable pinch zoom and fit-to-width display.
     */
    protected boolean shouldZoom() {
        return false;
    }

    private void onWebStart() {
        webProgress.setVisibility(View.VISIBLE);
        webLoading.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the WebView's place in the layout, so the page does not jump when shown.
        webView.setVisibility(View.INVISIBLE);
    }

    private void onWebProgress(int progress) {
        // The Chrome client reports progress from 0 to 100.
        webProgress.setProgress(progress);
    }

    private void onWebFinish() {
        webView.setVisibility(View.VISIBLE);
        webProgress.setVisibility(View.GONE);
        webLoading.setVisibility(View.GONE);
    }

    private void onWebError() {
        view.findViewById(R.id.external_web_frame).setVisibility(View.INVISIBLE);
        // Loading a blank page stops the failed one; its own start and finish callbacks toggle the
        // bars as usual.
        webView.loadUrl("about:blank");
        setMsg(R.string.no_response_web_service);
    }


    /**
     * True limits in-app navigation to the host of getMainUrl().
     */
    protected abstract boolean getDenyOtherHosts();

    protected abstract String getMainUrl();

}
