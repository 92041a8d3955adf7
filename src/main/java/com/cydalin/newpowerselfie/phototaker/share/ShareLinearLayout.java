/*
 * A horizontal LinearLayout of image items that passes clicks on items added with a listener flag
 * on to one shared item click listener.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ShareLinearLayout extends LinearLayout implements View.OnClickListener {
    private OnClickListener itemClickListener;

    public ShareLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        setOrientation(HORIZONTAL);
    }

    public ShareLinearLayout(Context context) {
        super(context);

        setOrientation(HORIZONTAL);
    }

    public void setOnItemClickListener(OnClickListener listener) {
        itemClickListener = listener;
    }


    /**
     * Only items added with hasClickListener true are wired to this layout, and their clicks are
     * dropped while no item listener is set.
     */
    public void addImageItem(ImageView image, boolean hasClickListener) {
        if (hasClickListener) {
            image.setOnClickListener(this);
        }

        addView(image);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onClick(v);
        }
    }
}
