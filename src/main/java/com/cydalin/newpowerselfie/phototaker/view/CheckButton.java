package com.cydalin.newpowerselfie.phototaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** A check box of the settings panels; clear() detaches it when its screen goes away. */
public class CheckButton extends CheckBox {

    public CheckButton(Context context) {
        super(context);
    }

    public CheckButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drops the listener and the drawables, so the box holds nothing of its screen. */
    public void clear() {
        // Dropping the listener releases its hold on the screen that set it.
        setOnCheckedChangeListener(null);
        setButtonDrawable(null);
        // setBackground needs API 16 or later.
        setBackground(null);
    }
}
