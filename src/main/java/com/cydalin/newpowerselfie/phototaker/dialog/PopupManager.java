/*
 * Manages one popup dialog at a time. show and showWithListener each dismiss any current popup,
 * build a new BackKeyDialog from popup_layout, and decode the optional icon and the top and bottom
 * bitmaps as RGB_565. They then start the top and bottom animations with a linear interpolator and
 * place the window from the top-left corner. The manager registers itself as the dialog's
 * DismissListener, and onDismiss recycles the three bitmaps. The two show methods differ in
 * cancelability, back-key listener and the 42 versus 80 offset used for placement.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.helper.ScreenUtil;

public class PopupManager implements DismissListener {
    protected Context context;
    protected ViewGroup container;

    /**
     * These fields hold the current popup's views, bitmaps and animations; each show replaces
     * them, and dismissPopup and onDismiss release them.
     */
    protected ImageView topImageView;
    protected ImageView bottomImageView;
    protected ImageView iconView;
    protected Bitmap topBitmap;
    protected Bitmap bottomBitmap;
    protected Bitmap iconBitmap;
    protected Animation topAnimation;
    protected Animation bottomAnimation;

    protected BackKeyDialog dialog;

    public PopupManager(Context context) {
        this.context = context;
    }

    public void show(boolean isDefault, boolean isIcon) {
        // Dimension resource in pixels, used to scale the fixed 42 offset below.
        float density = context.getResources().getDimension(R.dimen.density);
        // The previous popup is stopped and dismissed before its fields are overwritten, so only
        // one is shown at a time.
        dismissPopup();
        dialog = new BackKeyDialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.popup_layout);
        // Not cancelable, so neither the back key nor an outside touch cancels this variant.
        dialog.setCancelable(false);
        dialog.setDismissListener(this);
        container = (ViewGroup) dialog.findViewById(R.id.popup_container);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four and has no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        iconView = (ImageView) dialog.findViewById(R.id.popup_icon);
        if (isIcon) {
            iconView.setVisibility(View.VISIBLE);
            // An OutOfMemoryError is swallowed so the popup still shows; the field keeps its
            // previous value, which is null after onDismiss, and the view displays that.
            try {
                iconBitmap = BitmapFactory
                        .decodeResource(context.getResources(),
                                R.drawable.popup_icon, options);
            } catch (OutOfMemoryError e) {
            }
            iconView.setImageBitmap(iconBitmap);
        } else {
            iconView.setVisibility(View.GONE);
        }

        // crop_top_textview
        topImageView = (ImageView) dialog.findViewById(R.id.popup_top);
        try {
            topBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.crop_top_textview, options);
        } catch (OutOfMemoryError e) {
        }
        topImageView.setImageBitmap(topBitmap);

        bottomImageView = (ImageView) dialog.findViewById(R.id.popup_bottom);
        try {
            bottomBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.crop_bottom_textview, options);
        } catch (OutOfMemoryError e) {
        }
        bottomImageView.setImageBitmap(bottomBitmap);

        LinearInterpolator lir = new LinearInterpolator();

        topAnimation = AnimationUtils.loadAnimation(context,
                R.anim.crop_top_textview);
        topAnimation.setInterpolator(lir);
        topImageView.startAnimation(topAnimation);

        bottomAnimation = AnimationUtils.loadAnimation(context,
                R.anim.crop_bottom_textview);
        bottomAnimation.setInterpolator(lir);
        bottomImageView.startAnimation(bottomAnimation);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Coordinates are measured from the top-left corner, so x and y place the window's corner,
        // not its centre.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        if (isDefault) {
            // The cast applies before the halving, which is integer division. For example, a
            // 1080x1920 screen with density 3 gives y = (1920-126)/2 = 897 and x = (1080-126)/2 =
            // 477.
            params.y = (int) (ScreenUtil.getScreenHeight() - 42 * density) / 2;
            params.x = (int) (ScreenUtil.getScreenWidth() - 42 * density) / 2;
        } else {

            // Keeps the horizontal offset but puts the top edge at 0.382 of the screen height; for
            // example, a height of 1920 gives 733.
            params.y = (int) (ScreenUtil.getScreenHeight() * 0.382);
            params.x = (int) (ScreenUtil.getScreenWidth() - 42 * density) / 2;
        }

        dialog.onWindowAttributesChanged(params);
        dialog.show();
    }

    /**
     * Same steps as show, but cancelable, forwarding back-key events to the given listener, and
     * offset by 80 units; for example, y = (1920-240)/2 = 840 at density 3.
     */
    public void showWithListener(boolean isDefault, boolean isIcon, BackKeyListener listener) {
        float density = context.getResources().getDimension(R.dimen.density);
        dismissPopup();
        dialog = new BackKeyDialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.popup_layout);
        dialog.setCancelable(true);
        dialog.setDismissListener(this);
        dialog.setBackKeyListener(listener);
        container = (ViewGroup) dialog.findViewById(R.id.popup_container);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        iconView = (ImageView) dialog.findViewById(R.id.popup_icon);
        if (isIcon) {
            iconView.setVisibility(View.VISIBLE);
            try {
                iconBitmap = BitmapFactory
                        .decodeResource(context.getResources(),
                                R.drawable.popup_icon, options);
            } catch (OutOfMemoryError e) {
            }
            iconView.setImageBitmap(iconBitmap);
        } else {
            iconView.setVisibility(View.GONE);
        }

        // crop_top_textview
        topImageView = (ImageView) dialog.findViewById(R.id.popup_top);
        try {
            topBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.crop_top_textview, options);
        } catch (OutOfMemoryError e) {
        }
        topImageView.setImageBitmap(topBitmap);

        bottomImageView = (ImageView) dialog.findViewById(R.id.popup_bottom);
        try {
            bottomBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.crop_bottom_textview, options);
        } catch (OutOfMemoryError e) {
        }
        bottomImageView.setImageBitmap(bottomBitmap);

        LinearInterpolator lir = new LinearInterpolator();

        topAnimation = AnimationUtils.loadAnimation(context,
                R.anim.crop_top_textview);
        topAnimation.setInterpolator(lir);
        topImageView.startAnimation(topAnimation);

        bottomAnimation = AnimationUtils.loadAnimation(context,
                R.anim.crop_bottom_textview);
        bottomAnimation.setInterpolator(lir);
        bottomImageView.startAnimation(bottomAnimation);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        if (isDefault) {
            params.y = (int) (ScreenUtil.getScreenHeight() - 80 * density) / 2;
            params.x = (int) (ScreenUtil.getScreenWidth() - 80 * density) / 2;
        } else {

            params.y = (int) (ScreenUtil.getScreenHeight() * 0.382);
            params.x = (int) (ScreenUtil.getScreenWidth() - 80 * density) / 2;
        }

        dialog.onWindowAttributesChanged(params);
        dialog.show();
    }

    public void dismissPopup() {
        if (dialog != null) {
            // Animations are cleared first so the views stop before the dialog goes away.
            if (topAnimation.hasStarted() && topImageView != null) {
                topImageView.clearAnimation();
            }
            if (bottomAnimation.hasStarted() && bottomImageView != null) {
                bottomImageView.clearAnimation();
            }
            if (dialog.isShowing()) {
                // Any exception from dismiss is printed and the reference is still cleared, so the
                // next show starts fresh.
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
        // Called through DismissListener; it recycles each bitmap and nulls its field, so the next
        // show decodes fresh copies.
        BitmapUtils.recycleBitmap(iconBitmap);
        iconBitmap = null;
        BitmapUtils.recycleBitmap(topBitmap);
        topBitmap = null;
        BitmapUtils.recycleBitmap(bottomBitmap);
        bottomBitmap = null;
    }

}
