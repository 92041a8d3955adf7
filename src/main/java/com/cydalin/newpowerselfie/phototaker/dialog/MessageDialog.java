/*
 * A two-button message dialog built on BaseDialog. initContent inflates the layout and wires both
 * buttons and the message text to this object. Button clicks go through notifyListener with 0 for
 * the left button and 1 for the right, and setListener turns that result into an OK or not-OK
 * callback. Each time the window gains focus, the dialog resizes itself from the display size and
 * the message's line count. Setters such as setMessage and setTitle write into views found in
 * initContent, so they work only after initContent has run.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;

public class MessageDialog extends BaseDialog implements TextWatcher, View.OnClickListener {
    private Button leftButton;
    private TextView messageView;
    private LinearLayout rootLayout;
    private Button rightButton;
    private TextView titleView;

    public MessageDialog(Context context) {
        super(context, R.style.orientation_dialog, 0);
        setCanceledOnTouchOutside(true);
    }

    public void setMessage(String message) {
        this.messageView.setText(message);
    }

    public void setMessage(int resId) {
        this.messageView.setText(resId);
    }

    public void setLeftButtonText(int resId) {
        this.leftButton.setText(resId);
    }

    public void setRightButtonText(int resId) {
        this.rightButton.setText(resId);
    }

    /**
     * Receives the left button as OK and the right button or a cancel as not OK.
     */
    public interface OnDialogButtonListener {
        void onDialogButtonClicked(boolean isOK);
    }

    /**
     * The dialog is dismissed before the listener is told.
     */
    public void setListener(final OnDialogButtonListener listener) {
        // Wraps the caller's listener: result 0 (left button) maps to true and any other result
        // maps to false.
        setListener(new DialogActionListener() {
            @Override
            public void onAction(int result, Dialog dialog) {
                dialog.dismiss();
                listener.onDialogButtonClicked(result == 0);
            }
        });
    }

    @Override
    public void setTitle(int resId) {
        this.titleView.setText(resId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                notifyListener(0);
                return;
            case R.id.rightBtn:
                notifyListener(1);
                return;
            default:
                return;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        try {
            // Measures the new text's length in GBK-encoded bytes, and above 22 bytes the message
            // gravity is set to 19. An unsupported encoding or any other failure is swallowed, and
            // the gravity stays as it was.
            if (editable.toString().getBytes("GBK").length > 22) {
                this.messageView.setGravity(19);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Sizes are recalculated each time focus is gained, using the current heights of the
        // laid-out views.
        if (hasFocus) {
            adjustWindowSize();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Computes the window size. The width is 60% of the display when the display is wider than
     * tall, else 80%. The height is the message text scaled to that width, plus the non-message
     * part of the dialog, plus a 30dp margin.
     */
    private void adjustWindowSize() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        float density = getContext().getResources().getDisplayMetrics().density;
        int margin = (int) (density * 30.0f);
        // The non-message height is the root's height minus the message view's height, plus one
        // margin. For example, at density 2 the margin is 60px, so a 500px root and a 300px
        // message give 260px.
        int paddingHeight = (margin + findViewById(R.id.dialog).getHeight()) - this.messageView.getHeight();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        int lineCount = this.messageView.getLineCount();
        int textHeight = this.messageView.getLineHeight() * lineCount;
        // A single line is centred with gravity 17, and six or more lines make the message
        // scrollable with a scroll bar.
        if (lineCount == 1) {
            this.messageView.setGravity(17);
        } else if (lineCount >= 6) {
            this.messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
            this.messageView.setVerticalScrollBarEnabled(true);
        }
        if (displayWidth > displayHeight) {
            windowLayoutParams.width = (int) (((double) display.getWidth()) * 0.6d);
            // The text block area (message width times total line height) is divided by the new
            // window width to estimate its height there. For example, a 600px message, 3 lines of
            // 40px and a 720px window give 600*120/720 = 100, plus 260 padding and a 60 margin,
            // for 420px.
            windowLayoutParams.height = (((this.messageView.getWidth() * textHeight) / windowLayoutParams.width) + paddingHeight) + margin;
        } else {
            windowLayoutParams.width = (int) (((double) display.getWidth()) * 0.8d);
            windowLayoutParams.height = (((this.messageView.getWidth() * textHeight) / windowLayoutParams.width) + paddingHeight) + margin;
        }
        window.setAttributes(windowLayoutParams);
    }

    @Override
    protected void initContent(int defaultStyle) {
        // The text watcher is registered on the message view, so later setMessage calls run
        // afterTextChanged.
        setContentView(R.layout.dialoglayout);
        this.rootLayout = (LinearLayout) findViewById(R.id.dialog);
        this.leftButton = (Button) findViewById(R.id.leftBtn);
        this.leftButton.setOnClickListener(this);
        this.rightButton = (Button) findViewById(R.id.rightBtn);
        this.rightButton.setOnClickListener(this);
        this.titleView = (TextView) findViewById(R.id.title);
        this.messageView = (TextView) findViewById(R.id.message);
        this.messageView.addTextChangedListener(this);
    }
}
