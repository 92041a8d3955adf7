/*
 * Shows a modal progress overlay: a full-screen BackKeyDialog with two images spun by linear
 * animations and an optional icon. In show it also has a title that setProgress fills with a saved
 * or uploaded percentage. Each show call first tears down any earlier dialog through dismissPopup,
 * then rebuilds views, bitmaps and animations into fields inherited from PopupManager. show uses a
 * non-cancelable centred layout, while showWithListener uses a second layout, forwards the back
 * key to a listener and places the window by absolute offsets. The class registers itself as the
 * dismiss listener, and onDismiss recycles the three bitmaps.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.helper.ScreenUtil;

/**
 * Progress dialog, shows upload or save progress.
 */
public class ProgressDialog extends PopupManager {
    private TextView titleView;

    public ProgressDialog(Context context) {
        super(context);
    }

    /**
     * @param showTitle
     *            not used by this dialog.
     * @param showIcon
     *            show icon if true.
     */
    @Override
    public void show(boolean showTitle, boolean showIcon) {
        float densityDpi = context.getResources().getDimension(R.dimen.densityDpi);
        // Dismissing first closes any earlier dialog and clears its animations before these fields
        // are overwritten.
        dismissPopup();
        dialog = new BackKeyDialog(context, R.style.Dialog_Fullscreen);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.setCancelable(false);
        dialog.setDismissListener(this);
        container = (ViewGroup)dialog.findViewById(R.id.container);
        // titleView is assigned only here, so setProgress writes to the view from the last show
        // call.
        titleView = (TextView) dialog.findViewById(R.id.progress_title);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and drops alpha, halving bitmap memory compared with
        // ARGB_8888.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        iconView = (ImageView) dialog.findViewById(R.id.progress_icon);
        if (showIcon) {
            iconView.setVisibility(View.VISIBLE);
            // If decoding runs out of memory, the error is swallowed and iconBitmap keeps its
            // earlier value (null once onDismiss has run), which the view then shows.
            try {
                iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.duttu, opts);
            } catch (OutOfMemoryError error) {
            }
            iconView.setImageBitmap(iconBitmap);
        } else {
            iconView.setVisibility(View.GONE);
        }

        topImageView = (ImageView) dialog.findViewById(R.id.progress_top);
        try {
            topBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zhuanquantop, opts);
        } catch (OutOfMemoryError error) {
        }
        topImageView.setImageBitmap(topBitmap);
        bottomImageView = (ImageView) dialog.findViewById(R.id.progress_bottom);
        try {
            bottomBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zhuanquanbottom, opts);
        } catch (OutOfMemoryError error) {
        }
        bottomImageView.setImageBitmap(bottomBitmap);

        // One shared linear interpolator keeps both rotations at a constant speed.
        LinearInterpolator lin = new LinearInterpolator();
        topAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_top_full);
        topAnimation.setInterpolator(lin);
        topImageView.startAnimation(topAnimation);
        bottomAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_bottom_full);
        bottomAnimation.setInterpolator(lin);
        bottomImageView.startAnimation(bottomAnimation);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        // The window is centred by gravity alone; showTitle plays no part here.
        wmlp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(wmlp);
        dialog.show();
    }

    /**
     * Set progress
     * 
     * @param uploaded
     *            true uploaded;
     * @param progress
     *            progress in percent.
     */
    public void setProgress(boolean uploaded, int progress) {
        if (uploaded) {
            // The formatted string takes the percentage as its argument and gets a "%" appended,
            // so 45 yields the resource text filled with 45, followed by "%".
            titleView.setText(context.getString(R.string.progress_uploaded, progress) + "%");
        } else {
            titleView.setText(context.getString(R.string.progress_saved, progress) + "%");
        }
    }

    /**
     * Shows progress with backkey listener
     * 
     * @param showTitle
     *            center the dialog vertically if true.
     * @param showIcon
     *            show icon if true.
     * @param listener
     *            set backkey listener to dialog
     */
    @Override
    public void showWithListener(boolean showTitle, boolean showIcon, BackKeyListener listener) {
        float densityDpi = context.getResources().getDimension(R.dimen.densityDpi);
        dismissPopup();
        dialog = new BackKeyDialog(context, R.style.Dialog_Fullscreen);
        dialog.setContentView(R.layout.dialog_progress2);
        // Unlike show, this dialog can be cancelled, and the back key goes to the given listener.
        dialog.setCancelable(true);
        dialog.setDismissListener(this);
        dialog.setBackKeyListener(listener);
        container = (ViewGroup)dialog.findViewById(R.id.container);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        iconView = (ImageView) dialog.findViewById(R.id.progress_icon);
        if (showIcon) {
            iconView.setVisibility(View.VISIBLE);
            try {
                iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.duttu, opts);
            } catch (OutOfMemoryError error) {
            }
            iconView.setImageBitmap(iconBitmap);
        } else {
            iconView.setVisibility(View.GONE);
        }

        topImageView = (ImageView) dialog.findViewById(R.id.progress_top);
        try {
            topBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zhuanquantop, opts);
        } catch (OutOfMemoryError error) {
        }
        topImageView.setImageBitmap(topBitmap);

        bottomImageView = (ImageView) dialog.findViewById(R.id.progress_bottom);
        try {
            bottomBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zhuanquanbottom, opts);
        } catch (OutOfMemoryError error) {
        }
        bottomImageView.setImageBitmap(bottomBitmap);

        LinearInterpolator lin = new LinearInterpolator();
        topAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_top_full);
        topAnimation.setInterpolator(lin);
        topImageView.startAnimation(topAnimation);
        bottomAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_bottom_full);
        bottomAnimation.setInterpolator(lin);
        bottomImageView.startAnimation(bottomAnimation);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        // Top-left gravity makes x and y absolute pixel offsets from the screen's top-left corner.
        wmlp.gravity = Gravity.LEFT | Gravity.TOP;

        // x centres an 80-unit-wide box: with width 1080 and a densityDpi dimension of 3, (1080 -
        // 240) / 2 = 420. The cast applies to the difference before the integer halving. With
        // showTitle, y centres the same way; otherwise y is 0.382 of screen height, e.g. 733 on a
        // 1920 px screen.
        if (showTitle) {
            wmlp.y = (int) (ScreenUtil.getScreenHeight() - 80 * densityDpi) / 2;
            wmlp.x = (int) (ScreenUtil.getScreenWidth() - 80 * densityDpi) / 2;
        } else {
            wmlp.y = (int) (ScreenUtil.getScreenHeight() * 0.382);
            wmlp.x = (int) (ScreenUtil.getScreenWidth() - 80 * densityDpi) / 2;
        }

        dialog.onWindowAttributesChanged(wmlp);
        dialog.show();
    }

    @Override
    public void dismissPopup() {
        if (dialog != null) {
            // A non-null dialog means a show method has already loaded both animations, so they
            // can be queried here. Only animations that have started are cleared from their views.
            if (topAnimation.hasStarted()) {
                if (topImageView != null) {
                    topImageView.clearAnimation();
                }
            }
            if (bottomAnimation.hasStarted()) {
                if (bottomImageView != null) {
                    bottomImageView.clearAnimation();
                }
            }
            // Dismiss failures are printed, not thrown, and dialog is nulled either way, so a
            // second call does nothing.
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dialog = null;
        }
    }

    @Override
    public void onDismiss() {
        // Each bitmap is recycled and its field nulled, so a later show decodes fresh copies
        // instead of reusing recycled ones.
        BitmapUtils.recycleBitmap(iconBitmap);
        iconBitmap = null;
        BitmapUtils.recycleBitmap(topBitmap);
        topBitmap = null;
        BitmapUtils.recycleBitmap(bottomBitmap);
        bottomBitmap = null;
    }
}
