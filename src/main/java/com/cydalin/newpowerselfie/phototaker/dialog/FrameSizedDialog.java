/*
 * Dialog from the blank_dialog layout with its title text hidden, whose window takes the exact
 * size of its confirm_layout view each time it gains focus.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;

public class FrameSizedDialog extends Dialog {

    private TextView placeholderText;

    public FrameSizedDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    public void initViews() {
        setContentView(R.layout.blank_dialog);
        placeholderText = (TextView) findViewById(R.id.blank_title);
        // GONE removes the title from layout, so it adds no height to the measured size.
        placeholderText.setVisibility(View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            final Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // By focus time the layout has been measured, so these sizes are real; for example, a
            // 600x400 view gives a 600x400 window.
            View layout = findViewById(R.id.confirm_layout);
            int width = layout.getWidth();
            int height = layout.getHeight();
            lp.width = width;
            lp.height = height;
            window.setAttributes(lp);
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
