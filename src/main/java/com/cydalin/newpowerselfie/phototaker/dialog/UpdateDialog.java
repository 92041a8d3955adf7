/*
 * Shows an available update: the version name in a text view and change notes as HTML through
 * loadHtml, in a window sized by screen orientation. The positive button opens downloadUrl with
 * ACTION_VIEW and reports RESULT_DEFAULT; the negative button reports RESULT_OK. With a listener
 * set, the listener receives the code and the dialog stays open; otherwise the dialog dismisses
 * itself. onStop destroys the WebView and drops the update info, so loadHtml only works before
 * then.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.update.UpdateInfo;

/**
 * Update dialog, show version changes.
 */
public class UpdateDialog extends Dialog implements  View.OnClickListener {
    private TextView messageView;
    private WebView webView;
    private Context context;
    private UpdateInfo content; //更新内容
    public static int RESULT_DEFAULT = 0;
    public static int RESULT_OK = 1;
    public static int RESULT_OTHER = 2;
    private Button positiveButton, negativeButton;
    private DialogResultListener listener;

    /**
     * content must not be null, because initViews reads its versionName.
     */
    public UpdateDialog(Context context, int theme, UpdateInfo content) {
        super(context, theme);
        this.context = context;
        this.content = content;
        initViews();
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        setContentView(R.layout.dialog_upgrate);
        positiveButton = (Button)findViewById(R.id.btn_positive);
        positiveButton.setOnClickListener(this);
        negativeButton = (Button)findViewById(R.id.btn_negative);
        negativeButton.setOnClickListener(this);
        webView = (WebView)findViewById(R.id.dialog_content);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        messageView = (TextView)findViewById(R.id.message);

        //resize
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Window window = this.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Landscape takes 70% of width and 90% of height, portrait 90% and 70%: a 1920x1080
        // display gives 1344x972, and a 1080x1920 one gives 972x1344.
        if (display.getWidth() > display.getHeight()) {
            windowParams.width = (int) (display.getWidth() * 0.7);
            windowParams.height = (int) (display.getHeight() * 0.9);
        } else {
            windowParams.width = (int) (display.getWidth() * 0.9);
            windowParams.height = (int) (display.getHeight() * 0.7);
        }
        if (content.versionName != null) {
            messageView.setText(content.versionName);
        }

        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View v) {
        int ret = RESULT_DEFAULT;
        switch (v.getId()) {
            case R.id.btn_positive:
                ret = RESULT_DEFAULT;
                // Without a download URL, the button only reports its result.
                if (content.downloadUrl != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(content.downloadUrl));
                    context.startActivity(intent);
                }
                break;
            case R.id.btn_negative:
                ret = RESULT_OK;
                break;
        }
        if (listener != null) {
            listener.onChoice(ret);
        } else {
            dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        content = null;
        webView.destroy();
        webView = null;
    }

    public void loadHtml(String html) {
        // Null base URL, with about:blank as the history URL.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", "about:blank");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            onFocusGained();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void onFocusGained() {
    }
}
