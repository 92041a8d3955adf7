/*
 * Callbacks that PhotoSelectDialog fires from its buttons; onRotate receives 0, 90, 180 or 270.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

public interface PhotoSelectListener {
    void onCancel();

    boolean onRetry();

    void onStepNext();

    void onConfirm();

    void onRotate(int i);
}
