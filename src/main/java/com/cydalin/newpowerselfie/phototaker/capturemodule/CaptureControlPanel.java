/*
 * Binds the capture screen's controls: the settings button, the two mode icons, the length and
 * interval seek bars, and the level and silent check buttons. It restores their state from
 * SharedPrefsUtil and writes each change back. Seek bar moves go through showValue, which shows
 * the value in timeLabel and fades it out 2 s after the last change. If a value arrives mid-fade,
 * it is parked in pendingLevel and shown when the fade ends. Check changes also call into
 * PhotoTakerActivity and the owning CaptureFragment.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoSettingActivity;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoTakerActivity;
import com.cydalin.newpowerselfie.phototaker.analytics.AnalyticsTracker;
import com.cydalin.newpowerselfie.phototaker.dialog.ActionListener;
import com.cydalin.newpowerselfie.phototaker.dialog.NoticeDialog;
import com.cydalin.newpowerselfie.phototaker.view.CheckButton;

import java.text.DecimalFormat;

public class CaptureControlPanel implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * The owning fragment, used for its activity, for starting activities, and for the panel and
     * zoom-bar calls.
     */
    private CaptureFragment activity;

    private View rootView;

    private ImageView settingButton;
    private ImageView leftIcon;
    private ImageView rightIcon;

    private SeekBar lengthSeekBar;
    private SeekBar intervalSeekBar;

    private CheckButton levelCheck;
    private CheckButton silentCheck;

    /**
     * Created on the constructing thread, so hideRunnable runs there; only one hide is queued at a
     * time.
     */
    private Handler uiHandler = new Handler();

    TextView timeLabel;

    /**
     * True between the start and end of the fade, while showValue must defer instead of updating
     * the label.
     */
    boolean animating = false;

    public CaptureControlPanel(CaptureFragment captureFragment, View rootView) {
        this.activity = captureFragment;
        this.rootView = rootView;

        this.settingButton = (ImageView) this.rootView.findViewById(R.id.setting_button);
        this.leftIcon = (ImageView) this.rootView.findViewById(R.id.left_icon);
        this.rightIcon = (ImageView) this.rootView.findViewById(R.id.right_icon);

        this.lengthSeekBar = (SeekBar) this.rootView.findViewById(R.id.length_seek_bar);
        this.intervalSeekBar = (SeekBar) this.rootView.findViewById(R.id.interval_seek_bar);

        this.levelCheck = (CheckButton) this.rootView.findViewById(R.id.level_check);
        this.silentCheck = (CheckButton) this.rootView.findViewById(R.id.silent_check);

        // Saved states are applied before the listeners are attached, so restoring them does not
        // save prefs again or open the silent notice dialog.
        boolean levelCheckState = SharedPrefsUtil.getBoolean("camera_level_touch", false);
        this.levelCheck.setChecked(levelCheckState);

        boolean silentCheckState = SharedPrefsUtil.getBoolean("silent", false);
        this.silentCheck.setChecked(silentCheckState);

        // 设置按钮的事件响应
        this.levelCheck.setOnCheckedChangeListener(this);
        this.silentCheck.setOnCheckedChangeListener(this);
        this.settingButton.setOnClickListener(this);
        this.leftIcon.setOnClickListener(this);
        this.rightIcon.setOnClickListener(this);

        this.timeLabel = (TextView) this.rootView.findViewById(R.id.time_label);

        // Same ordering: progress is restored before the seek bar listener is set, so the label
        // does not flash on creation.
        this.lengthSeekBar.setProgress(SharedPrefsUtil.getInt("camera_time_length", 0));
        this.intervalSeekBar.setProgress(SharedPrefsUtil.getInt("camera_time_interval_length", 0));

        this.lengthSeekBar.setOnSeekBarChangeListener(this);
        this.intervalSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Fades the label from opaque to clear over 1000 ms; fadeListener decides what follows.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            Animation animation = new AlphaAnimation(1f, 0);
            animation.setDuration(1000);
            animation.setAnimationListener(fadeListener);
            timeLabel.startAnimation(animation);
        }
    };

    /**
     * -1 means nothing is waiting, since seek bar progress is never negative.
     */
    int pendingLevel = -1;

    boolean pendingIsTime = false;

    final Animation.AnimationListener fadeListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        // A value parked during the fade is shown now and cleared; otherwise the label is hidden.
        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
            if (pendingLevel != -1) {
                showValue(pendingLevel, pendingIsTime);
                pendingLevel = -1;
            } else {
                if (timeLabel.getVisibility() == View.VISIBLE) {
                    timeLabel.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * During a fade the value is parked and the animation cleared, so onAnimationEnd shows it.
     * Otherwise the hide is pushed back to 2000 ms from now, the label is shown, and the value is
     * saved. Length values print as whole numbers. For interval, 0 shows the no-interval string,
     * and any other value maps to (value·20 + 200)/1000 seconds, e.g. 10 → 0.40, 40 → 1.00.
     */
    protected void showValue(int value, boolean isTime) {
        if (animating) {
            pendingLevel = value;
            pendingIsTime = isTime;
            timeLabel.clearAnimation();
        } else {
            uiHandler.removeCallbacks(hideRunnable);
            uiHandler.postDelayed(hideRunnable, 2000);

            if (timeLabel.getVisibility() == View.GONE) {
                timeLabel.setVisibility(View.VISIBLE);
            }
            String text;
            if (isTime) {
                DecimalFormat df = new DecimalFormat("#0");
                try {
                    text = df.format((long) value);
                } catch (Exception e) {
                    text = "0";
                    e.printStackTrace();
                }
                SharedPrefsUtil.putInt("camera_time_length", value);
            } else {
                DecimalFormat df = new DecimalFormat("#0.00");
                if (value == 0) {
                    text = activity.getActivity().getString(R.string.no_time_interval);
                } else {
                    float a = 1.0f * (value * 20 + 200) / 1000;
                    try {
                        text = df.format(a) + " " + activity.getActivity().getString(R.string.second_label);
                    } catch (Exception e) {
                        text = "0.00" + " " + activity.getActivity().getString(R.string.second_label);
                        e.printStackTrace();
                    }
                }

                SharedPrefsUtil.putInt("camera_time_interval_length", value);
            }
            timeLabel.setText(text);
        }
    }

    /**
     * Stops both the queued hide and any running fade, leaving the label as it is.
     */
    protected void cancelHide() {
        uiHandler.removeCallbacks(hideRunnable);
        timeLabel.clearAnimation();
    }


    /**
     * The left icon selects the time panel and the right icon the single-shot panel; each icon
     * gets its active image only in its own mode.
     */
    public void switchMode(boolean isCameraMode) {
        View singlePanel = this.rootView.findViewById(R.id.capture_single_panel);
        View timePanel = this.rootView.findViewById(R.id.capture_time_panel);
        if(isCameraMode) {
            singlePanel.setVisibility(View.VISIBLE);
            timePanel.setVisibility(View.GONE);
            this.rightIcon.setImageResource(R.drawable.camera_mode_active);
            this.leftIcon.setImageResource(R.drawable.delay_mode);
        } else {
            singlePanel.setVisibility(View.GONE);
            timePanel.setVisibility(View.VISIBLE);
            this.rightIcon.setImageResource(R.drawable.camera_mode);
            this.leftIcon.setImageResource(R.drawable.delay_mode_active);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_icon:
                this.switchMode(false);
                break;
            case R.id.right_icon:
                this.switchMode(true);
                break;
            // The fragment's panel is hidden with a null argument before the settings activity is
            // opened and the event is logged.
            case R.id.setting_button:
                this.activity.showPanel((ViewGroup) null);
                Intent intent = new Intent(activity.getActivity(), PhotoSettingActivity.class);
                activity.startActivity(intent);
                AnalyticsTracker.logEventWithKeyValue("Capture", "Capture", "setting");
                break;
        }
    }

    /**
     * fromUser is ignored, so changes made in code also show and save the value.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()){
            case R.id.length_seek_bar:
                this.showValue(progress, true);
                break;
            case R.id.interval_seek_bar:
                this.showValue(progress, false);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                default:
                    break;
            }
        }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            // The setting is saved before the activity is told to update, so updateCameraLevel can
            // read the new value. Checking it calls updateZoomBar(false); unchecking calls
            // showZoomBar(false).
            case R.id.level_check:
                SharedPrefsUtil.putBoolean("camera_level_touch", isChecked);
                ((PhotoTakerActivity) this.activity.getActivity()).updateCameraLevel();

                if (isChecked) {
                    this.activity.updateZoomBar(false);
                } else {
                    this.activity.showZoomBar(false);
                }
                break;
            case R.id.silent_check:
                SharedPrefsUtil.putBoolean("silent", isChecked);
                PhotoTakerActivity photoActivity = (PhotoTakerActivity) activity.getActivity();
                if (isChecked) {
                    photoActivity.setSilentMode(true);
                } else {
                    // The "is_kr" flag is only ever set to true here, when silent mode is turned
                    // off with a KR country code.
                    if ("KR".equalsIgnoreCase(ScreenUtil.getCountryCode(activity.getActivity()))) {
                        SharedPrefsUtil.putBoolean("is_kr", true);
                    }
                    photoActivity.restoreAudio();
                }

                // The notice appears only when silent mode is turned on; it cannot be cancelled
                // and closes only through its action.
                if (isChecked) {
                    final NoticeDialog dialog = new NoticeDialog(activity.getActivity(), com.cydalin.newpowerselfie.R.style.Dialog);
                    dialog.setMessage(R.string.silent_message);
                    dialog.setActionListener(new ActionListener() {
                        @Override
                        public void onAction() {
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                }
                break;
        }
    }


    /**
     * Clears both check buttons through their own clear method; whether that reaches
     * onCheckedChanged depends on CheckButton.
     */
    public void clearChecks() {
        this.levelCheck.clear();
        this.silentCheck.clear();
    }
}
