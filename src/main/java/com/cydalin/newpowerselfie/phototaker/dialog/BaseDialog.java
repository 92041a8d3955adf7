/*
 * Base for dialogs that build their content from a layout id given at construction and report
 * integer result codes to one optional DialogActionListener.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * @see android.app.Dialog
 */
public abstract class BaseDialog extends Dialog {

    protected Context context;
    private DialogActionListener listener;

    public BaseDialog(Context context, int theme, int main) {
        super(context, theme);
        this.context = context;
        // This is called from the constructor, so a subclass's initContent runs before that
        // subclass's own field initializers and must not rely on them.
        initContent(main);
    }

    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void cancel() {
        super.cancel();
        // 3 signals a cancel to the listener
        notifyListener(3);
    }

    /**
     * Does nothing when no listener is set.
     */
    protected void notifyListener(int result) {
        if (listener != null) {
            listener.onAction(result, this);
        }
    }

    protected abstract void initContent(int main);

}
