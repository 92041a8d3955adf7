/*
 * Drives the dialog's progress indicators and catches the redirect during web view loads. Each
 * page start spins both spinners and shows all three progress images, and each finish stops and
 * hides them. When a starting URL begins with the source's redirect URI, a DialogUrlThread parses
 * it off the UI thread and posts the outcome to the dialog's handler, while the view shows a local
 * processing page. The spinner fields are read directly from the dialog, so they must be set
 * before the first load.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Provide web client implementation for the Dialog to catch the redirection
 * URL and cancel the load on SSL errors.
 */
class DialogWebClient extends WebViewClient {

    final ShareDialog dialog;


    /**
     * Create object associated with the given dialog.
     * 
     * @param dialog
     *            Dialog that owns this Web Client.
     */
    DialogWebClient(ShareDialog dialog) {
        this.dialog = dialog;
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
        dialog.topSpinner.startAnimation(dialog.topAnimation);
        dialog.bottomSpinner.startAnimation(dialog.bottomAnimation);
        dialog.topSpinner.setVisibility(View.VISIBLE);
        dialog.bottomSpinner.setVisibility(View.VISIBLE);
        dialog.progressImage.setVisibility(View.VISIBLE);

        if (url.startsWith(dialog.source.getRedirectUri())) {
            new DialogUrlThread(this, url).start();
            // The dismiss listener nulls webView, so the dialog may already be closed here.
            if (dialog.webView != null) {
                dialog.webView.loadUrl("file:///android_asset/html/processing.html");
            }
        } else {
            // Only URLs that are not the redirect reach the default handling.
            super.onPageStarted(view, url, favicon);
        }
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        dialog.topSpinner.clearAnimation();
        dialog.bottomSpinner.clearAnimation();
        dialog.topSpinner.setVisibility(View.GONE);
        dialog.bottomSpinner.setVisibility(View.GONE);
        dialog.progressImage.setVisibility(View.GONE);
        super.onPageFinished(view, url);
    }
}
