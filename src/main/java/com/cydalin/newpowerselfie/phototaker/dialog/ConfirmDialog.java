/*
 * Shows a yes/no confirmation with a "don't show" checkbox, reports the choice through
 * ResultListener, and stores the checkbox state in shared preferences under the key passed to the
 * constructor. The constructor inflates the views and sets a provisional window size. Each time
 * the window gains focus, resizeToText recomputes the size from the rendered message and the box
 * is unchecked. The buttons report BUTTON_POSITIVE or BUTTON_NEGATIVE and then dismiss, and a
 * cancel also reports BUTTON_NEGATIVE.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;

public class ConfirmDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Button positiveButton;
    private CheckBox dontShowCheckBox;
    private Button negativeButton;
    private TextView messageView;
    private TextView titleView;
    ResultListener resultListener;
    private String preferenceKey;

    public ConfirmDialog(Context context, int theme, String preferenceKey) {
        super(context, theme);
        this.preferenceKey = preferenceKey;
        // A back press or an outside touch cancels rather than dismisses, so this maps a cancel to
        // the same BUTTON_NEGATIVE a negative click gives. Button clicks call dismiss, which does
        // not reach this listener, so each choice is reported once.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(resultListener != null){
                    resultListener.onResult(DialogInterface.BUTTON_NEGATIVE);
                }

            }
        });
        initViews();
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the layout's title view rather than the window title; this view exists
        // because the constructor always runs initViews.
        titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    private void initViews() {
        setContentView(R.layout.confirm_dialog);
        positiveButton = (Button) findViewById(R.id.positive_button);
        positiveButton.setOnClickListener(this);
        negativeButton = (Button) findViewById(R.id.negative_button);
        negativeButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        messageView.setText(String.format(getContext().getResources().getString(R.string.pref_confirm), getContext().getString(R.string.app_name)));
        dontShowCheckBox = (CheckBox) findViewById(R.id.dontshow);
        dontShowCheckBox.setOnCheckedChangeListener(this);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Provisional size, replaced once focus triggers resizeToText; for example, a 1080x1920
        // portrait screen gives 972x1344.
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
            case R.id.positive_button:
                if (resultListener != null) {
                    resultListener.onResult(DialogInterface.BUTTON_POSITIVE);
                }
                break;
            case R.id.negative_button:
                if (resultListener != null) {
                    resultListener.onResult(DialogInterface.BUTTON_NEGATIVE);
                }
                break;
            default:
                break;
        }
        // Every click dismisses, even one from a view whose id matches neither button.
        dismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            resizeToText();
            // Runs on every focus gain. Unchecking fires onCheckedChanged only if the box was
            // checked, which then stores true under the key.
            dontShowCheckBox.setChecked(false);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    // Sizes the window so that the message text fits.
    private void resizeToText() {

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        int density = (int) (getContext().getResources().getDisplayMetrics().density * 30);
        // rest is the height of everything in the layout except the message, plus the 30dp padding
        // held in density, which is truncated to whole pixels.
        int rest = density + findViewById(R.id.confirm_layout).getHeight() - messageView.getHeight();
        int width = display.getWidth();
        int height = display.getHeight();
        int lineCount = messageView.getLineCount();
        int textHeight = lineCount * messageView.getLineHeight();
        // A single line is centred; six or more lines get a scrolling movement method and a
        // vertical scrollbar.
        if(lineCount == 1){
            messageView.setGravity(Gravity.CENTER);
        }else if(lineCount>=6){
            messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
            messageView.setVerticalScrollBarEnabled(true);
        }
        // Height scales the text block by the message width over the new window width, then adds
        // rest and the padding again. For example, density 3 gives 90; a layout of 600 and a
        // message of 300 give rest 390; 3 lines of 50 give 150. A portrait screen 1080 wide gives
        // lp.width 864, so a message 800 wide yields 800*150/864 = 138 and a height of 138+390+90
        // = 618.
        if (width > height) {
            lp.width = (int) (display.getWidth() * 0.5); // 宽度为屏幕宽度的50%
            lp.height = messageView.getWidth()*textHeight / lp.width + rest + density;
        } else {
            lp.width = (int) (display.getWidth() * 0.8); // 宽度为屏幕宽度的80%
            lp.height = messageView.getWidth()*textHeight / lp.width + rest + density;
        }
        getWindow().setAttributes(lp);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the inverse of the checkbox: checked stores false, unchecked stores true.
        if (isChecked) {
            SharedPrefsUtil.putBoolean(preferenceKey, !isChecked);
        } else {
            SharedPrefsUtil.putBoolean(preferenceKey, !isChecked);
        }
    }
}
