/*
 * Feeds a list with one prebuilt EffectView per filter, showing its thumbnail from the assets
 * "effect" folder, its label and overlays for selection, the isNew frame and the isFeatured badge.
 * The constructor builds the views and starts a thread that decodes thumbnails in order, while
 * getView decodes on the spot any thumbnail the thread has not reached. setItemSize must be called
 * before views are shown, because getView sizes each cell from it. release stops the thread
 * through the loading flag and recycles the bitmaps, after which the adapter should not be shown
 * again.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.phototaker.crypto.FilterItem;
import com.cydalin.newpowerselfie.phototaker.crypto.FilterManager;
import com.cydalin.newpowerselfie.phototaker.view.EffectView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class EffectThumbnailAdapter extends BaseAdapter {

    Bitmap[] thumbnails;

    private Context context;

    private Bitmap touchIcon;

    private CaptureFragment fragment;

    private CaptureControlPanel2 listener;

    private Bitmap frame;

    private Bitmap newBadge;

    private EffectView[] views;

    private int itemWidth;

    private int itemHeight;

    private int imageAngle;

    private int selectedIndex;

    private int itemPadding;

    AtomicBoolean loading;

    int count;

    Thread loader;

    public EffectThumbnailAdapter(CaptureFragment fragment, CaptureControlPanel2 listener) {
        context = fragment.getActivity();
        this.fragment = fragment;
        this.listener = listener;
        selectedIndex = -1;
        loading = new AtomicBoolean(true);
        // One fewer than FilterManager's count, so the last filter item gets no cell; 20 filters
        // give 19 cells, positions 0 to 18.
        count = FilterManager.getCurrentCount() - 1;
        thumbnails = new Bitmap[count];

        // These options serve only the two resource decodes below; RGB_565 uses two bytes per
        // pixel and drops alpha.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        touchIcon = decodeAsset("effect" + File.separator + "effect_touch.png");
        newBadge = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.mark_featured_all, options);
        frame = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.effect_panel_item_frame, options);

        // Views are created once and reused per position, so getView ignores convertView for any
        // position below count.
        views = new EffectView[count];
        for (int i = 0; i < count; i++) {
            views[i] = new EffectView(context);
            views[i].setGravity(Gravity.BOTTOM);
            views[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            views[i].setTextColor(Color.WHITE);
        }

        // Preload the thumbnails in the background until released
        loader = new Thread(new Runnable() {

            @Override
            public void run() {

                // loading is checked before each item so release stops the loop at the next step;
                // an item with a null or empty fileName leaves its slot null.
                for (int i = 0; i < count && loading.get(); i++) {
                    FilterItem item = FilterManager.getCurrentItem(i);
                    String path = "effect" + File.separator + item.fileName;
                    if (item.fileName != null && !"".equals(item.fileName)) {
                        thumbnails[i] = decodeAsset(path);
                    }
                }

                loader = null;
            }

        });
        loader.start();

    }

    public void release() {
        // Clearing the flag makes the loader thread stop at its next item.
        loading.set(false);
        for (int i = 0; i < thumbnails.length; i++) {
            BitmapUtils.recycleBitmap(thumbnails[i]);
            thumbnails[i] = null;
            views[i] = null;
        }
        BitmapUtils.recycleBitmap(touchIcon);
        touchIcon = null;
        BitmapUtils.recycleBitmap(frame);
        frame = null;
        BitmapUtils.recycleBitmap(newBadge);
        newBadge = null;
    }

    public void setItemSize(int width, int height, int padding) {
        itemWidth = width;
        itemHeight = height;
        itemPadding = padding;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Positions at or past count have no prebuilt view, so the view passed in is handed back
        // unchanged.
        if (position < count) {

            EffectView view = views[position];
            view.setLayoutParams(new AbsListView.LayoutParams(
                    itemWidth + 2 * itemPadding, itemHeight));
            view.setImageAngle(imageAngle);
            view.setPadding(itemPadding, 0, itemPadding, 0);

            FilterItem item = FilterManager.getCurrentItem(position);

            // Fills the slot here if the loader has not reached this position yet, so the first
            // display does not wait for the thread.
            if (thumbnails[position] == null) {
                if (item.fileName != null && !"".equals(item.fileName)) {
                    String path = "effect" + File.separator + item.fileName;
                    thumbnails[position] = decodeAsset(path);
                }
            }

            view.setContent(thumbnails[position]);
            view.setText(item.iconResId);

            // Only the selected position shows touchIcon; selectedIndex starts at -1, so at first
            // nothing is marked.
            if (this.selectedIndex == position) {
                view.setSelect(touchIcon);
            } else {
                view.setSelect(null);
            }

            if (item.isNew) {
                view.setFrame(frame);
            } else {
                view.setFrame(null);
            }

            if (item.isFeatured) {
                view.setNew(newBadge);
            } else {
                view.setNew(null);
            }

            return view;
        }
        return convertView;
    }

    /**
     * Decodes an asset as RGB_565; if the asset cannot be opened the exception is printed and null
     * is returned, which leaves the slot empty so the next getView tries again.
     */
    private Bitmap decodeAsset(String filePath) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapUtils.decodeStreamWithOptions(
                    context.getAssets().open(filePath), options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Redraws the list so the touch icon moves to the new position.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

}
