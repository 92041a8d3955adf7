/*
 * A Dialog that hands key code 4 to a BackKeyListener when one is set and consumes the event.
 * Every other key, and key 4 when no listener is set, goes to the default Dialog handling after
 * the volume control stream is set to 0. When the dialog's window detaches, a set DismissListener
 * is told through onDismiss.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

public class BackKeyDialog extends Dialog {
    private BackKeyListener backKeyListener;
    private DismissListener dismissListener;

    public void setBackKeyListener(BackKeyListener listener) {
        this.backKeyListener = listener;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public BackKeyDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // When a listener is set, its boolean result is ignored and true is returned, so the
            // Dialog's own handling of this key is skipped.
            case 4:
                if (this.backKeyListener == null) {
                    setVolumeControlStream(0);
                    return super.onKeyDown(keyCode, event);
                }
                this.backKeyListener.onBackKey();
                return true;
            default:
                setVolumeControlStream(0);
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
    }
}
