/*
 * A non-cancellable dialog that walks through three steps, with the current step kept in mode.
 * Step 1 hides the preview, the thumbnail bar and the confirm button and shows the select-picture
 * texts. Step 2 shows a preview with a confirm button. Step 3 shows four thumbnails to pick from
 * with a confirm button. onClick routes each click to a PhotoSelectListener according to mode. In
 * step 3 the chosen thumbnail's index is passed to onRotate as a multiple of 90, and the selected
 * thumbnail is marked by padding.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.ScreenUtil;

import java.util.ArrayList;

public class PhotoSelectDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Padding in dp drawn around the selected thumbnail; deselected ones are reset to zero
     * padding.
     */
    private static int thumbnailPadding;
    private TextView titleView;
    private TextView messageView;
    private Button cancelButton;
    private Button nextButton;
    private Button confirmButton;
    private Button retryButton;
    private PhotoSelectListener selectListener;
    private LinearLayout bottomBar;
    private View divider;
    private ImageView previewView;
    private ImageView firstThumb;
    private ImageView secondThumb;
    private ImageView thirdThumb;
    private ImageView fourthThumb;
    /**
     * The step last passed to setStep; onClick reads it to decide what retry, confirm and next do.
     */
    private int mode;
    /**
     * Index 0 to 3 of the highlighted thumbnail; it starts at 0, matching the padding that
     * setThumbnails puts on the first one.
     */
    private int selectedIndex;

    static {
        thumbnailPadding = 2;
    }

    public void setListener(PhotoSelectListener listener) {
        this.selectListener = listener;
    }

    public PhotoSelectDialog(Context context, int defaultStyle, int step) {
        super(context, defaultStyle, step);
    }

    @Override
    protected void initContent(int step) {
        getWindow().clearFlags(2);
        setContentView(R.layout.dialog_photo_select);
        // show() is called here, before the views are looked up and the step applied, so building
        // the content also displays the dialog.
        show();
        // Neither the back key nor an outside touch closes the dialog. The only calls to dismiss()
        // are from the cancel button and from confirm in step 3.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.cancelButton = (Button) findViewById(R.id.choose_cancel);
        this.cancelButton.setOnClickListener(this);
        this.titleView = (TextView) findViewById(R.id.select_title);
        this.messageView = (TextView) findViewById(R.id.select_message);
        this.previewView = (ImageView) findViewById(R.id.choose_preview);
        this.bottomBar = (LinearLayout) findViewById(R.id.bottom_select_bar);
        this.firstThumb = (ImageView) findViewById(R.id.select_1);
        this.secondThumb = (ImageView) findViewById(R.id.select_2);
        this.thirdThumb = (ImageView) findViewById(R.id.select_3);
        this.fourthThumb = (ImageView) findViewById(R.id.select_4);
        this.firstThumb.setOnClickListener(this);
        this.secondThumb.setOnClickListener(this);
        this.thirdThumb.setOnClickListener(this);
        this.fourthThumb.setOnClickListener(this);
        this.nextButton = (Button) findViewById(R.id.choose_next);
        this.nextButton.setOnClickListener(this);
        this.confirmButton = (Button) findViewById(R.id.choose_confirm);
        this.confirmButton.setOnClickListener(this);
        this.retryButton = (Button) findViewById(R.id.choose_retry);
        this.retryButton.setOnClickListener(this);
        this.divider = findViewById(R.id.choose_padding);
        // The step is applied last because setStep touches views that must already be found.
        setStep(step);
    }

    /**
     * Each branch sets only the views it lists, so a view it does not touch keeps whatever state
     * an earlier step or the layout gave it. Any value other than 1 to 3 changes no views but is
     * still stored in mode.
     */
    public void setStep(int step) {
        if (step == 1) {
            this.previewView.setVisibility(8);
            this.bottomBar.setVisibility(8);
            this.confirmButton.setVisibility(8);
            this.titleView.setText(R.string.img_choose_select_picture);
            this.messageView.setText(R.string.img_choose_select_picture_message);
            // Step 1 gives the message 20dp padding on every side; later steps leave that padding
            // in place.
            this.messageView.setPadding(ScreenUtil.dpToPx(20), ScreenUtil.dpToPx(20), ScreenUtil.dpToPx(20), ScreenUtil.dpToPx(20));
        } else if (step == 2) {
            this.previewView.setVisibility(0);
            this.confirmButton.setVisibility(0);
            this.bottomBar.setVisibility(8);
            this.nextButton.setVisibility(8);
            this.retryButton.setVisibility(8);
            this.divider.setVisibility(8);
            // Confirm shows different text here and in step 3, but onClick tells the two apart by
            // mode, not by label.
            this.confirmButton.setText(R.string.confirm);
            this.titleView.setText(R.string.img_choose_preview);
            this.messageView.setText(R.string.img_choose_confirmation);
        } else if (step == 3) {
            this.bottomBar.setVisibility(0);
            this.confirmButton.setVisibility(0);
            this.previewView.setVisibility(8);
            this.messageView.setVisibility(8);
            this.nextButton.setVisibility(8);
            this.retryButton.setVisibility(8);
            this.divider.setVisibility(8);
            this.confirmButton.setText(R.string.certain);
            this.titleView.setText(R.string.img_choose_select_screenshot_position);
        }
        this.mode = step;
    }

    /**
     * Needs at least four bitmaps; with fewer, get throws IndexOutOfBoundsException. Only the
     * first thumbnail gets the selection padding, which matches the initial selectedIndex of 0.
     */
    public void setThumbnails(ArrayList<Bitmap> bitmaps) {
        this.firstThumb.setImageBitmap(bitmaps.get(0));
        this.secondThumb.setImageBitmap(bitmaps.get(1));
        this.thirdThumb.setImageBitmap(bitmaps.get(2));
        this.fourthThumb.setImageBitmap(bitmaps.get(3));
        this.firstThumb.setPadding(ScreenUtil.dpToPx(thumbnailPadding), ScreenUtil.dpToPx(thumbnailPadding), ScreenUtil.dpToPx(thumbnailPadding), ScreenUtil.dpToPx(thumbnailPadding));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_retry:
                // Retry reacts only in step 1, and the listener's boolean result is ignored.
                if (this.mode == 1 && this.selectListener != null) {
                    this.selectListener.onRetry();
                    return;
                }
                return;
            case R.id.choose_cancel:
                // Cancel dismisses before notifying, whatever the step.
                dismiss();
                if (this.selectListener != null) {
                    this.selectListener.onCancel();
                    return;
                }
                return;
            case R.id.choose_confirm:
                // In step 2, confirm notifies the listener without dismissing, so the dialog stays
                // open.
                if (this.mode == 2) {
                    if (this.selectListener != null) {
                        this.selectListener.onConfirm();
                        return;
                    }
                    return;
                } else if (this.mode == 3) {
                    dismiss();
                    if (this.selectListener != null) {
                        // Turns the thumbnail index into degrees: indexes 0 to 3 give 0, 90, 180
                        // and 270. For example, choosing the third thumbnail (index 2) and then
                        // confirming calls onRotate(180).
                        this.selectListener.onRotate(this.selectedIndex * 90);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case R.id.choose_next:
                // Switches to step 2 before telling the listener, so the listener sees the dialog
                // already in preview mode.
                if (this.mode == 1) {
                    setStep(2);
                    this.selectListener.onStepNext();
                    return;
                }
                return;
            case R.id.select_1:
                // Tapping the thumbnail that is already selected does nothing. Otherwise the old
                // highlight is cleared, this thumbnail gets the padding, and it becomes
                // selectedIndex. The other three thumbnails follow the same pattern.
                if (this.selectedIndex != 0) {
                    resetSelection();
                    this.firstThumb.setPadding(ScreenUtil.dpToPx(thumbnailPadding), ScreenUtil.dpToPx(thumbnailPadding), ScreenUtil.dpToPx(thumbnailPadding), ScreenUtil.dpToPx(thumbnailPadding));
                    this.firstThumb.invalidate();
                    this.selectedIndex = 0;
                    return;
                }
                return;
            case R.id.select_2:
                if (this.selectedIndex != 1) {
                    resetSelection();
                    this.secondThumb.setPadding(ScreenUtil.dpToPx(thumbnailPadding), ScreenUtil.dpToPx(thumbnailPadding), ScreenUtil.dpToPx(thumbnailPadding), ScreenUtil.dpToPx(thumbnailPadding));
                    this.secondThumb.invalidate();
                    this.selectedIndex = 1;
                    return;
                }
                return;
            case R.id.select_3:
                if (this.selectedIndex != 2) {
                    resetSelection();
                    this.thirdThumb.setPadding(ScreenUtil.dpToPx(thumbnailPadding), ScreenUtil.dpToPx(thumbnailPadding), ScreenUtil.dpToPx(thumbnailPadding), ScreenUtil.dpToPx(thumbnailPadding));
                    this.thirdThumb.invalidate();
                    this.selectedIndex = 2;
                    return;
                }
                return;
            case R.id.select_4:
                if (this.selectedIndex != 3) {
                    resetSelection();
                    this.fourthThumb.setPadding(ScreenUtil.dpToPx(thumbnailPadding), ScreenUtil.dpToPx(thumbnailPadding), ScreenUtil.dpToPx(thumbnailPadding), ScreenUtil.dpToPx(thumbnailPadding));
                    this.fourthThumb.invalidate();
                    this.selectedIndex = 3;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Removes the highlight from the thumbnail that selectedIndex points to, so it must run before
     * selectedIndex is overwritten.
     */
    private void resetSelection() {
        switch (this.selectedIndex) {
            case 0:
                this.firstThumb.setPadding(0, 0, 0, 0);
                this.firstThumb.invalidate();
                return;
            case 1:
                this.secondThumb.setPadding(0, 0, 0, 0);
                this.secondThumb.invalidate();
                return;
            case 2:
                this.thirdThumb.setPadding(0, 0, 0, 0);
                this.thirdThumb.invalidate();
                return;
            case 3:
                this.fourthThumb.setPadding(0, 0, 0, 0);
                this.fourthThumb.invalidate();
                return;
            default:
                return;
        }
    }
}
