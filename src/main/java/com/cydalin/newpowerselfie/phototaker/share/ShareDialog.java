package com.cydalin.newpowerselfie.phototaker.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.common.WeakHandler;

import wshz.share.AbstractAuthProvider;

/**
 * Provide a dialog that loads the page of a provider in a web view and
 * reports the result of the request to a listener.
 * 
 */
public class ShareDialog extends Dialog implements Handler.Callback, View.OnClickListener {

    WebView                webView;
    AbstractAuthProvider source;
    String                 url;
    private ResultListener listener;

    /**
     * Captured during field initialisation, before the constructor body runs; resizeWindow later
     * writes its attributes through this reference.
     */
    private Window         window = getWindow();
    Handler                handler;
    ImageView              progressImage, topSpinner, bottomSpinner;
    Animation              topAnimation, bottomAnimation;
    private int            screenWidth, screenHeight;


    /**
     * This constructor takes a full url so does not need to generate an url
     * from the provider.
     * 
     * @param context
     *            The Context within which to work.
     * @param source
     *            The source source to work on.
     * @param full_url
     *            Full URL for the request to perform.
     * @param listener
     *            Listener for the result returned by the dialog.
     */
    public ShareDialog(Context context,
            AbstractAuthProvider source,
            String full_url,
            ResultListener listener) {
        super(context, R.style.dialogStyle);
        // This match-parent layout is overwritten by resizeWindow a few lines below, which sets
        // explicit sizes on the same window.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.source = source;
        url = full_url;
        this.listener = listener;
        // initViews must run before startAnimations, because that method uses the spinners and
        // animations created here.
        initViews();
        // resizeWindow also creates the handler, so it must run before startAnimations starts
        // PageLoadThread, which posts to that handler.
        resizeWindow();
        startAnimations();
        setOnDismissListener(new DismissListener(this));
    }


    /**
     * Generate a dialog associated with the given provider.
     * 
     * @param context
     *            The Context within which to work.
     */
    public ShareDialog(Context context, AbstractAuthProvider source, ResultListener listener) {
        // A null url makes PageLoadThread ask the source for its auth URL.
        this(context, source, null, listener);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }


    /**
     * Resize the dialog to make sure it is visible on the screen in any case.
     */
    private void resizeWindow() {
        // The handler is created here rather than in initViews, and it must exist before any
        // background thread posts to it.
        handler = new WeakHandler(this);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        WindowManager.LayoutParams p = window.getAttributes();
        // In landscape the dialog takes 70% of the width and in portrait 95%; height is always
        // 80%. For example, on a 1920x1080 landscape screen the dialog is 1344x864.
        if (screenWidth > screenHeight) {
            p.width = (int) (screenWidth * 0.7);
            p.height = (int) (screenHeight * 0.8);
        } else {
            p.width = (int) (screenWidth * 0.95);
            p.height = (int) (screenHeight * 0.8);
        }
        window.setAttributes(p);
    }


    /**
     * Create the Web View and store it for accessing later.
     */
    private void initViews() {
        setContentView(R.layout.dialog_layout);

        ((ImageView) findViewById(R.id.dialog_close)).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new DialogWebClient(this));
        webView.getSettings().setJavaScriptEnabled(true);

        topSpinner = (ImageView) findViewById(R.id.dialog_spinner1);
        bottomSpinner = (ImageView) findViewById(R.id.dialog_spinner2);
        LinearInterpolator interpolator = new LinearInterpolator();
        topAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.clockwise);
        topAnimation.setInterpolator(interpolator);
        bottomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.counterclockwise);
        bottomAnimation.setInterpolator(interpolator);

        progressImage = (ImageView) findViewById(R.id.dialog_progress);
    }


    /**
     * Show the progress indicators and load the page on a background thread.
     */
    private void startAnimations() {
        topSpinner.startAnimation(topAnimation);
        bottomSpinner.startAnimation(bottomAnimation);
        topSpinner.setVisibility(View.VISIBLE);
        bottomSpinner.setVisibility(View.VISIBLE);
        progressImage.setVisibility(View.VISIBLE);

        // The URL lookup may be slow, so it runs off the UI thread and reports back with message
        // 0.
        new PageLoadThread(this).start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dialog_close:
            dismiss();
            break;
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        // Message 0 is sent by PageLoadThread once the url is known; it is ignored if the dialog
        // was dismissed and the web view was destroyed.
        case 0:
            if (webView != null) {
                webView.loadUrl(url);
            }
            break;
        case 1:
            // The dialog dismisses itself only after reporting the result, so it stays open when
            // there is no listener or source.
            if ((listener != null) && (source != null)) {
                listener.onResult(source.getPlatformId(), (msg.arg1 == 1));
                dismiss();
            }
            break;
        }
        return true;
    }
}
