/*
 * Shows a platform's web authorization page inside a host panel. The constructor finds the panel,
 * wires the views and starts a three-dot loading animation. A background thread then fetches the
 * auth URL if none was given and messages the handler, which loads the URL into the WebView. A
 * message with what 1 reports success or failure to the ResultListener by platform id and blanks
 * the page. The close button blanks the page without reporting a result.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.common.WeakHandler;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoShareSettingActivity;

import wshz.share.AbstractAuthProvider;

public class ShareView implements Handler.Callback, View.OnClickListener {

    private Context context;

    Handler handler;
    // 加载动画
    ImageView progressDot1, progressDot2, progressDot3;
    Animation dotAnimation1, dotAnimation2;
    WebView webView;

    private RelativeLayout contentLayout;
    private RelativeLayout errorLayout;
    private LinearLayout loadingLayout;
    private ImageView closeButton;

    /**
     * Stays null until the background thread fills it from getAuthUrl; it is read when message 0
     * is handled.
     */
    String url;
    AbstractAuthProvider shareSource;
    private ResultListener callback;
    protected ViewGroup rootView;

    /**
     * @param context {@link ShareMultiActivity} 或 {@link PhotoShareSettingActivity}
     */
    public ShareView(Context context, AbstractAuthProvider authProvider, String url,
                     ResultListener callback) {
        this.context = context;
        shareSource = authProvider;
        this.url = url;
        this.callback = callback;

        // Any context that is not a ShareMultiActivity is cast to PhotoShareSettingActivity, so
        // the panel must come from one of these two.
        if (context instanceof ShareMultiActivity) {
            rootView = (ViewGroup) ((ShareMultiActivity) context).getRootView();
        } else {
            rootView = (ViewGroup) ((PhotoShareSettingActivity) context).getPanelView();
        }

        // initViews must run before startLoading, which uses the handler and animation fields it
        // sets.
        initViews();
        startLoading();
    }

    public ShareView(Context context, AbstractAuthProvider authProvider, ResultListener callback) {
        this(context, authProvider, null, callback);
    }

    private void initViews() {
        handler = new WeakHandler(this);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.su__weibo_content);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_content_loading);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.toolbar_linearlayout_grid);
        closeButton.setOnClickListener(this);
        // The error layout starts hidden and becomes visible on close or on a result message.
        errorLayout.setVisibility(View.GONE);

        webView = (WebView) rootView.findViewById(R.id.su__webview);
        webView.setWebViewClient(new ShareWebClient(this));
        webView.getSettings().setJavaScriptEnabled(true);

        // 设置加载进度条
        progressDot1 = (ImageView) rootView.findViewById(R.id.su__iv_dot1);
        progressDot2 = (ImageView) rootView.findViewById(R.id.su__iv_dot2);
        // The first two dots share one linear interpolator; the third dot is only shown, never
        // animated.
        LinearInterpolator interpolator = new LinearInterpolator();
        dotAnimation1 = AnimationUtils.loadAnimation(context, R.anim.su__progress_dot1);
        dotAnimation1.setInterpolator(interpolator);
        dotAnimation2 = AnimationUtils.loadAnimation(context, R.anim.su__progress_dot2);
        dotAnimation2.setInterpolator(interpolator);
        progressDot3 = (ImageView) rootView.findViewById(R.id.su__iv_dot3);
    }

    private void startLoading() {
        showLoading();
        progressDot1.startAnimation(dotAnimation1);
        progressDot2.startAnimation(dotAnimation2);
        progressDot1.setVisibility(View.VISIBLE);
        progressDot2.setVisibility(View.VISIBLE);
        progressDot3.setVisibility(View.VISIBLE);

        // getAuthUrl runs off the main thread, and the URL is used only after message 0 reaches
        // handleMessage.
        new Thread() {
            @Override
            public void run() {
                if (url == null) {
                    url = shareSource.getAuthUrl();
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                showBlankPage();
                break;
        }
    }

    /**
     * 显示空白页
     */
    public void showBlankPage() {
        errorLayout.setVisibility(View.VISIBLE);
        showContent();
        webView.clearHistory();
        // Clearing history and then loading an empty document leaves a blank page.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
    }

    /**
     * After this, handleMessage skips all WebView calls because of its null checks.
     */
    public void destroyWebView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (webView != null) {
                    webView.loadUrl(url);
                }
                break;
            case 1:
                errorLayout.setVisibility(View.VISIBLE);
                // An arg1 of 1 reports success; any other value reports failure.
                int errCode = msg.arg1;
                // Without a callback or provider only the error layout is shown, and the page is
                // not blanked.
                if (callback != null && shareSource != null) {
                    callback.onResult(shareSource.getPlatformId(), errCode == 1 ? true : false);
                    showContent();
                    if (webView != null) {
                        webView.clearHistory();
                        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                    }
                }
                break;

            default:
                break;
        }
        // Returning true for every message tells Handler the message is handled, so its own
        // handleMessage is not called.
        return true;
    }

    /**
     * 显示主内容
     */
    public void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 显示进度条
     */
    public void showLoading() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

}
