/*
 * Drives the share view's progress dots and catches the redirect during web view loads. Each page
 * start animates two dots and shows all three, and each finish stops and hides them. When a
 * starting URL begins with the share source's redirect URI, a ShareUrlThread parses it off the UI
 * thread and posts the result to the owner's handler, while the view shows a local processing
 * page. The dot fields are read directly from ShareView, so they must exist before the first load.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Provide web client implementation for the share view page to catch the
 * redirection URL and cancel the load on SSL errors.
 */
class ShareWebClient extends WebViewClient {

    final ShareView owner;


    /**
     * Create object associated with the given share view.
     * 
     * @param shareView
     *            View that owns this Web Client.
     */
    ShareWebClient(ShareView shareView) {
        owner = shareView;
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (error.getPrimaryError() == -1)
            handler.proceed();
        else
            handler.cancel();
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        System.out.println("onPageStarted");
        owner.progressDot1.startAnimation(owner.dotAnimation1);
        owner.progressDot2.startAnimation(owner.dotAnimation2);
        owner.progressDot1.setVisibility(View.VISIBLE);
        owner.progressDot2.setVisibility(View.VISIBLE);
        owner.progressDot3.setVisibility(View.VISIBLE);

        if (url.startsWith(owner.shareSource.getRedirectUri())) {
            new ShareUrlThread(this, url).start();
            // The owner's webView is checked for null before the processing page is loaded into
            // it.
            if (owner.webView != null) {
                owner.webView.loadUrl("file:///android_asset/html/processing.html");
            }
        } else {
            // Only URLs that are not the redirect reach the default handling.
            super.onPageStarted(view, url, favicon);
        }

    }


    @Override
    public void onPageFinished(WebView view, String url) {
        // The third dot is never animated here; it is only shown and hidden.
        owner.progressDot1.clearAnimation();
        owner.progressDot2.clearAnimation();
        owner.progressDot1.setVisibility(View.GONE);
        owner.progressDot2.setVisibility(View.GONE);
        owner.progressDot3.setVisibility(View.GONE);
        super.onPageFinished(view, url);
    }
}
