/*
 * Two-button dialog with a title, a subtitle, a divider and a content text. The views are looked
 * up in initContent, so every setter and getter here needs that to have run first. Confirm and
 * cancel clicks go to notifyListener. Text changes and gaining window focus both adjust the
 * content's alignment, and on focus the window is resized to fit the wrapped text, with scrolling
 * for long content.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cydalin.newpowerselfie.R;

/**
 * Action dialog, provides two buttons.
 */
public class ActionDialog extends BaseDialog implements TextWatcher,View.OnClickListener {
    private TextView titleView;
    private TextView contentView;
    private Button confirmButton, cancelButton;
    private LinearLayout buttonBar;
    private TextView subtitleView;
    private View dividerView;

    /**
     * Tapping outside the window cancels the dialog; the theme passed up is always
     * R.style.Dialog_Action.
     */
    public ActionDialog(Context context, int style) {
        super(context, R.style.Dialog_Action, 0);
        setCanceledOnTouchOutside(true);
    }

    public void setContent(String text) {
        contentView.setText(text);
    }

    public void setContentRes(int resid) {
        contentView.setText(resid);
    }

    public TextView getContentView() {
        return contentView;
    }

    public void setConfirmText(int resid) {
        confirmButton.setText(resid);
    }

    public void setCancelText(int resid) {
        cancelButton.setText(resid);
    }

    @Override
    public void setTitle(int resid) {
        titleView.setText(resid);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Gets the line under the title, hidden until a caller shows it.
     */
    public View getDividerView() {
        return dividerView;
    }

    public LinearLayout getButtonBar() {
        return buttonBar;
    }

    /**
     * Sets text for subtitle
     * @param text
     *          text to show
     */
    public void setSubtitle(String text) {
        subtitleView.setText(text);
    }
    
    /**
     * Gets subtitleView in dialog.
     */
    public TextView getSubtitleView(){
        return subtitleView;
    }
    
    @Override
    public void onClick(View v) {
        // Confirm reports 0 and cancel reports 1; clicks from other views are ignored.
        switch (v.getId()) {
            case R.id.shutter_positive:
                notifyListener(0);
                break;
            case R.id.shutter_negative:
                notifyListener(1);
                break;
        }
    }

    @Override
    protected void initContent(int style) {
        // Both buttons and the content watcher are registered here, which is how clicks and text
        // changes reach this dialog.
        setContentView(R.layout.dialog_action);
        buttonBar = (LinearLayout) findViewById(R.id.shutter_buttonbar);
        confirmButton = (Button) findViewById(R.id.shutter_positive);
        confirmButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.shutter_negative);
        cancelButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.shutter_title);
        subtitleView = (TextView) findViewById(R.id.storeing_subtitle);
        dividerView = findViewById(R.id.dialog_divider);
        contentView = (TextView) findViewById(R.id.dialog_content);
        contentView.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // Length is counted in GBK bytes, not characters, against a limit of 22. Once over it,
            // the content is left-aligned and stays so, since nothing here restores the earlier
            // gravity. An unsupported encoding or other exception is swallowed and leaves gravity
            // unchanged.
            if (s.toString().getBytes("GBK").length > 22) {
                contentView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Sizing waits for focus so that adjustLayout reads heights, widths and line counts from a
        // window that has already been laid out.
        if (hasFocus) {
            adjustLayout();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 调整Dialog大小
     */
    private void adjustLayout() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Window window = this.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // 可用文本区尺寸
        int texts = (int) (getContext().getResources().getDisplayMetrics().density * 30);
        // 文本以外尺寸
        int restHeight = findViewById(R.id.shutter_buttonbar).getHeight() - contentView.getHeight() + texts;
        // 最大化后调整尺寸
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // One line left-aligns the text; six or more make it scroll with a visible bar; two to
        // five change nothing.
        int lines = contentView.getLineCount();
        int textAreaHeight = lines * contentView.getLineHeight();
        if (lines == 1) {
            contentView.setGravity(Gravity.LEFT);
        } else if (lines >= 6){
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
            contentView.setVerticalScrollBarEnabled(true);
        }
        
        // Landscape gets 60% of display width, portrait 80%. Height is restHeight plus the text
        // height scaled by the current content width over the new window width, plus texts.
        // Example: density 2 (texts 60), bar 100 and content 120 high give restHeight 40. Three 40
        // px lines in a 1000 px view on a 1920x1080 display give width 1152 and height 40 +
        // 120*1000/1152 (104, integer division after the multiply) + 60 = 204.
        if (screenWidth > screenHeight) {
            windowParams.width = (int) (display.getWidth() * 0.6);
            windowParams.height = restHeight + textAreaHeight * contentView.getWidth() / windowParams.width + texts;
        } else {
            windowParams.width = (int) (display.getWidth() * 0.8);
            windowParams.height = restHeight + textAreaHeight * contentView.getWidth() / windowParams.width + texts;
        }
        
        window.setAttributes(windowParams);
    }
}
