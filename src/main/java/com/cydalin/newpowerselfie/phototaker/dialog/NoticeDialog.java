/*
 * Shows a one-button notice whose text comes from setMessage. Construction inflates the layout and
 * sets a provisional window size, and each focus gain recomputes the size from the rendered
 * message. The OK button either hands control to an ActionListener, which then decides whether to
 * dismiss, or dismisses the dialog itself.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;

import java.util.ArrayList;

public class NoticeDialog extends Dialog implements View.OnClickListener {

    private Button okButton;
    private ActionListener actionListener;
    private TextView messageView;
    /**
     * Static list shared by every instance, created by the first instance constructed and kept for
     * the life of the process.
     */
    static ArrayList pendingItems = null;

    public NoticeDialog(Context context, int theme) {
        super(context, theme);
        initViews();
        // An outside touch cancels the dialog without going through onClick or the ActionListener.
        this.setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        setContentView(R.layout.notice_dialog);
        okButton = (Button) findViewById(R.id.notice_ok_button);
        okButton.setOnClickListener(this);
        messageView = (TextView) findViewById(R.id.message);
        if(pendingItems==null){
            pendingItems = new ArrayList();
        }
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (display.getWidth() > display.getHeight()) {
            lp.width = (int) (display.getWidth() * 0.7); // 宽度为屏幕宽度的70%
            lp.height = (int) (display.getHeight() * 0.9); // 高度为屏幕高度的90%
        } else {
            lp.width = (int) (display.getWidth() * 0.9); // 宽度为屏幕宽度的90%
            lp.height = (int) (display.getHeight() * 0.7); // 高度为屏幕高度的70%
        }
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_ok_button:
                // With a listener set, the dialog stays open unless the listener dismisses it.
                if (actionListener != null) {
                    actionListener.onAction();
                }else{
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    public void setMessage(int resId){
        // resizeToText reads the line count of this text at focus time, so setting it before the
        // window gains focus gives a size that matches it.
        messageView.setText(resId);
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            resizeToText();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    // Sizes the window so that the message text fits.
    private void resizeToText() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        final WindowManager.LayoutParams lp = getWindow().getAttributes();

        // 30dp in pixels, rounded to the nearest pixel; for example, density 2.625 gives
        // 78.75+0.5, which becomes 79.
        int density = (int) ((getContext().getResources().getDisplayMetrics().density * 30) + 0.5f);
        int rest = density + findViewById(R.id.confirm_layout).getHeight() - messageView.getHeight();

        int width = display.getWidth();
        int height = display.getHeight();
        int lineCount = messageView.getLineCount();
        int textHeight = lineCount * messageView.getLineHeight();
        if(lineCount == 1){
            messageView.setGravity(Gravity.CENTER);
        }else if(lineCount>=6){
            messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
            messageView.setVerticalScrollBarEnabled(true);
        }
        // Landscape uses 60% of the width. For example, a landscape screen 1920 wide gives
        // lp.width 1152, and a message 1000 wide with 4 lines of 40 (160) gives 1000*160/1152 =
        // 138 before rest and padding are added.
        if (width > height) {
            lp.width = (int) (display.getWidth() * 0.6); // 宽度为屏幕宽度的60%
            lp.height = messageView.getWidth()*textHeight / lp.width + rest + density;
        } else {
            lp.width = (int) (display.getWidth() * 0.8); // 宽度为屏幕宽度的80%
            lp.height = messageView.getWidth()*textHeight / lp.width + rest + density;
        }
        getWindow().setAttributes(lp);
    }
}
