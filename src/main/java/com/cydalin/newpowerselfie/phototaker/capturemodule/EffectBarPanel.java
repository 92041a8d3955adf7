/*
 * Runs the collapsible effect bar of the CaptureFragment2 screen: a toggle button opens a column
 * of five effect buttons, and picking one closes it and applies that effect. Opening and closing
 * are animated by handler messages that grow or shrink the bottom bar's height one step at a time.
 * While the bar is open, the panel is registered with the listener as its touch handler. At the
 * end of each close, applyEffect passes the chosen effect id to listener.startPreview.
 * setRecording lets the host open or close the bar, and onCapture turns all buttons to the device
 * angle.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.common.WeakHandler;
import com.cydalin.newpowerselfie.effectengineserver.EffectConstants;
import com.cydalin.newpowerselfie.phototaker.view.RotateImageView;
import com.cydalin.newpowerselfie.phototaker.view.ViewHelper;

public final class EffectBarPanel extends CaptureModuleBase implements Handler.Callback, View.OnClickListener {
    private CaptureFragment2 listener;
    private ViewGroup bottomBar;
    private ViewGroup effectBar;
    private RotateImageView toggleButton;
    /**
     * Index i of the buttons and of effectIcons lines up with EffectConstants.SAMPLE_BYTES[i].
     */
    private RotateImageView[] effectButtons = new RotateImageView[5];
    private int[] effectIcons = new int[5];
    private Handler handler;
    /**
     * 0 when idle, 1 while opening, -1 while closing. expand and collapse only act when it is 0,
     * so clicks during an animation are ignored.
     */
    private int state;
    /**
     * Size of one cell, taken from the toggle's background; the open height is five cells.
     */
    private int baseWidth;
    private int baseHeight;
    private int currentHeight;
    private int targetHeight;
    /**
     * Half a cell; each animation tick moves the height by four times this, which is two cells.
     */
    private int stepHeight;
    /**
     * -1 until an effect is picked. It holds a byte from EffectConstants.SAMPLE_BYTES.
     */
    private byte selectedEffect = -1;

    protected EffectBarPanel(CaptureFragment2 listener, View rootView) {
        this.listener = listener;
        this.bottomBar = (ViewGroup) rootView.findViewById(R.id.effectbar_button_group);
        this.effectBar = (ViewGroup) rootView.findViewById(R.id.effectbar_group);
        this.toggleButton = (RotateImageView) rootView.findViewById(R.id.effectbar_enable_view);
        this.effectButtons[0] = (RotateImageView) rootView.findViewById(R.id.effectbar_oldyear_view);
        this.effectButtons[1] = (RotateImageView) rootView.findViewById(R.id.effectbar_purplehaze_view);
        this.effectButtons[2] = (RotateImageView) rootView.findViewById(R.id.effectbar_dream_view);
        this.effectButtons[3] = (RotateImageView) rootView.findViewById(R.id.effectbar_harsh_view);
        this.effectButtons[4] = (RotateImageView) rootView.findViewById(R.id.effectbar_gray_view);
        // drawable ids of the effect icons, in button order
        this.effectIcons[0] = R.drawable.tiltshift_f_bg;
        this.effectIcons[1] = R.drawable.tiltshift_o_bg;
        this.effectIcons[2] = R.drawable.tiltshift_c_bg;
        this.effectIcons[3] = R.drawable.tiltshift_v_bg;
        this.effectIcons[4] = R.drawable.tiltshift_h_bg;
        this.effectButtons[0].setOnClickListener(this);
        this.effectButtons[1].setOnClickListener(this);
        this.effectButtons[2].setOnClickListener(this);
        this.effectButtons[3].setOnClickListener(this);
        this.effectButtons[4].setOnClickListener(this);
        this.toggleButton.setOnClickListener(this);
        // Messages 1 (open) and 2 (close) go through this handler back to handleMessage.
        this.handler = new WeakHandler(this);
        this.baseWidth = this.toggleButton.getBackground().getIntrinsicWidth();
        this.baseHeight = this.toggleButton.getBackground().getIntrinsicHeight();
    }

    /**
     * Only a changed id is applied; applyEffect then hides the bar and tells the listener.
     */
    protected void setEffect(byte effectId) {
        if (this.selectedEffect != effectId) {
            this.selectedEffect = effectId;
            this.applyEffect(effectId);
        }
    }

    private void expand() {
        if (this.state == 0) {
            // For example, with a 100-pixel cell the bar grows from 100 to 500 in steps of 200:
            // 300, then 500.
            this.targetHeight = this.effectButtons.length * this.baseHeight;
            this.currentHeight = this.baseHeight;
            this.stepHeight = this.baseHeight / 2;
            // A pending close step is cancelled, so the two animations never run together.
            this.handler.removeMessages(2);
            this.handler.sendEmptyMessage(1);
            this.state = 1;
            this.toggleButton.setImageResource(R.drawable.panel_filterbar_arrow_down);
            // The toggle is hidden (GONE) while open; applyEffect shows it again.
            this.toggleButton.setVisibility(8);
            this.bottomBar.setBackgroundResource(R.drawable.bg_download);
            this.bottomBar.setPadding(0, 0, 0, 0);
            ViewHelper.setViewSize(this.bottomBar, this.baseWidth, this.currentHeight);
            // While open, the panel takes the screen's touches; collapse removes it again by
            // passing null.
            this.listener.setTouchListener(this);
        }

    }

    private void collapse() {
        if (this.state == 0) {
            // Closing starts from the full open height and shrinks back to one cell.
            this.currentHeight = this.targetHeight;
            this.targetHeight = this.baseHeight;
            this.stepHeight = this.baseHeight / 2;
            this.handler.removeMessages(1);
            this.handler.sendEmptyMessage(2);
            this.state = -1;
            this.listener.setTouchListener((CaptureModuleBase) null);
        }

    }

    /**
     * Shows the icon at the index where the id sits in SAMPLE_BYTES. If the id is not there, the
     * icon stays as it was. The bar is then hidden and the listener is told.
     */
    private void applyEffect(byte effectType) {
        for (int i = 0; i < EffectConstants.SAMPLE_BYTES.length; ++i) {
            if (EffectConstants.SAMPLE_BYTES[i] == effectType) {
                this.toggleButton.setImageResource(this.effectIcons[i]);
            }
        }

        // Undoes expand's changes: the toggle shows again, the effect column is hidden (GONE) and
        // the bar gets its closed background.
        this.toggleButton.setVisibility(0);
        this.effectBar.setVisibility(8);
        this.bottomBar.setBackgroundResource(R.drawable.shifter_arrow_up_background);
        this.bottomBar.setPadding(0, 0, 0, 0);
        this.listener.startPreview(effectType);
    }

    @Override
    public void onClick(View v) {
        // Button index i maps to SAMPLE_BYTES[i]. The effect is only stored here and is applied
        // once the collapse ends.
        for (int i = 0; i < this.effectButtons.length; ++i) {
            if (this.effectButtons[i] == v) {
                this.selectedEffect = EffectConstants.SAMPLE_BYTES[i];
                break;
            }
        }

        // The toggle opens the bar. Any other registered view is an effect button, so the bar
        // closes and the stored effect is applied at the end.
        if (v == this.toggleButton) {
            this.expand();
        } else {
            this.collapse();
        }

    }

    /**
     * True while the bar is open or opening, since only expand sets a target above one cell.
     */
    @Override
    protected boolean isRecording() {
        return this.targetHeight > this.baseHeight;
    }

    /**
     * Acts only when the requested state differs from the current one; expand and collapse still
     * ignore the call during an animation.
     */
    @Override
    protected void setRecording(boolean recording) {
        boolean currentState = this.isRecording();
        if (currentState && !recording) {
            this.collapse();
        } else if (!currentState && recording) {
            this.expand();
        }

    }

    @Override
    protected void onCapture(int effectState, int degree, long duration) {
        this.toggleButton.setDegree(degree);
        if (this.effectBar.getVisibility() != 0) {
        }

        // Each effect button is turned to the same angle as the toggle.
        for (int i = 0; i < this.effectButtons.length; ++i) {
            this.effectButtons[i].setDegree(degree);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Once the full height is reached, one more tick shows the effect column and marks
                // the panel idle.
                if (this.targetHeight == this.currentHeight) {
                    this.effectBar.setVisibility(0);
                    this.state = 0;
                } else {
                    if (this.currentHeight != this.targetHeight) {
                        this.currentHeight += this.stepHeight * 4;
                    }

                    // The step is clamped so the height never passes the target; for a 100-pixel
                    // cell the open steps are 300 and 500.
                    if (this.currentHeight > this.targetHeight) {
                        this.currentHeight = this.targetHeight;
                    }

                    ViewHelper.setViewSize(this.bottomBar, this.baseWidth, this.currentHeight);
                    // Every 2 ms the next step is posted until the target is reached.
                    this.handler.sendEmptyMessageDelayed(1, 2L);
                }
                break;
            case 2:
                // When fully closed, the chosen effect is applied; this happens even if
                // selectedEffect is still -1.
                if (this.targetHeight == this.currentHeight) {
                    this.state = 0;
                    this.applyEffect(this.selectedEffect);
                } else {
                    if (this.currentHeight != this.targetHeight) {
                        this.currentHeight -= this.stepHeight * 4;
                    }

                    // Clamped from below, so the height stops at one cell; from 500 the steps are
                    // 300 and 100.
                    if (this.currentHeight < this.targetHeight) {
                        this.currentHeight = this.targetHeight;
                    }

                    ViewHelper.setViewSize(this.bottomBar, this.baseWidth, this.currentHeight);
                    this.handler.sendEmptyMessageDelayed(2, 2L);
                }
        }

        return true;
    }
}
